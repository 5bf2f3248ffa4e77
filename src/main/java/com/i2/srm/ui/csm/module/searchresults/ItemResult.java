package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;

import java.util.ArrayList;

/** The result of running a search on its search form: the hits and the bottom classes they belong to. */
public class ItemResult {
	private final SearchForm searchForm;
	private XDItemSet itemSet;
	private XDClass[] bottomClasses = new XDClass[0];
	/**
	 * -1 means no time-out until setTimeOutSeconds is called.
	 */
	private int timeOutSeconds = -1;

	public ItemResult(SearchForm searchForm) {
		this.searchForm = searchForm;
	}

	/** The time-out of the query in seconds (negative: none); a slower query fails. */
	public void setTimeOutSeconds(int timeOutSeconds) {
		this.timeOutSeconds = timeOutSeconds;
	}

	public SearchForm getSearchForm() {
		return searchForm;
	}

	/** Runs the query of the search form, whose criteria the search values have set. */
	public void getResultItems(Object i2Session, SearchParams searchParams) throws XDException {
		// The criteria must already be on the form, through SearchForm.setSearchCriteria.
		itemSet = searchForm.getXDForm().getXDItemSet();
		long start = System.currentTimeMillis();
		itemSet.executeQuery();
		// The limit is checked only after the query returns, so a slow query still runs to its end
		// and is then rejected. 1000L keeps the product a long: 3,000,000 seconds in milliseconds
		// would overflow an int. With 0, any query taking over 0 ms fails.
		if (timeOutSeconds >= 0 && System.currentTimeMillis() - start > timeOutSeconds * 1000L)
			throw new XDException("The search took longer than " + timeOutSeconds + " seconds");
	}

	public XDItemSet getXDItemSet() {
		return itemSet;
	}

	/** The classes (each once, in order of the hits) of all the hits; with onlyFirstPage, of the current page's. */
	public void execGetBottomClasses(boolean onlyFirstPage) throws XDException {
		// getResultItems must have run first. The page size is saved so that the full fetch below
		// leaves the result list's paging as it was; it is put back at the end.
		int batch = itemSet.getBatchSize();
		if (!onlyFirstPage) {
			// -1 fetches every hit, so the classes cover all pages.
			itemSet.setBatchSize(-1);
			itemSet.executeQuery();
		}
		ArrayList<XDClass> l = new ArrayList<XDClass>();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < itemSet.getNumberOfRows(); i++) {
			XDClass c = itemSet.getXDItem(i).getBottomXDClass();
			// Classes are told apart by DB name; of each name, the first hit's class object is
			// kept.
			if (!names.contains(c.getDBName())) {
				names.add(c.getDBName());
				l.add(c);
			}
		}
		itemSet.setBatchSize(batch);
		bottomClasses = l.toArray(new XDClass[0]);
	}

	public XDClass[] getBottomClasses() {
		return bottomClasses;
	}
}
