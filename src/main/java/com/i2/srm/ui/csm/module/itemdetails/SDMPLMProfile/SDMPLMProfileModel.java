/*
 * Holds the per-request state of the PLM profile view: two arrays of project names, a flag saying
 * the PLM item is already linked, and that item's id and domain. SDMPLMProfileXMLData reads these
 * through the getters. Until a setter runs, each field stays null or false.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMPLMProfile;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.ui.excalibur.ResultsModel;

public class SDMPLMProfileModel  extends ResultsModel { 

	/**
	 * The fields are package-private, so classes in this package can also read or write them
	 * directly rather than through the accessors.
	 */
	String[] PLMProjects = null;
	String[] addProjects = null;
	boolean isPLMItemAlreadyLinked = false;
	String pLMItemId = null;
	String pLMDomain = null; 


	public SDMPLMProfileModel(XDConnection conn, XDItemSet xdSet, String stateId, String page, String invokerPage)throws XDException {

		// Passes null and false for the two extra ResultsModel arguments, so only the connection,
		// item set and page identifiers come from the caller.
		super(conn,xdSet,stateId,page,invokerPage,null,false);
	}

	public void setPLMProjects(String[] PLMProjects)  {

		this.PLMProjects = PLMProjects;

	}
	public String[] getPLMProjects()  {

		return this.PLMProjects;

	}
	public void setAddProjects(String[] addProjects)  {

		this.addProjects = addProjects;

	}
	public String[] getAddProjects()  {

		return this.addProjects;

	}

	public void setIsPLMItemAlreadyLinked(boolean isPLMItemAlreadyLinked)  {

		this.isPLMItemAlreadyLinked = isPLMItemAlreadyLinked;

	}
	public boolean getIsPLMItemAlreadyLinked()  {

		return this.isPLMItemAlreadyLinked;

	}

	public void setPLMItemId(String pLMItemId)  {
		this.pLMItemId = pLMItemId;
	}

	public String getPLMItemId() 
	{
		return this.pLMItemId;
	}

	public void setPLMDomain(String pLMDomain) 
	{
		this.pLMDomain = pLMDomain;
	}

	public String getPLMDomain() 
	{
		return this.pLMDomain;
	}

}
