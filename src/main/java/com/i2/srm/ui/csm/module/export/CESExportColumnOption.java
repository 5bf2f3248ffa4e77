package com.i2.srm.ui.csm.module.export;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDOperationInfo;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Export Column Option
 */
public class CESExportColumnOption extends CESExportOption {
	private static final String EXPORT_COLUMN_OPTION = "ExportColumnOption";
	private static final String EXPORT_COMMON_OPTION = "ExportCommonOption";
	private static final String EXPORTPROPERTY = "ExportColumnSetup_Property";
	private static final String NAME = "Name";
	private static final String PRIMARYKEY = "PrimaryKey";
	private static final String CHECKEDCHECKBOX = "CheckedCheckbox";
	private static final String EXPORT_COMMON_OPTION_PROGRESSBAR = "Progressbar";

	/** the vector of column property models */
	private Vector props;

	/**
	 * the constructor
	 */
	public CESExportColumnOption(CESExportModel model, CESExportOption lastOption) throws XDException {
		super(model, lastOption);
		// The finish step is built here, so every column option always has a next option and
		// creating one also creates the finish step.
		setNextOption(new CESExportFinishOption(model, this));
		// Runs on every construction, so the column list starts with every shown property checked.
		processItemSet();
	}

	/**
	 * This class is used to model the row information in the
	 * CESExportColumnOption props
	 */
	class PropertyModel {
		public String name;

		public boolean primarykey;

		public boolean checked;

		public XDFormProperty xdformproperty;

		PropertyModel() {
		}

		PropertyModel(String name, boolean primarykey, boolean checked, XDFormProperty xdformproperty) {
			this.name = name;
			this.primarykey = primarykey;
			this.checked = checked;
			this.xdformproperty = xdformproperty;
		}

		public String getPropertyName() {
			return name;
		}

		public boolean isPrimaryKey() {
			return primarykey;
		}

		public boolean isChecked() {
			return checked;
		}

		public XDFormProperty getXDFormProperty() {
			return xdformproperty;
		}
	}

	/**
	 * Whether the property will be shown in column selection table.
	 * 
	 * @param property
	 *            the property to test
	 * @return true if the property is shown
	 * @throws XDException
	 */
	protected boolean isPropertyShown(XDFormProperty property) throws XDException {
		// if property is hidden, not to show it .
		if (property.isHidden() || property.isHiddenFromDisplay()) {
			return false;
		}

		// test whether the property is shown
		// If a property is a pointed primary key, find out the real pointed
		// property to test
		while (property.isPointedPrimaryKey()) {
			// Follows pointed primary keys down the chain; the loop ends only when a property is
			// reached that is not a pointed primary key.
			property = (XDFormProperty) property.getPointerXDProperty();
			// if any pointed property is hidden, not to show the property.
			if (property.isHidden() || property.isHiddenFromDisplay()) {
				return false;
			}
		}
		// Tests the final property again because a property that was never a pointed primary key
		// skips the loop body.
		if (property.isHidden() || property.isHiddenFromDisplay()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * generate the property item list from the itemset
	 * 
	 * @throws XDException
	 */
	public void processItemSet() throws XDException {
		PropertyModel propertymodel = null;
		// Rebuilds the list from scratch, so any earlier user selection is discarded on each call.
		props = new Vector();
		System.out.println(" #### CESExportColumnOption processItemSet propertymodel : " + propertymodel);
		System.out.println(" #### CESExportColumnOption processItemSet props: " + props);
		// Only properties that pass isPropertyShown become rows; the rest cannot be selected or
		// exported.
		XDFormProperty formproperties[] = _model._itemset.getXDForm().getExpandedXDFormProperties(false);
		System.out.println(" #### CESExportColumnOption processItemSet formproperties: " + formproperties);
		for (int i = 0; i < formproperties.length; i++) {
			// whether the property will be shown in column selection table.
			if (!isPropertyShown(formproperties[i])) {
				continue;
			}

			propertymodel = new PropertyModel();
			System.out.println(" #### CESExportColumnOption processItemSet propertymodel: " + propertymodel);
			Output.write(formproperties[i].getLabel() + ": ", 5);
			// The label is the key matched against the submitted "property" values in setOption,
			// so two properties with the same label are checked or cleared together.
			propertymodel.name = formproperties[i].getLabel();
			System.out.println(" #### CESExportColumnOption processItemSet propertymodel.name: " + propertymodel.name);
			if (formproperties[i].isPrimaryKey()) {
				Output.write("primar key is " + formproperties[i].getLabel(), 5);
				propertymodel.primarykey = true;
			} else {
				propertymodel.primarykey = false;
			}
			// New rows start checked, so a fresh option exports every shown column.
			propertymodel.checked = true; // default to be selected
			propertymodel.xdformproperty = formproperties[i];
			props.addElement(propertymodel);
		}
		System.out.println(" #### CESExportColumnOption processItemSet props: " + props);
	}

	/**
	 * Get the form properties that user has selected
	 */
	public Vector getSelectedProperties() {
		System.out.println(" #### CESExportColumnOption getSelectedProperties");
		PropertyModel propertymodel = null;
		System.out.println(" #### CESExportColumnOption getSelectedProperties propertymodel: " + propertymodel);
		Enumeration propertyEnum = props.elements();
		System.out.println(" #### CESExportColumnOption getSelectedProperties enum: " + propertyEnum);
		Vector selectedProperties = new Vector();
		System.out.println(" #### CESExportColumnOption getSelectedProperties v: " + selectedProperties);
		while (propertyEnum.hasMoreElements()) {
			propertymodel = (PropertyModel) propertyEnum.nextElement();
			// Keeps the order of props, so the selected properties come back in form order.
			if (propertymodel.isChecked()) {
				selectedProperties.addElement(propertymodel.getXDFormProperty());
			}
		}
		Output.write(" size of selected properties is " + selectedProperties.size(), 5);
		System.out.println(" #### CESExportColumnOption getSelectedProperties v: " + selectedProperties.size() + " " + selectedProperties);
		return selectedProperties;
	}

	/**
	 * Set export option by XDOperationInfo object. Does nothing for the
	 * column option.
	 */
	public void setOption(XDOperationInfo info) {
	}

	/**
	 * Set Export Column Option . the parameter "property" is all name of
	 * properties selected .
	 * 
	 * @param request
	 */
	public void setOption(PageRequest request) {
		String propnames[] = ExcaliburUtil.getParameterValues(request, _model._handler, "property");

		boolean exist;
		PropertyModel propertymodel = null;
		Enumeration propertyEnum = props.elements();
		while (propertyEnum.hasMoreElements()) {
			propertymodel = (PropertyModel) propertyEnum.nextElement();
			System.out.println(" #### CESExportColumnOption setOption propertymodel : " + propertymodel);
			// Every row is cleared first, so only the names sent in the request stay checked.
			propertymodel.checked = false;
			System.out.println(" #### CESExportColumnOption setOption propertymodel.checked : " + propertymodel.checked);
			// With no "property" values in the request, every column ends up unchecked.
			if (propnames == null) {
				continue;
			}
			exist = false;
			for (int i = 0; i < propnames.length; i++) {
				System.out.println(" #### CESExportColumnOption setOption property[i] : " + propnames[i]);
				Output.write("property [" + i + "] = " + propnames[i], 5);
				// Exact, case-sensitive match on the label; a row is checked once any one
				// submitted name equals it.
				if (propertymodel.name.equals(propnames[i])) {
					exist = true;
					break;
				}
			}
			if (exist) {
				propertymodel.checked = true;
			}
		}

	}

	/**
	 * Generate the XML data for UI.
	 * 
	 * @param request
	 *            The PageRequest object
	 */
	public void toXML(CESExportXMLData exportxmldata, PageRequest request) {
		XMLData xmldata = request.getXMLData();
		xmldata.addStartTag(EXPORT_COLUMN_OPTION);

		// add column properties
		addColumnProperties(xmldata);
		addCommonOptionData(xmldata);

		// The common option block sits inside ExportColumnOption with no content; only its tag is
		// written.
		xmldata.addEndTag(EXPORT_COLUMN_OPTION);
		// add wizard steps
		Hashtable table = new Hashtable();
		table.put("status", "completed");
		table.put("stepid", "filesetup");
		xmldata.addStartTag("wizardSteps");
		xmldata.addStartTag("step", table);
		xmldata.addEndTag("step");
		table.put("status", "completed");
		table.put("stepid", "common");
		xmldata.addStartTag("step", table);
		xmldata.addEndTag("step");
		// The same table is reused for every step; each put replaces the previous value, so status
		// and stepid must be set again before each step tag.
		table.put("status", "current");
		table.put("stepid", "column");
		xmldata.addStartTag("step", table);
		xmldata.addEndTag("step");
		xmldata.addEndTag("wizardSteps");
		setShowProgressBar(xmldata);
	}

	/**
	 * generate the XML for column property part.
	 */
	private void addColumnProperties(XMLData xmldata) {
		PropertyModel propertymodel = null;
		Enumeration propertyEnum = props.elements();
		while (propertyEnum.hasMoreElements()) {
			propertymodel = (PropertyModel) propertyEnum.nextElement();
			xmldata.addStartTag(EXPORTPROPERTY);
			xmldata.addString(NAME, propertymodel.name);
			xmldata.addString(PRIMARYKEY, "" + propertymodel.primarykey);
			xmldata.addString(CHECKEDCHECKBOX, "" + propertymodel.checked);
			xmldata.addEndTag(EXPORTPROPERTY);
		}

	}

	/**
	 * Generate the XML for ExportCommonOption part.
	 * 
	 * @param xmldata
	 */
	private void addCommonOptionData(XMLData xmldata) {
		xmldata.addStartTag(EXPORT_COMMON_OPTION);
		xmldata.addEndTag(EXPORT_COMMON_OPTION);
	}
}
