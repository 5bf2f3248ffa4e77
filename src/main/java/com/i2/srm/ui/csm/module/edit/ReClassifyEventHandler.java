/*
 * Handles events from an item edit page by acting on the ItemEditModel saved in the session. The
 * action "setSpecCreateFalse" turns off the model's spec-create flag, and any other action
 * attempts a reclassify save. That save runs only for a save event on tab "0" while spec-create is
 * on. It clears the item's definition spec pointer and commits, then deletes the supplemental info
 * record keyed by the old pointer's object ID and commits again. getModel finds the model by page
 * name and start state, then narrows it to the requested state.
 */
package com.i2.srm.ui.csm.module.edit;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDProperty;
import com.i2.srm.ui.csm.common.DiscoveryClasses;
import com.i2.srm.ui.csm.module.exdkm.SessionUtils;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;

/**
 * ITEM EDIT PAGE EVENT HANDLER
 */
public class ReClassifyEventHandler extends ExcaliburEventHandler
{
    public ReClassifyEventHandler(ExcaliburComponent component) {
        super( component );
    }

    @Override
    public ExcaliburComponentModel handleEvent(String  action,
                   String  stateId,
                   PageRequest req )
        throws ExcaliburException
    {
		try
		{
			// The match ignores case; a null action throws a NullPointerException, which the catch
			// below wraps like any other failure.
			if( action.equalsIgnoreCase ("setSpecCreateFalse") )
			{
		        doSetSpecCreateFalse(stateId, req);
			}
			else
			{
		        doHandleReClassifySave(stateId, req);
			}
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
          // Any failure from either branch is printed, then rethrown wrapped so the framework sees
          // an ExcaliburException carrying the message.
          throw new ExcaliburException(ex, "eXcalibur: " + ex.getMessage());
        }
		// Both branches only change saved state, so no model is handed back to the caller.
		return null;
    }

	public ExcaliburComponentModel doInitModel(String  stateId,
							   				   PageRequest req)
		throws Exception
	{
		return null;
	}

	public boolean handlRedirectEvents( String action, String stateId,
										PageRequest req)
		throws Exception
	{
		return(false);
	}

	public void doSetSpecCreateFalse(String  stateId, PageRequest req)
		throws Exception
	{
      	System.out.println("\n #*#*#*#*#* In ReClassifyEventHandler, doSetSpecCreateFalse...");
		// With no saved model for this state there is nothing to flag, so the method returns
		// quietly.
		ItemEditModel model = getSavedModel(stateId,req);
		if(model == null)
		{
			System.out.println("ItemEditModel == NULL, return");
			return;
		}
		
		model.setSpecCreate(false);
		System.out.println("Setting model.setSpecCreate(false), return");
    }

	public void doHandleReClassifySave(String  stateId, PageRequest req)
		throws Exception
	{
		ItemEditModel model = getSavedModel(stateId, req);
		if(model == null)
		{
			System.out.println("\n NOTE: ItemEditModel == NULL, return");
			return;
		}
		else
			System.out.println("\n NOTE: ItemEditModel NOT NULL, continue...");
		// Both values come from request parameters; if either is missing the method returns
		// without saving.
		String tabCodeStr = _util.getParameter(req, _handler, "tabCode");
		String eventCode = _util.getParameter(req, _handler, "EVENT");
		System.out.println("\n NOTE: current tab code = " + tabCodeStr);
		System.out.println("\n NOTE: current tab's EVENT = " + eventCode);
		if(tabCodeStr != null && eventCode != null)
		{
			// Work continues only for tab code exactly "0" with EVENT "save" in any case. For
			// example, tabCode "1" or EVENT "cancel" return at once, and "SAVE" on tab "0" goes on
			// to the spec-create check.
			if((tabCodeStr.equals("0") && eventCode.equalsIgnoreCase("save") == true))
			{
				System.out.println("\n NOTE: CURRENT EVENT IS 'SAVE' IN 'SPECIFICATIONS' TAB, continue...");
				// The flag set false by doSetSpecCreateFalse stops the reclassify work here even
				// on a valid save.
				if(model.isSpecCreate() == false)
				{
					System.out.println("\n NOTE: model.isSpecCreate() = " + model.isSpecCreate() + ", return");
					return;
				}
				else 
					System.out.println("\n NOTE: model.isSpecCreate() = " + model.isSpecCreate() + ", continue...");
			}
			else 
			{
				System.out.println("\n NOTE: CURRENT EVENT IS NOT 'SAVE' IN 'SPECIFICATIONS' TAB, return");
				return;
			}
		}
		else 
			return;

        System.out.println("\n #*#*#*#*#* In ReClassifyEventHandler, doHandleReClassifySave...");	

        int noOfOldRecordsProcessed = 0;
        int noOfNewRecordsProcessed = 0;
		//****** Get xdconnection and item set
        XDConnection xdconn = model.getXDConnection();
        //get the discoveryClasses from the session's model manager
        DiscoveryClasses discoveryClasses = SessionUtils.getModelManager(req.getServletRequest()).getDiscoveryClasses();
        XDForm discSpecSuppInfoXDForm = null;
        XDItemSet discSpecSuppInfoXDItemSet = null;
        XDItemSet xdItemSet = model.getXDItemSet();
        // The old object ID is read from row 0 before the pointer is cleared, because it is the
        // key for finding the supplemental record later; this assumes the item set holds at least
        // one row.
        String oldDefnSpecPointerValue = xdItemSet.getPointerValue(0, model.getSpecPointerProperty()).getObjectID();
		System.out.println("oldDefnSpecPointerValue = " + oldDefnSpecPointerValue);
		System.out.println("from model = " + model.getSpecPointerProperty());
		System.out.println("from xditemset = " + xdItemSet.getXDForm().getXDFormPropertyByDBName("CDM_DEF_SPEC_PTR"));
		System.out.println("BFORE clearing pointer, xdItemSet.getPointerValue(0,model.getSpecPointerProperty()) = " + xdItemSet.getPointerValue(0, model.getSpecPointerProperty()));

		// *** *** Before doing anything, clear this pointer
		xdItemSet.getXDItem(0).setStringValue(xdItemSet.getXDForm().getXDFormPropertyByDBName("CDM_DEF_SPEC_PTR"), null);
		System.out.println("AFTER clearing pointer, xdItemSet.getPointerValue(0,model.getSpecPointerProperty()) = " + xdItemSet.getPointerValue(0, model.getSpecPointerProperty()));
        // Row 0 is marked insert-or-modify so executeEdit writes the nulled pointer, and the
        // commit makes it durable before the delete below runs.
        xdItemSet.setEditOperation(0,XDEditOperationENC.INSERTORMODIFY);
        boolean rec;
        // The edit result is only printed, and processing continues whatever it is.
        rec = xdItemSet.executeEdit(0);
        System.out.println("Commit Connection...");
        xdconn.commit();
		System.out.println("oldSpecPtrCleared = " + rec);
		System.out.println("xdItemSet.getEditMessage() = " + xdItemSet.getEditMessage(0));
		System.out.println("xdItemSet.getEditXDException() = " + xdItemSet.getEditXDException(0));
		System.out.println("xdItemSet.getEditStatus() = " + xdItemSet.getEditStatus(0));

		// *** *** Find the supplemental info record with the old spec's object ID and delete it
		discSpecSuppInfoXDForm = discoveryClasses.getXDClass(xdconn,"CSM_CLASS_SUPPLEMENTAL_INFO").getDefaultXDForm();
		// Setting the object ID on the supplemental info form narrows the query to records tied to
		// the old spec.
		discSpecSuppInfoXDForm.setObjectIDProperty(oldDefnSpecPointerValue);
		discSpecSuppInfoXDItemSet = discSpecSuppInfoXDForm.getXDItemSet();
		int recordsFound = discSpecSuppInfoXDItemSet.executeQuery();
		System.out.println("No. of records found in Supp Info class with objid " + oldDefnSpecPointerValue + " = " + recordsFound);
		// The property dump is printed only when the query returned rows, since it reads row 0
		// values.
		if(recordsFound > 0)
		{
			// DBG piece of code to see the properties and their values
			XDFormProperty[] propsVector = discSpecSuppInfoXDForm.getExpandedXDFormProperties(true);
			for(int tmp=0;tmp<propsVector.length;tmp++)
				System.out.println(" !!! Name = " + propsVector[tmp].getLabel() + " Value = " + discSpecSuppInfoXDItemSet.getStringValue(0, propsVector[tmp]));
		}
		// The delete on row 0 is issued after the query whatever count it returned, and its result
		// is only printed.
		discSpecSuppInfoXDItemSet.setEditOperation(0,XDEditOperationENC.DELETE);
		rec = discSpecSuppInfoXDItemSet.executeEdit(0);
        System.out.println("Commit Connection...");
        xdconn.commit();
		System.out.println("suppItemSet.getEditMessage() = " + discSpecSuppInfoXDItemSet.getEditMessage(0));
		System.out.println("specRecordDeleted = " + rec);
		System.out.println("#*#*#*#*#* Returning from doHandleReClassifySave... \n");
        return;
    }

    /**
     * Nulls the pointer on the given row, then nulls each primary key the pointer refers to. It
     * recurses into keys that are pointers themselves, so a chain of nested pointer keys is
     * cleared down to its end.
     */
    protected void clearPointer(XDItemSet xdItemSet, XDFormProperty pointer, int row) throws Exception
    {
        // Clear pointer
        xdItemSet.setPointerValue(row,pointer,null);
        for (XDProperty primaryKey : pointer.getPointedPrimaryKeys())
        {
            XDFormProperty primaryKeyProp = (XDFormProperty) primaryKey;
            xdItemSet.setStringValue(row, primaryKeyProp, null);
            if (primaryKeyProp.isPointer())
            {
                clearPointer(xdItemSet, primaryKeyProp, row);
            }
        }
    }

    protected ItemEditModel getSavedModel(String  stateId, PageRequest req) 
		  throws Exception
    {
      return getModel(stateId, req);
    }

    /**
     * The page parameter picks the component name under which the model is stored, and the lookup
     * uses the start state of stateId. When stateId is non-null, the found model is narrowed to
     * that state's edit model. A null stateId returns the start-state model as stored, which may
     * be null.
     */
    public ItemEditModel getModel(String  stateId,PageRequest req)
       throws Exception
   {
      if(Output.Debug )
         Output.writeWithSessionId( req,
            "Start ItemEditEventHandler->getModel()",
             5);
      long startTime = System.currentTimeMillis();

      String pageName = _util.getParameter(req, _handler, "page");
      
      String componentName = "";
      // Matches ignore case, for example "SIEditPage" gives "SIEditComponent"; any other page name
      // leaves the empty string, and a null page throws.
      if(pageName.equalsIgnoreCase("MIEditPage"))
      	componentName = "MIEditComponent";
      if(pageName.equalsIgnoreCase("SIEditPage"))
      	componentName = "SIEditComponent";
      if(pageName.equalsIgnoreCase("IIEditPage"))
      	componentName = "IIEditComponent";

      if (Output.Debug)
      {
		  Output.writeWithSessionId(req, "Getting Model :: " + componentName + " for State:: " + stateId, 1); 
      }

      // Models are stored under the start state id, not the current one, so the lookup uses it.
      String startStateId = _util.getStartStateId( stateId, req );

      if (Output.Debug)
      {
         Output.writeWithSessionId( req, "Getting Model :: " + componentName + " for State:: " + startStateId, 1 ); 
      }

      ItemEditModel model = (ItemEditModel)_util.getStateAttribute( startStateId,
                                                                    req,
                                                                    componentName );
      if (stateId != null)
      {
         // Without a stored model there is nothing to narrow, so null is returned instead of
         // calling on it.
         if (model == null)
            return null;

         model = model.getEditModelGivenState (stateId);
      }

      // This is elapsed milliseconds since entry, used only in the debug line.
      long endTime = System.currentTimeMillis() - startTime;

      if( Output.Debug )
         Output.writeWithSessionId( req,
                                    "End ItemEditEventHandler->getModel(): Total Time: "
                                    + endTime + " milliseconds",
                                    5 );

      return model;
   }
}
