// Stand-in for the UI framework, which cannot be had: the configuration of the valid-values picker.
package com.i2.ui.excalibur;

public class ValidValuesConfigData extends ExcaliburConfigData {
	public ValidValuesConfigData(ExcaliburComponent component) {
		super(component);
	}
}
