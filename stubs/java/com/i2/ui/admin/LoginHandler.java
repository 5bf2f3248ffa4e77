// Stand-in for the suite's sign-in, which cannot be had: a plain user, password and database check.
package com.i2.ui.admin;

import com.i2.explore.xdapi.XDAdminConnection;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Hashtable;

/**
 * EVENT=login with USER, PASSWORD and DBLABEL signs in against the catalog's users and keeps the
 * connection in the session; an administrator also gets the admin connection.
 */
public class LoginHandler extends ExcaliburComponent {
	public static final String XD_ADMIN_CONNECTION = "ExploreNet.XDAdminConnection";

	public void invoke(PageRequest req) {
		if (!"login".equals(req.getParameter("EVENT")))
			return;
		Hashtable attributes = new Hashtable();
		try {
			XDConnection connection = XDManager.getXDConnection(req.getParameter("DBLABEL"), req.getParameter("USER"),
					req.getParameter("PASSWORD"));
			req.setSessionAttribute(UIHelper.XD_CONNECTION, connection);
			try {
				XDAdminConnection admin = XDManager.getXDAdminConnection(connection);
				req.setSessionAttribute(XD_ADMIN_CONNECTION, admin);
			} catch (XDException notAdmin) {
				req.getServletRequest().getSession().removeAttribute(XD_ADMIN_CONNECTION);
			}
			attributes.put("status", "y");
		} catch (XDException e) {
			req.getServletRequest().getSession().invalidate();
			UIHelper.addAlert(req, e.getMessage(), true);
			attributes.put("status", "n");
		}
		req.getXMLData().addStartTag("loggedin", attributes);
		req.getXMLData().addEndTag("loggedin");
	}
}
