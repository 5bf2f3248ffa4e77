package com.i2.srm.ui.csm.module.edit;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * The edit of items of one kind (manufacturer, supplier, internal) and of their specifications.
 * Events: load (the items named by ITEM_OBJID, "|" between ids, with ORG_OBJID and CREATOR_OBJID),
 * reclassify (new specifications of class SPEC_CLASS, made on save), loaditemselector (keeps the
 * posted values), save (posted values into the items and specs, then the edit); any other event
 * shows the state's edit. The item set rows are the items and the spec set rows their specs, in
 * the same order.
 */
public abstract class ItemEditEventHandler extends ExcaliburEventHandler {
	/** The item's pointer to its defining specification, and the key values a new spec takes from the item. */
	protected static final String SPEC_POINTER = "CDM_DEF_SPEC_PTR";
	/**
	 * A new spec takes CDM_ID from the item's CDM_ITEM_ID; every other key comes from the item
	 * property with the same DB name.
	 */
	protected static final String SPEC_ID = "CDM_ID";
	protected static final String ITEM_ID = "CDM_ITEM_ID";
	/**
	 * This is a class alias resolved through DiscoveryClasses, not a class DB name.
	 */
	protected static final String SUPPLEMENTAL_INFO = "CSM_CLASS_SUPPLEMENTAL_INFO";

	/**
	 * doCommonInit sets both fields. setHeader and getBottomClassFromObjId read them, so
	 * doCommonInit must run on this handler first.
	 */
	private ModelManager _mm;
	private ItemEditModel _initModel;

	public ItemEditEventHandler(ExcaliburComponent component) {
		super(component);
	}

	/** The alias of the items' class. */
	protected abstract String getItemClassAlias();

	protected abstract ItemEditModel createModel(XDConnection conn, String stateId, String page, ModelManager mm,
			XDClass cls) throws Exception;

	public abstract ItemEditModel doLoadModel(String stateId, PageRequest req) throws Exception;

	protected abstract boolean mergeFromInputToItemSet(ItemEditModel model, XDItemSet itemSet, PageRequest req)
			throws XDException, Exception;

	protected abstract boolean mergeColumnValue(ItemEditModel model, XDItemSet itemSet, XDFormProperty prop,
			PageRequest req) throws XDException, Exception;

	public abstract ItemEditModel doEdit(String stateId, PageRequest req) throws Exception;

	public ExcaliburComponentModel handleEvent(String event, String stateId, PageRequest req) throws ExcaliburException {
		try {
			// Load builds a new edit. Every other event needs the edit stored for the state, and
			// returns null when there is none.
			if (event.equalsIgnoreCase("load"))
				return doLoadModel(stateId, req);
			ItemEditModel model = getSavedModel(stateId, req);
			if (model == null)
				return null;
			// Event names are matched ignoring case, except loaditemselector, which must arrive in
			// lower case.
			if (event.equalsIgnoreCase("reclassify"))
				doReClassify(model, req);
			else if (event.equalsIgnoreCase("save") || event.equals("loaditemselector")) {
				// Clears the last event's alert and error, so only this event's problems are
				// shown.
				model.setAlert(null);
				model.setHasError(false);
				// The spec merge stands left of the && so that it runs even when the item merge
				// failed; every posted value is then kept. Swapping the operands would skip the
				// spec merge after an item failure.
				boolean merged = mergeFromInputToItemSet(model, model.getXDItemSet(), req);
				if (model.getSpecXDItemSet() != null)
					merged = mergeFromInputToItemSet(model, model.getSpecXDItemSet(), req) && merged;
				// The edit is marked modified even when a merge failed.
				model.setModified(true);
				// Only a save with every value merged goes on to the edit. A failed save, and
				// loaditemselector, return the edit with the posted values and any alert.
				if (merged && event.equalsIgnoreCase("save"))
					return doEdit(stateId, req);
			}
			return model;
		} catch (ExcaliburException e) {
			throw e;
		} catch (Exception e) {
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	public ExcaliburComponentModel doInitModel(String stateId, PageRequest req) throws Exception {
		return doLoadModel(stateId, req);
	}

	/**
	 * This handler has no redirect events.
	 */
	public boolean handlRedirectEvents(String event, String stateId, PageRequest req) throws Exception {
		return false;
	}

	protected ItemEditModel getSavedModel(String stateId, PageRequest req) throws Exception {
		// A stored model of another class fails the cast, and handleEvent wraps the failure in an
		// ExcaliburException.
		return (ItemEditModel) ExcaliburUtil.getModel(stateId, _handler.getComponentName(), req);
	}

	/** A new edit of the items' class, with no items yet. */
	protected ExcaliburComponentModel doCommonInit(String stateId, PageRequest req) throws Exception {
		// An alias missing from the catalog hands a null class to createModel.
		XDConnection conn = UIHelper.getSavedXDConnection(req);
		_mm = SessionUtils.getModelManager(req.getServletRequest());
		XDClass cls = _mm.getDiscoveryClasses().getXDClass(conn, getItemClassAlias());
		_initModel = createModel(conn, stateId, ExcaliburUtil.getParameter(req, _handler, "page"), _mm, cls);
		return _initModel;
	}

	/**
	 * The id comes from the request parameters; stateId is not used.
	 */
	protected String getItemObjId(String stateId, PageRequest req) {
		return ExcaliburUtil.getParameter(req, _handler, "ITEM_OBJID");
	}

	protected String getOrgObjId(String stateId, PageRequest req) {
		return ExcaliburUtil.getParameter(req, _handler, "ORG_OBJID");
	}

	protected String getCreatorObjId(String stateId, PageRequest req) {
		return ExcaliburUtil.getParameter(req, _handler, "CREATOR_OBJID");
	}

	/** The items' organizations (object ids, "|" between them), for checking the edit. */
	protected void setOrgXDItemSet(ItemEditModel model, String orgObjIds) throws Exception {
		// Several ids may be given, with "|" between them. The set is stored even when nothing
		// matches.
		XDForm form = model.getXDConnection().getXDClassByDBName("CDM_ORGANIZATION").getDefaultXDForm();
		form.setObjectIDProperty(orgObjIds);
		form.getXDItemSet().executeQuery();
		model.setOrgXDItemSet(form.getXDItemSet());
	}

	/** The item information of the page header: the items' specification pointer, which the edit leaves. */
	protected void setHeader(String stateId, PageRequest req) throws Exception {
		// Needs doCommonInit first, since it reads _initModel and _mm.
		_initModel.addItemInfo(getItemtoSpecPointerProperty(_initModel.getXDItemSet(), _mm).getUniqueIdentificationString());
	}

	/** The class of a specification, by its object id. */
	protected XDClass getBottomClassFromObjId(XDConnection conn, String objId) throws Exception {
		XDForm form = _mm.getDiscoveryClasses().getXDClass(conn, SUPPLEMENTAL_INFO).getDefaultXDForm();
		form.setObjectIDProperty(objId);
		// Any id that matches no specification ends in an ExcaliburException. With several
		// matches, the first row's class is returned.
		if (objId == null || form.getXDItemSet().executeQuery() == 0)
			throw new ExcaliburException("There is no specification with object id " + objId);
		return form.getXDItemSet().getXDItem(0).getBottomXDClass();
	}

	protected XDFormProperty getItemtoSpecPointerProperty(XDItemSet itemSet, ModelManager mm) throws XDException {
		// Found by DB name on the item set's form; mm is not used.
		return itemSet.getXDForm().getXDFormPropertyByDBName(SPEC_POINTER);
	}

	/** The form specifications of a class are edited through. */
	protected XDForm getRelatedSpecForm(XDClass specClass, ModelManager mm) throws XDException {
		// A reclassify draws the new spec rows from this form's item set.
		return specClass.getDetailEditXDForm();
	}

	protected void hideSomeItemProperties(ItemEditModel model) throws XDException {
		// The pointer is kept out of the columns; setHeader shows it in the header instead.
		model.hideProperty(getItemtoSpecPointerProperty(model.getXDItemSet(), _mm).getUniqueIdentificationString());
	}

	protected void hideItemPKProperties(ItemEditModel model) throws XDException {
		hidePKProperties(model, model.getXDItemSet());
	}

	protected void hideSpecPKProperties(ItemEditModel model) throws XDException {
		hidePKProperties(model, model.getSpecXDItemSet());
	}

	private void hidePKProperties(ItemEditModel model, XDItemSet set) throws XDException {
		// Every primary key of the owning class is hidden from the columns of all rows.
		for (XDFormProperty prop : set.getXDForm().getXDFormProperties())
			if (prop.isPrimaryKeyInOwningXDClass())
				model.hideProperty(prop.getUniqueIdentificationString());
	}

	/**
	 * Sets a row's value (a pointer's object id), given in unit uom (null: the property's own); false, with the
	 * reason as the alert, when it cannot be set.
	 */
	protected boolean setXDItemSetValue(ItemEditModel model, XDItemSet itemSet, int row, XDFormProperty prop,
			String value, XDUOM uom) {
		try {
			// Only an XDException becomes the alert and a false result; any other failure
			// propagates to the caller.
			itemSet.setStringValue(row, prop, value, uom);
			return true;
		} catch (XDException e) {
			model.setAlert(prop.getLabel() + ": " + e.getMessage());
			return false;
		}
	}

	/** Whether a value was posted for one of the keys a pointer points to. */
	protected boolean hasPrimaryKeyValues(XDFormProperty pointer, PageRequest req) {
		for (XDProperty key : pointer.getPointedPrimaryKeys()) {
			// Posted field names are "e_" plus the key's unique id, and an empty value counts as
			// not posted. Each pointed key must be an XDFormProperty, or the cast fails.
			String value = ExcaliburUtil.getParameter(req, _handler, "e_" + ((XDFormProperty) key).getUniqueIdentificationString());
			if (value != null && !value.equals(""))
				return true;
		}
		return false;
	}

	/** Leaves the values the catalog derives itself out of the edit. */
	protected void clearExternallyDerivedProperties(XDItemSet set) throws XDException {
		// Unmarks the value on every row, so the edit does not write catalog-derived values back.
		for (XDFormProperty prop : set.getXDForm().getXDFormProperties())
			if (prop.isDerivedExternally())
				for (int row = 0; row < set.getNumberOfRows(); row++)
					set.markValueAsModified(row, prop, false);
	}

	/** New items are made by the edit's creator organization. */
	protected void setItemDefaultProperties(ItemEditModel model) throws XDException {
		XDItemSet items = model.getXDItemSet();
		// Only new rows (no object id) without a creator get the edit's creator; stored items and
		// creators already set stay as they are.
		XDFormProperty creator = items.getXDForm().getXDFormPropertyByDBName("CDM_CREATOR_PTR");
		for (int row = 0; row < items.getNumberOfRows(); row++)
			if (items.getXDObject(row).getObjectID() == null && items.getStringValue(row, creator) == null)
				items.setStringValue(row, creator, model.getCreaterObjID());
	}

	/**
	 * A new specification takes its keys from its item (its id is the item's id, its creator the item's), and
	 * the item points to it by those keys.
	 */
	protected void setSpecDefaultProperties(ItemEditModel model) throws XDException {
		XDItemSet items = model.getXDItemSet(), specs = model.getSpecXDItemSet();
		for (int row = 0; row < specs.getNumberOfRows(); row++) {
			// Only new specs are filled; stored specs keep their keys.
			if (specs.getXDObject(row).getObjectID() != null)
				continue;
			// Relies on the two sets being parallel: spec row i belongs to item row i.
			for (XDProperty key : model.getSpecPointerProperty().getPointedPrimaryKeys()) {
				XDFormProperty specKey = specs.getXDForm().getXDFormPropertyByDBName(key.getDBName());
				String value = specs.getStringValue(row, specKey);
				// A value already posted for the spec wins; only a missing key is copied from the
				// item.
				if (value == null)
					value = items.getStringValue(row, items.getXDForm().getXDFormPropertyByDBName(
							key.getDBName().equals(SPEC_ID) ? ITEM_ID : key.getDBName()));
				specs.setStringValue(row, specKey, value);
				// The item's pointer key takes the same value, so the item points at its new spec.
				items.setStringValue(row, (XDFormProperty) key, value);
			}
		}
	}

	/** Starts a reclassify of the items: one new specification of class SPEC_CLASS per item, made on save. */
	protected void doReClassify(ItemEditModel model, PageRequest req) throws Exception {
		// SPEC_CLASS is a class DB name. It is read twice: once for the lookup and once for the
		// message.
		XDClass cls = model.getXDConnection().getXDClassByDBName(ExcaliburUtil.getParameter(req, _handler, "SPEC_CLASS"));
		if (cls == null)
			throw new ExcaliburException("There is no specification class " + ExcaliburUtil.getParameter(req, _handler, "SPEC_CLASS"));
		XDItemSet specs = getRelatedSpecForm(cls, model.getModelManager()).getXDItemSet();
		// Appends one empty spec row per item, in item order, keeping the two sets parallel.
		for (int row = 0; row < model.getXDItemSet().getNumberOfRows(); row++)
			specs.insertRowAtEnd();
		model.setSpecXDClass(cls);
		model.setSpecXDForm(specs.getXDForm());
		// The new set replaces any spec set the edit held before.
		model.setSpecXDItemSet(specs);
		model.setSpecCreate(true);
	}

	/** The first row of an edit that did not succeed (0 when all did). */
	protected int getFailedRow(XDItemSet set) {
		// The result is 0 when every row succeeded, when row 0 failed, and when the set is empty.
		for (int row = 0; row < set.getNumberOfRows(); row++)
			if (set.getEditStatus(row) != XDEditStatusENC.SUCCEEDED)
				return row;
		return 0;
	}
}
