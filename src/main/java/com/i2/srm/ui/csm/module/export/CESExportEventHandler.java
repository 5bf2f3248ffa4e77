/*
 * Handles export wizard events against the CESExportModel kept under the state ID and the
 * component name. "load" builds and saves a new model. "next" and "previous" first save the
 * request's form values into the current option and then move along the option chain.
 * "gotoFileSetup" and any unknown event jump to the file setup option. "finish" saves the values
 * and runs CESExportFinishHelper. An event meant for another component gets the stored model back
 * untouched, and failures are wrapped in ExcaliburException.
 */
package com.i2.srm.ui.csm.module.export;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.HttpHistory;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Locale;
import java.util.Vector;

public class CESExportEventHandler extends ExcaliburEventHandler{

    public CESExportEventHandler(ExcaliburComponent handler)
    {
        super(handler);
    }

    /**
     * invoke calls this hook with a null model; here it does nothing.
     */
    public void beforeHandleEvent(String event, String stateId, PageRequest request, CESExportModel model) throws ExcaliburException
    {
    }
    
      /**
       * Returns the model unchanged and ignores addToSession.
       */
      public CESExportModel afterHandleEvent(String event, String stateId, PageRequest request,
      CESExportModel model, boolean addToSession) throws ExcaliburException
      {
    return model;
     }
    
    public ExcaliburComponentModel handleEvent(String event, String stateId, PageRequest request) 
        throws ExcaliburException
    {
        CESExportModel model = null;
        
        try
        {
        	// When the event is meant for another component, this one only returns the model
        	// already kept under the state and its component name and runs no event logic.
        	if (!eventTargetedForThisComponent(request)) {
                // This path skips the event logic and does not add session info.
                return ExcaliburUtil.getModel(stateId, _handler.getComponentName(), request);
            }
        	
            Output.write("In ExportBean invoke() ", 5);

           if (event.equals("load"))
            {
                // The "load" event must come before any other event for a state, because every
                // other branch reads the model that doInitModel saves.
                model = (CESExportModel)doInitModel(stateId, request);
            }
           else if (event.equals("gotoFileSetup"))
           {
               model = gotoFileSetup(request, stateId);
           }else if (event.equals("next"))
            {
                model = doNext(request, stateId);
            }else if (event.equals("previous"))
            {
                model = doPrevious(request, stateId);
            }
            else if (event.equals("finish"))
            {
                model = doFinish(request, stateId);
            }
            else
            {
                // This also catches "noop" and unrecognised names. The result is cast and used
                // directly, so a model must already be saved for the state.
                model = (CESExportModel) ExcaliburUtil.getModel(stateId, _handler.getComponentName(), request);
                model.setCurrentOption(model.getFileSetupOption());
            }
           // Session info is added only for targeted events whose branch returned.
           _handler.addSessionInfo(stateId, request);
            return model;
        }
        catch(XDException e)
        {
            e.printStackTrace();
            Locale  locale = null;
            String  message;
            
            // The model is assigned only after a branch returns, so an XDException thrown inside a
            // branch is reported with the default locale.
            if (model != null)
            {
                locale = model.getLocale();
            }
            
            if (locale != null)
            {
                message = e.getLocalizedMessage(locale);
            }
            else
            {
                message = e.getLocalizedMessage();
            }
            
            throw new ExcaliburException(e, "eXcalibur: " + message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            
            throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
        }
    }
 
    public boolean handlRedirectEvents(String event, String stateId, PageRequest request)
        throws Exception
    {
	   	  if (!eventTargetedForThisComponent(request)) {
	          return false;
	      }
	   	  return false;
   	}
    
   /**
    * Builds the model from the item set and the selected items stored as state attributes. It
    * picks the return handler and saves the model where getModel will find it.
    */
   public ExcaliburComponentModel doInitModel(String stateId, PageRequest request) throws Exception
   {
	   System.out.println("CESExportEventHandler doInitModel is called");
        XDConnection xdConnection = null;
        String strPage = null;
        
        Output.write(" abut to initialize helpers", 5);
      
      
         //get the itemset from the session
        XDItemSet itemSet = (XDItemSet)ExcaliburUtil.getStateAttribute(stateId, request, CESExportModel.EXPORT_XDITEMSET);
        System.out.println("CESExportEventHandler itemSet : "+itemSet);
         System.out.println("inside ExportComponent:doInitMOdel : itemset count" + itemSet.getTotalItemCount());
        
      //get the  list of selected items from the session
        Vector selectedItems = (Vector)ExcaliburUtil.getStateAttribute(stateId, request, 
                                          CESExportModel.EXPORT_SELECTEDITEM);
        
        System.out.println("CESExportEventHandler selecteditems : "+selectedItems);
        System.out.println("inside ExportComponent:doInitMOdel : seleceditems size" + (selectedItems != null ? selectedItems.size() : 0));

        // This and the next check only log; a null selection is passed on to the model as it is.
        if(selectedItems != null)
        {
          for(int i=0; i < selectedItems.size(); i++)
          {
               System.out.println("inside ExportComponent:doInitMOdel : vector element ["+i+"] "+ selectedItems.elementAt(i));
          }
         }
         if (selectedItems != null)
        {
     Output.write(" selecteditems is not null", 5);
          }
           xdConnection = UIHelper.getSavedXDConnection(request);
           System.out.println("CESExportEventHandler XDConnection : "+xdConnection);
           strPage = request.getParameter("page");
           System.out.println("CESExportEventHandler page : "+strPage);
           CESExportModel model=  new CESExportModel(xdConnection, stateId, 
                                                      strPage,itemSet,selectedItems,
                                                      _handler);
           System.out.println("CESExportEventHandler model : "+model);
           String retHandler =  ExcaliburUtil.getParameter(request, _handler,
	             "invokerPage");
	   // An explicit "invokerPage" parameter wins. Otherwise the page ID of the most recent HTTP
	   // history entry is used, and when neither exists the return handler is not set.
	   if (retHandler != null)
           {
                model.setReturnHandler(retHandler);
            }
            else
            {
                HttpHistory httpHistory = HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession()).getMostRecent();
       
                if (httpHistory != null)
                {
                    String historyPageId = httpHistory.getPageId();
                
                    if (historyPageId != null)
                        model.setReturnHandler(historyPageId);
                }
            }
                System.out.println("inside CESExportEventHandler:doInitMOdel :" + model);
            // The key is the state ID plus the component name, which is the same key that getModel
            // uses in the other branches.
            ExcaliburUtil.setModel(stateId, _handler.getComponentName(), request, model);
            
            
            Output.write(" added helpers in session ", 5);
            
            System.out.println("CESExportEventHandler doInitModel is Over ");
        return model;
    }
   
   
    protected CESExportModel doFinish(PageRequest request, String stateID) throws XDException, Exception
    {
    	System.out.println("CESExportEventHandler doFinish is Started ");
    	// The finish step's form values are stored into the current option before the output is
    	// generated.
    	CESExportModel model=(CESExportModel)(ExcaliburUtil.getModel(stateID, _handler.getComponentName(), request));
        model.getCurrentOption().setOption(request);
        System.out.println("CESExportEventHandler doFinish model : "+model);
        XDItemSet xdItemSet =	model.getItemSet();
        System.out.println("CESExportEventHandler doFinish xdItemSet : "+xdItemSet);
        Vector selectedItems = model.getSelectedItems();
        System.out.println("CESExportEventHandler doFinish selectedItems : "+selectedItems);
     
        System.out.println("CESExportEventHandler doFinish is Over");
        processFinish(request, model);
        return model;
        
    }

    /**
     * Method to process finish request and generate the output. Clears any
     * previous progress value and marks the progress as error on failure.
     * @param request
     * @param model
     * @throws Exception
     */
    protected void processFinish(PageRequest request, CESExportModel model) throws Exception	{

        try
        {
        	String previousProgressValue = (String) request.getSessionAttribute("progressbarvalue");
        	
        	// A previous progress value is reset to an empty string so that an earlier run's
        	// result is not shown for this one.
        	if(previousProgressValue!= null){
        		Output.write(" abut to clear previousprogressvalue  from session ", 5);
        		request.setSessionAttribute("progressbarvalue", "");
        	}
        	
        
            CESExportFinishHelper exportFinishHelper = getExportFinishHelper(model);
            
            // The output is generated synchronously within this request.
            exportFinishHelper.generateOutput(request);
           
        }
        catch (Exception exc)
        {
            // pass on the exception.

        	request.setSessionAttribute("progressbarvalue", "error");
            throw exc;
        }

    }
    
    /**
     * Method to get an export helper for CESExport.
     *
     * @param model ExportModel.
     */
    protected CESExportFinishHelper getExportFinishHelper(CESExportModel model)
    {
        return new CESExportFinishHelper(model);    
    }

    
    
    
    /**
     * Method to get export model object. Subclasses may override this
     * to supply their own implementation.
     */
    public CESExportModel getExportModel(XDConnection xdConnection, String stateId, String strPage, XDItemSet itemSet, Vector selectedItems) throws XDException
    {
   
    // Builds the same model as doInitModel does, but without saving it or setting a return
    // handler.
    CESExportModel model  = new CESExportModel(xdConnection, stateId, 
                strPage,itemSet,selectedItems,_handler);
    Output.write("~~~~~~~~~~~~~~~~~~~~~~ Returning Export Model" + model, 5);
    return model;
    }

    protected CESExportModel doNext(PageRequest request, String stateId) throws Exception
    {
        CESExportModel model = (CESExportModel) ExcaliburUtil.getModel(stateId, _handler.getComponentName(), request);
        Output.write("ExportModel model  is : ?????????????????????????????????" + model);
        // The values are saved before moving, so the fields entered on the current step survive
        // the move. For example, "next" on the file setup step stores its fields into that option
        // and then makes that option's next option current.
        model.getCurrentOption().setOption(request);
        model.setCurrentOption(model.getCurrentOption().getNextOption());
        return model;
    }

   	 
    protected CESExportModel gotoFileSetup(final PageRequest request, final String stateId) throws XDException
    {
        final CESExportModel
            model = (CESExportModel) ExcaliburUtil.getModel(stateId, _handler.getComponentName(), request);
        // Unlike next and previous, this jump does not save the current step's form values.
        model.setCurrentOption(model.getFileSetupOption());
        return model;
    }
 
    protected CESExportModel doPrevious(PageRequest request, String stateId) throws XDException
    {
     
        CESExportModel model = (CESExportModel) ExcaliburUtil.getModel(stateId, _handler.getComponentName(), request);
        // The same save-then-move order as doNext, going one option back.
        model.getCurrentOption().setOption(request);
        model.setCurrentOption(model.getCurrentOption().getPreviousOption());
        return model;
    }

}
