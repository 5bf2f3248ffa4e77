/*
 * Results component that wires the session's ModelManager into its event handling. invoke looks up
 * the ModelManager for the request, stores it in mm, and only then passes control to the
 * superclass. getEventHandler passes whatever mm holds to a new SDMResultsEventHandler, and
 * getXMLDataSource renders results through SDMResultsXMLData.
 */
package com.i2.srm.ui.csm.module.searchresults;

import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.srm.ui.csm.module.misc.ModelManager;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.excalibur.ResultsModel;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

public class SDMResultsComponent extends CSMExResultsComponent
{

    /**
     * Set by invoke; it stays null if getEventHandler runs before any invoke.
     */
    ModelManager mm;

    public SDMResultsComponent()
    {
    }

    public ExcaliburEventHandler getEventHandler()
    {
        if(Output.Debug)
            Output.write("Inside SDMResultsComponents event handler:");
        return new SDMResultsEventHandler(this, mm);
    }

    public ExcaliburXMLData getXMLDataSource(XMLData xml, ExcaliburConfigData config, ExcaliburComponentModel model, String stateId, PageRequest request)
        throws ExcaliburException
    {
        try
        {
            // Any construction failure is logged and then rethrown wrapped in an
            // ExcaliburException.
            return new SDMResultsXMLData(xml, (ResultsModel)model, stateId, this, request);
        }
        catch(Exception exception)
        {
            Output.write(exception);
            throw new ExcaliburException(exception);
        }
    }

    public void invoke(PageRequest request)
        throws ExcaliburException
    {
        String plmMode = request.getParameter("PLM_MODE");
        // PLM_MODE only triggers this console message; it does not change the flow.
        if(plmMode != null && plmMode.equals("SourcingInfo"))
            System.out.println("Invoking Search");
        if(Output.Debug)
            Output.write("Inside SDM Invoke");
        try
        {
            mm = SessionUtils.getModelManager(request.getServletRequest());
        }
        catch(Exception exception)
        {
            // The lookup's own exception is replaced by this message, so its cause is lost.
            throw new ExcaliburException("In CSMExResultsComponent:invoke() - ModelManager Object is not found");
        }
        super.invoke(request);
    }
}
