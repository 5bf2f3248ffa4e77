package com.i2.srm.ui.csm.module.searchresults;

import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/** The search (find) page component: its handler and XML data work with the session's ModelManager. */
public abstract class CSMExSearchComponent extends ExcaliburComponent {
	protected ModelManager mm;

	public void invoke(PageRequest request) throws ExcaliburException {
		// This is set before super.invoke so the handler and XML data built during invoke use this
		// request's session manager.
		mm = SessionUtils.getModelManager(request.getServletRequest());
		super.invoke(request);
	}
}
