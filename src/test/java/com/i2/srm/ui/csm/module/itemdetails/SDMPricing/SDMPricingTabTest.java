/*
 * Exercises the pricing tab in two settings. On the item details page, loaded opens an item in a
 * given state and loads the tab. On the price results page, checkedPrices reaches the tab by
 * handing three internal-item rows over from a search results list in state 1. Every later tab
 * event reprices or reorders what the load saved in that state, so the load must come first.
 * Prices, quantities and row order are read with regexes through all and col. Redirects are
 * checked through the client's status and location.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMPricing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.srm.ui.PageClient;
import com.i2.srm.ui.csm.module.itemdetails.ItemDetailsClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The pricing tab SDMPricingTabComponent on ItemDetailsPage and PriceResultsPage, priced by the pricing service from
 * the seed. MI_1 (Acme): list 0.01 USD (0.008 from 1000, 0.005 from 10000), contract 0.0065 EUR (1 EUR = 1.25 USD),
 * promotion 0.007 USD. MI_2 has no promotion. II_1: for Our Company (ICO_1) list 0.011 and contract 0.0095 USD, for
 * Plant Two (ICO_2) list 0.013 (0.0115 from 10000). II_R3 has no company link. The buyer's locale currency is USD.
 */
public class SDMPricingTabTest {
	private static final String TAB = "SDMPricingTabComponent";

	/** The item details page of an opened item, its pricing tab loaded. */
	private static ItemDetailsClient loaded(String state, String objId, String type) throws Exception {
		// Signs in as the buyer, opens the item through the header's load, and then loads the tab,
		// in that order.
		ItemDetailsClient page = new ItemDetailsClient("buyer", state);
		page.open(objId, type);
		tab(page, "load");
		return page;
	}

	/** An event of the tab on the item details page, as the page's scripts send it. */
	private static String tab(ItemDetailsClient page, String event, String... params) throws Exception {
		// The page and invoker pairs lead, followed by the caller's pairs. event then puts the
		// component, EVENT and STATE pairs in front of all of them.
		String[] all = new String[params.length + 4];
		System.arraycopy(new String[] { "page", "ItemDetailsPage", "invokerComponent", "SDMItemDetailsHeaderComponent" }, 0, all, 0, 4);
		System.arraycopy(params, 0, all, 4, params.length);
		return page.event(TAB, event, all);
	}

	/** The values of a price column (or of an attribute of the tags named) in page order, joined with spaces. */
	private static String all(String page, String regex) {
		// Joins group 1 of each match with single spaces. No match gives an empty string.
		StringBuilder b = new StringBuilder();
		Matcher m = Pattern.compile(regex).matcher(page);
		while (m.find())
			b.append(b.length() == 0 ? "" : " ").append(m.group(1));
		return b.toString();
	}

	private static String col(String page, String name) {
		// Matches only Col tags whose single attribute is this name.
		return all(page, "<Col name=\"" + name + "\">([^<]*)</Col>");
	}

	/** The check-prices page after a results page handed over three internal items: II_1 (twice: ICO_1, ICO_2) and II_2. */
	private static PageClient checkedPrices(String... params) throws Exception {
		// A client of its own, independent of any ItemDetailsClient, working in state 1.
		PageClient b = new PageClient();
		b.signIn("buyer", "buyer123");
		b.get("SDMSearchPage", "EVENT", "load_new", "STATE", "1");
		// Switches the search to the internal-item form in advanced mode before the results are
		// loaded.
		b.get("SDMSearchPage", "EVENT", "SEARCH_TYPE_CHANGE", "SEARCH_FORM_OBJID", "CFG_II", "ADV_CLICK", "YES", "STATE", "1");
		// Four rows per page, so rows 0 to 2 are all on the first page.
		b.get("SDMResultsPage", "EVENT", "load", "BATCH_SIZE", "4", "STATE", "1");
		// Each selection is o_<row>_<objId>. Rows 0 and 1 are both II_1, one for each of its
		// company links.
		b.get("SDMResultsPage", "EVENT", "loadwebcompare", "row_selection", "o_0_II_1", "row_selection", "o_1_II_1",
				"row_selection", "o_2_II_2", "STATE", "1");
		// The handover must redirect to the price results load in state 1.
		assertTrue(b.location, b.location.endsWith("/PriceResultsPage?EVENT=load&STATE=1&page=PriceResultsPage"));
		// The load's EVENT, STATE and page pairs come first, then the caller's pairs, such as
		// QTY_1 or CALLER_SCREEN_ID.
		String[] all = new String[params.length + 6];
		System.arraycopy(new String[] { "EVENT", "load", "STATE", "1", "page", "PriceResultsPage" }, 0, all, 0, 6);
		System.arraycopy(params, 0, all, 6, params.length);
		b.get("PriceResultsPage", all);
		return b;
	}

	@Test
	public void loadListsThePriceTypesOfTheItemsRelationships() throws Exception {
		ItemDetailsClient page = new ItemDetailsClient("buyer", "pr20");
		page.open("MI_1", "MI");
		String mi = tab(page, "load");
		// Price types for a manufacturer item, including the promotion.
		assertEquals("listPrice contractPrice promoPrice ALL_PRICES_MI LOWEST_PRICE_MI", all(mi, "<PriceType value=\"(\\w+)\""));
		assertTrue(mi, mi.contains("<ItemNumber type=\"MI\">ACME-R10K</ItemNumber><Relation name=\"MI_TO_MFR_ORG\">"));
		page.open("II_1", "II");
		String ii = tab(page, "load");
		// The item number and the first company link, ICO_1, describe the item to the pricing
		// service.
		assertTrue("the first company link", ii.contains("<Relation name=\"EI_TO_CONS_ORG\">ICO_1</Relation>"));
		// An internal item has no promotion type.
		assertEquals("listPrice contractPrice ALL_PRICES_II LOWEST_PRICE_II", all(ii, "<PriceType value=\"(\\w+)\""));
		page.open("II_R3", "II");
		tab(page, "load");
		String none = page.event(TAB, "noop");
		// II_R3 has no company link. The noop shows the table still flagged as having no results.
		assertTrue("no relationship: the table says so, and stays (G16)", none.contains("itemCount=\"1\"><PricingTable hasError=\"false\" modelId=\"0\" noResultsFound=\"true\""));
	}

	@Test
	public void checkPricesPricesEachPickedItemAtItsQuantity() throws Exception {
		PageClient b = checkedPrices("QTY_1", "10000");
		String page = b.get("PriceResultsPage", "EVENT", "noop", "STATE", "1", "page", "PriceResultsPage");
		assertEquals("ICO_1 ICO_2 ICO_3", all(page, "<Relation name=\"EI_TO_CONS_ORG\">(\\w+)<"));
		// QTY_1 applies to the second row (index 1), which prices at the 10000 break: 0.0115
		// instead of 0.013. The other rows price at quantity 1.
		assertEquals("list prices; item 1 at its quantity break", "0.0110 0.0115 0.0210", col(page, "unitPrice"));
		assertEquals("1 10000 1", col(page, "orderQuantity"));
		PageClient other = new PageClient();
		other.signIn("buyer", "buyer123");
		// A fresh client with nothing handed over gets an alert and no items.
		String alert = other.get("PriceResultsPage", "EVENT", "load", "STATE", "1", "page", "PriceResultsPage");
		assertTrue("nothing handed over", alert.contains("<PricingTab STATE=\"1\" itemCount=\"0\"><alert>No items were picked for the screen 24</alert>"));
	}

	@Test
	public void sdmLoadPricesTheSelectedRowsOfTheResultList() throws Exception {
		PageClient b = checkedPrices();
		String page = b.get("PriceResultsPage", "EVENT", "SDM_LOAD", "STATE", "1", "page", "PriceResultsPage", "invokerComponent",
				"SDMResultsComponent", "SELECTED_PRICING_OPTION", "contractPrice", "ROW_IDS", "o_0_II_1_2|x_1_II_1_1|o_2_II_2_abc");
		assertTrue(page, page.contains("itemCount=\"3\""));
		// Tables exist only for slots 0 and 2. Slot 1, the x token, gets none.
		assertEquals("the unselected token's slot is empty (G17)", "0 2", all(page, "<PricingTable [^>]*modelId=\"(\\d+)\""));
		// Only II_1 at ICO_1 has a contract price, 0.0095. II_2's table reports no results.
		assertEquals("II_2 has no contract price", "0.0095 true", col(page, "unitPrice") + " " + all(page, "modelId=\"2\" noResultsFound=\"(\\w+)\""));
		page = b.get("PriceResultsPage", "EVENT", "SDM_LOAD", "STATE", "1", "page", "PriceResultsPage", "invokerComponent",
				"SDMResultsComponent", "SELECTED_PRICING_OPTION", "listPrice", "ROW_IDS", "o_0_II_1_2|o_2_II_2_abc");
		// The quantity 2 is read from the first token. abc is not a number, so it becomes 1.
		assertEquals("a quantity that is no number: 1", "2 1", col(page, "orderQuantity"));
	}

	@Test
	public void changePriceTypeRepricesTheTable() throws Exception {
		ItemDetailsClient page = loaded("pr23", "MI_1", "MI");
		String lowest = tab(page, "changepricetype", "PRICE_TYPE_VALUE", "LOWEST_PRICE_MI");
		assertTrue(lowest.contains("<PriceType selected=\"true\" value=\"LOWEST_PRICE_MI\">"));
		// The lowest is chosen in USD: list 0.01, contract 0.0065 EUR × 1.25 = 0.008125, promotion
		// 0.007. The promotion wins.
		assertEquals("the promotion, lowest in USD", "BP_MI1_PROMO", col(lowest, "basePriceOBJ_ID"));
		// An empty type leaves the previous prices in place.
		assertEquals("an empty type keeps the prices", "BP_MI1_PROMO", col(tab(page, "changepricetype", "PRICE_TYPE_VALUE", ""), "basePriceOBJ_ID"));
		String fresh = tab(new ItemDetailsClient("buyer", "pr23b"), "changepricetype", "PRICE_TYPE_VALUE", "listPrice");
		// State pr23b has loaded no prices, so it gets an alert.
		assertTrue(fresh, fresh.contains("<alert>No prices are loaded for the state pr23b</alert>"));
	}

	@Test
	public void subtotalPricesTheSelectedRowsAtTheirQuantities() throws Exception {
		ItemDetailsClient page = loaded("pr24", "MI_1", "MI");
		tab(page, "changepricetype", "PRICE_TYPE_VALUE", "ALL_PRICES_MI");
		// o_0_0_x selects row 0 of table 0, and qty_0_0 sets that row's quantity.
		String sub = tab(page, "subtotal", "o_0_0_x", "on", "qty_0_0", "5000");
		assertTrue(sub.contains("selectedItemCount=\"1\"") && sub.contains("<Price row=\"0\" selected=\"true\">"));
		// The unselected rows keep quantity 1.
		assertEquals("5000 1 1", col(sub, "orderQuantity"));
		assertEquals("0.0080 0.0065 0.0070", col(sub, "unitPrice"));
		// The list price at 5000 falls in the 1000 break: 5000 × 0.008 = 40.0000. The other rows'
		// subtotal equals their unit price.
		assertEquals("40.0000 0.0065 0.0070", col(sub, "subTotal"));
		String wrong = tab(page, "subtotal", "qty_0_1", "ten");
		// A quantity that is not a number gives an alert with the NumberFormatException text.
		assertTrue(wrong, wrong.contains("<alert>For input string: &quot;ten&quot;</alert>"));
	}

	@Test
	public void normalizeShowsChangesAndRemovesOneCurrency() throws Exception {
		ItemDetailsClient page = loaded("pr25", "MI_1", "MI");
		tab(page, "changepricetype", "PRICE_TYPE_VALUE", "ALL_PRICES_MI");
		String usd = tab(page, "displaynormalizecurrency");
		// USD, the buyer's locale currency, is selected first.
		assertTrue("the user's currency first", usd.contains("normalizeChecked=\"true\" selectedCurrency=\"UOM:USD\""));
		assertTrue(usd.contains("<Currency value=\"UOM:EUR\">EUR - Euro</Currency>") && usd.contains("<Currency selected=\"true\" value=\"UOM:USD\">USD - US Dollar</Currency>"));
		// Converted to USD: list 0.0100, contract 0.0065 × 1.25 = 0.008125, shown as 0.0081,
		// promotion 0.0070.
		assertEquals("0.0100 0.0081 0.0070", col(usd, "normalizedUnitPrice"));
		// Converted to EUR: 0.01 / 1.25 = 0.0080, contract 0.0065, 0.007 / 1.25 = 0.0056.
		assertEquals("0.0080 0.0065 0.0056", col(tab(page, "normalizeCurrencyChange", "SELECTED_CURRENCY_OBJID", "UOM:EUR"), "normalizedUnitPrice"));
		String bad = tab(page, "normalizeCurrencyChange", "SELECTED_CURRENCY_OBJID", "UOM:XYZ");
		// An unknown currency id leaves EUR selected and reports the pricing service's failure.
		assertTrue("the last currency stays", bad.contains("selectedCurrency=\"UOM:EUR\"") && bad.contains("<alert>The pricing service failed: No currency has the object id UOM:XYZ</alert>"));
		String subtotal = tab(page, "subtotal", "o_0_1_x", "on", "qty_0_1", "2");
		// Row 1, the contract price, at quantity 2 in EUR: 2 × 0.0065 = 0.0130.
		assertEquals("0.0130", all(subtotal, "<Price row=\"1\"[^>]*>.*?<Col name=\"normalizedSubTotal\">([^<]*)<"));
		String removed = tab(page, "removenormalizecurrency");
		// Removing the currency drops every normalized column and the currency list.
		assertTrue(removed.contains("normalizeChecked=\"false\"") && !removed.contains("normalized") && !removed.contains("<Currency "));
		// Afterwards the unit prices are the raw ones again, each in its own currency.
		assertEquals("0.0100 0.0065 0.0070", col(tab(page, "changepricetype", "PRICE_TYPE_VALUE", "ALL_PRICES_MI"), "unitPrice"));
	}

	@Test
	public void sortOrdersTheRowsOfOneTable() throws Exception {
		ItemDetailsClient page = loaded("pr26", "MI_1", "MI");
		tab(page, "changepricetype", "PRICE_TYPE_VALUE", "ALL_PRICES_MI");
		// Only table 0 is sorted. The number type compares the raw unit prices.
		String sorted = tab(page, "sort", "SORT_TABLE_ID", "0", "SORT_ORDER", "desc", "SORT_COLUMN", "unitPrice", "SORT_COLUMN_TYPE", "number");
		assertTrue(sorted.contains("sortColumn=\"unitPrice\" sortColumnType=\"number\" sortOrder=\"desc\""));
		// Descending raw prices 0.01, 0.007 and 0.0065 give rows 0, 2, 1. The currencies are not
		// converted for the comparison.
		assertEquals("0 2 1", all(sorted, "<Price row=\"(\\d+)\""));
		// Without a column type, currency codes are compared as text: EUR (row 1) comes first,
		// then the two USD rows 0 and 2.
		assertEquals("by text", "1 0 2", all(tab(page, "sort", "SORT_TABLE_ID", "0", "SORT_ORDER", "asc", "SORT_COLUMN", "currencyCode"), "<Price row=\"(\\d+)\""));
	}

	@Test
	public void showPromotionNeedsAPromotionPrice() throws Exception {
		ItemDetailsClient page = loaded("pr27", "MI_1", "MI");
		String promo = tab(page, "showPromotion");
		// showPromotion switches the selected type to promoPrice.
		assertTrue(promo.contains("<PriceType selected=\"true\" value=\"promoPrice\">"));
		assertEquals("PR-ACME-Q1 ACME-R10K", col(promo, "promotionID") + " " + col(promo, "itemNumber"));
		page.open("MI_2", "MI");
		// MI_2 has no promotion, so the tab answers with an alert.
		assertTrue(tab(page, "showPromotion").contains("<alert>The item has no promotion prices.</alert>"));
	}

	@Test
	public void pricingDetailsKeepsTheRowAndRedirects() throws Exception {
		ItemDetailsClient page = loaded("pr28", "MI_1", "MI");
		tab(page, "changepricetype", "PRICE_TYPE_VALUE", "ALL_PRICES_MI");
		tab(page, "onpricingdetails", "SELECTED_MODEL_ID", "0", "SELECTED_ROW_ID", "1", "SELECTED_BASEPRICE_OBJID", "BP_MI1_CONTRACT",
				"SELECTED_PRICE_TYPE_DD", "contractPrice");
		assertEquals(302, page.status);
		assertTrue(page.location, page.location.endsWith("/PriceDetailsPage?EVENT=load&invokerPage=ItemDetailsPage&BASEPRICE_OBJID=BP_MI1_CONTRACT"
				+ "&PRICE_TYPE_DD=contractPrice&STATE=pr28&INVOKER_COMPONENT=SDMPricingTabComponent"));
		page.get("PriceDetailsPage", "EVENT", "load", "STATE", "pr28");
		// The details page loads in the same state.
		assertEquals("the details page is there", 200, page.status);
	}

	@Test
	public void submitAndAddToLeaveForTheirTemplates() throws Exception {
		ItemDetailsClient page = loaded("pr29", "MI_1", "MI");
		tab(page, "changepricetype", "PRICE_TYPE_VALUE", "ALL_PRICES_MI");
		// o_0_2_x selects row 2 of table 0 before the redirect to the list template.
		tab(page, "addpricingtolist", "o_0_2_x", "on");
		assertTrue(page.location, page.location.endsWith("/jasper/csm_pricing_listdummy.jsp?locale=en&EVENT_TYPE=399&INVOKER_PAGE=ItemDetailsPage"
				+ "&STATE=pr29&INVOKER_COMPONENT=SDMPricingTabComponent&ROW_COUNT=0&CURRENT_SCREEN=22"));
		// The next noop shows that row still selected.
		assertTrue("the selection is kept", tab(page, "noop").contains("<Price row=\"2\" selected=\"true\">"));
		tab(page, "submittoexternal");
		assertTrue(page.location, page.location.contains("/csm_pricing_detail_submit.jsp?locale=en&EVENT_TYPE=328&"));
		PageClient b = checkedPrices();
		// The clipboard redirect from the price results page carries screen 25.
		b.get("PriceResultsPage", "EVENT", "addpricingtoclipboard", "STATE", "1", "page", "PriceResultsPage");
		assertTrue(b.location, b.location.contains("/csm_pricing_addToClipBoard.jsp?locale=en&EVENT_TYPE=3990&") && b.location.endsWith("&CURRENT_SCREEN=25"));
	}

	@Test
	public void companyDetailsRedirectsWithTheCompany() throws Exception {
		ItemDetailsClient page = loaded("pr30", "MI_1", "MI");
		tab(page, "launchcompanydetails", "SELECTED_ORG_OBJID", "ORG_ACME", "SELECTED_OBJID_TYPE", "MO");
		// The company's object id and type are passed on to the supplier details template together
		// with the state.
		assertTrue(page.location, page.location.endsWith("/jasper/SupplierDetails.jsp?locale=en&OBJID=ORG_ACME&OBJID_TYPE=MO&STATE=pr30&INVOKER_COMPONENT=SDMPricingTabComponent"));
	}

	@Test
	public void returnFromCheckPricesGoesBackToTheCallerScreenOnce() throws Exception {
		// The caller screen 7 is saved with the load.
		PageClient b = checkedPrices("CALLER_SCREEN_ID", "7");
		b.get("PriceResultsPage", "EVENT", "returnfromcheckprices", "STATE", "1", "page", "PriceResultsPage");
		// The first return goes back to screen 7.
		assertTrue(b.location, b.location.endsWith("/jasper/CheckPriceItems.jsp?locale=en&CURRENT_SCREEN=7&SP_EVENT_TYPE=135"));
		b.get("PriceResultsPage", "EVENT", "returnfromcheckprices", "STATE", "1", "page", "PriceResultsPage");
		// The second return falls back to screen 2, because the saved screens are gone.
		assertTrue("the saved screens are gone", b.location.endsWith("CURRENT_SCREEN=2&SP_EVENT_TYPE=135"));
		// The handed-over items are dropped as well, leaving an item count of 0.
		assertTrue(b.get("PriceResultsPage", "EVENT", "noop", "STATE", "1").contains("itemCount=\"0\""));
	}

	@Test
	public void theTabRunsOnlyForItsEventsOrInAState() throws Exception {
		ItemDetailsClient page = loaded("pr32", "MI_1", "MI");
		// An event addressed to the header does not render the pricing tab.
		assertFalse("another component's event", page.event("SDMItemDetailsHeaderComponent", "noop").contains("<PricingTab"));
		// A request with no component but with a state renders the tab of that state.
		assertTrue("no target, a state", page.get("ItemDetailsPage", "EVENT", "noop", "STATE", "pr32").contains("<PricingTab STATE=\"pr32\" itemCount=\"1\">"));
		// Without a state, the tab is not rendered.
		assertFalse("no target, no state", page.get("ItemDetailsPage", "EVENT", "noop").contains("<PricingTab"));
	}
}
