package com.i2.srm.ui.csm.module.pricing;

import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburEventHandler;

import javax.servlet.http.HttpServletRequest;

/**
 * The pricing tab's handler: subclasses price the items through the pricing service and keep one
 * model per item under the component's name + "_<i>".
 */
public abstract class CSMPricingTabEventHandler extends ExcaliburEventHandler {
	/** The session's model manager, set by the subclass on the first event. */
	protected ModelManager _mm;
	/** The servlet request of the event (for localized texts). */
	protected HttpServletRequest _httpReq;

	/**
	 * _mm and _httpReq stay null until the subclass sets them on its first event.
	 */
	public CSMPricingTabEventHandler(ExcaliburComponent handler) {
		super(handler);
	}
}
