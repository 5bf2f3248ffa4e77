// Stand-in for the UI framework, which cannot be had: the plain component with its own config data.
package com.i2.ui.excalibur;

public class DefaultExcaliburComponent extends ExcaliburComponent {
	protected ExcaliburConfigData _configData;
}
