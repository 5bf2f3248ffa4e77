package com.i2.srm.ui.csm.module.itemdetails.SDMItemDetailsHeader;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDProperty;
import com.i2.srm.ui.csm.common.DiscoveryClasses;
import com.i2.srm.ui.csm.common.DiscoverySystemConfig;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.itemdetails.SDMItem;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 *  This XMLData class retrieves and generates XML data based on the input Model.
 *  Does not do any intelligent parsing of actual model data to send to XML, only
 *  converts any raw model data to XML format.
 */
public class SDMItemDetailsHeaderXMLData extends ExcaliburXMLData 
{
	
	public static final String T_HEADER_ITEM_INFO = "HeaderItemInfo";
	public static final String T_PROPERTY = "Property";
	public static final String T_SELECTED_TAB = "SelectedTab";
	public static final String T_ITEM_TYPE = "ItemType"; 
	public static final String T_MAPPED_ITEM_TYPES = "MappedItemsTypes"; 
	public static final String A_MI_MAP = "MIMap"; 
	public static final String A_SI_MAP = "SIMap"; 
	public static final String A_II_MAP = "IIMap";
	
	protected SDMItemDetailsHeaderModel _model;
	protected ModelManager _mm = null;
	/**
	 * Taken from request parameters; either may be null and is then left out of the attributes.
	 */
	protected String tabCode = ""; //shall indicate the tab selected on the item details page...
	protected String invokedComponent = "";
	
	/**
	 *  Constructor which stores references to the source Model, Request and Component
	 *  objects for later use.
	 */
	public SDMItemDetailsHeaderXMLData( PageRequest req, SDMItemDetailsHeaderModel model, SDMItemDetailsHeaderComponent component)
	{
		super( component, req );
		_model = model;
		this.tabCode = req.getParameter("tabCode");
		this.invokedComponent = req.getParameter("invokedComponent");
	}
	
	/**
	 *  Converts a SDMItemDetailsHeaderModel into XML data format to be used to generate HTML.
	 */
	public void toXML(XMLData dataSet) throws Exception
    {
		Output.write(" in SDMItemDetailsHeaderXMLData generateXML",5);

		initModelManager();
	
		Hashtable attributes = new Hashtable();
		if (this.tabCode != null)
			attributes.put("tabCode",this.tabCode);
		if (this.invokedComponent != null)
			attributes.put("invokedComponent",this.invokedComponent);
		// The selected tab element is written first, then the mapped item types, then the header
		// item.
		dataSet.addStartTag(this.T_SELECTED_TAB, attributes);
		dataSet.addEndTag(this.T_SELECTED_TAB);
	
		addMappedItems(dataSet);
		addHeaderItemInfo(dataSet);
	    Output.write("XML = " + dataSet.toString ());
    }
		
    protected void addHeaderItemInfo( XMLData dataSet ) throws Exception
    {
    	XDItem xdItem = _model.getsdmitem().getxditem();
    	if (xdItem == null) return;
		
		Hashtable attributes = new Hashtable();
		String itemType = _model.getsdmitem().getitemType();
		// A missing item type is treated as MI here.
		if (itemType == null || itemType.length() <= 0)
			itemType = "MI";
		attributes.put("ItemType", itemType);
		if( itemType.equals("MI") ) {
			if( _model.getsdmitem().getmfrPartObjID() != null )
				attributes.put("mi_Id", _model.getsdmitem().getmfrPartObjID() );
			if( _model.getsdmitem().getmfrObjID() != null )
				attributes.put("org_Id", _model.getsdmitem().getmfrObjID());
		}
		if( itemType.equals("SI") ) {
			if( _model.getsdmitem().getsuppPartObjID() != null )
				attributes.put("si_Id", _model.getsdmitem().getsuppPartObjID() );
			if( _model.getsdmitem().getsuppObjID() != null )
				attributes.put("org_Id", _model.getsdmitem().getsuppObjID());
		}
		if (itemType.equals("II")) {
			
			if (_model.getsdmitem().getintPartObjID() != null)
				attributes.put("ii_Id", _model.getsdmitem().getintPartObjID());
			
			if ( _model.getsdmitem().getconsObjID() != null)
				attributes.put("org_Id", _model.getsdmitem().getconsObjID());
			
			//look up the PLM item linked to this internal item
			String plmObjId = null;
			String sdmObjID = _model.getsdmitem().getintPartObjID();
			System.out.println("objId " + sdmObjID);

			if ( sdmObjID != null) {

				// The link class row whose SDM_ITEM_PTR equals this internal item gives the PLM
				// object id; only the first result is used.
				XDForm plmLinkForm = _mm.getConnection().getXDClassByDBName("SDM_ITEM_TO_PLM_ITEM").getEditXDFormByName("DETAIL");
				XDFormProperty sdmItemPtrProp = plmLinkForm.getXDFormPropertyByDBName("SDM_ITEM_PTR");
				if( sdmItemPtrProp != null ){
					sdmItemPtrProp.setStringValue(sdmObjID);
				}
                XDItemSet xdItemSet = plmLinkForm.getXDItemSet();	
			    // A query with no rows leaves plm_obj_Id out of the header attributes.
			    if ( xdItemSet.executeQuery() > 0 )
				{
					XDItem item = 	xdItemSet.getXDItem(0);
					if (item != null){
						plmObjId = item.getObjectID();
						System.out.println("plmObjId " + plmObjId);
						if (plmObjId != null)
							attributes.put("plm_obj_Id", plmObjId);
					}
				}
							
			}
			
		   }
				
	    //the picture property is added first
	    dataSet.addStartTag(T_HEADER_ITEM_INFO,attributes);
	    // The picture comes from the item's own form, while the other properties follow the header
	    // form's order.
	    addPictureProperty(dataSet, xdItem.getXDForm().getExpandedXDFormProperties(false),xdItem);
	    
    	XDConnection conn = _mm.getConnection();
    	DiscoverySystemConfig discConfig = _mm.getDiscoverySystemConfigurations();
		DiscoveryClasses discoveryClasses = _mm.getDiscoveryClasses();
		//get the class by dbName, "CSM_CLASS_SUPPLEMENTAL_INFO"
		XDClass xdClass = null;
	
		// Header forms are looked up by alias in the supplemental info class.
		xdClass = discoveryClasses.getXDClass(conn, "CSM_CLASS_SUPPLEMENTAL_INFO");
		
		XDForm headerForm = null;
		XDFormProperty[] fProperty = null;
		XDFormProperty xdProperty = null;

		if (itemType.equalsIgnoreCase("MI"))
		{
			headerForm = discConfig.getXDFormByAlias("CSM_MANU_ITEM_DETAILS", xdClass, true, true, false);
			if (headerForm == null)
				throw new Exception ("Header Form CSM_MANU_ITEM_DETAILS not found");
			}

		
		if (itemType.equalsIgnoreCase("SI"))
		{
			headerForm = discConfig.getXDFormByAlias("CSM_SUPPLIER_ITEM_DETAILS", xdClass, true, true, false);
			if (headerForm == null)
				throw new Exception ("Header Form CSM_SUPPLIER_ITEM_DETAILS not found");
		}

		if (itemType.equalsIgnoreCase("II"))
		{
			headerForm = discConfig.getXDFormByAlias("CSM_INTERNAL_ITEM_DETAILS", xdClass, true, true, false);
			if (headerForm == null)
				throw new Exception ("Header Form CSM_INTERNAL_ITEM_DETAILS not found");
		}
		
		// An item type that is not MI, SI or II leaves headerForm null here.
		fProperty = headerForm.getXDFormProperties();
		
		XDForm item_form = xdItem.getXDForm();
		item_form.getXDFormProperties();

		System.out.println("******************** ITEM DETAILS HEADER ****************");
		item_form.getXDFormProperties();
		
		System.out.println("Looping...");
		for (int i = 0; i < fProperty.length; i++) {
			//check to see if property in Object indicates that it is displayed.
			xdProperty = item_form
					.getXDFormPropertyByUniqueIdentificationString(fProperty[i]
							.getUniqueIdentificationString());
			// A header property is matched on the item form by unique id, then by label; unmatched
			// ones are skipped.
			if (xdProperty == null)
				xdProperty = item_form.getXDFormPropertyByLabel(fProperty[i]
						.getLabel());
			if (xdProperty == null)
				continue;
            
            // Pictures are skipped here because addPictureProperty already wrote one at the start
            // of the element.
            if (xdProperty.isPicture()) {
            	System.out.println("Picture Property, not displaying...");
				continue; //properties of type picture added at the beginning..
            }
			
			if(!isDisplayed(fProperty[i])) {
				System.out.println("isDisplayed = false...");				
				continue;
			}
                
			// The header form's label overrides the item form's label.
			Hashtable attribs = getXDPropertyAttributes(xdProperty,xdItem,fProperty[i].getLabel());
		    if(attribs !=null){
		    	System.out.println("Displaying property...");
				dataSet.addStartTag(T_PROPERTY,attribs);
				dataSet.addEndTag(T_PROPERTY);
		    }
		}
		dataSet.addEndTag(T_HEADER_ITEM_INFO);
	}
		
		protected void addPictureProperty( XMLData dataSet, XDFormProperty[] xdProperties, XDItem xdItem ) throws XDException
		{
			if (dataSet == null || xdProperties == null || xdProperties.length <= 0 || xdItem == null ) 
				return;
			//only the first displayed picture property is added.
			Hashtable attribs = null;
			for (int i=0; i < xdProperties.length; i++)
			{
				// The loop stops at the first displayed picture; if that picture has no value or
				// no attributes, nothing is written and later pictures are not tried.
				if (isDisplayed(xdProperties[i]) && xdProperties[i].isPicture())
				{
					String strValue = xdItem.getStringValue(xdProperties[i]);
			        if (strValue == null || strValue.length() <= 0)
			        	return;
			        
			        attribs = getXDPropertyAttributes(xdProperties[i], xdItem, null);
			        if (attribs == null)
			        	return;
				    dataSet.addStartTag(T_PROPERTY, attribs);
				    dataSet.addEndTag(T_PROPERTY);
				    break;
				}
			}
			
		}
	
		protected Hashtable getXDPropertyAttributes( XDFormProperty xdProperty, XDItem xdItem, String altLabel ) throws XDException
		{
        	if ( xdProperty == null || xdItem == null )
        		return null;
			String strValue = null;

			Hashtable attribs = new Hashtable();
			attribs.put("dbname",xdProperty.getDBName());
			if( altLabel == null ) {
				attribs.put("label", xdProperty.getLabel());				
			} else {
				attribs.put("label", altLabel );				
			}
			
			if (xdProperty.isPicture())
				attribs.put("isPicture", "true");
 
			strValue = xdItem.getStringValue(xdProperty);
			if (strValue != null)  {
				attribs.put("value", strValue);

				int actualLen = xdProperty.getDisplayLength();
				// The full text stays in value; displayValue is cut to the display length, so a
				// value of 30 characters with length 20 gets a 20 character displayValue.
				if (strValue.length() > actualLen) {
					String trimmed = strValue.substring(0, actualLen);
					attribs.put("displayValue", trimmed);
				}
			}
			
			 attribs.put("alias", xdProperty.getUniqueIdentificationString());
			 
			 return attribs;
			
		}
		
		
		protected boolean isDisplayed( XDProperty xdProperty )  throws XDException
		{
			// A pointed primary key is shown only if its target is visible and is not itself a
			// pointed primary key.
			if (xdProperty.isPointedPrimaryKey()) {
				//point to xdproperty
				XDProperty pointerXDProp = xdProperty.getPointerXDProperty();
				if (pointerXDProp.isHidden() || pointerXDProp.isHiddenFromDisplay())//Hidden or HiddenFromDisPlay is true not display
					return false;
				if (pointerXDProp.isPointedPrimaryKey())//If a PointerXDProperty points to an ObjectID,it is not used as a Primary Key
					return false;
			}

			// Pointer properties that carry pointed primary keys are never shown themselves.
			if ( xdProperty.getDisplayType() == XDDataTypeENC.POINTER ) {
				if ( xdProperty.getPointedPrimaryKeys().length > 0 ) {
					return false;
				}
			}

			if ( xdProperty.isHidden() || xdProperty.isHiddenFromDisplay() )
				return false;

			return true;
		}
		
		

		protected void initModelManager() {
			// The manager is looked up once per instance; a failed lookup leaves it null and it is
			// tried again on the next call.
			if( _mm != null) 
				return;
			
			//Get the Model Manager
			HttpServletRequest servletRequest = _request.getServletRequest();
			ModelManager mm = null; 
			try {
				mm = SessionUtils.getModelManager(servletRequest);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			_mm = mm;
			
		}
		
		
		/**
		 *  This added the tabs so that different tabs can be enabled...
		 * @param dataSet
		 * @throws Exception
		 */
		protected void addMappedItems( XMLData dataSet ) throws Exception 
		{
			Hashtable attribs = null;
			
			SDMItem  sdmItem = _model.getsdmitem();
			// A missing item type is treated as MI, as in addHeaderItemInfo.
			String itemType = sdmItem.getitemType();
			if (itemType == null || itemType.length() <= 0)
				itemType = "MI";
			
			String miMap = "false";
			String siMap = "false";
			String iiMap = "false";
		
			// A type marks itself false; another type is true exactly when the item holds that
			// type's object id.
			if( itemType.equalsIgnoreCase("MI") ) { 
				//the item's own type is not marked as mapped.
				miMap = "false";
			} else{
				//else check if MI_PTR is non null.
				if (sdmItem.getmfrPartObjID()  == null)
					miMap = "false";
				else
					miMap = "true";
			}
			
			if( itemType.equalsIgnoreCase("SI") ) { 
				//the item's own type is not marked as mapped.
				siMap = "false";
			} else{
				//else check if SI_PTR is non null.
				if (sdmItem.getsuppPartObjID()  == null)
					siMap = "false";
				else
					siMap = "true";
			}
		
			if( itemType.equalsIgnoreCase("II") ) { 
				//the item's own type is not marked as mapped.
				iiMap = "false";
			} else{
				//else check if II_PTR is non null.
				if (sdmItem.getintPartObjID()  == null)
					iiMap = "false";
				else
					iiMap = "true";
			}
				
			//now add T_ITEM_TYPES..
			dataSet.addStartTag(T_MAPPED_ITEM_TYPES, new Hashtable());
			attribs = new Hashtable();
			attribs.put(A_MI_MAP, miMap );
			dataSet.addStartTag(this.T_ITEM_TYPE, attribs);
			dataSet.addEndTag(this.T_ITEM_TYPE);
			attribs = new Hashtable();
			attribs.put(A_SI_MAP, siMap );
			dataSet.addStartTag(this.T_ITEM_TYPE, attribs);
			dataSet.addEndTag(this.T_ITEM_TYPE);
			attribs = new Hashtable();
			attribs.put(A_II_MAP, iiMap );
			dataSet.addStartTag(this.T_ITEM_TYPE, attribs);
			dataSet.addEndTag(this.T_ITEM_TYPE);
			dataSet.addEndTag(this.T_MAPPED_ITEM_TYPES);
		}
}
