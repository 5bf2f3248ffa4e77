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

/**
 * Valid-values component that builds its model on the "noop" event and handles only
 * "jumpToNextItem" itself.
 */
public class SDMValidValuesComponent extends ValidValuesComponent {

	public void invoke(PageRequest req) throws ExcaliburException
	{
		// Setup failures are printed and swallowed so the base component still runs.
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
	
	protected SDMValidValuesEventHandler getVVEventHandler()
	{
		return new SDMValidValuesEventHandler(this);
	}
	/**
	 * Returns the first descriptor of the given type whose label matches formName; a null
	 * owningClsDbName accepts any owning class, and null is returned when none match.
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
			// Every event other than "noop" and "jumpToNextItem" returns without any work.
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
				String owninClsDbName = req.getParameter("OWNING_CLS_DBNAME"); //$NON-NLS-1$
				String fromEdit = req.getParameter("FROM_EDIT"); //$NON-NLS-1$
				Output.write("className :: " + className + " formName:: " + formName 
							 +"selectedProp :: " + propName 
							 +" owninClsDbName:: "+ owninClsDbName
							 +"CLS_DBNAME:"+clsDBName);
				XDConnection conn = UIHelper.getSavedXDConnection(req);
				XDForm frm = null;
				// CLS_NAME takes precedence; CLS_DBNAME is used only when CLS_NAME is absent.
				XDClass cls = (className == null ? conn.getXDClassByDBName(clsDBName) : conn.getXDClassByName(className));
				Output.write(" SDMValidValueComponentcls::"+ cls + " owninClsDbName:"+ owninClsDbName);
 
				XDForm frm2 = null;
				//Popupate the form.
				frm = cls.getXDFormByName(formName);
				if(fromEdit == null)
				{
					frm2 = null;
					Output.write("current search form is null::");
				
				}
				else
				{
					// Only when FROM_EDIT is present is the session search form used as the source
					// of hidden criteria; a RESULT form is replaced by its helper form, which
					// holds the criteria.
					frm2 = (XDForm) req.getSessionAttribute("CES_CURRENT_SEARCH_FORM");
					if(frm2!=null && XDFormTypeENC.RESULT.equals(frm2.getType()))
						frm2 =frm2.getHelperXDForm();
					Output.write("got the current search form from session::"+(frm2 == null ? null : frm2.getLabel()));
				}
				if (frm == null)
				{
					// A RESULT form is tried before an EDIT form of the same label.
					XDFormDescriptor frmDesc = getFormDescriptor(cls,formName,owninClsDbName,XDFormTypeENC.RESULT);
					if(frmDesc == null)
					{
						frmDesc = getFormDescriptor(cls,formName,owninClsDbName,XDFormTypeENC.EDIT);
					}
					Output.write(" SDMValidValueComponentformDescriptor::"+ frmDesc);
					XDFormOptions frmOpts = conn.getXDFormOptions();	
					Output.write(" SDMValidValueComponentformOptions::"+ frmOpts);
					// The nested primary key limit of 1 applies only to forms built from a
					// descriptor here.
					frmOpts.setHelperFormNestedPKLimit(1);				
					if(frmDesc!= null)
					{
						frm = cls.getXDForm(frmDesc, true, frmOpts);
					}				
					
				}
				System.out.println( " SDMValidValueComponentfrm::"+ frm);
				System.out.println( " SDMValidValueComponentfrm form type:"+ frm.getType());
				XDFormProperty fp = frm.getXDFormPropertyByUniqueIdentificationString(propName);
				// frmParent keeps the RESULT form for debugging, while criteria are set on its
				// helper form.
				XDForm frmParent = frm;
				if (XDFormTypeENC.RESULT.equals(frm.getType())) 
					frm = frm.getHelperXDForm();
				// Criteria must be applied before the model is built, so the valid values reflect
				// the current search.
				setQualifiedCriteria(frm,req,frm2);				
				if (!XDFormTypeENC.EDIT.equals(frm.getType()))
					CommonFunc.debugFormData(frmParent, "XDForm ValidValues"); 				
				if (fp != null)
				{
					Output.write(" SDMValidValueComponentprop" + fp);
					
					String vvType = "6"; 
					String nextStatePageName = "dummy_Excal_CSM_PAGE";
					String eventHandlerName = "dummy_Excal_HANDLER";
					
					String propName1 = req.getParameter("SELECTED_PROP"); //$NON-NLS-1$
					String id = req.getParameter("DEST_FORM_ID");
					Output.write(" SDMValidValueComponentpropName"+propName1);
					ValidValuesModel model = new ValidValuesModel(
						fp, conn, vvType, nextStatePageName, eventHandlerName, "s_" + propName1, id);
					
					//get selected uom if any
					String selectedUom = req.getParameter("u_" + propName1); //$NON-NLS-1$
					
					// A UOM is set on the model only when its label matches the "u_" request
					// parameter exactly.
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
					if (!UIHelper.checkLoggedIn(req))
					{
						return;
					}
					System.out.println("in SDMValidValuesComponent:: event is jumpToNextItem");
					ValidValuesModel model = (ValidValuesModel)req.getSessionAttribute("VALID_VALUES_MODEL");
					if (model == null) throw new ExcaliburException("ValidValuesModel - Model not initialized.");
					prop = (XDFormProperty) model.getXDProperty();
					if (prop == null) throw new ExcaliburException("ValidValuesModel::getXDProperty - Model not initialized.");
					
					//
					// new state
					//
					String prevStateId = getCurrentStateId(req);
					// An existing state is reused; a new one is created only when the request has
					// none.
					String stateId = (prevStateId == null) ? ExcaliburUtil.newState(req).getId() : 	prevStateId;
				
					String eventName = event;
					SDMValidValuesEventHandler handler = getVVEventHandler();
					ValidValuesConfigData configData = (ValidValuesConfigData) getConfigDataSource();
								
					//
					// event
					//
					
					handler.beforeHandleEvent(eventName, stateId, req, model);
					model = (ValidValuesModel)handler.handleEvent(eventName, stateId, req);
					model = (ValidValuesModel)handler.afterHandleEvent(eventName, stateId, req, model, true);
				
					
						
											
					
				} catch (Exception ex) {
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
	 * values from frm2 with the same unique identification string.
	 */
	private void setQualifiedCriteria(XDForm frm,PageRequest req ,XDForm frm2)
	{
		try
		{

			XDFormProperty[] fp1 = frm.getExpandedXDFormProperties(true);
			for(int i=0;i< fp1.length; i++)
			{
				String uis = fp1[i].getUniqueIdentificationString();
				Output.write(" SDMValidValueComponentuis:"+uis);
				Output.write(" SDMValidValueComponentprop label "+fp1[i].getLabel());
				String valueFromReq = req.getParameter(uis);
				if(valueFromReq == null )
				{
					Output.write(" SDMValidValueComponentprop label isValueSet ::"+fp1[i].isValueSet());
					if((frm2!=null)  && ((fp1[i].isHidden() || fp1[i].isHiddenFromDisplay())))
					{
						XDFormProperty fp2 = frm2.getXDFormPropertyByUniqueIdentificationString(uis);
						if(fp2!= null)
						{
							String val = fp2.getStringValue();
							Output.write(" SDMValidValueComponentprop fp1[i].getStringValue() "+val);
							if(val!=null && !val.equals(""))
							{
								fp1[i].setStringValue(val);
								Output.write("after setting the value:: "+ fp1[i]);
								
							}
							else
								Output.write("Val not set since criteria is null or empty");
							
							
						}
						
					
					}
				}
				else
				fp1[i].setStringValue(valueFromReq);
			}
			
		}
		catch(Exception e){
		 e.printStackTrace();
		}
	}

	
}
