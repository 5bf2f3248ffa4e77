// Stand-in for the UI framework, which cannot be had: the model of a results list.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An item set seen page by page: the page size, the current page (from 1), the index of its first item among all
 * hits (from 0), the hit and page counts, and the rows the user selected.
 */
public class ResultsModel extends ExcaliburComponentModel {
	public static final int DEFAULT_BATCH_SIZE = 25;

	private final XDItemSet itemSet;
	private int batchSize = DEFAULT_BATCH_SIZE;
	private int currentPageNumber = 1;
	private int relativeStartingIndex;
	private int count;
	private int pageCount;
	private final Hashtable selectedObjIdsAndItems = new Hashtable();
	private final Hashtable selectedRowIdsAndItems = new Hashtable();
	private final Hashtable editedItems = new Hashtable();
	private final Vector fixedColumns;
	private final boolean displaySubordinates;

	/**
	 * fixedColumns: unique identification strings of the columns that stay in place (null: none);
	 * displaySubordinates: whether the columns include the subordinate ones.
	 */
	public ResultsModel(XDConnection connection, XDItemSet itemSet, String stateId, String page, String invokerPage,
			Vector fixedColumns, boolean displaySubordinates) throws XDException {
		super(connection, stateId, page);
		this.itemSet = itemSet;
		this.fixedColumns = fixedColumns == null ? new Vector() : fixedColumns;
		this.displaySubordinates = displaySubordinates;
		// a model made over an item set already queried starts with its count
		count = itemSet == null ? 0 : itemSet.getTotalItemCount();
	}

	public XDItemSet getXDItemSet() {
		return itemSet;
	}

	/** The page size the handler queries with. */
	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public int getCurrentPageNumber() {
		return currentPageNumber;
	}

	public void setCurrentPageNumber(int currentPageNumber) {
		this.currentPageNumber = currentPageNumber;
	}

	public int getRelativeStartingIndex() {
		return relativeStartingIndex;
	}

	public void setRelativeStartingIndex(int relativeStartingIndex) {
		this.relativeStartingIndex = relativeStartingIndex;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/** The pages of the item set's hits at its current page size (all rows: one page); without an item set, the count set. */
	public int getPageCount() throws XDException {
		if (itemSet == null)
			return pageCount;
		int size = itemSet.getBatchSize();
		return size <= 0 ? 1 : (itemSet.getTotalItemCount() + size - 1) / size;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	/** The selected items by object id, over all pages. */
	public Hashtable getSelectedObjIdsAndItems() {
		return selectedObjIdsAndItems;
	}

	/** The selected items by "<page>_<row>"; the results XML marks these rows selected. */
	public Hashtable getSelectedRowIdsAndItems() {
		return selectedRowIdsAndItems;
	}

	/** The edit operation (XDEditOperationENC) of each edited row, by Integer row. */
	public Hashtable getEditedItems() {
		return editedItems;
	}

	/** The row of the failed edit; null, as results lists are not edited here. */
	public String getErrorRowIndex() {
		return null;
	}

	/** A row's alert; null, as results lists are not edited here. */
	public String getRowAlert(String row) {
		return null;
	}

	public boolean getHasRowError(String row) {
		return false;
	}

	public Vector getFixedColumns() {
		return fixedColumns;
	}

	public boolean isDisplaySubordinates() throws XDException {
		return displaySubordinates;
	}
}
