/*
 * Serves two admin events. For SDMAdminLogOut with CheckEntry equal to valid, invoke closes the
 * session's admin connection and writes a logout marker. For getDBLabels it writes one DBLabel
 * element per database label inside a DBLabels element. getDBLabels reads the database
 * configurations from the servlet context, building and caching them there on first use. Failures
 * are rethrown as ExcaliburException or LoginException.
 */
package com.i2.srm.ui.csm.module.admin;

import com.i2.explore.xdapi.XDAdminConnection;
import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDDBInfoConfig;
import com.i2.explore.xdapi.XDManager;
import com.i2.explore.xdapi.XDObserverModeENC;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.exception.LoginException;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletContext;

/**
 * Handle the behaviour of the SDMAdminLogin component
 */
public class SDMAdminLoginHandler extends ExcaliburComponent {
	/**
	* The names of the XML elements used.
	*/
	public static final String DBLABELS = "DBLabels";
	/**
	 * invoke writes these same element names as string literals rather than through the constants.
	 */
	public static final String DBLABEL = "DBLabel";
	
	public void invoke(PageRequest request) throws ExcaliburException {
		try {
			String checkEntry = request.getParameter("CheckEntry");
			String eventName = request.getParameter("EVENT");
			// EVENT is compared ignoring case, while CheckEntry must be exactly valid; without a
			// stored connection nothing is closed and no logout XML is written.
			if(eventName!=null && eventName.equalsIgnoreCase("SDMAdminLogOut")){
				if(checkEntry!=null && checkEntry.equals("valid")){
					XDAdminConnection connection = (XDAdminConnection)request.getSessionAttribute("ExploreNet.XDAdminConnection");
					if (connection!=null) {
						System.out.println("in close connection");
						connection.close();
						System.out.println("in close connection");
						doLogOutInfo(request);
					}
				}
			}
			// This is a separate if rather than an else-if, but one EVENT value cannot match both
			// names, so at most one branch runs.
			if(eventName!=null && eventName.equalsIgnoreCase("getDBLabels")){
				Vector DBLabels = getDBLabels(request);

			XMLData data = request.getXMLData();
		
			data.addStartTag("DBLabels");	
				// An empty label list still produces an empty DBLabels element.
				for (int i = 0; i < DBLabels.size(); i++) {
					data.addStartTag("DBLabel");
					data.addString(DBLabels.get(i).toString());
					data.addEndTag("DBLabel");
				}
			data.addEndTag("DBLabels");	
						
			}
		 } catch (Exception e) {
			e.printStackTrace();
			throw new ExcaliburException(e);
		}
	}

	public void doLogOutInfo(PageRequest request) throws ExcaliburException {
		XMLData data = request.getXMLData();
		String eventName = request.getParameter("EVENT");
		
		// doLogOutInfo is public, so the EVENT check is repeated here; the SDMAdminLoginXMLData
		// below is built whether or not the marker is added.
		if(eventName!=null && eventName.equalsIgnoreCase("SDMAdminLogOut")){
			System.out.println("indoLogOutInfo before calling xmldata");	
		
		Hashtable attributes = new Hashtable();
		attributes.put("Status", "true");
		data.addStartTag("SDMAdminLogOut",attributes);
		data.addEndTag("SDMAdminLogOut");
		}

		System.out.println("indoLogOutInfo before calling xmldata");

		new SDMAdminLoginXMLData(this, this, request);
	
	} 

	static class SDMAdminLoginXMLData extends ExcaliburXMLData {
		private final SDMAdminLoginHandler handler;

		public SDMAdminLoginXMLData(SDMAdminLoginHandler handler, ExcaliburComponent comp, PageRequest request) {
			super(comp, request);
			this.handler = handler;
		}
	}

	protected java.util.Vector getDBLabels(PageRequest request) throws LoginException {
		Output.write("In Login.getDBLabels() :: ");
		String hostname = null;
		String port = null;
		String protocol = null;
		try {
			XMLData data = null;
			ServletContext ctx = request.getHttpServlet().getServletConfig().getServletContext();
			Vector configList = (Vector) ctx.getAttribute("ExploreJavaServer.DBCONFIGS");
			// The list is cached per servlet context, so it is read once and then shared by every
			// later request and session.
			if (configList == null) {
				String serverUrl = UIHelper.getServerURL();
				String runTime = UIHelper.getJ2EEServer();
				if (serverUrl == null || serverUrl.equals("")) {
					hostname = UIHelper.getServerHostName();
					port = UIHelper.getServerPort();
					protocol =  UIHelper.getProtocol();
					serverUrl = protocol + "://" + hostname + ":" + port;
				}
				XDConfigEntry entry = new XDConfigEntry();
				// port stays null only when a server URL was configured, which passes 0; a
				// non-numeric port throws NumberFormatException, rethrown as LoginException.
				entry.setServerValues(serverUrl, hostname, port == null ? 0 : Integer.parseInt(port), protocol);
				entry.setJ2EEServer(runTime);
				if (runTime.equals("WAS50"))	
					entry.setObserverMode(XDObserverModeENC.CONTAINER);
				configList = XDManager.readDBInfoConfig(entry);
				ctx.setAttribute("ExploreJavaServer.DBCONFIGS", configList);
			}
			int configArraySize = configList.size();
			Vector DBLabelVector = new Vector();
			XDDBInfoConfig config = null;
			// Labels keep the order of the configuration list.
			for (int i = 0; i < configArraySize; i++) {
				config = (XDDBInfoConfig) configList.elementAt(i);
				DBLabelVector.addElement(config.getDataBaseLabel());
			}
			return DBLabelVector;
		} catch (Exception e) {
			if (Output.Debug)
				Output.write("com.i2.ui.excalibur.Login.getDBLabels()", e.getLocalizedMessage(), 4);
			throw new LoginException(e, e.getLocalizedMessage());
		}
	}

}
