/*
 * Builds the XML for the admin login page. invoke first closes any admin connection stored in the
 * session. It then writes either the change-password data or the login data, chosen by the EVENT
 * parameter. Both branches add an empty loggedin element: its status is y on the change-password
 * path and n on the login path. Every exception along the way reaches the caller as
 * ExploreJavaServerAdminException.
 */
package com.i2.srm.ui.csm.module.admin;

import com.i2.explore.xdapi.XDAdminConnection;
import com.i2.ui.admin.AdminLoadLoginHandler;
import com.i2.ui.admin.ExploreJavaServerAdminException;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

import javax.servlet.http.HttpSession;

/**
 * Handle the behaviour of the Login component
 */
public class SDMAdminLoadLoginHandler extends AdminLoadLoginHandler {
	/**
	 * Closes any existing admin connection, then outputs either the
	 * change password data or the login data depending on the EVENT parameter.
	 */
	public void invoke(PageRequest request) throws ExploreJavaServerAdminException {
		String baseLocation = UIHelper.getBaseURL(request);
		XMLData data = request.getXMLData();
		String eventName = request.getParameter("EVENT");
		try {
			XDAdminConnection connection = (XDAdminConnection)request.getSessionAttribute("ExploreNet.XDAdminConnection");
			if (connection !=null) {
				
				connection.close();
			 
			 }
		
		
			HttpSession session = request.getServletRequest().getSession(false);
			System.out.println("in SDMAdminLoadLoginHandler eio::");
			// The match is case-sensitive, so only the exact value changePassword selects the
			// change-password view; a missing or different EVENT, including ChangePassword, falls
			// through to the login view.
			if(eventName != null && eventName.equals("changePassword"))
				doChangePasswordInfo(request);
			else
			doLoadLoginInfo(request);
			
		 } catch (Exception e) {
			e.printStackTrace();
			// The caught exception is kept as the cause, and its localized message is appended to
			// the fixed prefix.
			throw new ExploreJavaServerAdminException(e, "eXplore Java Server Admin: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Output the XMLData for the login page
	 */
	private void doLoadLoginInfo(PageRequest request) throws ExploreJavaServerAdminException {
		String message = request.getServletRequest().getParameter("message");
		XMLData data = request.getXMLData();
		if (message!=null) {
			// Text containing the success phrase is added with the flag false and any other
			// message with the flag true.
			if(message.indexOf("Password successfully changed") != -1)
				UIHelper.addAlert(request, message, false);
			else	
				UIHelper.addAlert(request, message, true);
		} 
		Hashtable attributes = new Hashtable();
		attributes.put("status", "n");
		data.addStartTag("loggedin", attributes);
		data.addEndTag("loggedin");
		// If the logout parameter is present, flag it in the XML.
		if (request.getParameter("logout") != null) {
			data.addString("logout", "true");
		}
		// The object is not stored; only the constructor's work with this component and request
		// matters here.
		new LoginComponentXMLData(this, this, request);
	}

	/**
	 * Output the XMLData for changing the password
	 */
	private void doChangePasswordInfo(PageRequest request) throws ExploreJavaServerAdminException {
		String message = request.getServletRequest().getParameter("message");
		XMLData data = request.getXMLData();
		if (message!=null) {
			UIHelper.addAlert(data, message);
		} 
		
		
		Hashtable userAttributes = new Hashtable();
		// Hashtable rejects null values, so a request without USER throws NullPointerException
		// here, which invoke wraps as ExploreJavaServerAdminException.
		userAttributes.put("USERNAME", request.getParameter("USER"));
		data.addStartTag("ChangePassword",userAttributes);
		data.addEndTag("ChangePassword");
				
		Hashtable attributes = new Hashtable();
		attributes.put("status", "y");
		data.addStartTag("loggedin", attributes);
		
		data.addEndTag("loggedin");
	}

	static class LoginComponentXMLData extends ExcaliburXMLData {
		private final SDMAdminLoadLoginHandler handler;

		public LoginComponentXMLData(SDMAdminLoadLoginHandler handler, ExcaliburComponent comp, PageRequest request) {
			super(comp, request);
			this.handler = handler;
		}
	}
}
