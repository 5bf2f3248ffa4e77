/*
 * Carries state for the family-parts screen between its event handler and its XML output. That
 * state covers sync messages, class names, the part-family name, hierarchy and approval values,
 * organization names, existing part-family data and a rollback flag. Setters store what they are
 * given, and getters return those same references. The constructor resets every field to its
 * default and creates the message list, so messages can be added right after construction.
 */
package com.i2.srm.ui.csm.module.SDMFamilyParts;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.ExcaliburComponentModel;

import java.util.HashMap;
import java.util.Vector;

public class SDMFamilyPartsModel extends ExcaliburComponentModel{
	
	/**
	 * Kept next to vecMessages, but setSyncMessage never writes it; only clearSyncMessage touches
	 * it.
	 */
	String syncMsg = "";//user specific message
	/**
	 * Ordered list of messages; each setSyncMessage call appends one entry, so two calls give two
	 * entries.
	 */
	Vector vecMessages = null;
	String[] clsDBNames = null;
	String partFamilyName = "";
	String partFamilyHierarchy = "";
	String[] ApprovalStatusVVs = null;
	/**
	 * Starts as false on each new model.
	 */
	boolean rollback=false;
	
	public boolean isRollback() {
		return rollback;
	}


	public void setRollback(boolean rollback) {
		this.rollback = rollback;
	}


	public SDMFamilyPartsModel(XDConnection conn, String compName, String pageNo)
	{
	super(conn, compName, pageNo);
	// These lines repeat the field initializers, which have already run by this point, so the
	// resulting defaults are the same.
	syncMsg = "";
	clsDBNames = null;
	partFamilyName = "";
	partFamilyHierarchy = "";
	ApprovalStatusVVs = null;
	// Fields declared at the end of the class are already set here as well, because all field
	// initializers run right after super returns.
	_sItemCreatorOrgName = "";
	_sItemConsumerOrgName = "";
	_sPFApprovalStatus = "";
	_hExistingPFInfo = null;
	// The only place the message list is created.
	vecMessages = new Vector();
	}
	
	public void setSyncMessage(String msg)
	{
		// Despite the name, this appends rather than replaces; call clearSyncMessage first to
		// start a fresh list.
		vecMessages.add(msg);
	}
	public Vector getSyncMessage()
	{
		// Returns the live list, so any change the caller makes shows up in the model.
		return vecMessages;
	}
	public void clearSyncMessage()
	{
		syncMsg = "";
		// Empties the list in place, so a reference obtained earlier from getSyncMessage becomes
		// empty too.
		vecMessages.clear();
	}
	
	public void setClassDBNames(String[] classNames)
	{
		// Stores the array reference as given; null is allowed and is also the default.
		this.clsDBNames = classNames;
	}
	
	public String[] getClassDBNames()
	{
		return this.clsDBNames;
	}
	
	public void setPFName(String partFamilyName)
	{
		this.partFamilyName = partFamilyName;
	}
	
	public String getPFName()
	{
		return this.partFamilyName;
	}
	
	public void setPFHierarchy(String pfHierarchy)
	{
		this.partFamilyHierarchy = pfHierarchy;
	}
	
	public String getPFHierarchy()
	{
		return this.partFamilyHierarchy;
	}
	
	public void setApprovalStatusVVs(String[] ApprovalStatusVVs)
	{
		this.ApprovalStatusVVs = ApprovalStatusVVs;
	}
	
	public String[] getApprovalStatusVVs()
	{
		return this.ApprovalStatusVVs;
	}
	
	
	/****************************************************************************************************************
	 * This function sets the item creator organization name                                                                         
	 *************************************************************************************************************
	 */
	public void setItemCreatorOrgName(String sItemCreatorOrgName )
	{
		this._sItemCreatorOrgName = sItemCreatorOrgName;
	}
	
	/****************************************************************************************************************
	 * This function gets the item creator organization name 
	 * 
	 *************************************************************************************************************************
	 */
	public String getItemCreatorOrgName()
	{
		return this._sItemCreatorOrgName;
	}

	/****************************************************************************************************************
	 * This function sets the item consumer organization name                                                                         
	 *************************************************************************************************************************
	 */
	public void setItemConsumerOrgName(String sItemConsumerOrgName )
	{
		this._sItemConsumerOrgName = sItemConsumerOrgName;
	}
	
	/****************************************************************************************************************
	 * This function gets the approved status of the part family 
	 * 
	 *************************************************************************************************************************
	 */
	public String getPFApprovalStatus()
	{
		return this._sPFApprovalStatus;
	}
	
	/****************************************************************************************************************
	 * This function sets the approved status of the part family                                                                        
	 * 
	 *************************************************************************************************************************
	 */
	public void setPFApprovalStatus(String sPFApprovalStatus )
	{
		this._sPFApprovalStatus = sPFApprovalStatus;
	}
	
	/****************************************************************************************************************
	 * This function gets the item consumer organization name 
	 * 
	 *************************************************************************************************************************
	 */
	public String getItemConsumerOrgName()
	{
		return this._sItemConsumerOrgName;
	}
	
	/****************************************************************************************************************
	 * This function sets the existing part family info                                                                         
	 *************************************************************************************************************************
	 */
	public void setExistingPFInfo(HashMap hExistingPFInfo)
	{
		// Stores the map reference itself, so later changes to that map show through
		// getExistingPFInfo.
		this._hExistingPFInfo = hExistingPFInfo;
	}
	
	/****************************************************************************************************************
	 * This function gets the existing part family info 
	 * 
	 *************************************************************************************************************************
	 */
	public HashMap getExistingPFInfo()
	{
		return this._hExistingPFInfo;
	}
	
	/**
	 * Backing fields for the organization and approval-status accessors above; the constructor
	 * resets them to these same values.
	 */
	String _sItemCreatorOrgName ="";
	String _sItemConsumerOrgName ="";
	String _sPFApprovalStatus = "";
	HashMap _hExistingPFInfo = null;

}
