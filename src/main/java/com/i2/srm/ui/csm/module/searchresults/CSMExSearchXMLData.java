package com.i2.srm.ui.csm.module.searchresults;

import com.i2.explore.jasper.api.LocaleBuiltin;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.srm.ui.csm.common.DiscoveryConstants;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * Writes the search page: the parametric (advanced) form, or the keyword (smart) search, by the
 * model's mode. xmlSuccess turns false when a list has nothing to offer.
 */
public abstract class CSMExSearchXMLData extends ExcaliburXMLData {
	protected String T_PROPERTY = "DBProperty";
	protected PageRequest request;
	protected CSMExSearchModel searchModel;
	protected ModelManager modelManager;
	protected LocaleBuiltin i2Locale;
	protected String _sourceType;
	protected boolean xmlSuccess = true;

	public CSMExSearchXMLData(CSMExSearchComponent comp, PageRequest request, CSMExSearchModel searchModel) {
		super(comp, request);
		this.request = request;
		this.searchModel = searchModel;
		modelManager = SessionUtils.getModelManager(request.getServletRequest());
		i2Locale = SessionUtils.getI2Locale(request.getServletRequest());
		// Without a source type on the model manager, the default one is used.
		_sourceType = modelManager.getSourceType() != null ? modelManager.getSourceType()
				: DiscoveryConstants.DEFAULT_SOURCE_TYPE;
	}

	public void toXML(XMLData xml) throws Exception {
		// Exactly one builder runs: advanced mode writes the parametric form, any other mode
		// writes the keyword search.
		if (searchModel.isAdvancedMode())
			buildParametricSearchXMLData(xml);
		else
			buildKeywordSearchXMLData(xml);
		// Checked after the build, since a builder is what clears xmlSuccess. The flag is written
		// only on failure, so its absence means success.
		if (!xmlSuccess)
			xml.addString("xmlSuccess", "false");
	}

	public abstract void buildParametricSearchXMLData(XMLData xml) throws Exception;

	public abstract void buildKeywordSearchXMLData(XMLData xml) throws Exception;

	public abstract void addProperty(XMLData data, XDFormProperty prop) throws Exception;

	/** A pointer field is searched by the id of the object it points to, like a property. */
	public void addPointer(XMLData data, XDFormProperty prop) throws Exception {
		// Writes through the subclass's addProperty; a subclass overrides this to write pointers
		// another way.
		addProperty(data, prop);
	}

	/** The number of properties that are shown (neither hidden nor hidden from display). */
	protected int getDisplayPropertiesSize(XDFormProperty[] props) throws Exception {
		// An empty array gives 0.
		int n = 0;
		for (XDFormProperty p : props)
			if (!p.isHidden() && !p.isHiddenFromDisplay())
				n++;
		return n;
	}
}
