package com.i2.srm.ui.csm.module.searchresults;

/** The stored criterion of one search field. */
public class SearchCriteria {
	public String _value;

	/**
	 * Package-private, so only classes of this package create criteria.
	 */
	SearchCriteria(String value) {
		_value = value;
	}
}
