// Stand-in for the UI framework, which cannot be had: one visited page in a session's history.
package com.i2.ui.utils;

/** A page the user was shown: its id (the page name) and its URL with the query. */
public class HttpHistory {
	private final String pageId;
	private final String url;

	public HttpHistory(String pageId, String url) {
		this.pageId = pageId;
		this.url = url;
	}

	public String getPageId() {
		return pageId;
	}

	public String getURL() {
		return url;
	}
}
