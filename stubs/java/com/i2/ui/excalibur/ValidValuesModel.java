// Stand-in for the UI framework, which cannot be had: the model of the valid-values picker.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDVVQueryTypeENC;

import java.util.Vector;

/**
 * The valid values of one property, seen page by page (page size BATCH_SIZE, pages from 1), the values the user
 * checked, the unit they are shown in, and the field of the page the chosen values go to (fieldName, e.g.
 * s_<uid>, in the form destFormId). Kept in the session under VALID_VALUES_MODEL.
 */
public class ValidValuesModel extends ExcaliburComponentModel {
	public static final String SESSION_KEY = "VALID_VALUES_MODEL";
	public static final int BATCH_SIZE = 10;

	private final XDFormProperty property;
	private final String vvType;
	private final String eventHandlerName;
	private final String fieldName;
	private final String destFormId;
	private final Vector selectedVVs = new Vector();
	private XDEnumeratedVVSet vvSet;
	private int count;
	private int currentPageNumber = 1;
	private int relativeStartingIndex;
	private XDUOM currentXDUom;

	public ValidValuesModel(XDFormProperty property, XDConnection connection, String vvType, String nextStatePageName,
			String eventHandlerName, String fieldName, String destFormId) {
		super(connection, null, nextStatePageName);
		this.property = property;
		this.vvType = vvType;
		this.eventHandlerName = eventHandlerName;
		this.fieldName = fieldName;
		this.destFormId = destFormId;
		currentXDUom = property.getDisplayXDUOM();
	}

	public XDProperty getXDProperty() {
		return property;
	}

	/** The property's valid values, queried on first use; the count is taken then. */
	public XDEnumeratedVVSet getXDEnumeratedVVSet() {
		if (vvSet == null) {
			vvSet = property.getEnumeratedValidValues(XDVVQueryTypeENC.VALID, false, false);
			count = vvSet.executeQuery();
		}
		return vvSet;
	}

	/** The checked values, over all pages. */
	public Vector getSelectedVVs() {
		return selectedVVs;
	}

	public int getBatchSize() {
		return BATCH_SIZE;
	}

	public void setCurrentPageNumber(int currentPageNumber) {
		this.currentPageNumber = currentPageNumber;
	}

	int getCurrentPageNumber() {
		return currentPageNumber;
	}

	public int getRelativeStartingIndex() {
		return relativeStartingIndex;
	}

	public void setRelativeStartingIndex(int relativeStartingIndex) {
		this.relativeStartingIndex = relativeStartingIndex;
	}

	/** The unit the values are shown in; the property's display unit until set. */
	public void setCurrentXDUom(XDUOM uom) {
		currentXDUom = uom;
	}

	XDUOM getCurrentXDUom() {
		return currentXDUom;
	}

	int getCount() {
		getXDEnumeratedVVSet();
		return count;
	}

	String getVVType() {
		return vvType;
	}

	String getEventHandlerName() {
		return eventHandlerName;
	}

	String getFieldName() {
		return fieldName;
	}

	String getDestFormId() {
		return destFormId;
	}
}
