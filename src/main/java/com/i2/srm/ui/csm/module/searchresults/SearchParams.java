package com.i2.srm.ui.csm.module.searchresults;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The submitted search: the criteria of the parametric fields by unique identification string
 * (posted as s_<uid>, or b_<uid> for booleans), whether it is an advanced search, and the keyword.
 */
public class SearchParams {
	/**
	 * Insertion order is kept, so criteria reach the form in the order first posted or added.
	 * Replacing a value keeps its place.
	 */
	private final Map<String, SearchCriteria> parametricValues = new LinkedHashMap<String, SearchCriteria>();
	private boolean advancedSearch;
	private String smartSearchValue;

	/**
	 * Reads the posted s_ and b_ fields. With overwrite, a posted value replaces a stored one;
	 * without keepEmpty, an empty posted value removes the stored one.
	 */
	public void getAdvSearchValues(HttpServletRequest req, boolean overwrite, boolean keepEmpty) {
		for (Enumeration<String> names = req.getParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			// Other parameters are ignored. Both prefixes are two characters long, so s_X and b_X
			// store under the same key X.
			if (!name.startsWith("s_") && !name.startsWith("b_"))
				continue;
			String uid = name.substring(2), value = req.getParameter(name);
			// A value of spaces counts as empty. The remove runs whatever overwrite says: posting
			// s_X=" " drops X unless keepEmpty is set; with keepEmpty, the blank value is stored
			// as posted.
			if (value.trim().isEmpty() && !keepEmpty)
				parametricValues.remove(uid);
			else if (overwrite || !parametricValues.containsKey(uid))
				parametricValues.put(uid, new SearchCriteria(value));
		}
	}

	/** The stored criterion of a field, or null. */
	public SearchCriteria getParametricPropertyValues(String uid) {
		return parametricValues.get(uid);
	}

	/** The stored criteria by field. */
	public Map<String, SearchCriteria> getParametricNameandValues() {
		// This is the live map, so changes made through it change this search.
		return parametricValues;
	}

	public void addParametricSearchValue(String uid, String value, String uom, String operator) {
		parametricValues.put(uid, new SearchCriteria(value));
	}

	public void removeParametricSearchValue(String uid) {
		parametricValues.remove(uid);
	}

	public void clearValues() {
		parametricValues.clear();
		// The keyword is cleared too; advancedSearch stays as it is.
		smartSearchValue = null;
	}

	public boolean isAdvancedSearch() {
		return advancedSearch;
	}

	public void setAdvancedSearch(boolean advancedSearch) {
		this.advancedSearch = advancedSearch;
	}

	public String getSmartSearchValue() {
		return smartSearchValue;
	}
}
