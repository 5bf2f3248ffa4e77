// Stand-in for the UI framework, which cannot be had: a component's configuration.
package com.i2.ui.excalibur;

public class ExcaliburConfigData {
	protected ExcaliburComponent _component;

	public ExcaliburConfigData(ExcaliburComponent component) {
		_component = component;
	}
}
