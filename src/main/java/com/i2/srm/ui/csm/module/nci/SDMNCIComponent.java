/*
 * Joins the NCI event handling and XML output: each call to getEventHandler makes a new
 * SDMNCIEventHandler, and the XML source is built from the model passed in, cast to SDMNCIModel,
 * with the signed-in user's label.
 */
package com.i2.srm.ui.csm.module.nci;

import com.i2.ui.excalibur.DefaultExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * The NCI (new component introduction) component: its handler fills an SDMNCIModel per event and
 * SDMNCIXMLData writes the answer of that event.
 */
public class SDMNCIComponent extends DefaultExcaliburComponent{

	public ExcaliburEventHandler getEventHandler()
	{
		return new SDMNCIEventHandler(this);
	}

	public ExcaliburXMLData getXMLDataSource(XMLData xmlData, ExcaliburConfigData configData, ExcaliburComponentModel model, String pageNo, PageRequest req)
	throws ExcaliburException
	{
		try{
			// The label comes from the connection saved on the request.
			String userId = UIHelper.getSavedXDConnection(req).getXDUser().getLabel();
			return new SDMNCIXMLData(req, (SDMNCIModel)model, this, xmlData, userId);
		}catch(Exception e){
			// A failure reading the user, or a model that is not an SDMNCIModel, surfaces here
			// wrapped.
			throw new ExcaliburException(e);
		}
	}
}
