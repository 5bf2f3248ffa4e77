// Stand-in for the UI framework, which cannot be had: the history of the pages a session was shown.
package com.i2.ui.utils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * The pages a session was shown, oldest first, kept in the session: one history for the session
 * (HttpHistoryManager) and one per object the pages were shown for (HttpHistoryManager.<objId>). The page driver
 * adds each page it answers with its XML.
 */
public class HttpHistoryManager {
	private static final String SESSION_KEY = "HttpHistoryManager";

	private final List<HttpHistory> history = new ArrayList<>();

	public static HttpHistoryManager getHttpHistoryManager(HttpSession session) {
		return getHttpHistoryManager(session, null);
	}

	/** The history of the pages shown for the object objId (null: the session's history). */
	public static HttpHistoryManager getHttpHistoryManager(HttpSession session, String objId) {
		String key = objId == null ? SESSION_KEY : SESSION_KEY + "." + objId;
		synchronized (session) {
			HttpHistoryManager manager = (HttpHistoryManager) session.getAttribute(key);
			if (manager == null) {
				manager = new HttpHistoryManager();
				session.setAttribute(key, manager);
			}
			return manager;
		}
	}

	public synchronized void add(String pageId, String url) {
		history.add(new HttpHistory(pageId, url));
	}

	/** The page shown last, or null. */
	public synchronized HttpHistory getMostRecent() {
		return history.isEmpty() ? null : history.get(history.size() - 1);
	}
}
