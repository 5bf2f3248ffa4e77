package com.i2.srm.ui.csm.module.itemdetails;

import com.i2.srm.ui.PageClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A signed-in browser on the item details page ItemDetailsPage, one STATE per opened item. */
public class ItemDetailsClient extends PageClient {
	public final String state;

	/**
	 * The password is always the user name followed by "123"; the state stays fixed for this
	 * client's life.
	 */
	public ItemDetailsClient(String user, String state) throws Exception {
		this.state = state;
		signIn(user, user + "123");
	}

	/** Opens an item as its results row does: the header's load with OBJID and ITEM_TYPE. */
	public String open(String objId, String itemType) throws Exception {
		return event("SDMItemDetailsHeaderComponent", "load", "OBJID", objId, "ITEM_TYPE", itemType, "tabCode", "GEN");
	}

	/** An event of one component of the page, in this client's state. */
	public String event(String component, String event, String... params) throws Exception {
		// The first six entries are always invokedComponent, EVENT and STATE; the caller's pairs
		// follow them.
		String[] all = new String[params.length + 6];
		System.arraycopy(new String[] { "invokedComponent", component, "EVENT", event, "STATE", state }, 0, all, 0, 6);
		System.arraycopy(params, 0, all, 6, params.length);
		return get("ItemDetailsPage", all);
	}

	/** The values of the column (by uid) of the rows of a page, joined with spaces. */
	public static String column(String page, String uid) {
		StringBuilder values = new StringBuilder();
		// The ptr_obj_id attribute is optional and must come before uid; the uid is quoted, so
		// dots and carets in attribute paths match literally.
		Matcher m = Pattern.compile("<Col (?:ptr_obj_id=\"[^\"]*\" )?uid=\"" + Pattern.quote(uid) + "\">([^<]*)</Col>").matcher(page);
		while (m.find())
			values.append(values.length() == 0 ? "" : " ").append(m.group(1));
		return values.toString();
	}
}
