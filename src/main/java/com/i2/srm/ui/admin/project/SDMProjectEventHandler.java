/*
 * Serves four lookup events for project and domain data. handleEvent builds a fresh
 * SDMProjectModel for each request, picks one get method by the event name, and returns that
 * model. Each get method reads request parameters from the stored _req, calls the PLMProjectUtil
 * helper with the stored _conn, and writes the answer into _model. That means handleEvent must set
 * _req, _conn and _model before any get method runs. An event name that matches no branch returns
 * the model with nothing set.
 */
package com.i2.srm.ui.admin.project;

import com.ds.SDMWebServicesImpl.SDMCSM.admin.project.PLMProjectException;
import com.ds.SDMWebServicesImpl.SDMCSM.admin.project.PLMProjectUtil;
import com.ds.SDMWebServicesImpl.SDMCSM.admin.project.PLMProjectUtilIF;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

public class SDMProjectEventHandler extends ExcaliburEventHandler {

	/**
	 * Helper that runs the actual project and domain queries; one instance is kept for the life of
	 * the handler.
	 */
	private PLMProjectUtilIF plmProjectUtil = new PLMProjectUtil();
	/**
	 * Per-request state: handleEvent writes these fields and the get methods read them, since
	 * those methods take no parameters of their own.
	 */
	private SDMProjectModel _model;
	private XDConnection _conn;

	private PageRequest _req;

	public SDMProjectEventHandler(ExcaliburComponent component) {
		super(component);
	}

	@Override
	public ExcaliburComponentModel doInitModel(String componentName,PageRequest req) throws Exception {
		// Returns no model at init time; a model is built only when an event is handled.
		return null;
	}

	@Override
	public ExcaliburComponentModel handleEvent(String eventName, String componentName, PageRequest req)throws ExcaliburException {
		try {
			if (Output.Debug) {
				Output.writeWithSessionId(req, "Inside the handleEvent: " + eventName, 5);
			}
			_req = req;
			// A new model is built for each event, so values from an earlier event never carry
			// over into this response.
			_model = new SDMProjectModel(_conn, componentName, req.getParameter("page"));
			_conn = UIHelper.getSavedXDConnection(req);

			// Event names are matched exactly and case-sensitively. For example, "allProjects"
			// reaches getAllProjects, while "AllProjects" matches nothing and the empty model is
			// returned.
			if (eventName.equals("domainforProjects")) {
				if (Output.Debug) {
					Output.writeWithSessionId(req, "Inside the domainforALLProject", 5);
				}
				getDomainDescribingProjects();
			} else if (eventName.equals("domainsforProject")) {
				if (Output.Debug) {
					Output.writeWithSessionId(req, "Inside the domainforALLProject",5);
				}
				getDomainsApprovedForProject();
			} else if (eventName.equals("projectsforDomain")) {
				if (Output.Debug) {
					Output.writeWithSessionId(req, "Inside the domainforALLProject",5);
				}
				getProjectsDescribedByDomain();
			} else if (eventName.equals("allProjects")) {
				if (Output.Debug) {
					Output.writeWithSessionId(req, "Inside the domainforALLProject",5);
				}
				getAllProjects();
			}
		} catch (XDException e){
			e.printStackTrace();
			if (Output.Debug) {
				Output.writeWithSessionId(req, "The Error in handleEvent: "+ e, 5);
			}
			throw new ExcaliburException(e);
		}
		catch (Exception e){
			e.printStackTrace();
			if (Output.Debug) {
				Output.writeWithSessionId(req, "The Error in handleEvent: "+ e, 5);
			}
			throw new ExcaliburException(e);
		}
		return _model;
	}

	@Override
	public boolean handlRedirectEvents(String eventName, String componentName,PageRequest req) throws Exception {
		if (Output.Debug) 
		{
			Output.writeWithSessionId(req, "Inside the handleredirect event",5);
		}
		// Always reports false, whatever the event name.
		return false;
	}

	public void getDomainDescribingProjects() throws PLMProjectException {
		String[] sdmProjectsArray = _req.getParameterValues("SDMPROJECT");
		System.out.println("sdmProject  :: " + sdmProjectsArray);
		// With no SDMPROJECT parameter the method returns early, and the model's single domain
		// stays null.
		if (sdmProjectsArray == null) {
			if (Output.Debug) {
				Output.writeWithSessionId(_req, "SDMPROJECT value is not set",
						5);
			}
			return;
		}
		else {
			if (Output.Debug) {
				Output.writeWithSessionId(_req, "sdmProjectsArray :: "+ sdmProjectsArray, 5);
			}
		}

		// Passes every SDMPROJECT value to the helper and stores the single domain it returns.
		String domain = plmProjectUtil.getDomainDescribingProjects(_conn,sdmProjectsArray);
		_model.setPLMDomain(domain);
	}


	public void getDomainsApprovedForProject() throws PLMProjectException {
		String[] sdmProjectsArray = _req.getParameterValues("SDMPROJECT");
		System.out.println("sdmProject  :: " + sdmProjectsArray);
		if (sdmProjectsArray == null) {
			if (Output.Debug) {
				Output.writeWithSessionId(_req, "SDMPROJECT value is not set",
						5);
			}
			return;
		}
		else {
			if (Output.Debug) {
				Output.writeWithSessionId(_req, "sdmProjectsArray :: "+ sdmProjectsArray, 5);
			}
		}
		// Only the first SDMPROJECT value is queried; with SDMPROJECT=a&SDMPROJECT=b, the value b
		// is ignored.
		String [] domain = plmProjectUtil.getDomainsApprovedForProject(_conn,sdmProjectsArray[0]);
		_model.setPLMDomains(domain);
	}

	public void getProjectsDescribedByDomain() throws PLMProjectException {
		// Reads SDMDOMAIN rather than SDMPROJECT; if it is missing, the model's project list stays
		// null.
		String[] sdmDomainArray = _req.getParameterValues("SDMDOMAIN");
		System.out.println("sdmProject  :: " + sdmDomainArray);
		if (sdmDomainArray == null) {
			if (Output.Debug) {
				Output.writeWithSessionId(_req, "SDMDOMAIN value is not set",
						5);
			}
			return;
		}
		else {
			if (Output.Debug) {
				Output.writeWithSessionId(_req, "sdmDomainArray :: "+ sdmDomainArray, 5);
			}
		}
		// Only the first SDMDOMAIN value is queried, even when several are sent.
		String []  project = plmProjectUtil.getProjectsDescribedByDomain(_conn,sdmDomainArray[0]);
		_model.setPLMProjects(project);
	}

	public void getAllProjects() throws PLMProjectException {
		// Needs no request parameters, so it runs whatever the request carries.
		String []  project = plmProjectUtil.getAllProjects(_conn);
		_model.setPLMProjects(project);
	}
}
