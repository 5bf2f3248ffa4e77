// Stand-in for the UI framework, which cannot be had: writes a results list as XML.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the model's current page:
 * <Results STATE count pageCount currentPage batchSize startItem [imageColumn]>
 *   <XDForm name label><Property uid dbName label type [sort]/>...</XDForm>   the displayed columns
 *   <Row obj_id row_id [selected]><Col uid [ptr_obj_id]>value</Col>...</Row>  one per row of the page
 * </Results>
 */
public class ResultsXMLData extends ExcaliburXMLData {
	protected ResultsModel _model;
	protected ResultsConfigData _configData;

	public ResultsXMLData(XMLData xml, ResultsModel model, String stateId, ResultsComponent component, PageRequest req)
			throws XDException {
		super(component, req);
		_model = model;
		_configData = (ResultsConfigData) component.getConfigDataSource();
	}

	public void toXML(XMLData xml) throws Exception {
		XDItemSet results = _model.getXDItemSet();
		Hashtable attribs = new Hashtable();
		if (_model.getState() != null)
			attribs.put("STATE", _model.getState());
		attribs.put("count", String.valueOf(_model.getCount()));
		attribs.put("pageCount", String.valueOf(_model.getPageCount()));
		attribs.put("currentPage", String.valueOf(_model.getCurrentPageNumber()));
		attribs.put("batchSize", String.valueOf(_model.getBatchSize()));
		attribs.put("startItem", String.valueOf(_model.getRelativeStartingIndex() + 1));
		if (results != null)
			addImageDisplayData(attribs);
		xml.addStartTag("Results", attribs);
		if (results != null) {
			Vector columns = getDisplayedProperties(results.getXDForm());
			toXDFormXML(xml, results.getXDForm(), columns);
			for (int row = 0; row < results.getNumberOfRows(); row++)
				addRow(xml, results, new Hashtable(), columns, row, false);
		}
		xml.addEndTag("Results");
	}

	/** The columns shown: the form's columns with pointers expanded to their keys, less hidden ones and pointers. */
	public Vector getDisplayedProperties(XDForm form) throws XDException {
		Vector shown = new Vector();
		for (XDFormProperty p : form.getExpandedXDFormProperties(true, _model.isDisplaySubordinates()))
			if (!p.isHidden() && !p.isHiddenFromDisplay() && !p.isPointer())
				shown.addElement(p);
		return shown;
	}

	/** The image column (the form's first picture column), if any, as attribute imageColumn. */
	protected void addImageDisplayData(Hashtable attribs) throws Exception {
		for (XDFormProperty p : _model.getXDItemSet().getXDForm().getXDFormProperties())
			if (p.isPicture()) {
				attribs.put("imageColumn", p.getUniqueIdentificationString());
				return;
			}
	}

	/** The form and its columns. */
	public void toXDFormXML(XMLData xml, XDForm form, Vector properties) throws Exception {
		Hashtable attribs = new Hashtable();
		attribs.put("name", form.getName());
		attribs.put("label", form.getLabel());
		xml.addStartTag("XDForm", attribs);
		for (int i = 0; i < properties.size(); i++)
			addProperty(xml, (XDFormProperty) properties.elementAt(i));
		xml.addEndTag("XDForm");
	}

	/** A column: its alias (uid, the SELECTED_COLUMN_ALIAS of a sort), DB name, label, type and sort direction. */
	public void addProperty(XMLData xml, XDFormProperty property) throws Exception {
		Hashtable attribs = new Hashtable();
		attribs.put("uid", property.getUniqueIdentificationString());
		attribs.put("dbName", property.getDBName());
		attribs.put("label", property.getLabel());
		attribs.put("type", String.valueOf(property.getDisplayType()));
		if (property.getSortDirection() != null)
			attribs.put("sort", property.getSortDirection().toString());
		xml.addStartTag("Property", attribs);
		xml.addEndTag("Property");
	}

	/**
	 * A row of the page: obj_id, row_id (its index in the item set; row_selection values are o_<row_id>_<obj_id>) and
	 * selected when the model's selection holds "<page>_<row>"; then its columns.
	 */
	public void addRow(XMLData xml, XDItemSet results, Hashtable linkParams, Vector columns, int row, boolean isExcelExport)
			throws Exception {
		Hashtable attribs = new Hashtable();
		String objID = results.getXDObject(row).getObjectID();
		if (objID != null)
			attribs.put("obj_id", objID);
		attribs.put("row_id", String.valueOf(row));
		if (_model.getSelectedRowIdsAndItems().containsKey(_model.getCurrentPageNumber() + "_" + row))
			attribs.put("selected", "true");
		xml.addStartTag("Row", attribs);
		for (int i = 0; i < columns.size(); i++)
			addColumn(xml, results, (XDFormProperty) columns.elementAt(i), row);
		xml.addEndTag("Row");
	}

	/** A value: <Col uid=...> with the column's link data. */
	public void addColumn(XMLData xml, XDItemSet results, XDFormProperty column, int row) throws Exception {
		Hashtable attribs = new Hashtable();
		attribs.put("uid", column.getUniqueIdentificationString());
		doBuildHyperLinkData(xml, results, column, row, attribs);
		xml.addString("Col", results.getStringValue(row, column), attribs);
	}

	/** The link data of a value: for a pointed key, ptr_obj_id, the object the pointer points to. */
	protected void doBuildHyperLinkData(XMLData xml, XDItemSet results, XDFormProperty column, int row, Hashtable linkParams)
			throws Exception {
		if (column.isPointedPrimaryKey()) {
			XDObject pointed = results.getXDItem(row).getPointerValue((XDFormProperty) column.getPointerXDProperty());
			if (pointed != null)
				linkParams.put("ptr_obj_id", pointed.getObjectID());
		}
	}
}
