package com.i2.srm.ui.csm.module.misc;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.ui.utils.Output;

/** Helpers shared by the catalog pages. */
public class CommonFunc {
	/** Writes to the log, under a title, the form and the criteria set on it and on its helper form. */
	public static void debugFormData(XDForm form, String title) throws XDException {
		Output.write(title + ": form " + form.getName() + " (" + form.getLabel() + ")");
		for (XDFormProperty p : form.getHelperXDForm().getExpandedXDFormProperties(true))
			if (p.getStringValue() != null)
				Output.write(title + ":   " + p.getUniqueIdentificationString() + " = " + p.getStringValue());
	}
}
