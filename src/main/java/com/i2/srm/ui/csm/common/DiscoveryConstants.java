package com.i2.srm.ui.csm.common;

/**
 * The flags, content and source type codes, template names and popup sizes shared by the
 * discovery (search) pages. A content type constant holds its own name.
 */
public class DiscoveryConstants {
	public static final boolean SHOW_DISPLAY_LABEL = true;
	/** Debug traces of the item details handlers (CommonFunc.debug). */
	public static final boolean DEBUG = false;
	/** The most rows a related-object list (item details tabs, PLM links and documents) fetches at once. */
	public static final int MAX_BATCH_SIZE = 1000;

	// content types: items
	public static final String MANUFACTURER_ITEM = "MANUFACTURER_ITEM";
	/**
	 * Every item type name contains ITEM, because CommonUtils.isItemContentType tells items from
	 * companies by that substring.
	 */
	public static final String MANU_ITEM_WITH_SPEC = "MANU_ITEM_WITH_SPEC";
	public static final String SUPP_ITEM_WITH_SPEC = "SUPP_ITEM_WITH_SPEC";
	public static final String INT_ITEM_WITH_SPEC = "INT_ITEM_WITH_SPEC";
	// content types: companies
	public static final String MANUFACTURER_COMPANY = "MANUFACTURER_COMPANY";
	/**
	 * Company type names must never contain ITEM, or they would be taken for items.
	 */
	public static final String SUPPLIER_COMPANY = "SUPPLIER_COMPANY";
	public static final String INTERNAL_COMPANY = "INTERNAL_COMPANY";

	// source types
	public static final String REFERENCE = "REFERENCE";
	/**
	 * The constant's name and its code differ: the code posted and stored is INTERNAL.
	 */
	public static final String DEFAULT_SOURCE_TYPE = "INTERNAL";

	// templates of the popups
	public static final String QUERYDUMMY_TEMPLATE = "QueryBuilder.jsp";
	/**
	 * These are the JSP file names, so renaming a page means changing the constant too.
	 */
	public static final String PROPERTY_SEARCH_TEMPLATE = "PropertySearch.jsp";
	public static final String SAVE_PATTERN_MANAGER_TEMPLATE = "SavePatternManager.jsp";
	// templates the pricing tab leaves for: the check-prices item list and the company details
	public static final String CHECK_PRICE_ITEMS_TEMPLATE = "CheckPriceItems.jsp";
	public static final String SUPPLIER_TEMPLATE = "SupplierDetails.jsp";

	// element names of the search page's selectors
	public static final String SEARCH_TYPE_SELECTOR_ELEM_NAME = "SEARCH_FORM_OBJID";
	/**
	 * These are the names of the posted fields, so the page and these constants must change
	 * together.
	 */
	public static final String CONFIG_SELECTOR_ELEM_NAME = "SEL_CONFIG";
	public static final String SMART_SEARCH_TEXTFIELD_NAME = "SMART_SEARCH_VALUE";

	// popup window sizes
	public static final int POPUP_REFINE_WIN_WIDTH = 420;
	public static final int POPUP_REFINE_WIN_HEIGHT = 360;
	public static final int POPUP_SEARCH_TIPS_WIN_WIDTH = 500;
	public static final int POPUP_SEARCH_TIPS_WIN_HEIGHT = 400;
	public static final int POPUP_PATTERN_MANAGER_WIN_WIDTH = 460;
	public static final int POPUP_PATTERN_MANAGER_WIN_HEIGHT = 380;

	// query time-out of a parametric search in seconds; negative: the catalog server's own
	public static final int PARAMETRIC_QUERY_TIME_OUT = -1;
}
