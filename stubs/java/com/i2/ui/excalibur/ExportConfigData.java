// Stand-in for the UI framework, which cannot be had: the configuration of the export wizard.
package com.i2.ui.excalibur;

public class ExportConfigData extends ExcaliburConfigData {
	public ExportConfigData(ExcaliburComponent component) {
		super(component);
	}
}
