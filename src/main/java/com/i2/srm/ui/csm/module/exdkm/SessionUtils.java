package com.i2.srm.ui.csm.module.exdkm;

import com.i2.explore.jasper.api.LocaleBuiltin;
import com.i2.explore.xdapi.XDConnection;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.utils.UIHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** Session helpers of the catalog pages. */
public class SessionUtils {
	private static final String MODEL_MANAGER = "CSM_MODEL_MANAGER";

	/** The session's ModelManager, made on first use for the signed-in connection; null when not signed in. */
	public static ModelManager getModelManager(HttpServletRequest req) {
		HttpSession session = req.getSession();
		// The lock on the session keeps concurrent requests of one user from each building and
		// storing a ModelManager.
		synchronized (session) {
			ModelManager mm = (ModelManager) session.getAttribute(MODEL_MANAGER);
			XDConnection conn = (XDConnection) session.getAttribute(UIHelper.XD_CONNECTION);
			// This is checked before the stored manager is reused, so a signed-out session never
			// gets one.
			if (conn == null)
				return null;
			// The compare is by reference, so a new connection after a fresh sign-in replaces the
			// manager built for the old one.
			if (mm == null || mm.getConnection() != conn) {
				mm = new ModelManager(conn);
				session.setAttribute(MODEL_MANAGER, mm);
			}
			return mm;
		}
	}

	/** The user's catalog session, the one a search's results are fetched in. */
	public static HttpSession getI2Session(HttpServletRequest req) {
		return req.getSession();
	}

	/** The user's locale, with its texts. */
	public static LocaleBuiltin getI2Locale(HttpServletRequest req) {
		return new LocaleBuiltin(req.getLocale());
	}

	/** The URL of a template of the UI template engine, with the locale as its query. */
	public static String createJasperLink(HttpServletRequest req, HttpServletResponse resp, String template) {
		// The port is always written, even a default one. The locale goes as Locale.toString, e.g.
		// en_US.
		return req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + req.getContextPath()
				+ "/jasper/" + template + "?locale=" + req.getLocale();
	}
}
