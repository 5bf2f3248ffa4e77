// Stand-in for the pricing service, which cannot be had: computes prices from the catalog's price data
// (CDM_BASE_PRICE, CDM_PRICE_BREAK and CDM_CURRENCY, in the pricing block of xdcatalog.xml) through the
// connection it is given.
package com.i2.srm.cdm.api.pricing;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDUOM;
import com.i2.srm.cdm.util.CDMSvcException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Pricing operations. The relationship inputs miToMfrID, siToSuppID and eiToConsID are object ids of
 * CDM_MI_TO_MFR_ORG, CDM_SI_TO_SUPP_ORG and CDM_ITEM_TO_CONS_ORG rows; the prices of a relationship are the
 * CDM_BASE_PRICE rows of its item and company. A price answered has the columns basePriceOBJ_ID, priceType,
 * orgOBJ_ID, orgOBJID_TYPE (MO, SO or CO), orgName, currencyCode, orderQuantity, breakQuantity and unitPrice, and
 * those its result set adds (contractID, promotionID, itemNumber; when the price has them); SubTotal adds subTotal,
 * NormalizePrice normalizedCurrency, normalizedUnitPrice and (with a subtotal) normalizedSubTotal. Amounts are
 * plain decimals with four places, quantities plain decimals.
 */
public class CDMSvcPricing {
	static final String ORDER_QUANTITY = "orderQuantity";

	/** Each relationship input: its link class, the link's item and company pointers, the company's type. */
	private static final String[][] RELATIONS = {
			{ "miToMfrID", "CDM_MI_TO_MFR_ORG", "CDM_MI_PTR", "CDM_MANUFACTURER_PTR", "MO" },
			{ "siToSuppID", "CDM_SI_TO_SUPP_ORG", "CDM_SI_PTR", "CDM_SUPPLIER_PTR", "SO" },
			{ "eiToConsID", "CDM_ITEM_TO_CONS_ORG", "CDM_ITEM_PTR", "CDM_CONSUMER_PTR", "CO" } };

	/** The columns each result set adds to the common ones. */
	private static final Map<String, List<String>> RESULT_SETS = Map.of("PriceTypes", List.of(), "ListType", List.of(),
			"ContractType", List.of("contractID"), "PromotionType", List.of("promotionID"),
			"PromotionTypeWtItemNumbers", List.of("promotionID", "itemNumber"),
			"AllPrices", List.of("contractID", "promotionID"), "LowestPrice", List.of("contractID", "promotionID"),
			"AllColumns", List.of("contractID", "promotionID", "itemNumber"));

	private final XDConnection connection;

	public CDMSvcPricing(XDConnection connection) {
		this.connection = connection;
	}

	/** Answers a Pricing operation for a result set (the columns wanted) and the command's inputs. */
	public ArrayList answer(String operation, String resultSet, Map<String, Object> inputs) throws CDMSvcException {
		try {
			switch (operation) {
			case "GetPriceTypes":
				return priceTypes(inputs);
			case "PriceResult":
				return prices(inputs, resultSet);
			case "LowestPrice":
				return lowest(prices(inputs, resultSet));
			case "SubTotal":
				return subTotal((ArrayList<CDMSvcPricingInfo>) inputs.get("resultModel"));
			case "NormalizePrice":
				return normalize((ArrayList<CDMSvcPricingInfo>) inputs.get("resultModel"),
						(String) inputs.get("normalizeCurrencyOBJ_ID"));
			default:
				throw new CDMSvcException("The pricing service has no operation " + operation);
			}
		} catch (XDException e) {
			throw new CDMSvcException("Pricing " + operation + " could not read the catalog: " + e.getMessage(), e);
		}
	}

	/** The types of the relationships' prices, in the order of the price type's valid values. */
	private ArrayList<String> priceTypes(Map<String, Object> inputs) throws XDException, CDMSvcException {
		Set<String> present = new HashSet<>();
		for (CDMSvcPricingInfo p : prices(inputs, "PriceTypes"))
			present.add(p.get("priceType"));
		ArrayList<String> types = new ArrayList<>();
		XDEnumeratedVVSet vv = priceColumn("CDM_PRICE_TYPE").getEnumeratedValidValues(null, false, false);
		for (int i = 0, n = vv.executeQuery(); i < n; i++)
			if (present.contains(vv.getValue(i)))
				types.add(vv.getValue(i));
		return types;
	}

	/** The prices of the relationships given (of priceType when given), priced at orderQty (1 when not given). */
	private ArrayList<CDMSvcPricingInfo> prices(Map<String, Object> inputs, String resultSet)
			throws XDException, CDMSvcException {
		List<String> columns = RESULT_SETS.get(resultSet);
		if (columns == null)
			throw new CDMSvcException("The pricing service has no result set " + resultSet);
		double quantity = quantity((String) inputs.get("orderQty"));
		ArrayList<CDMSvcPricingInfo> prices = new ArrayList<>();
		for (String[] relation : RELATIONS) {
			String id = (String) inputs.get(relation[0]);
			if (id == null)
				continue;
			XDItemSet link = query(relation[1], "OBJ_ID", id);
			if (link.getNumberOfRows() == 0)
				throw new CDMSvcException(relation[0] + " " + id + " is no " + relation[1] + " object");
			XDItemSet set = query("CDM_BASE_PRICE", "CDM_ITEM_PTR", value(link, 0, relation[2]), "CDM_ORG_PTR",
					value(link, 0, relation[3]), "CDM_PRICE_TYPE", (String) inputs.get("priceType"));
			for (int i = 0; i < set.getNumberOfRows(); i++) {
				CDMSvcPricingInfo p = new CDMSvcPricingInfo();
				p.set("basePriceOBJ_ID", set.getXDObject(i).getObjectID());
				p.set("priceType", value(set, i, "CDM_PRICE_TYPE"));
				p.set("orgOBJ_ID", value(link, 0, relation[3]));
				p.set("orgOBJID_TYPE", relation[4]);
				p.set("orgName", value(link, 0, relation[3], "CDM_NAME"));
				p.set("currencyCode", value(set, i, "CDM_CURRENCY_PTR", "CDM_CURRENCY_CODE"));
				optional(p, columns, "contractID", value(set, i, "CDM_CONTRACT_ID"));
				optional(p, columns, "promotionID", value(set, i, "CDM_PROMOTION_ID"));
				optional(p, columns, "itemNumber", value(link, 0, relation[2], "CDM_ITEM_ID"));
				p.setOrderQuantity(quantity);
				prices.add(price(p));
			}
		}
		return prices;
	}

	private static void optional(CDMSvcPricingInfo p, List<String> columns, String column, String value) {
		if (value != null && columns.contains(column))
			p.set(column, value);
	}

	/** Prices p at its order quantity: the unit price of its largest break at or under it, else its own price. */
	private CDMSvcPricingInfo price(CDMSvcPricingInfo p) throws XDException, CDMSvcException {
		String id = p.get("basePriceOBJ_ID");
		double quantity = quantity(p.get(ORDER_QUANTITY));
		BigDecimal from = BigDecimal.ONE;
		BigDecimal unit = new BigDecimal(value(query("CDM_BASE_PRICE", "OBJ_ID", id), 0, "CDM_PRICE"));
		XDItemSet breaks = query("CDM_PRICE_BREAK", "CDM_BASE_PRICE_PTR", id);
		for (int i = 0; i < breaks.getNumberOfRows(); i++) {
			BigDecimal at = new BigDecimal(value(breaks, i, "CDM_BREAK_QTY"));
			if (at.doubleValue() <= quantity && at.compareTo(from) >= 0) {
				from = at;
				unit = new BigDecimal(value(breaks, i, "CDM_PRICE"));
			}
		}
		p.set("breakQuantity", from.stripTrailingZeros().toPlainString());
		p.set("unitPrice", amount(unit));
		return p;
	}

	/** The price lowest in the base currency (the first of equal ones); none when there are no prices. */
	private ArrayList<CDMSvcPricingInfo> lowest(ArrayList<CDMSvcPricingInfo> prices) throws XDException, CDMSvcException {
		ArrayList<CDMSvcPricingInfo> lowest = new ArrayList<>();
		BigDecimal min = null;
		for (CDMSvcPricingInfo p : prices) {
			BigDecimal base = new BigDecimal(p.get("unitPrice")).multiply(rate(p.get("currencyCode")));
			if (min == null || base.compareTo(min) < 0) {
				min = base;
				lowest.clear();
				lowest.add(p);
			}
		}
		return lowest;
	}

	/** Prices each at its order quantity and adds subTotal: the unit price times the quantity. */
	private ArrayList<CDMSvcPricingInfo> subTotal(ArrayList<CDMSvcPricingInfo> prices) throws XDException, CDMSvcException {
		for (CDMSvcPricingInfo p : prices)
			price(p).set("subTotal", amount(new BigDecimal(p.get("unitPrice")).multiply(new BigDecimal(p.get(ORDER_QUANTITY)))));
		return new ArrayList<>(prices);
	}

	/**
	 * Sets each price's unit price and subtotal in the currency whose unit, among the units of
	 * CDM_BASE_PRICE.CDM_PRICE, has the given object id.
	 */
	private ArrayList<CDMSvcPricingInfo> normalize(ArrayList<CDMSvcPricingInfo> prices, String currencyObjectId)
			throws XDException, CDMSvcException {
		String code = null;
		for (XDUOM u : priceColumn("CDM_PRICE").getXDUOMs())
			if (u.getObjectID().equals(currencyObjectId))
				code = u.getName();
		if (code == null)
			throw new CDMSvcException("No currency has the object id " + currencyObjectId);
		BigDecimal to = rate(code);
		for (CDMSvcPricingInfo p : prices) {
			BigDecimal from = rate(p.get("currencyCode"));
			p.set("normalizedCurrency", code);
			p.set("normalizedUnitPrice", convert(p.get("unitPrice"), from, to));
			if (p.get("subTotal") != null)
				p.set("normalizedSubTotal", convert(p.get("subTotal"), from, to));
		}
		return new ArrayList<>(prices);
	}

	private static String convert(String amount, BigDecimal fromRate, BigDecimal toRate) {
		return new BigDecimal(amount).multiply(fromRate).divide(toRate, 4, RoundingMode.HALF_UP).toPlainString();
	}

	/** The worth of one unit of a currency in the base currency. */
	private BigDecimal rate(String code) throws XDException, CDMSvcException {
		XDItemSet set = query("CDM_CURRENCY", "CDM_CURRENCY_CODE", code);
		if (set.getNumberOfRows() == 0)
			throw new CDMSvcException("No exchange rate for the currency " + code);
		return new BigDecimal(value(set, 0, "CDM_EXCHANGE_RATE"));
	}

	/** An order quantity: a number above 0; 1 when none is given. */
	private static double quantity(String text) throws CDMSvcException {
		if (text == null || text.isEmpty())
			return 1;
		try {
			double q = Double.parseDouble(text);
			if (q > 0)
				return q;
		} catch (NumberFormatException e) {
			// reported below
		}
		throw new CDMSvcException("The order quantity must be a number above 0: " + text);
	}

	static String plain(double quantity) {
		return BigDecimal.valueOf(quantity).stripTrailingZeros().toPlainString();
	}

	private static String amount(BigDecimal a) {
		return a.setScale(4, RoundingMode.HALF_UP).toPlainString();
	}

	private XDFormProperty priceColumn(String db) throws XDException {
		return connection.getXDClassByDBName("CDM_BASE_PRICE").getDefaultXDForm().getXDFormPropertyByDBName(db);
	}

	/** The rows of a class whose columns hold exactly the given values (column, value pairs; null values skipped). */
	private XDItemSet query(String classDBName, String... criteria) throws XDException {
		XDItemSet set = connection.getXDClassByDBName(classDBName).getDefaultXDForm().getXDItemSet();
		for (int i = 0; i < criteria.length; i += 2)
			if (criteria[i + 1] != null)
				set.getXDForm().getXDFormPropertyByDBName(criteria[i]).setLiteralStringValue(criteria[i + 1]);
		set.setBatchSize(-1);
		set.executeQuery();
		return set;
	}

	/** The value of a column of a row; with more names, of the pointed keys reached through it. */
	private static String value(XDItemSet set, int row, String... path) throws XDException {
		XDFormProperty c = set.getXDForm().getXDFormPropertyByDBName(path[0]);
		for (int i = 1; i < path.length; i++)
			c = (XDFormProperty) c.getPointedPrimaryKeyByDBName(path[i]);
		return set.getStringValue(row, c);
	}
}
