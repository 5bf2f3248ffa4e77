/*
 * Wraps one row of an XD item set and collects the IDs that tie that row to manufacturer, supplier
 * and internal items, their organizations, the links between them and a specification. Each
 * constructor stores the item set and model manager, then initializes. Initialization picks a row,
 * records ITEM_TYPE and calls setIDs. setIDs resolves the spec object id, scans the row's columns
 * by DB name and base class, and looks up the part object ids through CommonFunc. The three link
 * getters (MIMO, SISO, IICO) query and cache on demand, and printIDs already calls them once at
 * the end of setIDs.
 */
package com.i2.srm.ui.csm.module.itemdetails;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.ui.csm.common.ConstantsFactory;
import com.i2.srm.ui.csm.common.DiscoveryException;
import com.i2.srm.ui.csm.module.misc.CommonFunc;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.webdriver.rwadmin.pages.PageRequest;

public class SDMItem
{
	/**
	 * The set passed to the constructor; _xditem is the single row taken from it during
	 * initialization.
	 */
	private XDItemSet _xditemset = null;
	private XDItem _xditem = null;

	private String _mfrPartObjID = null;
	private String _suppPartObjID = null;
	private String _intPartObjID = null;
	private String _mfrObjID = null;
	private String _suppObjID = null;
	private String _consObjID = null;
	private String _mfrItemID = null;
	private String _suppItemID = null;
	private String _intItemID = null;
	/**
	 * Index of the row used, defaulting to 0, so callers can find the same row again through
	 * getRowNumber.
	 */
	private int rowNoToPass = 0;

	private String _specObjID = null;

	/**
	 * Cached link object ids; null means not known yet, and the matching getter will try a query.
	 */
	private String _mimoObjId = null;
	private String _sisoObjId = null;
	private String _iicoObjId = null;

	/**
	 * Supplies the XD connection and discovery class labels used by every lookup, so it must be
	 * set before initialization runs.
	 */
	private ModelManager _mm = null;

	private String _itemType = null;

	/**
	 * Takes the row from the ROWID request parameter and the object id from OBJID.
	 */
	public SDMItem(ModelManager mm, PageRequest request, XDItemSet xditemset) throws XDException, DiscoveryException
	{
		_xditemset = xditemset;

		_mm = mm;

		SDMItemInit(request);
	}

	/**
	 * Like the other constructor, but the caller supplies the row and an object id that overrides
	 * OBJID.
	 */
	public SDMItem(ModelManager mm, PageRequest request, XDItemSet xditemset, String rowID, String objID) throws XDException, DiscoveryException
	{
		_xditemset = xditemset;
		_mm = mm;

		SDMItemInit(request, rowID, objID);
	}

	/**
	 * Initializer
	 *
	 * @param request PageRequest
	 * @param rowID row of the item set to use, or null for the first row
	 * @param objID object id overriding the OBJID request parameter, or null
	 * @throws XDException
	 */
	public void SDMItemInit(PageRequest request, String rowID, String objID) throws XDException, DiscoveryException
	{
		// A null rowID selects row 0.
		int intRow = 0;
		String itemType = null;
		if (rowID != null)
		{
			// A non-numeric rowID throws NumberFormatException; "3", for example, selects the
			// fourth row, index 3.
			intRow = Integer.parseInt(rowID);
		}

		rowNoToPass = intRow;

		_xditem = _xditemset.getXDItem(intRow);

		itemType = request.getParameter("ITEM_TYPE");
		if (itemType != null)
		{
			// When ITEM_TYPE is absent the field keeps its earlier value, which is null on a new
			// instance.
			setitemType(itemType);
		}
		setIDs(request, objID);
	}

	/**
	 * Same steps as the three-argument initializer, but the row comes from ROWID and OBJID is
	 * never overridden.
	 */
	public void SDMItemInit(PageRequest request) throws XDException, DiscoveryException
	{
		int intRow = 0;
		String strRow = null;
		String itemType = null;

		if (request.getParameter("ROWID") != null)
		{
			strRow = request.getParameter("ROWID");
			intRow = Integer.parseInt(strRow);
		}

		rowNoToPass = intRow;

		_xditem = _xditemset.getXDItem(intRow);

		itemType = request.getParameter("ITEM_TYPE");
		if (itemType != null)
		{
			setitemType(itemType);
		}
		// Passing null makes setIDs use the OBJID request parameter.
		setIDs(request, null);
	}

	public int getRowNumber()
	{
		return rowNoToPass;
	}

	/*
	 * Collects the item IDs, organization IDs and the MIMO, SISO and IICO
	 * object IDs of the current item.
	 */
	private void setIDs(PageRequest request, String objID) throws XDException, DiscoveryException
	{
		System.out.println("\n\n *************************** SDMItem.java, XDITEM DUMP *************************** ");
		System.out.println(_xditem.dump() + "");
		System.out.println(" \n ********************************************************************************* \n\n");

		// get the spec objid
		CommonFunc.debug("withItemSpec:" + request.getParameter("withItemSpec"));

		String objectId = null;
		objectId = request.getParameter("OBJID");

		// An explicit objID wins over the request parameter.
		if (objID != null)
			objectId = objID;

		String withItemSpec = request.getParameter("withItemSpec");
		// Only the exact string "true" skips the lookup; null, "TRUE" or any other value treats
		// the id as an item id.
		if ("true".equals(withItemSpec))
		{
			// the object id is already the spec object id
			setspecObjID(objectId);
		}
		else
		{
			// the object id is an item object id, look up its spec
			CommonFunc.debug("withItemSpec is false");

			// Returns null when no CDM_ITEM row has this object id, leaving the spec id null.
			setspecObjID(getSpecObjIdFromItemObjId(_mm.getConnection(), objectId));
		}

		// Iterate through all of the XDItems using the column numbers
		for (int i = 0; i < _xditem.getNumberOfColumns(); i++)
		{
			// Get a reference to the XDFormProperty for the current column
			XDFormProperty prop = _xditem.getXDFormProperty(i);

			// The same CDM_ITEM_ID column name can appear for several item classes, so the base
			// class decides which field gets the value.
			if (prop.getDBName().equals("CDM_ITEM_ID"))
			{
				if (prop.getBaseXDClass().getDBName().equals("CDM_MANUFACTURER_ITEM"))
				{
					String mfrItemID = null;
					mfrItemID = _xditem.getStringValue(prop);
					// Null values are skipped, so they never clear a value already set; when
					// several columns match, the last non-null one wins.
					if (mfrItemID != null)
						setmfrItemID(mfrItemID);
				}
				if (prop.getBaseXDClass().getDBName().equals("CDM_SUPPLIER_ITEM"))
				{
					String suppItemID = null;
					suppItemID = _xditem.getStringValue(prop);
					if (suppItemID != null)
						setsuppItemID(suppItemID);
				}
				if (prop.getBaseXDClass().getDBName().equals("CDM_INTERNAL_ITEM"))
				{
					String intItemID = null;
					intItemID = _xditem.getStringValue(prop);
					if (intItemID != null)
						setintItemID(intItemID);
				}
			}

			if (prop.getDBName().equals("CDM_MANUFACTURER_PTR"))
			{
				String mfrObjID = null;
				mfrObjID = _xditem.getStringValue(prop);
				if (mfrObjID != null)
					setmfrObjID(mfrObjID);
			}

			if (prop.getDBName().equals("CDM_SUPPLIER_PTR"))
			{
				String suppObjID = null;
				suppObjID = _xditem.getStringValue(prop);
				if (suppObjID != null)
					setsuppObjID(suppObjID);
			}

			if (prop.getDBName().equals("CDM_CONSUMER_PTR"))
			{
				String consObjID = null;
				consObjID = _xditem.getStringValue(prop);
				if (consObjID != null)
					setconsObjID(consObjID);
			}

			// get the ptr ids between the organization and items.
			if (prop.getDBName().equals("OBJ_ID"))
			{
				// Link object ids found in the row fill the cache, so the link getters later
				// return them without querying.
				if (prop.getBaseXDClass().getDBName().equals("CDM_MI_TO_MFR_ORG"))
				{
					String mi2morgObjID = null;
					mi2morgObjID = _xditem.getStringValue(prop);
					if (mi2morgObjID != null)
						setMIMOObjId(mi2morgObjID);
				}
				if (prop.getBaseXDClass().getDBName().equals("CDM_SI_TO_SUPP_ORG"))
				{
					String si2suppObjID = null;
					si2suppObjID = _xditem.getStringValue(prop);
					if (si2suppObjID != null)
						setSISOObjId(si2suppObjID);
				}
				if (prop.getBaseXDClass().getDBName().equals("CDM_ITEM_TO_CONS_ORG"))
				{
					String ii2csmorgObjID = null;
					ii2csmorgObjID = _xditem.getStringValue(prop);
					if (ii2csmorgObjID != null)
						setIICOObjId(ii2csmorgObjID);
				}
			}
		}

		// get the mfg part objid, using the relationship
		String mfrPartObjID = CommonFunc.getClassPointerObjId(_mm.getDiscoveryClasses().getClassLabel("CSM_CLASS_MI"), _xditem, _mm);
		// Null results are not stored, so a part id set earlier is kept.
		if (mfrPartObjID != null)
			setmfrPartObjID(mfrPartObjID);

		// get the sup part objid, using the relationship
		String suppPartObjID = CommonFunc.getClassPointerObjId(_mm.getDiscoveryClasses().getClassLabel("CSM_CLASS_SI"), _xditem, _mm);
		if (suppPartObjID != null)
			setsuppPartObjID(suppPartObjID);

		// get the int part objid, using the relationship
		String intPartObjID = CommonFunc.getClassPointerObjId(_mm.getDiscoveryClasses().getClassLabel("CSM_CLASS_II"), _xditem, _mm);
		if (intPartObjID != null)
		{
			// Any internal part id found here is what getIICOObjId later pairs with the consumer
			// organization.
			setintPartObjID(intPartObjID);
		}
		else
		{
			// no II pointer found, fall back to the EI class
			String eiClassDBName = ConstantsFactory.getConsts("EI_CLS_DB_NAME");
			XDClass eiClass = _mm.getConnection().getXDClassByDBName(eiClassDBName);
			String eiClassLabel = eiClass.getLabel();

			intPartObjID = CommonFunc.getClassPointerObjId(eiClassLabel, _xditem, _mm);
			if (intPartObjID != null)
				setintPartObjID(intPartObjID);
		}

		System.out.println("\n ####################################################################");
		// printIDs calls the link getters, so a link id missing from the row triggers its query
		// here, during initialization.
		printIDs();
		System.out.println(" \n ####################################################################\n");
	}

	/**
	 * Only prints, but fetching the MIMO, SISO and IICO values may run database queries and cache
	 * their results.
	 */
	private void printIDs() throws XDException, DiscoveryException
	{
		System.out.println(" Item Type = " + getitemType());

		System.out.println("\n ITEM IDs...");
		System.out.println(" MI ID = " + getmfrItemID());
		System.out.println(" SI ID = " + getsuppItemID());
		System.out.println(" II ID = " + getintItemID());

		System.out.println("\n OBJECT IDs...");
		System.out.println(" Spec = " + getspecObjID());
		System.out.println(" MI = " + getmfrPartObjID());
		System.out.println(" SI = " + getsuppPartObjID());
		System.out.println(" II = " + getintPartObjID());
		System.out.println(" MOrg = " + getmfrObjID());
		System.out.println(" SOrg = " + getsuppObjID());
		System.out.println(" COrg = " + getconsObjID());
		System.out.println(" MIMO = " + getMIMOObjId());
		System.out.println(" SISO = " + getSISOObjId());
		System.out.println(" IICO = " + getIICOObjId());
	}

	public String getmfrPartObjID() throws XDException
	{
		return _mfrPartObjID;
	}

	public void setmfrPartObjID(String mfrPartObjID) throws XDException
	{
		this._mfrPartObjID = mfrPartObjID;
	}

	public String getsuppPartObjID() throws XDException
	{
		return _suppPartObjID;
	}

	public void setsuppPartObjID(String suppPartObjID)
	{
		this._suppPartObjID = suppPartObjID;
	}

	public String getintPartObjID() throws XDException
	{
		return _intPartObjID;
	}

	public void setintPartObjID(String intPartObjID)
	{
		this._intPartObjID = intPartObjID;
	}

	public String getmfrObjID() throws XDException
	{
		return _mfrObjID;
	}

	public void setmfrObjID(String mfrObjID)
	{
		this._mfrObjID = mfrObjID;
	}

	public String getsuppObjID() throws XDException
	{
		return _suppObjID;
	}

	public void setsuppObjID(String suppObjID)
	{
		this._suppObjID = suppObjID;
	}

	public String getconsObjID() throws XDException
	{
		return _consObjID;
	}

	public void setconsObjID(String consObjID)
	{
		this._consObjID = consObjID;
	}

	public String getspecObjID() throws XDException
	{
		return _specObjID;
	}

	public void setspecObjID(String specObjID)
	{
		this._specObjID = specObjID;
	}

	public String getmfrItemID() throws XDException
	{
		return _mfrItemID;
	}

	public void setmfrItemID(String mfrItemID)
	{
		this._mfrItemID = mfrItemID;
	}

	public String getsuppItemID() throws XDException
	{
		return _suppItemID;
	}

	public void setsuppItemID(String suppItemID)
	{
		this._suppItemID = suppItemID;
	}

	public String getintItemID() throws XDException
	{
		return _intItemID;
	}

	public void setintItemID(String intItemID)
	{
		this._intItemID = intItemID;
	}

	public String getitemType()
	{
		return _itemType;
	}

	public void setitemType(String itemType)
	{
		_itemType = itemType;
	}

	public XDItemSet getxditemset() throws XDException
	{
		return _xditemset;
	}

	public XDItem getxditem() throws XDException
	{
		return _xditem;
	}

	/**
	 * Returns the cached id when set. Otherwise it needs both the manufacturer org id and the
	 * manufacturer part id, matches them against the CDM_MI_TO_MFR_ORG pointer columns and takes
	 * the first row's object id. A miss returns null without caching, so each later call queries
	 * again.
	 */
	public String getMIMOObjId() throws XDException, DiscoveryException
	{
		if (_mimoObjId != null)
			return _mimoObjId;

		// If either id is null no query runs. For example, with an org id but no part id the
		// result is null.
		if (getmfrObjID() != null && getmfrPartObjID() != null)
		{
			XDClass xdClass = null;
			XDForm xdForm = null;
			xdClass = _mm.getConnection().getXDClassByDBName("CDM_MI_TO_MFR_ORG");
			xdForm = xdClass.getDefaultXDForm();

			XDItemSet xditemset = xdForm.getXDItemSet();

			XDFormProperty prop1 = null;
			XDFormProperty prop2 = null;

			prop1 = xdForm.getXDFormPropertyByDBName("CDM_MANUFACTURER_PTR");
			prop2 = xdForm.getXDFormPropertyByDBName("CDM_MI_PTR");

			// Both pointer values are placed on the form before executeQuery, so the query uses
			// this org and part pair.
			prop1.setStringValue(getmfrObjID());
			prop2.setStringValue(getmfrPartObjID());

			xditemset.executeQuery();
			if (xditemset.getNumberOfRows() > 0)
			{
				// With several matching rows only the first is used.
				XDItem xdItem = xditemset.getXDItem(0);

				setMIMOObjId(xdItem.getObjectID());
				return xdItem.getObjectID();
			}
			else
				return null;
		}
		else
			return null;
	}

	public void setMIMOObjId(String pMIMOObjId)
	{
		_mimoObjId = pMIMOObjId;
	}

	/**
	 * Same pattern as getMIMOObjId, pairing the supplier org id with the supplier part id through
	 * CDM_SI_TO_SUPP_ORG.
	 */
	public String getSISOObjId() throws XDException, DiscoveryException
	{
		if (_sisoObjId != null)
			return _sisoObjId;

		// Both the supplier org id and the supplier part id must be non-null, or the result is
		// null.
		if (getsuppObjID() != null && getsuppPartObjID() != null)
		{
			XDClass xdClass = null;
			XDForm xdForm = null;
			xdClass = _mm.getConnection().getXDClassByDBName("CDM_SI_TO_SUPP_ORG");
			xdForm = xdClass.getDefaultXDForm();

			XDItemSet xditemset = xdForm.getXDItemSet();

			XDFormProperty prop1 = null;
			XDFormProperty prop2 = null;

			prop1 = xdForm.getXDFormPropertyByDBName("CDM_SUPPLIER_PTR");
			prop2 = xdForm.getXDFormPropertyByDBName("CDM_SI_PTR");

			prop1.setStringValue(getsuppObjID());
			prop2.setStringValue(getsuppPartObjID());

			xditemset.executeQuery();
			if (xditemset.getNumberOfRows() > 0)
			{
				XDItem xdItem = xditemset.getXDItem(0);

				// Caches the first match; a miss is not cached and repeats the query on the next
				// call.
				setSISOObjId(xdItem.getObjectID());
				return xdItem.getObjectID();
			}
			else
				return null;
		}
		else
			return null;
	}

	public void setSISOObjId(String pSISOObjId)
	{
		_sisoObjId = pSISOObjId;
	}

	/**
	 * Same pattern for the consumer org id and the internal part id through CDM_ITEM_TO_CONS_ORG.
	 * The internal part id may be the EI fallback set in setIDs.
	 */
	public String getIICOObjId() throws XDException, DiscoveryException
	{
		if (_iicoObjId != null)
			return _iicoObjId;

		// A missing consumer org id or internal part id gives null with no query.
		if (getconsObjID() != null && getintPartObjID() != null)
		{
			XDClass xdClass = null;
			XDForm xdForm = null;
			xdClass = _mm.getConnection().getXDClassByDBName("CDM_ITEM_TO_CONS_ORG");
			xdForm = xdClass.getDefaultXDForm();

			XDItemSet xditemset = xdForm.getXDItemSet();

			XDFormProperty prop1 = null;
			XDFormProperty prop2 = null;

			prop1 = xdForm.getXDFormPropertyByDBName("CDM_CONSUMER_PTR");
			prop2 = xdForm.getXDFormPropertyByDBName("CDM_ITEM_PTR");

			prop1.setStringValue(getconsObjID());
			prop2.setStringValue(getintPartObjID());

			xditemset.executeQuery();
			if (xditemset.getNumberOfRows() > 0)
			{
				XDItem xdItem = xditemset.getXDItem(0);

				setIICOObjId(xdItem.getObjectID());
				return xdItem.getObjectID();
			}
			else
				return null;
		}
		else
			return null;
	}

	public void setIICOObjId(String pIICOObjId)
	{
		_iicoObjId = pIICOObjId;
	}

	/**
	 * Looks up the CDM_ITEM row with the given object id and returns its CDM_DEF_SPEC_PTR value.
	 * It returns null when no row matches or the pointer is empty.
	 */
	protected String getSpecObjIdFromItemObjId(XDConnection conn, String itemObjId) throws XDException
	{
		String specObjId = null;

		XDForm form = conn.getXDClassByDBName("CDM_ITEM").getDefaultXDForm();
		// query the item by its object id
		CommonFunc.debug("Item objId:" + itemObjId);

		// The object id is set on the form before the item set is taken from it and queried.
		form.setObjectIDProperty(itemObjId);
		XDItemSet itemSet = form.getXDItemSet();

		// The returned row count decides whether there is an item to read.
		int nItemSize = itemSet.executeQuery();

		// if the item was found, read its default spec pointer
		if (nItemSize > 0)
		{
			XDItem item = itemSet.getXDItem(0);

			String specPtrDB = "CDM_DEF_SPEC_PTR";
			// The property is taken from the same form that was queried, so it can be read from
			// the returned row.
			XDFormProperty specPtrProp = form.getXDFormPropertyByDBName(specPtrDB);

			specObjId = item.getStringValue(specPtrProp);
		}

		CommonFunc.debug("Specification objId:" + specObjId);
		return specObjId;
	}

}
