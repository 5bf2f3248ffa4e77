package com.i2.srm.ui.csm.module.misc;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDUser;
import com.i2.srm.coreservices.framework.common.protocol.ServiceProtocolInfo;
import com.i2.srm.ui.csm.common.Configuration;
import com.i2.srm.ui.csm.common.DiscoveryClasses;
import com.i2.srm.ui.csm.common.DiscoveryException;
import com.i2.srm.ui.csm.common.DiscoverySystemConfig;
import com.i2.srm.ui.csm.module.searchresults.SearchPreference;
import com.i2.srm.ui.csm.module.searchresults.SearchResultsData;
import com.i2.srm.ui.csm.module.searchresults.SearchUtil;
import com.i2.ui.utils.Output;

import java.util.Hashtable;

/**
 * The signed-in user's catalog state, one per session (SessionUtils.getModelManager): the
 * connection, the search configurations, the search shared by the search and results pages, the
 * class and content and source types searched, and the category browsed.
 */
public class ModelManager {
	private final XDConnection connection;
	private final SearchResultsData searchResultsData = new SearchResultsData();
	private final CategoryBrowse categoryBrowse = new CategoryBrowse();
	private DiscoverySystemConfig discoverySystemConfig;
	private DiscoveryClasses discoveryClasses;
	private XDClass currentXDClass;
	private String contentType;
	private String sourceType;
	private final Personalize personalize = new Personalize();
	private final HrefUtility hrefCollection = new HrefUtility();
	private Currency currency;
	private final Hashtable<Integer, SelectedHTMLResults> selectedHTMLResults = new Hashtable<Integer, SelectedHTMLResults>();
	private String listContentType;
	private String listSourceType;
	private int currentScreenID;

	public ModelManager(XDConnection connection) {
		this.connection = connection;
		// The currency preference comes from the connection's locale once, at creation. A locale
		// naming no country leaves the user with no currency.
		personalize.setCurrencyLocale(connection.getXDLocaleInfo().getLocale());
	}

	public XDConnection getConnection() {
		return connection;
	}

	/**
	 * Synchronized so that concurrent requests of one session build a single config. A failed
	 * build leaves the field null, so the next call tries again.
	 */
	public synchronized DiscoverySystemConfig getDiscoverySystemConfigurations() throws XDException, DiscoveryException {
		if (discoverySystemConfig == null)
			discoverySystemConfig = new DiscoverySystemConfig(connection);
		return discoverySystemConfig;
	}

	/** The class aliases of the catalog pages, made on first use. */
	public synchronized DiscoveryClasses getDiscoveryClasses() {
		// Made once per session on first use, under the same lock as the other lazy fields.
		if (discoveryClasses == null)
			discoveryClasses = new DiscoveryClasses(connection);
		return discoveryClasses;
	}

	public SearchResultsData getSearchResultsData() {
		return searchResultsData;
	}

	public CategoryBrowse getCategoryBrowseObj() {
		return categoryBrowse;
	}

	public XDClass getCurrentXDClass() {
		return currentXDClass;
	}

	public void setCurrentXDClass(XDClass currentXDClass) {
		this.currentXDClass = currentXDClass;
	}

	/** The class of the configuration chosen on the find page (the top of its categories), or null. */
	public XDClass getStartingXDClass() throws XDException, DiscoveryException {
		SearchPreference pref = searchResultsData.getFindPageSearchPref();
		// pref is dereferenced, so the find page's search preference must be set before this is
		// called. A configuration that cannot be found answers null.
		Configuration config = SearchUtil.getConfiguration(this, !pref.getIsAdvanced(), pref);
		return config == null ? null : connection.getXDClassByDBName(config.getClassDBName());
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public Personalize getPersonalize() {
		return personalize;
	}

	/** Finds a form's properties by catalog identifier (CSM_PROP_*). */
	public HrefUtility getHrefCollection() {
		return hrefCollection;
	}

	/** The protocol of the suite's services (the pricing service's commands). */
	public ServiceProtocolInfo getServiceProtocolInfo() {
		// A new object on every call; nothing is kept.
		return new ServiceProtocolInfo();
	}

	/** The currencies of the catalog's prices, read on first use. */
	public synchronized Currency getCurrency() throws XDException {
		// A failing read leaves currency null, so the next call reads the catalog again instead of
		// keeping a half-built object.
		if (currency == null)
			currency = new Currency(connection);
		return currency;
	}

	/** The items the user picked for a screen (e.g. the check-prices screen), or null. */
	public SelectedHTMLResults getSelectedHTMLResults(int screen) {
		// A screen with no picks, or whose picks were never set, answers null.
		return selectedHTMLResults.get(screen);
	}

	public void setSelectedHTMLResults(int screen, SelectedHTMLResults results) {
		// Hashtable takes no null value, so a null results throws NullPointerException. A new pick
		// for the same screen replaces the old one.
		selectedHTMLResults.put(screen, results);
	}

	/** The content type of the item lists shown (e.g. the pricing tab's). */
	public void setListContentType(String listContentType) {
		this.listContentType = listContentType;
	}

	public void setListSourceType(String listSourceType) {
		this.listSourceType = listSourceType;
	}

	/** The signed-in user of the connection. */
	public XDUser getUser() {
		return connection.getXDUser();
	}

	/** The screen of the catalog the user works on (1 the search page, 2 a result list). */
	public void setCurrentScreenID(int currentScreenID) {
		this.currentScreenID = currentScreenID;
	}

	/** Starts timing a step: the start time, to hand to stopTimer. */
	public long startTimer() {
		// Wall-clock milliseconds. For example, a start of 1500 and an end of 1730 log 230
		// milliseconds.
		return System.currentTimeMillis();
	}

	/** Starts timing a named step, logging its start. */
	public long startTimer(String step) {
		Output.write("Start " + step);
		return startTimer();
	}

	/** Logs how long a step took since its start time. */
	public void stopTimer(long start, String step) {
		// The elapsed time is taken at the moment of logging, so the cost of building the message
		// is included.
		Output.write("End " + step + ": " + (System.currentTimeMillis() - start) + " milliseconds");
	}
}
