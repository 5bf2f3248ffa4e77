/*
 * Runs one request of the export wizard. It checks that the user is logged in and passes the event
 * through a new CESExportEventHandler in three steps: before, handle and after. It then gets the
 * CESExportXMLData kept on the returned model and writes either the finished file content or the
 * current wizard step. The ExportConfigData is put in the session before the event is handled, and
 * a failure moves the model back one step before the exception is wrapped.
 */
package com.i2.srm.ui.csm.module.export;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExportConfigData;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

/**
 * Main component for the export  wizard. This starts the wizard.
 */
public class CESExportComponent extends ExcaliburComponent
{
    
    /**
     * A new handler is built for every request with this component passed in, so its component
     * name is the key the handler uses to find the model in the state.
     */
    protected CESExportEventHandler getEventHandler()
    {
    	System.out.println("CESExportComponent getEventHandler is called : this "+this);
        return new CESExportEventHandler(this);
    }

    public CESExportXMLData getXMLDataSource(PageRequest request,
                                          XMLData data,
                                          ExportConfigData configData,
                                          CESExportModel model,
                                          String stateId) throws Exception
    {
    	System.out.println("### getXMLDataSource ");
        CESExportXMLData exportXMLData = null;
        
        // Reuse the XML data saved in the model, or create it on first use
        
        System.out.println("### getXMLDataSource exportXMLData : "+exportXMLData);
        // The XML data lives on the model, so it is kept for as long as that model stays saved
        // under the state.
        exportXMLData= model.getSavedExportXMLData();
        System.out.println("### getXMLDataSource exportXMLData : "+exportXMLData);
        
        // The first request creates and saves the XML data. Later requests rebind the same object
        // to the current request so that toXML writes into this request's XMLData.
        if (exportXMLData == null)
        {
            exportXMLData = new CESExportXMLData(request, data, configData, model, this, stateId);
            System.out.println("### getXMLDataSource exportXMLData : "+exportXMLData);
            model.setSavedExportXMLData(exportXMLData);
            System.out.println("### getXMLDataSource model : "+model);
        }
        else
        {
            // Only the reuse branch adds the component hierarchy info here; the creation branch
            // does not call it.
            exportXMLData.addComponentHierarchyInfo(this, data);
            exportXMLData.setNewRequest(this, request, data, configData, model, stateId);
        }
        System.out.println("### getXMLDataSource exportXMLData : "+exportXMLData);
        return exportXMLData;
    }

    protected ExportConfigData getConfigDataSource()
    {
        return new ExportConfigData(this);
    }
    
    public void invoke(PageRequest request) throws ExcaliburException
    {
        CESExportModel  model = null;

        try
        {
            Output.write("In ExportBean invoke() ", 5);

            if (!UIHelper.checkLoggedIn(request))
            {
                // A request that is not logged in gets no output and no error.
                return;
            }

            String              event = this.getEvent(request);
            
            if (event == null)
                event = "noop";


            // Get the state ID passed into us
            String stateId = this.getCurrentStateId(request);

            CESExportEventHandler eventHandler = getEventHandler();
            ExportConfigData exportConfigData = getConfigDataSource();
            
            // This replaces the config data in the session on every request, before any event
            // logic runs.
            request.setSessionAttribute("ExportConfigData", exportConfigData);

            // The model is still null at this point.
            eventHandler.beforeHandleEvent(event, stateId, request, model);
            model = (CESExportModel)eventHandler.handleEvent(event, stateId, request);
            System.out.println("### invoke model 1 : "+model);
            model = (CESExportModel)eventHandler.afterHandleEvent(event, stateId, request, model, true);
            System.out.println("### invoke model 2 : "+model); 
            // An event meant for another component, in a state without an export, leaves nothing to show.
            if (model == null)
                return;
            
            // Get XML Data
            XMLData xmlData = request.getXMLData();
            System.out.println("### invoke data : "+xmlData);
            // The model passed in carries any XML data saved by an earlier request.
            CESExportXMLData exportXMLData = getXMLDataSource(request, xmlData, exportConfigData, model, stateId);
            System.out.println("### invoke xmlData : "+exportXMLData);
            // Only the "finish" event meant for this component emits the exported file content;
            // every other event renders the current wizard step.
            if (event.equals("finish") && eventTargetedForThisComponent(request)){
            	exportXMLData.toXML("finish");
            }else{
            	exportXMLData.toXML();
            }
            return;
        }
        catch (Exception e)
        {
            if (Output.Debug)
            {
                Output.write("com.i2.ui.excalibur.ResultsComponent.invoke()",
                                                e.getMessage(), 3);
            }

            e.printStackTrace();

            // The model is set only after handleEvent returns, so this step back undoes a step
            // change only when the failure happens later, in the XML writing. An exception inside
            // handleEvent leaves the model null and the step unchanged.
            if (model != null)
                model.moveStepBack();

            throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
        }
    }
}
