/*
 * Turns the model's domain type, criteria map and mapping rows into XML; the model's link item set
 * is not written here.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMPLMProfile;

import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Map;

/**
 * Writes the PLM link info:
 * <PLMLinkInfo [PLMDomainType]><Criterion name>value</Criterion>...
 *   <Attribute plm ces isPK plmType cesType cesClass/>...</PLMLinkInfo>
 */
public class CSMPLMLinkInfoXMLData extends ExcaliburXMLData {
	private static final String[] ATTRIBUTE_NAMES = { "plm", "ces", "isPK", "plmType", "cesType", "cesClass" };
	private final CSMPLMLinkInfoModel _model;

	public CSMPLMLinkInfoXMLData(PageRequest req, CSMPLMLinkInfoModel model, CSMPLMLinkInfoComponent comp) {
		super(comp, req);
		_model = model;
	}

	public void toXML(XMLData xml) throws Exception {
		Hashtable attribs = new Hashtable();
		// A null domain type leaves the attribute out, since Hashtable rejects null values.
		if (_model.getCurrentPLMDomainType() != null)
			attribs.put("PLMDomainType", _model.getCurrentPLMDomainType());
		xml.addStartTag("PLMLinkInfo", attribs);
		if (_model.getPLMCriteriaMap() != null)
			for (Object o : _model.getPLMCriteriaMap().entrySet()) {
				Map.Entry e = (Map.Entry) o;
				Hashtable name = new Hashtable();
				name.put("name", String.valueOf(e.getKey()));
				xml.addString("Criterion", String.valueOf(e.getValue()), name);
			}
		if (_model.getPLMAttributeMapping() != null)
			for (Object o : _model.getPLMAttributeMapping()) {
				String[] row = (String[]) o;
				Hashtable a = new Hashtable();
				// Row entries map by position onto ATTRIBUTE_NAMES, so each row needs at least six
				// entries; a null entry just drops that attribute, e.g. a null third entry gives
				// no isPK.
				for (int i = 0; i < ATTRIBUTE_NAMES.length; i++)
					if (row[i] != null)
						a.put(ATTRIBUTE_NAMES[i], row[i]);
				xml.addStartTag("Attribute", a);
				xml.addEndTag("Attribute");
			}
		xml.addEndTag("PLMLinkInfo");
	}
}
