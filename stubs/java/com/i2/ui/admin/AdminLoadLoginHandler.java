// Stand-in for the UI framework, which cannot be had: the base of the admin sign-in page's component.
package com.i2.ui.admin;

import com.i2.ui.excalibur.ExcaliburComponent;

/** The admin sign-in page's component; subclasses write the page. */
public class AdminLoadLoginHandler extends ExcaliburComponent {
}
