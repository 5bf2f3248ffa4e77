package com.i2.srm.ui.csm.module.misc;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDProperty;
import com.i2.ui.utils.Output;

/** Helpers shared by the catalog pages. */
public class CommonFunc {

	/** A debug trace of the catalog pages. */
	public static void debug(String message) {
		Output.write("CSM", message, 5);
	}

	/**
	 * The object id of the object of the class with this label that a row stands for: the row's own
	 * object when it is of that class (or a subclass), else the object a pointer column of the row
	 * points to in that class; null when there is none.
	 */
	public static String getClassPointerObjId(String classLabel, XDItem item, ModelManager mm) throws XDException {
		// A null label gives null without a lookup.
		XDClass cls = classLabel == null ? null : mm.getConnection().getXDClassByLabel(classLabel);
		if (cls == null || item == null)
			return null;
		XDClass own = item.getBottomXDClass();
		// This check runs first, so a row of the class itself wins over any pointer it holds.
		if (own == cls || own.isSubclassOf(cls))
			return item.getObjectID();
		for (int i = 0; i < item.getNumberOfColumns(); i++) {
			XDFormProperty prop = item.getXDFormProperty(i);
			// Only the row's own pointer columns count; those reached through another pointer are
			// skipped.
			if (!prop.isPointer() || prop.isUnderPointer())
				continue;
			XDProperty[] keys = prop.getPointedPrimaryKeys();
			// The pointed class is read from the first pointed primary key; a pointer with no keys
			// is skipped.
			XDClass pointed = keys.length == 0 ? null : ((XDFormProperty) keys[0]).getBaseXDClass();
			String value = item.getStringValue(prop);
			// The first matching column with a value wins; a null value moves on to the next
			// column.
			if (value != null && pointed != null && (pointed == cls || pointed.isSubclassOf(cls)))
				return value;
		}
		return null;
	}

	/** Writes to the log, under a title, the form and the criteria set on it and on its helper form. */
	public static void debugFormData(XDForm form, String title) throws XDException {
		Output.write(title + ": form " + form.getName() + " (" + form.getLabel() + ")");
		// Only properties with a value set are written.
		for (XDFormProperty p : form.getHelperXDForm().getExpandedXDFormProperties(true))
			if (p.getStringValue() != null)
				Output.write(title + ":   " + p.getUniqueIdentificationString() + " = " + p.getStringValue());
	}
}
