/*
 * Writes the SDMProjectModel out as XML for the event named in the request, as a DOMAINS or
 * PROJECTS element with one child per value.
 */
package com.i2.srm.ui.admin.project;

import com.i2.explore.xdapi.XDException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

public class SDMProjectXMLData extends ExcaliburXMLData {

	SDMProjectModel  _model;
	SDMProjectComponent  _comp;

	Hashtable orgNamesHash = new Hashtable();

	PageRequest      _req = null;


	public SDMProjectXMLData(PageRequest req, SDMProjectModel model, SDMProjectComponent comp,
			XMLData xml, String page) throws XDException {
		super(comp, req);

		_model = model;
		_comp = comp;
		_req = req;
	}

	public void toXML(XMLData xml) throws Exception {
		String eventName = _comp.getEvent(_req);
		if (Output.Debug) {
			Output.writeWithSessionId(_req, "eventName :: " + eventName, 5);
		}
		// An event name that matches none of the branches writes nothing at all.
		if (eventName.equals("domainforProjects"))
		{
			xml.addStartTag("DOMAINS");
			try{
				String domain = _model.getPLMDomain();
				xml.addString("DOMAIN",domain);
			}
			finally{

				// Placed in finally so the end tag is written even if adding a child fails, which
				// keeps the start and end tags paired.
				xml.addEndTag("DOMAINS");
			}
		}
		else if (eventName.equals("domainsforProject"))
		{
			xml.addStartTag("DOMAINS");
			try{
				String domain [] = _model.getPLMDomains();
				// A null array produces an empty DOMAINS element instead of an error.
				for(int i=0; domain != null && i<domain.length; i++)	
					xml.addString("DOMAIN",domain[i]);
			}
			finally{
				xml.addEndTag("DOMAINS");
			}
		}
		else if(eventName.equals("projectsforDomain") || eventName.equals("allProjects"))
		{
			xml.addStartTag("PROJECTS");
			try{
				String project[] = _model.getPLMProjects();
				for(int i=0; project != null && i<project.length; i++)	
					xml.addString("PROJECT",project[i]);
			}
			finally{
				xml.addEndTag("PROJECTS");
			}
		}

	}

}
