/*
 * Extends the valid-values component so that, before the base invoke runs, request parameters are
 * turned into a ValidValuesModel kept in the session under VALID_VALUES_MODEL. On a noop or absent
 * EVENT, it resolves the class and form named in the request and fills the form's criteria from
 * request parameters or from the session's CES_CURRENT_SEARCH_FORM. It then builds the model for
 * the selected property and chosen unit of measure. On jumpToNextItem it reuses the stored model
 * and runs SDMValidValuesEventHandler's before, handle and after steps; other events leave the
 * work to the base component.
 */
package com.i2.srm.ui.csm.module.validvalues;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDFormTypeENC;
import com.i2.explore.xdapi.XDUOM;
import com.i2.srm.ui.csm.module.misc.CommonFunc;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ValidValuesComponent;
import com.i2.ui.excalibur.ValidValuesConfigData;
import com.i2.ui.excalibur.ValidValuesModel;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

public class SDMValidValuesComponent extends ValidValuesComponent {

	/**
	 * Initialization errors are printed and swallowed, so super.invoke always runs, possibly with
	 * a model stored by an earlier request.
	 */
	public void invoke(PageRequest req) throws ExcaliburException
	{
		try
		{
		 initializeSDMValidValuesComponent(req);
		}
		catch (Exception e)
		{
		 e.printStackTrace();
		}
		super.invoke(req);
	}	
	
	/**
	 * Each call returns a new handler bound to this component.
	 */
	protected SDMValidValuesEventHandler getVVEventHandler()
	{
		return new SDMValidValuesEventHandler(this);
	}
	/**
	 * Scans in order and returns the first descriptor of the given type whose label equals
	 * formName. When owningClsDbName is non-null, the owning class DB name must also match. A null
	 * owner accepts the first label match from any class, and no match gives null.
	 */
	public XDFormDescriptor getFormDescriptor(XDClass cls,String formName,String owningClsDbName,XDFormTypeENC formType) throws XDException
	{
		XDFormDescriptor[] forms = cls.getXDFormDescriptors(formType);
		XDFormDescriptor formDescriptor = null;
		for(int i =0; i < forms.length;i++)
		{
			Output.write(" SDMValidValueComponentforms[i].getLabel :"+ forms[i].getLabel()+ " forms[i].getOwningXDClassDBName():"+forms[i].getOwningXDClassDBName());
			if(forms[i].getLabel().equals(formName))
			{
				if(owningClsDbName == null ||owningClsDbName.equals(forms[i].getOwningXDClassDBName()))
				{
					formDescriptor =forms[i];
					break;
					
				}
				
			}
		}
		return formDescriptor;		
	}
	
	public void initializeSDMValidValuesComponent(PageRequest req) throws ExcaliburException 
	{
		XDFormProperty prop = null;
		try
		{
			if (req == null ) return;  // Do nothing and return.
			String event = req.getParameter("EVENT");
			String state = req.getParameter("STATE"); //$NON-NLS-1$
			Output.write("################in initializeSDMValidValuesComponent##############");
			Output.write("selected EVENT :: " + event + " and state  ::" + state);
			// Generate the initial model if the state is a new state.
			if (event == null ) event = "noop";

			if (event.equalsIgnoreCase("noop"))
			{
				// Collect all the information from the request.
				String className = req.getParameter("CLS_NAME"); //$NON-NLS-1$
				String clsDBName = req.getParameter("CLS_DBNAME");
				String formName = req.getParameter("FORM_NAME"); //$NON-NLS-1$
				String propName = req.getParameter("SELECTED_PROP"); //$NON-NLS-1$
				String owningClsDbName = req.getParameter("OWNING_CLS_DBNAME"); //$NON-NLS-1$
				String fromEdit = req.getParameter("FROM_EDIT"); //$NON-NLS-1$
				Output.write("className :: " + className + " formName:: " + formName 
							 +"selectedProp :: " + propName 
							 +" owninClsDbName:: "+ owningClsDbName
							 +"CLS_DBNAME:"+clsDBName);
				XDConnection conn = UIHelper.getSavedXDConnection(req);
				XDForm frm = null;
				// CLS_NAME takes precedence; CLS_DBNAME is used only when CLS_NAME is absent.
				XDClass cls = (className == null ? conn.getXDClassByDBName(clsDBName) : conn.getXDClassByName(className));
				Output.write(" SDMValidValueComponentcls::"+ cls + " owninClsDbName:"+ owningClsDbName);
 
				XDForm searchForm = null;
				//Popupate the form.
				frm = cls.getXDFormByName(formName);
				// Search criteria are carried over only when the request has FROM_EDIT, and a
				// RESULT-type session form is replaced by its helper form first.
				if(fromEdit == null)
				{
					searchForm = null;
					Output.write("current search form is null::");
				
				}
				else
				{
					searchForm = (XDForm) req.getSessionAttribute("CES_CURRENT_SEARCH_FORM");
					if(searchForm!=null && XDFormTypeENC.RESULT.equals(searchForm.getType()))
						searchForm =searchForm.getHelperXDForm();
					Output.write("got the current search form from session::"+(searchForm == null ? null : searchForm.getLabel()));
				}
				// When the name lookup fails, a descriptor is sought among RESULT forms, then
				// among EDIT forms. The form is opened with the helper-form nested primary-key
				// limit set to 1. If neither type matches, frm stays null.
				if (frm == null)
				{
					XDFormDescriptor frmDesc = getFormDescriptor(cls,formName,owningClsDbName,XDFormTypeENC.RESULT);
					if(frmDesc == null)
					{
						frmDesc = getFormDescriptor(cls,formName,owningClsDbName,XDFormTypeENC.EDIT);
					}
					Output.write(" SDMValidValueComponentformDescriptor::"+ frmDesc);
					XDFormOptions frmOpts = conn.getXDFormOptions();	
					Output.write(" SDMValidValueComponentformOptions::"+ frmOpts);
					frmOpts.setHelperFormNestedPKLimit(1);				
					if(frmDesc!= null)
					{
						frm = cls.getXDForm(frmDesc, true, frmOpts);
					}				
					
				}
				System.out.println( " SDMValidValueComponentfrm::"+ frm);
				System.out.println( " SDMValidValueComponentfrm form type:"+ frm.getType());
				// The property and frmParent are taken from the form as found. Criteria then go to
				// the helper form when that form is of RESULT type.
				XDFormProperty fp = frm.getXDFormPropertyByUniqueIdentificationString(propName);
				XDForm frmParent = frm;
				if (XDFormTypeENC.RESULT.equals(frm.getType())) 
					frm = frm.getHelperXDForm();
				setQualifiedCriteria(frm,req,searchForm);				
				if (!XDFormTypeENC.EDIT.equals(frm.getType()))
					CommonFunc.debugFormData(frmParent, "XDForm ValidValues"); 				
				if (fp != null)
				{
					Output.write(" SDMValidValueComponentprop" + fp);
					
					// The model gets these fixed values, the form id from DEST_FORM_ID, and the
					// field name s_ plus the property's identification string.
					String vvType = "6"; 
					String nextStatePageName = "dummy_Excal_CSM_PAGE";
					String eventHandlerName = "dummy_Excal_HANDLER";
					
					String id = req.getParameter("DEST_FORM_ID");
					Output.write(" SDMValidValueComponentpropName"+propName);
					ValidValuesModel model = new ValidValuesModel(
						fp, conn, vvType, nextStatePageName, eventHandlerName, "s_" + propName, id);
					
					//get selected uom if any
					String selectedUom = req.getParameter("u_" + propName); //$NON-NLS-1$
					
					// The unit arrives as u_ plus the property string. The first unit whose label
					// matches exactly becomes the model's current unit, and no match sets none.
					if(selectedUom != null)
					{
						XDUOM[] uomlist = fp.getXDUOMs();
						
						for(int j = 0; j<uomlist.length ; j++)
						{
							String uom_label = uomlist[j].getLabel();
							
							Output.write("\tUom at :"+j+ " is : "+uom_label);
							if(uom_label.equals(selectedUom))
							{
								model.setCurrentXDUom(uomlist[j]);
								Output.write("UOM object found in uom list :"+uomlist[j].toString());
								break;
							}
						}
					}				
					// Overwrites any model stored by an earlier request.
					req.setSessionAttribute("VALID_VALUES_MODEL", model);
				}				
				return;
			}
			else if(! event.equalsIgnoreCase("jumpToNextItem")) return;
			else
			{
				// Verify that we actually have a model, else freak out completely.
				try 
				{
					// A user who is not logged in ends the call without touching the model.
					if (!UIHelper.checkLoggedIn(req))
					{
						return;
					}
					System.out.println("in SDMValidValuesComponent:: event is jumpToNextItem");
					ValidValuesModel model = (ValidValuesModel)req.getSessionAttribute("VALID_VALUES_MODEL");
					// jumpToNextItem needs the model stored by an earlier noop request; a missing
					// model or property raises an exception.
					if (model == null) throw new ExcaliburException("ValidValuesModel - Model not initialized.");
					prop = (XDFormProperty) model.getXDProperty();
					if (prop == null) throw new ExcaliburException("ValidValuesModel::getXDProperty - Model not initialized.");
					
					//
					// new state
					//
					String prevStateId = getCurrentStateId(req);
					// Reuses the request's current state id, or creates a new state when none
					// exists.
					String stateId = (prevStateId == null) ? ExcaliburUtil.newState(req).getId() : 	prevStateId;
				
					String eventName = event;
					SDMValidValuesEventHandler handler = getVVEventHandler();
					ValidValuesConfigData configData = (ValidValuesConfigData) getConfigDataSource();
								
					//
					// event
					//
					
					handler.beforeHandleEvent(eventName, stateId, req, model);
					// The handler reads the selected values and the destination item from the
					// request and repositions the session model.
					model = (ValidValuesModel)handler.handleEvent(eventName, stateId, req);
					model = (ValidValuesModel)handler.afterHandleEvent(eventName, stateId, req, model, true);
				
					
						
											
					
				} catch (Exception ex) {
					// Any failure is wrapped in ExcaliburException, which the outer catch prints
					// and discards, so invoke still proceeds.
					ex.printStackTrace();
					throw new ExcaliburException(ex, "eXcalibur: " + ex.getMessage());
				}	
				
			} // End else.	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Request parameters take precedence; when none is given, hidden properties take non-empty
	 * values from searchForm with the same unique identification string.
	 */
	private void setQualifiedCriteria(XDForm frm,PageRequest req ,XDForm searchForm)
	{
		try
		{

			// Example: with X=5 in the request, property X gets 5 even if hidden. With no X
			// parameter and a hidden X holding 7 in the search form, X gets 7. An empty search
			// value leaves X unchanged.
			XDFormProperty[] props = frm.getExpandedXDFormProperties(true);
			for(int i=0;i< props.length; i++)
			{
				String uis = props[i].getUniqueIdentificationString();
				Output.write(" SDMValidValueComponentuis:"+uis);
				Output.write(" SDMValidValueComponentprop label "+props[i].getLabel());
				String valueFromReq = req.getParameter(uis);
				if(valueFromReq == null )
				{
					Output.write(" SDMValidValueComponentprop label isValueSet ::"+props[i].isValueSet());
					if((searchForm!=null)  && ((props[i].isHidden() || props[i].isHiddenFromDisplay())))
					{
						XDFormProperty searchProp = searchForm.getXDFormPropertyByUniqueIdentificationString(uis);
						if(searchProp!= null)
						{
							String val = searchProp.getStringValue();
							Output.write(" SDMValidValueComponentprop fp1[i].getStringValue() "+val);
							if(val!=null && !val.equals(""))
							{
								props[i].setStringValue(val);
								Output.write("after setting the value:: "+ props[i]);
								
							}
							else
								Output.write("Val not set since criteria is null or empty");
							
							
						}
						
					
					}
				}
				else
				props[i].setStringValue(valueFromReq);
			}
			
		}
		catch(Exception e){
		 // A failure stops the walk and is only printed, and properties already set keep their
		 // values.
		 e.printStackTrace();
		}
	}

	
}
