/*
 * Builds the XML for the search page. buildParametricSearchXMLData writes an AdvancedSearch
 * element and buildKeywordSearchXMLData writes a SmartSearch element; each carries links, popup
 * sizes and flags, then the search-for lists, per-environment initial lists, default content
 * types, views and category info. Each form property becomes one element through
 * addPropertyAttributes, carrying its label, search field name, popup menu links, value and units.
 * When the event is WINTOP_FIND_SIMILAR, the advanced builder looks up an item by the PLM id and
 * revision from the request and prefills the properties from it. The builders share columngrp and
 * T_PROPERTY, and drawSearchForList fills defaultContentTypesObjId, which drawDefaultContentTypes
 * reads, so it has to run first.
 */
package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDFormTypeENC;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.srm.ui.csm.common.CommonUtils;
import com.i2.srm.ui.csm.common.Configuration;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.common.DiscoveryException;
import com.i2.srm.ui.csm.common.DiscoverySystemConfig;
import com.i2.srm.ui.csm.common.DropDownItem;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/*
Description: Extends from the CSM ExSearchXMLData class and contains methods to
generate the XML for the SDM UI.
*/

public class SDMExSearchXMLData extends CSMExSearchXMLData {

	/**
	 * Event of the current request, read once in the constructor. The value WINTOP_FIND_SIMILAR
	 * switches the advanced builder to prefilling properties from a looked-up item.
	 */
	String eventName = null;
	/**
	 * Column group written as the "columngrp" attribute of every property element: "1" or "2"
	 * while the advanced form is built. It starts as null, and Hashtable rejects null values, so
	 * it must be set before addPropertyAttributes runs.
	 */
	private String columngrp;
	/**
	 * Maps the session search-type filter value to the config object id of the option that matched
	 * the current form id. drawList and drawSearchForList fill it, and drawDefaultContentTypes
	 * reads it to mark its selected option.
	 */
	HashMap defaultContentTypesObjId = new HashMap();
	/**
	 * Same key as defaultContentTypesObjId, holding the display name of the matching option;
	 * within this class it is only written.
	 */
	HashMap defaultContentTypesName = new HashMap();	
	CSMExSearchComponent comp = null;	

	/**
	 * Calls the superclass first and then keeps its own references to the component, request and
	 * model, which every builder method below uses.
	 */
	public SDMExSearchXMLData(CSMExSearchComponent comp, PageRequest request, CSMExSearchModel searchModel ) {
		// call the super class constructor
		super(comp, request, searchModel);
		this.comp = comp;
		this.searchModel = searchModel;
		this.request = request;
		
		// The event is fixed here, so every later check of eventName sees the event present when
		// this object was built.
		eventName = comp.getEvent(request);
	}
	
	/**
	 * Element names for the unit list nested in a property element: one UOMS element wrapping one
	 * UOM element per unit, each carrying the unit label as text.
	 */
	public static final String UOMS = "Uoms";
	public static final String UOM  = "Uom";
	/**
	 * Wrapper element written by addResultFormProperties around the result form's property
	 * elements.
	 */
	public static final String T_RESULT_FORM_PROPERTIES = "ResultFormProperties";
	public static final String VALUE = "Value";
	/**
	 * Wrapper element opened by drawDefaultContentTypes; that method closes it on both the normal
	 * path and the exception path.
	 */
	private static final String T_DEF_TYPES = "DefaultTypes";
	
	
	
	
	/**
	 * Adds a property tag for the given property, filling in the value from the given item.
	 * @param data the XML Data to append tags to.
	 * @param prop the XDFormProperty to process.
	 * @param xdItem the item whose value is shown, may be null.
	 */
	public void addProperty(XMLData data, XDFormProperty prop, XDItem xdItem) throws Exception
	{	
		// Delegates to the three-argument addPropertyAttributes, which takes the value from xdItem
		// when it is not null.
		addPropertyAttributes(data, prop, xdItem);
	}
	
	
	public void addProperty(XMLData data, XDFormProperty prop) throws Exception
	{				
		// Delegates to the two-argument addPropertyAttributes, which takes the value from the
		// property, the PLM request parameter or the previous advanced search.
		addPropertyAttributes(data, prop);
	}
	
	

	public void addPointer(XMLData data, XDFormProperty prop, XDItem xdItem) throws Exception
	{
		
		
	}
	
	/**
	 * Description: This method escapes the given string and replaces
	 * carriage return characters with a <BR/> tag.
	 */
	public String escapeNewLineCharacter(String inStr)
	{
	  // Escaping comes first so that the <BR/> tags added below are not escaped themselves. Only
	  // '\r' is replaced and '\n' is kept, so "a<b\r\nc" becomes "a&lt;b<BR/>\nc". A null input
	  // throws NullPointerException inside escapeString.
	  String tempStr = escapeString(inStr);
	  StringBuffer newStr = new StringBuffer();
	  int cnt = tempStr.length();
	  for(int i = 0; i < cnt; i++)
	  {
		if(tempStr.charAt(i) == '\r')
		  newStr.append("<BR/>");
			else
		  newStr.append(tempStr.charAt(i));
	  }
	  return newStr.toString();
	}
	
	/**
	 * Description: This method checks the given string and replaces all the '>' with '&gt;'
	 * , '<' with '&lt;' and '&' with '&amp;'
	 */
	public String escapeString(String inStr)
	{
	  // Quotes are left alone, and each other character is copied one by one. For example "A&B>1"
	  // becomes "A&amp;B&gt;1". A null input throws when length() is called.
	  StringBuffer str = new StringBuffer();
	  for(int i = 0; i < inStr.length(); i++)
	  {
		if(inStr.charAt(i) == '>')
			str.append("&gt;");
		else if(inStr.charAt(i) == '<')
			str.append("&lt;");
		else if(inStr.charAt(i) == '&')
			str.append("&amp;");
		else
			str.append(inStr.charAt(i));
	   }
	  return str.toString();
	}

	// overriding the super class method because we need different values for the search form property being returned
	// for the decorator class property and also need pointers to be handled
	protected void addPropertyAttributes(XMLData data, XDFormProperty prop) throws Exception
	{
		String UOMName = null;

		// Locale info supplies the localized yes and no words and the date and time formats used
		// below.
		XDLocaleInfo li = searchModel.getLocaleInfo();

		// localized boolean words
		String trueWord = li.getBooleanWord( true );
		String falseWord = li.getBooleanWord( false );

		// Attributes of the property element. Hashtable rejects null values, so a null columngrp,
		// label or db name throws NullPointerException here.
		Hashtable h = new Hashtable();
		h.put("columngrp", columngrp);

		// The unique id is the column alias in both popup links and the key used to look up the
		// previous advanced search value.
		String uniqueIdentificationString = prop.getUniqueIdentificationString();

		// get label
		String propLabel = prop.getLabel();

		// Only logs the pointer property; nothing from this block reaches the XML.
		if( prop.isPointedPrimaryKey() )
		{
			XDProperty pointerProp = prop.getPointerXDProperty();
			System.out.println( "xdppntr " + pointerProp );
			System.out.println( "xdppntr.hidden " + pointerProp.isHidden() );
		}

		// prefix label with name of pointer property if property is under a pointer
		if( prop.isUnderPointer() )
			propLabel = prop.getPointerXDProperty().getLabel() + "->" + propLabel;

		h.put("label", propLabel);
		h.put("dbname", prop.getDBName());
		// Only this overload writes the owning class db name; the overload that takes an item does
		// not.
		h.put("owningclsdbname", prop.getOwningXDClass().getDBName());

		XDVVTypeENC vvType = prop.getValidValueType();

		// A property with no valid-value type is written as "NONE".
		if(vvType != null)
			h.put("vvtype", vvType.toString());
		else
			h.put("vvtype", "NONE");

		h.put("isRequired", prop.isRequired() + "");

		String searchField = null;
		String uid = prop.getUniqueIdentificationString();
		XDDataTypeENC dataType = prop.getDisplayType();
		h.put("displayType", dataType.toString());

		// Boolean properties get the localized yes and no words and a "b_" field prefix; all
		// others get "s_". For example, uid "X" gives "s_X".
		if( dataType == XDDataTypeENC.BOOLEAN )
		{
			h.put("LocaleValForYes",trueWord.trim());
			h.put("LocaleValForNo", falseWord.trim());
			h.put("ValForNone", "None");
			searchField = "b_" + uid;
		}
		else
			searchField = "s_" + uid;

		h.put("searchField", searchField);

		String showQueryBuilderIcon = "no";
		String showValidValuesIcon = "no";
		String dateFormat = "";
		XDVVTypeENC vvtype = prop.getValidValueType();
		String isEnum = "0";
		if(vvtype == XDVVTypeENC.ENUM)
			isEnum = "1";
		XDDataTypeENC datatype = prop.getDisplayType();

		// Both icon flags stay "no" for booleans, so boolean properties never get a popup menu.
		if(datatype != XDDataTypeENC.BOOLEAN)
		{
			// Only these five display types get the query builder icon; any other non-boolean type
			// gets at most the valid values icon.
			if(datatype == XDDataTypeENC.STRING || datatype == XDDataTypeENC.FLOAT || datatype == XDDataTypeENC.DATE || datatype == XDDataTypeENC.TIMESTAMP || datatype == XDDataTypeENC.INTEGER)
				showQueryBuilderIcon = "yes";

			// _sourceType must not be null. INTERNAL or REFERENCE sources show valid values for
			// every non-boolean property, while other sources show them only for enum properties.
			if(_sourceType.equals("INTERNAL") || _sourceType.equals(DiscoveryConstants.REFERENCE) || vvtype == XDVVTypeENC.ENUM)
				showValidValuesIcon = "yes";

			// A timestamp's format is the date format and the time format joined by a space; a
			// date uses the date format alone; other types leave it empty.
			if(datatype == XDDataTypeENC.TIMESTAMP)
				dateFormat = li.getDateFormat().toString() + " " + li.getTimeFormat().toString();
			else if(datatype == XDDataTypeENC.DATE)
				dateFormat = li.getDateFormat().toString();
		}

		Hashtable popUpMenuHash = null;

		// The popup menu is built when either icon is shown, and its attributes hold both flags so
		// the client can show only the enabled entries.
		if(showQueryBuilderIcon.equals("yes") || showValidValuesIcon.equals("yes"))
		{
			h.put("showPopupMenu", "yes");

			// popup menu attributes
			popUpMenuHash = new Hashtable();

			HttpServletRequest req = this.request.getServletRequest();

			// Query Builder link
			String tempLink = SessionUtils.createJasperLink( req, this.request.getServletResponse(), DiscoveryConstants.QUERYDUMMY_TEMPLATE );

			String queryBldrVal = tempLink + "&EVENT_TYPE=2";
			queryBldrVal = queryBldrVal + "&COLUMN_ALIAS=" + uniqueIdentificationString;
			queryBldrVal = queryBldrVal + "&SOURCE_TYPE=" + _sourceType;
			queryBldrVal = queryBldrVal + "&DATATYPE=" + datatype.toString();
			queryBldrVal = queryBldrVal + "&IS_ENUM=" + isEnum;
			queryBldrVal = queryBldrVal + "&COLUMN_LABEL=" + java.net.URLEncoder.encode(prop.getLabel(), "UTF-8");

			// Valid Values link
			tempLink = SessionUtils.createJasperLink( req, this.request.getServletResponse(), DiscoveryConstants.PROPERTY_SEARCH_TEMPLATE );

			String validValuesVal = tempLink + "&EVENT_TYPE=2";
			validValuesVal = validValuesVal + "&COLUMN_ALIAS=" + uniqueIdentificationString;
			validValuesVal = validValuesVal + "&SOURCE_TYPE=" + _sourceType;
			validValuesVal = validValuesVal + "&DATATYPE=" + datatype.toString();
			validValuesVal = validValuesVal + "&IS_ENUM=" + isEnum;
			validValuesVal = validValuesVal + "&CURRENT_SCREEN=" + "0";
			validValuesVal = validValuesVal + "&COLUMN_LABEL=" + java.net.URLEncoder.encode(prop.getLabel(), "UTF-8");

			popUpMenuHash.put("showQryBldr", showQueryBuilderIcon);
			popUpMenuHash.put("showValidValues", showValidValuesIcon);
			popUpMenuHash.put("qryBldrURL", queryBldrVal);
			popUpMenuHash.put("vvURL", validValuesVal);
			popUpMenuHash.put("sourceType", _sourceType);
			popUpMenuHash.put("isEnum", isEnum);
			popUpMenuHash.put("colAlias", uniqueIdentificationString);
			popUpMenuHash.put("DateFormat", dateFormat);
			// Popup window sizes go in as strings because every attribute value in these tables is
			// a string.
			popUpMenuHash.put("popupWidth", new Integer(DiscoveryConstants.POPUP_REFINE_WIN_WIDTH).toString());
			popUpMenuHash.put("popupHeight", new Integer(DiscoveryConstants.POPUP_REFINE_WIN_HEIGHT).toString());
		}
		else
		{
			h.put("showPopupMenu", "no");
		}

		// Put in value if we have one
		String tmpStrVal = prop.getStringValue();
		// For the property whose db name matches the configured PLM item id name, the
		// SDM_PLM_ITEM_ID request parameter is joined on with "|". Value "A1" and parameter "B2"
		// give "A1|B2", an empty value gives "B2", and a missing or empty parameter leaves the
		// value unchanged.
		if((prop.getDBName()).equals(PropertyLoader.getString("SDM_PLM_ITEM_ID_PROP_DB_NAME")))
		{
			String plmItemId = this.request.getParameter("SDM_PLM_ITEM_ID");
			if(plmItemId != null && !plmItemId.equals(""))
			{
				if(tmpStrVal != null && !tmpStrVal.equals(""))
				{
					tmpStrVal = tmpStrVal + "|" + plmItemId;
				}
				else
				{
					tmpStrVal = plmItemId;
				}
			}
		}

		// A still-null value falls back to the previous advanced search criterion.
		// getExistingParametricValue returns "" when there is none, so propValue is never null.
		if( tmpStrVal == null )
		{
			// check if this property has values in the search params.
			tmpStrVal = getExistingParametricValue( uniqueIdentificationString );
		}

		h.put("propValue", tmpStrVal);

		// The unit of the property's own value is preferred; the display unit is used only when
		// the value has none. Its name and label both go in as attributes.
		XDUOM displayUOM = prop.getDisplayXDUOM();
		if(displayUOM != null)
		{
			h.put("hasUOM", "true");
			XDUOM xdUOM = prop.getXDValue().getXDUOM();
			if(xdUOM == null)
				xdUOM = prop.getDisplayXDUOM();
			UOMName = xdUOM.getName();
			h.put("UOMName",xdUOM.getName());
			h.put("UOM",xdUOM.getLabel());
		}

		// The start tag can only be written once all attributes are collected; the UOMS list and
		// the popUpMenu element are then nested inside it.
		data.addStartTag( T_PROPERTY, h );

		XDUOM currentUom = prop.getDisplayXDUOM();
		if( currentUom != null )
		{
			// UOMName is the value's unit put in above, so that unit's option is the selected one.
			if( UOMName == null ) UOMName = currentUom.getName();
			data.addStartTag( UOMS );

			XDUOM[] uoms = prop.getXDUOMs();
			// Each allowed unit becomes one option. It is marked selected when its name equals
			// UOMName, and its name falls back to its label when the name is null.
			for( int n = 0, N = uoms.length; n < N; n++ )
			{
				Hashtable uomh = new Hashtable();

				if( UOMName != null && UOMName.equals(uoms[n].getName() ) )
					uomh.put( "selected", "Yes" );
				else
					uomh.put( "selected", "No" );

				if(uoms[n].getName() != null)
					uomh.put( "name",     uoms[n].getName() );
				else
					uomh.put( "name",     uoms[n].getLabel() );

				data.addStartTag( UOM, uomh );
				data.addString( uoms[n].getLabel() );
				data.addEndTag( UOM );
			}
			data.addEndTag( UOMS );
		}
		// The popUpMenu element carries only attributes and has no content.
		if(popUpMenuHash != null)
		{
			data.addStartTag("popUpMenu", popUpMenuHash);
			data.addEndTag("popUpMenu");
		}

		data.addEndTag( T_PROPERTY );
	}

	protected String getRangeValues(String inputRangeValue, String tolerancePercentStr )
	{
		System.out.println("getRangeValues of sdmresultseventhandler");
		String modifiedStr = null;
		float lowerLimit;
		float upperLimit;
		// Only the integer part of the tolerance is used, so "12.5" acts as 12. A tolerance string
		// that is not a number throws NumberFormatException.
		Float tolerancePercent = new Float(tolerancePercentStr);
		float upperLimitWeight = 100+tolerancePercent.intValue();
		float lowerLimitWeight = 100-tolerancePercent.intValue();
		System.out.println("upperLtWt " + upperLimitWeight);
		System.out.println("lowerLimitWt " + lowerLimitWeight);
		// Float division turns the weights into factors. With tolerance "10" the weights 110 and
		// 90 become 1.1 and 0.9.
		float upperLtWtFlt = upperLimitWeight/100;
		float lowerLimitWtFlt = lowerLimitWeight/100;
		System.out.println("upperLtWtFlt " + upperLtWtFlt);
		System.out.println("lowerLimitWtFlt " + lowerLimitWtFlt);
		// inputRangeValue is the item's stored value (getStringValue), not its locale-formatted
		// text, so it parses here.
		Float inputValue  = new Float(inputRangeValue);
		// Example: value "50" with tolerance "10" gives limits 55.0 and 45.0, so the result is ">=
		// 45.0 & <= 55.0".
		upperLimit = upperLtWtFlt*inputValue.floatValue();
		lowerLimit = lowerLimitWtFlt*inputValue.floatValue();
		System.out.println("upperLtWtFlt " + upperLimit);
		System.out.println("lowerLimitWtFlt " + lowerLimit);
		// With a negative input value the lower weight gives the larger number, so the range runs
		// from the smaller of the two to the larger.
		modifiedStr = ">= "+Math.min(lowerLimit,upperLimit)+" & <= "+Math.max(lowerLimit,upperLimit);
		System.out.println("modifiedStr " + modifiedStr);
		return modifiedStr;
	}

	/**
	 * Builds the same property element as the two-argument version, with three differences: no
	 * owningclsdbname attribute, the PLM property value is replaced by the request parameter
	 * instead of joined to it, and a non-null xdItem supplies the value. That value is a tolerance
	 * range for numeric types and a "*value*" pattern for the others.
	 */
	protected void addPropertyAttributes(XMLData data, XDFormProperty prop, XDItem xdItem) throws Exception
	{
		String UOMName = null;

		XDLocaleInfo li = searchModel.getLocaleInfo();

		// localized boolean words
		String trueWord = li.getBooleanWord( true );
		String falseWord = li.getBooleanWord( false );

		Hashtable h = new Hashtable();
		h.put("columngrp", columngrp);

		String uniqueIdentificationString = prop.getUniqueIdentificationString();

		// get label
		String propLabel = prop.getLabel();

		if( prop.isPointedPrimaryKey() )
		{
			XDProperty pointerProp = prop.getPointerXDProperty();
			System.out.println( "xdppntr " + pointerProp );
			System.out.println( "xdppntr.hidden " + pointerProp.isHidden() );
		}

		// prefix label with name of pointer property if property is under a pointer
		if( prop.isUnderPointer() )
			propLabel = prop.getPointerXDProperty().getLabel() + "->" + propLabel;

		h.put("label", propLabel);
		h.put("dbname", prop.getDBName());
		XDVVTypeENC vvType = prop.getValidValueType();

		if(vvType != null)
			h.put("vvtype", vvType.toString());
		else
			h.put("vvtype", "NONE");

		h.put("isRequired", prop.isRequired() + "");

		String searchField = null;
		String uid = prop.getUniqueIdentificationString();
		XDDataTypeENC dataType = prop.getDisplayType();
		h.put("displayType", dataType.toString());

		if( dataType == XDDataTypeENC.BOOLEAN )
		{
			h.put("LocaleValForYes",trueWord.trim());
			h.put("LocaleValForNo", falseWord.trim());
			h.put("ValForNone", "None");
			searchField = "b_" + uid;
		}
		else
			searchField = "s_" + uid;

		h.put("searchField", searchField);

		String showQueryBuilderIcon = "no";
		String showValidValuesIcon = "no";
		String dateFormat = "";
		XDVVTypeENC vvtype = prop.getValidValueType();
		String isEnum = "0";
		if(vvtype == XDVVTypeENC.ENUM)
			isEnum = "1";
		XDDataTypeENC datatype = prop.getDisplayType();

		if(datatype != XDDataTypeENC.BOOLEAN)
		{
			if(datatype == XDDataTypeENC.STRING || datatype == XDDataTypeENC.FLOAT || datatype == XDDataTypeENC.DATE || datatype == XDDataTypeENC.TIMESTAMP || datatype == XDDataTypeENC.INTEGER)
				showQueryBuilderIcon = "yes";

			if(_sourceType.equals("INTERNAL") || _sourceType.equals(DiscoveryConstants.REFERENCE) || vvtype == XDVVTypeENC.ENUM)
				showValidValuesIcon = "yes";

			if(datatype == XDDataTypeENC.TIMESTAMP)
				dateFormat = li.getDateFormat().toString() + " " + li.getTimeFormat().toString();
			else if(datatype == XDDataTypeENC.DATE)
				dateFormat = li.getDateFormat().toString();
		}

		Hashtable popUpMenuHash = null;

		if(showQueryBuilderIcon.equals("yes") || showValidValuesIcon.equals("yes"))
		{
			h.put("showPopupMenu", "yes");

			// popup menu attributes
			popUpMenuHash = new Hashtable();

			HttpServletRequest req = this.request.getServletRequest();

			// Query Builder link
			String tempLink = SessionUtils.createJasperLink( req, this.request.getServletResponse(), DiscoveryConstants.QUERYDUMMY_TEMPLATE );

			String queryBldrVal = tempLink + "&EVENT_TYPE=2";
			queryBldrVal = queryBldrVal + "&COLUMN_ALIAS=" + uniqueIdentificationString;
			queryBldrVal = queryBldrVal + "&SOURCE_TYPE=" + _sourceType;
			queryBldrVal = queryBldrVal + "&DATATYPE=" + datatype.toString();
			queryBldrVal = queryBldrVal + "&IS_ENUM=" + isEnum;
			queryBldrVal = queryBldrVal + "&COLUMN_LABEL=" + java.net.URLEncoder.encode(prop.getLabel(), "UTF-8");

			// Valid Values link
			tempLink = SessionUtils.createJasperLink( req, this.request.getServletResponse(), DiscoveryConstants.PROPERTY_SEARCH_TEMPLATE );

			String validValuesVal = tempLink + "&EVENT_TYPE=2";
			validValuesVal = validValuesVal + "&COLUMN_ALIAS=" + uniqueIdentificationString;
			validValuesVal = validValuesVal + "&SOURCE_TYPE=" + _sourceType;
			validValuesVal = validValuesVal + "&DATATYPE=" + datatype.toString();
			validValuesVal = validValuesVal + "&IS_ENUM=" + isEnum;
			validValuesVal = validValuesVal + "&CURRENT_SCREEN=" + "0";
			validValuesVal = validValuesVal + "&COLUMN_LABEL=" + java.net.URLEncoder.encode(prop.getLabel(), "UTF-8");

			popUpMenuHash.put("showQryBldr", showQueryBuilderIcon);
			popUpMenuHash.put("showValidValues", showValidValuesIcon);
			popUpMenuHash.put("qryBldrURL", queryBldrVal);
			popUpMenuHash.put("vvURL", validValuesVal);
			popUpMenuHash.put("sourceType", _sourceType);
			popUpMenuHash.put("isEnum", isEnum);
			popUpMenuHash.put("colAlias", uniqueIdentificationString);
			popUpMenuHash.put("DateFormat", dateFormat);
			popUpMenuHash.put("popupWidth", new Integer(DiscoveryConstants.POPUP_REFINE_WIN_WIDTH).toString());
			popUpMenuHash.put("popupHeight", new Integer(DiscoveryConstants.POPUP_REFINE_WIN_HEIGHT).toString());
		}
		else
		{
			h.put("showPopupMenu", "no");
		}

		// Put in value if we have one
		String tmpStrVal = prop.getStringValue();
		if((prop.getDBName()).equals(PropertyLoader.getString("SDM_PLM_ITEM_ID_PROP_DB_NAME")))
		{
			// Here the request parameter replaces the stored value. If the parameter is missing,
			// the null goes on to the previous-search fallback below.
			tmpStrVal = this.request.getParameter("SDM_PLM_ITEM_ID");
		}

		if( tmpStrVal == null )
		{
			// check if this property has values in the search params.
			tmpStrVal = getExistingParametricValue( uniqueIdentificationString );
		}
		
		// When an item is given, its value overrides both the request parameter and the previous
		// search value worked out above.
		if (xdItem!=null){
			String value="";
			if(dataType == XDDataTypeENC.FLOAT || dataType == XDDataTypeENC.INTEGER)
			{  				
				// numeric values are searched within a tolerance range
				value = xdItem.getStringValue(prop);					
				// The tolerance comes from the FIND_SIMILAR_TOLERANCE_PERCENTAGE setting and
				// defaults to "10" percent when that is not set.
				String floatRange = PropertyLoader.getString("FIND_SIMILAR_TOLERANCE_PERCENTAGE");
				if(floatRange == null)
				{
					floatRange = "10";
				}
				// An empty or null numeric value is left as is rather than turned into a range; a
				// null becomes "" just below.
				if(value != null && !value.equals(""))
				{
					value = getRangeValues(value,floatRange);
				}
				System.out.println("value range "+value);
			} else {
				if(xdItem.getStringValue(prop) == null)
				{
					value = "";
				} else {
					// Non-numeric values are wrapped in '*' on both sides, so "ABC" becomes
					// "*ABC*".
					value = "*"+xdItem.getStringValue(prop)+"*";
				}
			}
			if (value == null)
				value ="";

			// Only multi-row properties with a value are escaped and have '\r' turned into <BR/>;
			// for example "*a\rb*" becomes "*a<BR/>b*". Single-row values go in unescaped.
			if(prop.getSuggestedVisibleRows() > 1 && !value.equals(""))
			{
				value = escapeNewLineCharacter(value);
				h.put("propValue", value);
			}
			else
			{
				h.put("propValue", value);
			}    				    			                 				    		
		} else {
			h.put("propValue", tmpStrVal);
		}

		
		XDUOM displayUOM = prop.getDisplayXDUOM();
		if(displayUOM != null)
		{
			h.put("hasUOM", "true");
			XDUOM xdUOM = prop.getXDValue().getXDUOM();
			if(xdUOM == null)
				xdUOM = prop.getDisplayXDUOM();
			UOMName = xdUOM.getName();
			h.put("UOMName",xdUOM.getName());
			h.put("UOM",xdUOM.getLabel());
		}

		data.addStartTag( T_PROPERTY, h );

		XDUOM currentUom = prop.getDisplayXDUOM();
		if( currentUom != null )
		{
			if( UOMName == null ) UOMName = currentUom.getName();
			data.addStartTag( UOMS );

			XDUOM[] uoms = prop.getXDUOMs();
			for( int n = 0, N = uoms.length; n < N; n++ )
			{
				Hashtable uomh = new Hashtable();

				if( UOMName != null && UOMName.equals(uoms[n].getName() ) )
					uomh.put( "selected", "Yes" );
				else
					uomh.put( "selected", "No" );

				if(uoms[n].getName() != null)
					uomh.put( "name",     uoms[n].getName() );
				else
					uomh.put( "name",     uoms[n].getLabel() );

				data.addStartTag( UOM, uomh );
				data.addString( uoms[n].getLabel() );
				data.addEndTag( UOM );
			}
			data.addEndTag( UOMS );
		}
		if(popUpMenuHash != null)
		{
			data.addStartTag("popUpMenu", popUpMenuHash);
			data.addEndTag("popUpMenu");
		}

		data.addEndTag( T_PROPERTY );
	}
	
	

	

   

	/**
	 * Fetches the parametric XDForm
	 * @return xdForm
	 * @throws Exception
	 */
	protected XDForm getParametricXDForm() throws Exception
	{
		// Uses the model's current parametric form when there is one; otherwise the form is loaded
		// from the current search preference.
		XDForm xdForm = this.searchModel.getCurrentParametricForm();
		if( xdForm == null )
			xdForm = CSMExSearchHelper.getXDForm( this.modelManager, this.request, this.searchModel.getCurrentSearchPreference());

		return xdForm;
	}
	
	/**
	 * Returns the result form of the given class whose name matches the given form,
	 * or the given form if no such result form exists
	 * @param xdClass
	 * @param xdForm
	 * @param connection
	 * @return the matching form
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	private XDForm getConfigurationAtCurrentClass(XDClass xdClass,XDForm xdForm, XDConnection connection) throws Exception
	{   
		   // Turns on auto-generation of related pointers in the connection's form options, which
		   // are then passed to getXDForm for the matched descriptor.
		   XDFormOptions formOptions = connection.getXDFormOptions();
		   formOptions.setAutoGenerateRelatedPointer(true);
           XDFormDescriptor[] xdFormDescriptors = xdClass.getXDFormDescriptors(XDFormTypeENC.RESULT);
           XDFormDescriptor  matchingResultFormDescriptor = null;
           String originalLabel = xdForm.getName();
           for(int i=0;i < xdFormDescriptors.length;i++)
           {
               // Compares the given form's name with each result form descriptor of the class, and
               // the first match wins. With no match, the given form is returned unchanged.
               if(originalLabel.equals(xdFormDescriptors[i].getName()))
               {
                   	matchingResultFormDescriptor = xdFormDescriptors[i];
				   	xdForm = xdClass.getXDForm(matchingResultFormDescriptor,true,formOptions);
				   	break;
               }
           }
          return xdForm;
	}

	/**
	 * This method builds the XML for the advanced search
	 * @param xd the XML Data to append tags to
	 * @throws Exception
	 */
	public void buildParametricSearchXMLData( XMLData xd ) throws Exception
	{
		XDForm advForm = getParametricXDForm();
		
		Hashtable h = new Hashtable();
		// Event code "5" marks the advanced search; the keyword builder uses "4".
		h.put( "event", "5" );	
		// This sets the inherited i2Locale, which getSearchTypeList, drawList and
		// buildViewTypesXMLData use later in this build, so it has to come before them.
		i2Locale = SessionUtils.getI2Locale(this.request.getServletRequest());
		if(i2Locale!= null){
			//SearchTips
			h.put("searchTipsText", this.i2Locale.Text().getString("TXT_SEARCHTIPS"));
			// The created link must contain '?'. Otherwise indexOf returns -1 and substring
			// throws. For example, "page?a=1" is cut to "page".
			String searchTipsUrl = SessionUtils.createJasperLink( this.request.getServletRequest(), this.request.getServletResponse(),
					this.i2Locale.Text().getString("SEARCH_TIPS_TEMPLATE"));
			//strip the query string from the URL
			searchTipsUrl = searchTipsUrl.substring (0, searchTipsUrl.indexOf('?'));
			h.put("searchTipsUrl", searchTipsUrl);
			//ClearFields
			h.put("clearFieldsText", this.i2Locale.Text().getString("TXT_CLEARFIELDS"));
		}
		//pass in search type so that search tips and clear fields can be set appropriately on the client
		h.put("searchType", this._request.getSessionAttribute("CSM_SEARCH_TYPE_FILTER_KEY"));
		//add in flag indicating whether or not smart search is enabled
		String isSmartSearchEnabled = this.searchModel.isSmartSearchEnabled() + "";
		h.put("isSmartSearchEnabled", isSmartSearchEnabled);
		// Add the width and height for the Search Tips Window
		h.put("searchTipsWidth", Integer.toString(DiscoveryConstants.POPUP_SEARCH_TIPS_WIN_WIDTH));
		h.put("searchTipsHeight", Integer.toString(DiscoveryConstants.POPUP_SEARCH_TIPS_WIN_HEIGHT));
 		
 		// handles Save Search
 		String savePatternUrl = SessionUtils.createJasperLink( this.request.getServletRequest(), this.request.getServletResponse(),
 			DiscoveryConstants.SAVE_PATTERN_MANAGER_TEMPLATE);
 		
 		h.put("savePatternUrl", savePatternUrl);
		// Add the width and height for the Save Pattern Window
		h.put("savePatternWidth", Integer.toString(DiscoveryConstants.POPUP_PATTERN_MANAGER_WIN_WIDTH));
		h.put("savePatternHeight", Integer.toString(DiscoveryConstants.POPUP_PATTERN_MANAGER_WIN_HEIGHT));

		String isOtherDBProperties = this.searchModel.getIsdisplayOtherProps() ? "YES" : "NO";
		h.put("isDisplayOtherProps", isOtherDBProperties );
		// A null advanced form throws the exception at the end instead of writing a partial
		// element.
		if( advForm != null ){	
			XDClass owningClass = advForm.getOwningXDClass();
			XDClass queryClass = advForm.getQueryXDClass();
			XDClass baseXDClass = advForm.getBaseXDClass();
			h.put( "owningXDClass", owningClass.getDBName() );
			h.put( "queryXDClass", queryClass.getDBName() );
			h.put( "baseXDClass", baseXDClass.getDBName() );
			
			// The helper calls below write to this.request.getXMLData(), not to xd, so their
			// elements nest inside AdvancedSearch only when xd is that same object.
			xd.addStartTag( "AdvancedSearch", h );
			// drawSearchForList may redirect and return without writing a SearchFor element; the
			// build carries on either way.
			drawSearchForList();				
			drawInitialSearchForList();			
			// Must follow drawSearchForList, which records the selected content type that this
			// method marks as selected.
			drawDefaultContentTypes();
			// build the list of views which will appear on the Views pane
			buildViewTypeListForAdvancedSearch();
			
			XDItemSet itemSet;
			XDItem xdItem = null;
			// By default the helper form's expanded properties are shown; find-similar mode may
			// replace this list below.
			XDFormProperty[] props = advForm.getHelperXDForm().getExpandedXDFormProperties(true); 
			//If this is an event from Find Similar Launch, then set the values for the
			//search form using the value of the selected item                  
			if( eventName != null && eventName.equals("WINTOP_FIND_SIMILAR") )                    
			{ 
				//look up the selected item by its PLM id and revision
				XDClass sdmPlmDetailsXDCls = this.searchModel.getXDConnection().getXDClassByDBName("CDM_SUPPLEMENTAL_INFO");
				// The lookup form's helper properties act as query criteria: the PLM id and
				// revision from the request are set on them, and a missing parameter leaves its
				// criterion unset.
				XDForm plmBaseFormNew = sdmPlmDetailsXDCls.getXDForm("CSM_INT_CONTENT_II");
				XDForm plmBaseFormNewHelper = plmBaseFormNew.getHelperXDForm();
				XDFormProperty plmIdProp = plmBaseFormNewHelper.getXDFormPropertyByDBName("SDM_PLM_ITEM_ID");
				XDFormProperty plmRevProp = plmBaseFormNewHelper.getXDFormPropertyByDBName("SDM_PLM_REV");
								                
                System.out.println("inside plmIdProp " + plmIdProp);
                System.out.println("inside plmRevProp " + plmRevProp);
                
                String plmItemId = this.request.getParameter("SDM_PLM_ITEM_ID");
                String plmItemRev = this.request.getParameter("SDM_PLM_REV");
				if(plmItemId!=null){
					plmIdProp.setStringValue(plmItemId);					
				}      
				if(plmItemRev!=null){
					plmRevProp.setStringValue(plmItemRev);
				}  
				itemSet = plmBaseFormNew.getXDItemSet();                    
                // Only the first returned item is used when the query matches several.
                int cnt = itemSet.executeQuery();
                System.out.println("cnt is " + cnt);					
				if(cnt > 0)
                {
                	xdItem = itemSet.getXDItem(0);
                	XDForm configSelectedForm;
                	XDForm newXDForm;
                	configSelectedForm = xdItem.getXDForm();
					XDClass currentXdClass=null;
					// The item's bottom class becomes the current class in both the model manager
					// and the category browse object. addCategorySelectionInfo later reads this,
					// so the sub-category radio comes out selected.
					currentXdClass = xdItem.getBottomXDClass();
					this.modelManager.setCurrentXDClass(currentXdClass);
					this.modelManager.getCategoryBrowseObj().setBrowseCurrentXDClass(currentXdClass);	
					// Reloads the item through the result form of its bottom class that has the
					// same name as the item's own form, if such a form exists.
					newXDForm = getConfigurationAtCurrentClass(currentXdClass,configSelectedForm,this.searchModel.getXDConnection());
                	System.out.println(" newXDForm: "+ newXDForm);				
					/* get the properties of the selected form */
					props = configSelectedForm.getXDFormProperties();
					/* set each property from the selected form to the new form if the property */ 
					/* exists in the new form */
					/* for the primary key - get the actual value from the original item */
					for(int i = 0; i < props.length; i++)
					{
						System.out.println(" prop: "+ props[i]);	
						String uid = props[i].getUniqueIdentificationString();
						XDFormProperty newProp = newXDForm.getXDFormPropertyByUniqueIdentificationString(uid);
						System.out.println(" prop1: "+ newProp);	
						if(newProp != null)
						{
							boolean isPk = newProp.isPrimaryKeyInOwningXDClass();
							System.out.println(" isPk: "+ isPk);
							if(isPk)
                        	{
                        		if(xdItem.getStringValue(props[i]) != null)
                        		{
									newProp.setStringValue(xdItem.getStringValue(props[i]));
                        		}
                        	}
						}
						else
							System.out.println(" Property not found in the new form:" + props[i].getLabel());
					}
					/* fetch data using the new form */
					itemSet = newXDForm.getXDItemSet();					
					// If the second query finds nothing, xdItem stays the item from the first
					// lookup.
					int cnt1 = itemSet.executeQuery();
					System.out.println(" count: "+ cnt1);
					if(cnt1 > 0)					                            
                	{
						xdItem  = itemSet.getXDItem(0);
                	}	
					// The displayed list becomes the new form's plain properties. If the first
					// lookup found nothing, the helper list stays and xdItem is null, so
					// addProperty acts as if no item were given.
					props = newXDForm.getXDFormProperties();
				} 
			} 
           
          	columngrp="1";
          	// the first half of the displayed properties goes to column group 1
          	int length = (getDisplayPropertiesSize(props) + 1) / 2;
			int i;
			int tempCounter = 1;				
           	for( i = 0; i < props.length; i++)
            {
                  	if(tempCounter>length){
						columngrp="2";

					}
					XDFormProperty prop;
					
               		prop = props[i];
               		// The content type must not be null. For company content types, the flag
               		// property of that same type is left out; for example, supplier company
               		// content hides CDM_IS_SUPPLIER.
               		String contentType = this.modelManager.getContentType();
               		String conTypProp = null;
               		if(contentType.equals(DiscoveryConstants.MANUFACTURER_COMPANY))
               		{
               			conTypProp = "CDM_IS_MANUFACTURER";
               		}
               		else if(contentType.equals(DiscoveryConstants.SUPPLIER_COMPANY))
               		{
               			conTypProp = "CDM_IS_SUPPLIER";
               		}
               		else if(contentType.equals(DiscoveryConstants.INTERNAL_COMPANY))
               		{
               			conTypProp = "CDM_IS_INTERNAL";
               		}
               		if( (conTypProp == null) || ( !prop.getDBName().equals(conTypProp) ) ) 
               		{	
               			System.out.println("prop.label " + prop.getLabel());
	               		// Hidden properties are skipped and not counted, so they do not shift the
	               		// split between column groups.
	               		if(!prop.isHidden() && !prop.isHiddenFromDisplay())
	               		{
	               			if(prop.isPointer())
	                       	{
	               				System.out.println("prop pointer");
	               				if( eventName != null && eventName.equals("WINTOP_FIND_SIMILAR") )                    
	               				{
	               					// Which overload runs depends only on the event, so outside
	               					// find-similar mode the looked-up item is never passed on.
	               					addPointer(xd, prop, xdItem);
	               				} else {
	               					addPointer(xd, prop);	               					
	               				} 
	                      	} 
	               			else 
		               		{		               				
	               				System.out.println("prop none");
	               				if( eventName != null && eventName.equals("WINTOP_FIND_SIMILAR") )                    
	               				{
	               					addProperty(xd, prop, xdItem);
	               				} else {
	               					addProperty(xd, prop);	
	               				}	                    				
	           				} 
							tempCounter++;
	               		}
	               		else
	               		{
	           				System.out.println("prop hidden");
	           				System.out.println("prop isPointer " + prop.isPointer());
	               		}
               		}
            }
			 // While the extra properties are added, the element name T_PROPERTY becomes
			 // "OtherDBProperty" and is set back to "DBProperty" afterwards. An exception in
			 // between leaves it changed.
			 if( this.searchModel.getIsdisplayOtherProps() )   
			 {
						columngrp="1";
						T_PROPERTY = "OtherDBProperty";                    
						ArrayList others = null;
						others = getOtherProperties( advForm);
						int otherLen = others.size();
						// These extra properties are split on their own. With 5 of them, otherLen
						// is 3, so indexes 0 to 2 get group "1" and indexes 3 and 4 get group "2".
						otherLen = (otherLen+1)/2;
                    
						for( int j = 0; ( others != null ) && ( j < others.size() ); j++ )
						{     
							if((j+1)>otherLen){
								columngrp="2";
							}				
								if( eventName != null && eventName.equals("WINTOP_FIND_SIMILAR") )                    
									addProperty(xd, (XDFormProperty)others.get(j), xdItem);
								else 
									addProperty(xd, (XDFormProperty)others.get(j));				
                    	} 
						T_PROPERTY = "DBProperty";
					}     
					
        			// Category info is the last child of AdvancedSearch, after all property
        			// elements.
        			addCategorySelectionInfo();   
        			xd.addEndTag( "AdvancedSearch" );	
		}
		else {				
			//the advanced form could not be loaded
			throw new Exception("Advanced Form is Null");
		}				
	}	
	
	// Adds the Result Form Properties as part of the XML data
	protected void addResultFormProperties( XDForm resultForm, XMLData xd )
	{
		// Writes one property element per visible result property, using the current T_PROPERTY
		// name and columngrp value. The wrapper is closed even when an exception stops the loop,
		// because the exceptions are caught and only printed.
		xd.addStartTag(T_RESULT_FORM_PROPERTIES);
		try
		{			
			XDFormProperty[] resultProps = resultForm.getExpandedXDFormProperties(true);					
			for( int i = 0; i < resultProps.length; i++)
            {
            	XDFormProperty prop = resultProps[i];
				// Pointers that have primary keys are skipped, and so are pointed primary keys
				// whose top pointer is hidden. This means a key's visibility follows its
				// pointer's.
				if( prop.isPointer() && prop.getPrimaryKeys()!=null ) 
					continue;
				if(prop.isHidden() || prop.isHiddenFromDisplay()){
					continue;
				}
							
				if( prop.isPointedPrimaryKey() )
				{
					XDFormProperty xdPtr = (XDFormProperty)prop.getTopPointerXDProperty();					
					if( xdPtr != null )						
					{	
						if( xdPtr.isHidden() || xdPtr.isHiddenFromDisplay() )
							continue;
					}
				}
				System.out.println("result prop label " + prop.getLabel());
				System.out.println("result prop hidden " + prop.isHidden());
				if(prop.isPointer())
				{					
					System.out.println("result prop pointer");
					addPointer(xd, prop);					
				} else {
					System.out.println("result prop none");
					addProperty(xd, prop);	
				}           				
			}
		}
		catch(XDException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		xd.addEndTag(T_RESULT_FORM_PROPERTIES);
	}
	
	
	public ArrayList getSearchTypeList()
	throws Exception
	{	
		// The simple or advanced flag passed on is the negation of the model's advanced mode. The
		// list is filtered by the session search-type filter and the current form id.
		String currentFormId = this.searchModel.getCurrentFormId();	
		Output.write("In getSearchTypeList currentFormId is searchModel is "+ currentFormId);
		boolean isAdvanced = this.searchModel.isAdvancedMode(); 
		Output.write("In getSearchTypeList : isAdvanced in searchModel is " + isAdvanced);
		
		String searchType = (String)this.request.getSessionAttribute("CSM_SEARCH_TYPE_FILTER_KEY");  																						
		return CSMExSearchHelper.getSearchTypeList(this.modelManager, this.i2Locale, searchType, !isAdvanced, currentFormId);
	}
	
	
	/**
	 * Writes a DefaultTypes element with one Option for each ITEM search type, one for the first
	 * COMPANY search type, and a fixed CATEGORY option.
	 */
	public void drawDefaultContentTypes() throws Exception{
		try
		{							
			Output.write("In drawDefaultContentTypes");
			Hashtable h = new Hashtable();
			XMLData xd = this.request.getXMLData();    
			h.put("contName", "contName");
			xd.addStartTag(T_DEF_TYPES, h);
			String searchType = (String)this._request.getSessionAttribute("CSM_SEARCH_TYPE_FILTER_KEY");  
			// Reads the id recorded by drawList or drawSearchForList for the current session
			// search type, or null when none matched.
			String objId = (String) this.defaultContentTypesObjId.get(searchType);  
			boolean isAdvanced = this.searchModel.isAdvancedMode();
			String displayName;
			String configObjId;
			ArrayList smartConfigs;           		
			
			// The ITEM list is fetched without a current form id, so every ITEM option is listed.
			ArrayList searchTypeList = CSMExSearchHelper.getSearchTypeList(this.modelManager, this.i2Locale, "ITEM", !isAdvanced, null);
           	DiscoverySystemConfig discoverySystemConfig = this.modelManager.getDiscoverySystemConfigurations();
           	smartConfigs = discoverySystemConfig.getSmartConfigs();
           	         	
			for(int i=0;i< searchTypeList.size();i++)
 			{
 				h = new Hashtable();
 				DropDownItem item = (DropDownItem)searchTypeList.get(i);                        				
 			 	displayName = item.getName();
 			 	configObjId = item.getValue();
 			 	h.put("Environment","ITEM");
 			 	h.put("configObjID", configObjId);
 			 	h.put("contentTypeName",displayName);

 			 	//get the corresponding config object
 			 	Configuration config = null;
 			 	
 		    	// ContentTypeActual is added only when smart configs exist. An empty or null
 		    	// config id falls back to the first smart config.
 		    	if(smartConfigs != null && smartConfigs.size() > 0)
 		       	 	{                       	 		
	 		 		if(configObjId != null && !configObjId.equals(""))
	 		           		config = discoverySystemConfig.getConfigurationForOBJ_ID( configObjId);
	 		       	else
	 		       			{
		 		           		config = (Configuration)smartConfigs.get(0);	
	 		       			}                           		
	 		       		
	 		       	 	h.put("ContentTypeActual",config.getContentType());
 		       	 	}
				
 		    	// Only ITEM options can be marked selected; the COMPANY and CATEGORY options never
 		    	// are.
 		    	if(objId != null && objId.equals(configObjId))
 		    	{
 		    		h.put("selected", "yes");
 		    	}
 				xd.addStartTag("Option", h);
 				xd.addEndTag("Option");	                            		
 			}  
			
           	searchTypeList = CSMExSearchHelper.getSearchTypeList(this.modelManager, this.i2Locale, "COMPANY", !isAdvanced, null);
				
			h = new Hashtable();
			// Only the first COMPANY entry is offered; an empty list throws here and is caught
			// below, which ends the DefaultTypes element.
			DropDownItem item = (DropDownItem)searchTypeList.get(0);                        				
			displayName = item.getName();
			configObjId = item.getValue();
			h.put("Environment","COMPANY");
			h.put("configObjID", configObjId);
			h.put("contentTypeName",displayName);

						//get the corresponding config object
			Configuration config = null;
        	if(smartConfigs != null && smartConfigs.size() > 0)
 			{                       	 		
 		 		if(configObjId != null && !configObjId.equals(""))
            		config = discoverySystemConfig.getConfigurationForOBJ_ID( configObjId);
            else
            		{
	            		config = (Configuration)smartConfigs.get(0);	
            		}                           		

				h.put("ContentTypeActual",config.getContentType());
			}
			xd.addStartTag("Option", h);
			xd.addEndTag("Option");
			
			// The CATEGORY option has fixed attributes and does not depend on any search type
			// list.
			h = new Hashtable();
			h.put("configObjID", "CATEGORY");
			h.put("Environment","CATEGORY");
			h.put("contentTypeName", "Category");
			xd.addStartTag("Option", h);
			xd.addEndTag("Option");								
	             	
 			// Ends the DefaultTypes element opened above; on an exception the catch ends it.
 			xd.addEndTag(T_DEF_TYPES);
 			Output.write("xmlData is "+ xd);
	}
	catch(Exception e){
		Output.write("In drawDefaultContentTypes error ");
		e.printStackTrace();
		// Each Option is closed right after it is opened, so DefaultTypes is the only element that
		// can still be open when an exception arrives here.
		this.request.getXMLData().addEndTag(T_DEF_TYPES);
	}
}
				
	//Draws the content type options of the given environment for simple or advanced search
	public void drawList(String contentType, boolean isSimple, XMLData xd) throws Exception
	{
		ArrayList searchTypeList;
		String displayName;
		String configObjId;
		ArrayList smartConfigs;
		
		searchTypeList = CSMExSearchHelper.getSearchTypeList(this.modelManager, this.i2Locale, contentType, isSimple, null);           	
		// One Hashtable serves the wrapper and every Option, so each Option also carries isYes,
		// and an attribute set for one option stays on later options until it is overwritten.
		Hashtable h = new Hashtable();
		DiscoverySystemConfig discoverySystemConfig = this.modelManager.getDiscoverySystemConfigurations();
		smartConfigs = discoverySystemConfig.getSmartConfigs();
		String searchType = "SIMPLE";
		
        if(searchTypeList != null && searchTypeList.size() > 0)
        {        	
      		if(!isSimple)
      		{
      			searchType = "ADVANCED";        			
      		}
      		displayName = null;
         	configObjId = null;
            h.put("isYes", contentType);          	
            xd.addStartTag(searchType, h);
            String currentFormId = this.searchModel.getCurrentFormId();
           	for(int i=0;i< searchTypeList.size();i++)
 			{
 				DropDownItem item = (DropDownItem)searchTypeList.get(i);                        				
 			 	displayName = item.getName();
 			 	h.put("contentTypeName",displayName);

 			 	// Items with a null name produce no Option at all.
 			 	if(displayName != null)
 			 	{
 			 		configObjId = item.getValue();
 			 		Output.write("In SDMExSearchXMLData.drawSearchForList() - ContentTypeId in the list is "+configObjId);
 					if(configObjId != null )
					{
 			 			h.put("configObjID",configObjId);
                   		h.put("ENVIRONMENT",contentType);
                   		h.put("SEARCH_TYPE",searchType);
                   		//get the corresponding config object
                   		Configuration config = null;
                   		if(smartConfigs != null && smartConfigs.size() > 0)
 		       	 		{
							if(configObjId !=null && !configObjId.equals(""))
		           				config = discoverySystemConfig.getConfigurationForOBJ_ID( configObjId);
		       				else
		           				config = (Configuration)smartConfigs.get(0);

							h.put("ContentTypeActual",config.getContentType());
		       	 		}
						// A match with the current form id marks the option selected and records
						// its id and name under the session search-type key for
						// drawDefaultContentTypes.
						if(configObjId.equals(currentFormId))
						{
							h.put("selected", "yes");
							defaultContentTypesObjId.put(this._request.getSessionAttribute("CSM_SEARCH_TYPE_FILTER_KEY"), currentFormId);
							defaultContentTypesName.put(this._request.getSessionAttribute("CSM_SEARCH_TYPE_FILTER_KEY"), displayName);							
						}
						else
						{
								h.put("selected", "no");
						}
					}
	    			xd.addStartTag("Option", h);
					xd.addEndTag("Option");
 			 	}
 			}
           	xd.addEndTag(searchType);           	
        }
        else
        {
			xmlSuccess = false;
		}
 	}        		
       	
	
		/**
		 * Writes InitialSearchForList with two ITEM_TYPE children, ITEM then COMPANY, each holding
		 * its simple list followed by its advanced list.
		 */
		public void drawInitialSearchForList() throws Exception
		{
			System.out.println("in drawInitialSearchForList");
			Hashtable h = new Hashtable();
			// This Hashtable is reused, so both ITEM_TYPE tags also carry the InitialSearchForList
			// attribute next to their value.
			h.put( "InitialSearchForList", "InitialSearchForList" );
	        XMLData xmlData = this.request.getXMLData();          
	        xmlData.addStartTag("InitialSearchForList", h);
			h.put("value","ITEM");
			xmlData.addStartTag("ITEM_TYPE", h);
			drawList("ITEM",true, xmlData);
			drawList("ITEM",false, xmlData);
			xmlData.addEndTag("ITEM_TYPE");
			
			h.put("value","COMPANY");
			xmlData.addStartTag("ITEM_TYPE", h);			
			drawList("COMPANY",true, xmlData);
			drawList("COMPANY",false, xmlData);
			xmlData.addEndTag("ITEM_TYPE");
			xmlData.addEndTag("InitialSearchForList");
		}
	/**
	 * Draws the "Search for" list for the search type including the "view name/content types" (if already selected)
	 * @throws Exception
	 */
	public void drawSearchForList() throws Exception
	{   	       		
		ArrayList searchTypeList = getSearchTypeList( );
		String currentFormId = this.searchModel.getCurrentFormId();
		
		String displayName = null;
		String configObjId = null;
		ArrayList smartConfigs = null;
		
		// A null or empty list writes nothing and sets xmlSuccess to false.
		if(searchTypeList != null && searchTypeList.size() > 0)
        {
        	//check to see if the current form id can be found in the list of configuration objects
        	//if we cannot find it then use the first item in the list and do a redirect 
        	//so that the page re-renders and the first item in the list is picked as the current form id
        	boolean foundFormIdInConfigList = false;        	
        	// First pass only: checks whether the current form id is among the named items before
        	// any XML is written.
        	for(int i=0;i< searchTypeList.size();i++)
        	{
 				DropDownItem item = (DropDownItem)searchTypeList.get(i);                        				
 			 	displayName = item.getName();
  
 			 	if(displayName != null)
 			 	{
 			 		configObjId = item.getValue();
 			 		Output.write("In SDMExSearchXMLData.drawSearchForList() - ContentTypeId in the list is "+configObjId);
 					if(configObjId != null ){	 			 			
 						if(configObjId.equals(currentFormId)){
 							foundFormIdInConfigList = true;
 							break;
 						}
					}
 			 	}
        	}
        	
        	// When the current form id is not listed, the page is redirected to SEARCH_TYPE_CHANGE
        	// with the first item's id and nothing is written; callers still go on to their other
        	// helpers.
        	if(!foundFormIdInConfigList){
        		// perform redirect to SearchType_Change event
        		configObjId  = ((DropDownItem)searchTypeList.get(0)).getValue();
        		String urlToRedirect = UIHelper.createPageURL( this.request, 
																this.request.getParameter("page"), 
																"SEARCH_TYPE_CHANGE", 
																"&SEARCH_FORM_OBJID="+configObjId 
																);
			    UIHelper.redirect( this.request, urlToRedirect );
			    return;        		
        	}
        	
               	DiscoverySystemConfig discoverySystemConfig = this.modelManager.getDiscoverySystemConfigurations();
               	smartConfigs = discoverySystemConfig.getSmartConfigs();
               	XMLData xmlData = this.request.getXMLData();
    			// The reused table keeps attributes such as ContentTypeActual and selected from
    			// earlier options until they are overwritten.
    			Hashtable h = new Hashtable();
    			h.put("dropDownName", DiscoveryConstants.SEARCH_TYPE_SELECTOR_ELEM_NAME);
                xmlData.addStartTag("SearchFor", h);
               	for(int i=0;i< searchTypeList.size();i++)
    			{
    				DropDownItem item = (DropDownItem)searchTypeList.get(i);                        				
    			 	displayName = item.getName();
    			 	h.put("contentTypeName",displayName);
    			 	String contentTypeActual = null;
    			 	if(displayName != null)
    			 	{
    			 		configObjId = item.getValue();
    			 		Output.write("In SDMExSearchXMLData.drawSearchForList() - ContentTypeId in the list is "+configObjId);
    					if(configObjId != null )
						{
    			 			h.put("configObjID",configObjId);
                       		//get the corresponding config object
                       		Configuration config = null;
                       		// contentTypeActual is set only when smart configs exist, so without
                       		// them no option gets the ProjRevOptions child.
                       		if(smartConfigs != null && smartConfigs.size() > 0)
     		       	 		{
								if(configObjId !=null && !configObjId.equals(""))
			           				config = discoverySystemConfig.getConfigurationForOBJ_ID( configObjId);
			       				else
			           				config = (Configuration)smartConfigs.get(0);

							contentTypeActual = config.getContentType();
							h.put("ContentTypeActual",contentTypeActual);
			       	 		}
							if(configObjId.equals(currentFormId))
							{
								h.put("selected", "yes");
								defaultContentTypesObjId.put(this._request.getSessionAttribute("CSM_SEARCH_TYPE_FILTER_KEY"), currentFormId);
								defaultContentTypesName.put(this._request.getSessionAttribute("CSM_SEARCH_TYPE_FILTER_KEY"), displayName);					
							}
							else
			    					h.put("selected", "no");
						}
	        			xmlData.addStartTag("Option", h);
	        			// the selected internal item with spec gets the project/revision options
	        			if(contentTypeActual != null && configObjId != null && configObjId.equals(currentFormId) && contentTypeActual.equals("INT_ITEM_WITH_SPEC"))
						{
	                      String[] aggregateOptions = PropertyLoader.getProjRevOptions();
	                      Hashtable optionsHash = new Hashtable();
	                      xmlData.addStartTag("ProjRevOptions",optionsHash);
	                      for(int j=0;j< aggregateOptions.length;j++)
	                      {
	                         optionsHash.put("Name",aggregateOptions[j]);
	                         xmlData.addStartTag("ProjRevOption",optionsHash);
	                         xmlData.addEndTag ("ProjRevOption");
	                      }
	                      xmlData.addEndTag ("ProjRevOptions");
	               		}
	               		xmlData.addEndTag ("Option");
     			 	}
    			}
               	xmlData.addEndTag("SearchFor");
        }
        else
        {
			xmlSuccess = false;
		}
	}
	
	protected String getCurrentClass( SearchPreference sp ) throws Exception
	{
		// The configuration is looked up for the preference's mode. The simple flag is the
		// negation of its advanced flag.
		boolean isSimpleSearch = !sp.getIsAdvanced();
		Configuration conf = SearchUtil.getConfiguration( this.modelManager, isSimpleSearch, sp );
		String currentClass = null;
		// With no configuration, a REFERENCE source or an item content type, the name is the label
		// of the model manager's current class; otherwise it is the configuration's content type
		// localized with i2Locale.
		if( conf == null || conf.getSourceType().equals(DiscoveryConstants.REFERENCE)
				|| CommonUtils.isItemContentType( conf.getContentType() )  )
		{
			if(DiscoveryConstants.SHOW_DISPLAY_LABEL)
				currentClass = this.modelManager.getCurrentXDClass().getLabel();				
			else
				currentClass = this.modelManager.getCurrentXDClass().getLabel();
		}
		else
			currentClass = conf.getContentType( i2Locale );				
		
		return currentClass;
	}
		
	/**
	 * Build a list of views for the Advanced Search View Pane
	 * @throws Exception
	 */
	protected void buildViewTypeListForAdvancedSearch() throws Exception
	{
		// The configuration is always looked up in advanced mode here. The view list is included
		// under the same conditions that getCurrentClass uses for the class label.
		SearchPreference sp = this.searchModel.getCurrentSearchPreference();	
		Configuration conf = SearchUtil.getConfiguration( this.modelManager, false, sp );
		boolean includeConfigList = false;
		String currentClass = getCurrentClass( sp );
		if( conf == null || conf.getSourceType().equals(DiscoveryConstants.REFERENCE)|| CommonUtils.isItemContentType( conf.getContentType() )  )
		{
			includeConfigList = true;						
		}	
		XDForm advForm = getParametricXDForm();
		
		// The advanced form's name is the view name, so the option whose key equals it is marked
		// selected. Views come from the unique form descriptors.
		buildViewTypesXMLData( advForm.getName(), currentClass, includeConfigList, conf, true);
	}
	

	protected void addCategorySelectionInfo() throws Exception
	{         	
	   	// A category browse object's classes override the model manager's classes. When a browse
	   	// current class is set, the sub-category radio is selected instead of all categories.
	   	XDClass startingXDClass = this.modelManager.getStartingXDClass();	   	
	   	XDClass currentXDClass = this.modelManager.getCurrentXDClass();
	   	if( currentXDClass == null )
	   		currentXDClass = startingXDClass;
	   	String allCategoryRadioSelectionState="yes";
	   	String subClassRadioSelectionState="no";
	
	   	if(this.modelManager.getCategoryBrowseObj().getBrowseStartingXDClass() != null)
	   		startingXDClass = this.modelManager.getCategoryBrowseObj().getBrowseStartingXDClass();
	
	   	if(this.modelManager.getCategoryBrowseObj().getBrowseCurrentXDClass() != null)
	   	{
	   		currentXDClass = this.modelManager.getCategoryBrowseObj().getBrowseCurrentXDClass();
	   		allCategoryRadioSelectionState="no";
	   		subClassRadioSelectionState="yes";
	   	}
	
	   	XMLData xdata = this.request.getXMLData();
	   	Hashtable h = new Hashtable();
	
	   	// The radio choice is shown only when the starting and current class names differ. If
	   	// either class is null, CategoryInfo is written with no attributes.
	   	if(startingXDClass != null && currentXDClass != null)
	   	{
	   		if(startingXDClass.getName().equals(currentXDClass.getName()))
	   			h.put("showCategoryRadioSelection","no");
	   		else
	   			h.put("showCategoryRadioSelection","yes");
	
	   		h.put("allCategorySelected",allCategoryRadioSelectionState);
	   		h.put("StartingClassName",startingXDClass.getName());
	   		h.put("subCategorySelected",subClassRadioSelectionState);
	   		h.put("subClassName",currentXDClass.getName());
	   	}
	
	   	xdata.addStartTag("CategoryInfo", h);
	   	xdata.addEndTag("CategoryInfo");
	}

	protected String getExistingParametricValue( String currUid ) throws Exception
	{
		// Returns the stored criterion value only for an advanced search; in every other case it
		// returns "", never null.
		SearchParams sp = SessionUtils.getModelManager( this.request.getServletRequest() ).getSearchResultsData().getSearchParams();
		if( sp == null || ! sp.isAdvancedSearch() ) return "";

		// check if this property has values in the search params.
		SearchCriteria sc = sp.getParametricPropertyValues( currUid );
		if( sc == null || sc._value == null ) return "";

		return sc._value;
	}
	/**
	 * Creates an XML Object showing the views available for the current class
	 * @param viewName Name of the form currently being displayed
	 * @param currentClass Display name of the current class
	 * @param includeConfigList whether the list of views is added
	 * @param conf the current configuration, may be null
	 * @param useUniqueDescriptors whether the views come from the unique form descriptors or the smart configs
	 * @throws XDException
	 * @throws DiscoveryException
	 */
	protected void buildViewTypesXMLData( String viewName, String currentClass, boolean includeConfigList, Configuration conf, boolean useUniqueDescriptors )
	throws XDException, DiscoveryException
	{
		Output.write("In buildViewTypesXMLData() currentCategoryName ::" +currentClass);
		Output.write("In buildViewTypesXMLData() currentViewName ::" +viewName);
		
		XMLData xd = this.request.getXMLData();
		
		String contentType = null;
		String srcType = null;
	
		// With no configuration, the content type falls back to MANUFACTURER_ITEM and the source
		// type to DEFAULT_SOURCE_TYPE.
		if( conf != null )
			contentType = conf.getContentType();
	
		if( contentType == null )
			contentType = DiscoveryConstants.MANUFACTURER_ITEM ;
		
		if( conf != null )
			srcType = conf.getSourceType();
		
		if( srcType == null )
			srcType = DiscoveryConstants.DEFAULT_SOURCE_TYPE;
	
		ArrayList configList = null;
		Output.write("modelManager.getCurrentXDClass() in buildViewTypesXMLData is " + this.modelManager.getCurrentXDClass());
		
		// Views come either from the current class's unique form descriptors for the source and
		// content type, or from the smart configs of the content type.
		if(useUniqueDescriptors)
		{
			configList = SearchUtil.getUniqueXDFormDescriptorsForContentType( this.modelManager, this.modelManager.getCurrentXDClass(), srcType, contentType );
		}
		else
		{
			configList = CSMExSearchHelper.getSmartConfigs( this.modelManager, contentType );
		}
		
		
		if(includeConfigList) {
			this.i2Locale.Text().getString("SEARCHABLE_FIELDS");
			Hashtable h = new Hashtable();
			h.put("dropDownName", DiscoveryConstants.CONFIG_SELECTOR_ELEM_NAME);
			xd.addStartTag("ConfigList",h);
	
			for(int i=0;i < configList.size();i++)
			{
				h.clear();
				// Each entry is a String array holding a key and a label. A null key is replaced
				// by the label, and that change is written back into the entry itself.
				String[] configLabel = (String[]) configList.get(i);
				Output.write("CurrentViewtype : "+ configLabel);
				Output.write("configLabel[0]:"+configLabel[0] + "," + 
						"configLabel[1]: " + configLabel[1] + " viewName:"+viewName);
				
				String localizedLabel = configLabel[1];
				if(configLabel[0] != null)
					localizedLabel = configLabel[0];	 			 	
				else
					configLabel[0] = localizedLabel;		
				// The key is looked up as a text resource, and the raw label is used when the
				// lookup returns null. The option whose key equals viewName is marked selected.
				localizedLabel = this.i2Locale.Text().getString(localizedLabel);
				
				
				if( localizedLabel == null)
					localizedLabel = configLabel[1];
				h.put("viewTypeName", localizedLabel);
				h.put("viewTypeKey", configLabel[0]);
				if(configLabel[0].equals(viewName))
				{
					h.put("selected", "true");
				}
	
				xd.addStartTag("Option", h);		
				xd.addEndTag("Option");
			}		
			xd.addEndTag ("ConfigList");
		}
	}
	
	/**
	 * Returns the visible properties of the given form that are not in its search form
	 * @throws Exception
	 */
	protected ArrayList getOtherProperties(XDForm currForm) throws Exception
	{		
			// The helper form's properties count as the search properties and the form's own
			// expanded properties as the result properties; the method returns the result
			// properties that are missing from the search set.
			XDForm resultXDForm = currForm.getHelperXDForm();	
			XDFormProperty[] searchProps = resultXDForm.getExpandedXDFormProperties(false);      
			XDFormProperty[] resultProps = currForm.getExpandedXDFormProperties(false);
		  	return getOtherProps(searchProps, resultProps);  
	}

	protected ArrayList getOtherProps( XDFormProperty[] searchProps, XDFormProperty[] resultProps) throws Exception
	{
		ArrayList list = new ArrayList();    
		Output.write("In SDMExSearchXMLData.getOtherProps() - "+
				"Number of searchProps = "+searchProps.length+
				" number of results props = "+resultProps.length);    		
	    
	    // A result property is kept when its unique id is missing from the search properties, it
	    // is not hidden, and, for a pointed primary key, its pointer is not hidden either.
	    for(int i = 0; i < resultProps.length; i++)
	    {		
			// check if this property is in the search props
			if( hasProperty(resultProps[i], searchProps))
			{
				continue;
			}
			
			//Skip the hidden properties
				if(resultProps[i].isHidden() || resultProps[i].isHiddenFromDisplay())				
					continue;
			
			//skip the property if its pointer is hidden
			if( resultProps[i].isPointedPrimaryKey() )
			{
				
				XDProperty xdPtr = resultProps[i].getPointerXDProperty();
				if( xdPtr != null )						
				{							
					if( xdPtr.isHidden() || xdPtr.isHiddenFromDisplay() )
					{
						Output.write("Pointer prop: " + xdPtr.getLabel() + " is hidden");
						continue;
					}
				}
				
			}
			Output.write("In SDMExSearchXMLData.getOtherProps() - other prop = "+resultProps[i].getLabel());
			list.add(resultProps[i]);
	    }
	    return list;
	}
	
protected boolean hasProperty(XDFormProperty resultProp, XDFormProperty[] searchProps) throws XDException
{
	// Linear scan comparing unique identification strings, so it returns true on the first match.
	for( int i = 0; i < searchProps.length; i++ )
	{
		if( searchProps[i].getUniqueIdentificationString().equals( resultProp.getUniqueIdentificationString()) )
			return true;		
	}	
	return false;
}
	
/**
 * Writes a SmartSearch element with event code "4", followed by the same list helpers as the
 * advanced build, smart search views and category info. Unlike the advanced builder, it does not
 * reload i2Locale from the session.
 */
public void buildKeywordSearchXMLData(XMLData xd) throws Exception{
	String smartSearchInputName = DiscoveryConstants.SMART_SEARCH_TEXTFIELD_NAME;
	String currentSearchValueForSmartSearch = this.searchModel.getCurrentSearchValueForSmartSearch();
	Hashtable h = new Hashtable();
	// The session search-type filter must be set, because Hashtable rejects a null value.
	h.put("searchType", this._request.getSessionAttribute("CSM_SEARCH_TYPE_FILTER_KEY"));
	h.put("ssInputName",smartSearchInputName);
	h.put("ssInputValue",currentSearchValueForSmartSearch);	
	h.put("event","4");
	if(i2Locale!= null){
		h.put("searchTipsText", this.i2Locale.Text().getString("TXT_SEARCHTIPS"));
		String searchTipsUrl = SessionUtils.createJasperLink( this.request.getServletRequest(), this.request.getServletResponse(),
				this.i2Locale.Text().getString("SEARCH_TIPS_TEMPLATE"));

		//strip the query string from the URL
		searchTipsUrl = searchTipsUrl.substring (0, searchTipsUrl.indexOf('?'));

		h.put("searchTipsUrl", searchTipsUrl);
		h.put("clearFieldsText", this.i2Locale.Text().getString("TXT_CLEARFIELDS"));
	}
	String isSmartSearchEnabled = this.searchModel.isSmartSearchEnabled() + "";
	h.put("isSmartSearchEnabled", isSmartSearchEnabled);

	// Add the width and height for the Search Tips Window
	h.put("searchTipsWidth", Integer.toString(DiscoveryConstants.POPUP_SEARCH_TIPS_WIN_WIDTH));
	h.put("searchTipsHeight", Integer.toString(DiscoveryConstants.POPUP_SEARCH_TIPS_WIN_HEIGHT));
		
	// handles Save Search
	String savePatternUrl = SessionUtils.createJasperLink( this.request.getServletRequest(), this.request.getServletResponse(),
		DiscoveryConstants.SAVE_PATTERN_MANAGER_TEMPLATE);

	h.put("savePatternUrl", savePatternUrl);
	// Add the width and height for the Save Pattern Window
	h.put("savePatternWidth", Integer.toString(DiscoveryConstants.POPUP_PATTERN_MANAGER_WIN_WIDTH));
	h.put("savePatternHeight", Integer.toString(DiscoveryConstants.POPUP_PATTERN_MANAGER_WIN_HEIGHT));


	xd.addStartTag("SmartSearch", h);
	// As in the advanced build, drawSearchForList must run before drawDefaultContentTypes, which
	// reads the id it records.
	drawSearchForList();
	drawInitialSearchForList();
	drawDefaultContentTypes();
	buildViewTypesListForSmartSearch();
	addCategorySelectionInfo();

   xd.addEndTag("SmartSearch");
	}
	
	/**
	 * Builds the list of views for the smart search
	 * @throws Exception
	 */ 
	protected void buildViewTypesListForSmartSearch() throws Exception
	{
		String currentClass = null;
		
		SearchPreference sp = this.searchModel.getCurrentSearchPreference();	
		XDClass startingXDClass = this.modelManager.getStartingXDClass();
		this.modelManager.getCurrentXDClass();
		this.modelManager.getSearchResultsData().getSearchParams();
		// The configuration is the one for the preference's simple form id, or the first smart
		// config when that id is empty or null. It stays null when there are no smart configs.
		String configObjId = sp.getSimpleFormId();
		
		// get the Configuration object
		DiscoverySystemConfig discoverySystemConfig = this.modelManager.getDiscoverySystemConfigurations();
	     ArrayList smartConfigs = discoverySystemConfig.getSmartConfigs();
	     Configuration conf = null;
	     if(smartConfigs != null && smartConfigs.size() > 0)
	     {
		     // get the configuration object whose id is configObjId else get the first config
		     if(configObjId != null && !configObjId.equals(""))
			     conf = discoverySystemConfig.getConfigurationForOBJ_ID( configObjId);
		     else
			     conf = (Configuration)smartConfigs.get(0);
	     }
	     
		 String formDesc = "";
		 
		// use the current search form if there is one
		if( this.modelManager.getSearchResultsData().getSearchForm() != null )
		{
			XDForm sForm = this.modelManager.getSearchResultsData().getSearchForm().getXDForm();
			XDClass formClass = sForm.getOwningXDClass();
			if( ! formClass.getDBName().equals(startingXDClass.getDBName()) && startingXDClass.isSubclassOf(formClass) )
				formClass = startingXDClass;
			formDesc = sForm.getName();
		}

		boolean includeConfigList = false; //if the list of views is to be included
		currentClass = getCurrentClass( sp );
		
		// Unlike the advanced version, this check guards against a null source type or content
		// type before comparing them.
		if( conf == null || ( conf.getSourceType() != null && conf.getSourceType().equals(DiscoveryConstants.REFERENCE) )
				|| ( conf.getContentType() != null && CommonUtils.isItemContentType( conf.getContentType() ) ) )
		{
			includeConfigList = true;						
		}
		
		// Passing false takes the views from the smart configs of the content type instead of the
		// unique form descriptors.
		buildViewTypesXMLData( formDesc, currentClass, includeConfigList, conf, false );
	}
	
	
}
