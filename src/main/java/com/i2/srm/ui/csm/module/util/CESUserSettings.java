/*
 * Builds and serves a per-session cache of name/value settings read from the CES_SETTINGS class
 * through the saved XD connection. It also keeps a process-wide cache of aliases read from
 * S_ALS_CLASS. getSettingValue looks for the cached object in the session under CES_USER_SETTING
 * and, on first use, constructs it, which runs createUserSettings. Group rows load first and user
 * rows second, so a user setting with the same name replaces the group value. getAliasValue fills
 * the static alias table on a call that finds it empty and serves later lookups from memory for
 * every session.
 */
package com.i2.srm.ui.csm.module.util;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UtilityException;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Hashtable;

public class CESUserSettings {
	
	/**
	 * Maps setting name to value for one session and is filled only during construction. Rows with
	 * a null name or value are skipped, because Hashtable rejects null keys and values.
	 */
	private Hashtable settingsHash;
	
	/**
	 * Shared by all instances. Emptiness is the only sign that aliases are not loaded yet, so a
	 * load that stores no rows is repeated on the next call.
	 */
	private static Hashtable aliasHash = new Hashtable();
	
	private static final String CES_USER_SETTING = "CES_USER_SETTING";
	
	/**
	 * Private, so instances come only from getSettingValue. Any XD or UI failure while loading
	 * propagates, and then nothing is stored in the session.
	 */
	private CESUserSettings(PageRequest req) throws UtilityException, XDException{
		settingsHash = new Hashtable();
		createUserSettings(req);
	}

	/**
	 * Returns null when no group or user row has this name. Example: a group row TIMEOUT=30 and a
	 * user row TIMEOUT=60 give 60, because user rows are put after group rows.
	 */
	public static String getSettingValue(PageRequest req, String name) throws UtilityException, XDException{
		// While the session holds a loaded object, calls only read its table; the database is
		// queried only when nothing is stored yet.
		CESUserSettings cesSettings = (CESUserSettings)req.getSessionAttribute(CES_USER_SETTING);
		if(cesSettings == null)
		{
			synchronized(req)
			{
				cesSettings = new CESUserSettings(req);
				req.setSessionAttribute(CES_USER_SETTING, cesSettings);
			}
		}
		return (String)cesSettings.settingsHash.get(name);
	}
	
	private void createUserSettings(PageRequest req) throws UtilityException, XDException 
	{
		// Both queries use the user behind the connection saved for this request, and the group is
		// that user's preferred group.
		XDConnection xdConn = UIHelper.getSavedXDConnection(req);
		String username = xdConn.getXDUser().getLabel();
		//get settings for the group of which this user is a member
		String groupName = xdConn.getXDUser().getPreferredGroup().getLabel();
		populateGroupSettings( xdConn, groupName) ;
		//get settings for this user
		populateUserSettings( xdConn,username) ;
	}
	
	
	/**
	 * Restricts the DEFAULT form of CES_SETTINGS to rows whose USER_GROUP_PTR points at the group
	 * with that S_PMG_NAME. It then copies each NAME/VALUE pair into settingsHash. A missing class
	 * or property raises XDException before any query runs.
	 */
	private void populateGroupSettings( XDConnection xdConn, String groupName) throws XDException 
	{
		XDClass xdClass = xdConn.getXDClassByDBName("CES_SETTINGS");		
		if (xdClass == null)
		{
		    throw new XDException("Could not find CES_SETTINGS class");
		}
		XDForm xdForm = xdClass.getXDForm( "DEFAULT" );
		XDFormProperty property = xdForm.getHelperXDForm().getXDFormPropertyByDBName("USER_GROUP_PTR");
		if (property == null)
		{
		    throw new XDException("Could not get property USER_GROUP_PTR in CES_SETTINGS class");
		}
		XDFormProperty keyId = (XDFormProperty)property.getPointedPrimaryKeyByDBName("S_PMG_NAME");
		// With a null group name, no key criterion is set here.
		if(groupName != null) keyId.setStringValue(groupName);

		// execute the form
		XDItemSet xsActive = xdForm.getXDItemSet();
		XDFormProperty nameProp = xdForm.getXDFormPropertyByDBName("NAME");
		XDFormProperty valueProp = xdForm.getXDFormPropertyByDBName("VALUE");
		
		if(nameProp == null || valueProp == null)
		{
		    throw new XDException("Could not get property NAME or VALUE in CES_SETTINGS class");
		}
		
		// The returned row count bounds the loop, and items are read by index 0 to count-1.
		int count = xsActive.executeQuery();
		String name,value;
		for(int i=0;i<count;i++)
		    {
			XDItem xi = xsActive.getXDItem(i);
			name = xi.getStringValue(nameProp);
			value = xi.getStringValue(valueProp);
			
			//Add to cache
			if(name != null && value != null) settingsHash.put(name,value);
			
		    }
		
	}
	
	
	/**
	 * Same steps as populateGroupSettings, but keyed through USER_PTR on S_USR_NAME. It runs after
	 * the group load, so equal names overwrite group values.
	 */
	private void populateUserSettings( XDConnection xdConn, String username) throws XDException 
	{
		XDClass xdClass = xdConn.getXDClassByDBName("CES_SETTINGS");		
		if (xdClass == null)
		{
		    throw new XDException("Could not find CES_SETTINGS class");
		}
		XDForm xdForm = xdClass.getXDForm( "DEFAULT" );
		XDFormProperty property = xdForm.getHelperXDForm().getXDFormPropertyByDBName("USER_PTR");
		if (property == null)
		{
		    throw new XDException("Could not get property USER_PTR in CES_SETTINGS class");
		}
		XDFormProperty keyId = (XDFormProperty)property.getPointedPrimaryKeyByDBName("S_USR_NAME");

		if(username != null) keyId.setStringValue(username);

		// execute the form
		XDItemSet xsActive = xdForm.getXDItemSet();
		XDFormProperty nameProp = xdForm.getXDFormPropertyByDBName("NAME");
		XDFormProperty valueProp = xdForm.getXDFormPropertyByDBName("VALUE");
		
		if(nameProp == null || valueProp == null)
		{
		    throw new XDException("Could not get property NAME or VALUE in CES_SETTINGS class");
		}
		
		int count = xsActive.executeQuery();
		String name,value;
		
		for(int i=0;i<count;i++)
		    {
			XDItem xi = xsActive.getXDItem(i);
			name = xi.getStringValue(nameProp);
			value = xi.getStringValue(valueProp);
			
		    	//Add to cache
			if(name != null && value != null) settingsHash.put(name,value);
		    }

	}
	
	
	/**
	 * 
	 * Alias Area
	 */
	
	
	public static synchronized String getAliasValue(PageRequest req, String aliasName) throws UtilityException, XDException{
		// The method is static synchronized, so concurrent callers wait while one loads the table.
		// The DEFAULT form of S_ALS_CLASS is queried with no criteria set here, in pages of 50.
		XDConnection xdConn = UIHelper.getSavedXDConnection(req);
		
		//load from the database if not already loaded
		if(aliasHash.size() == 0){

			//get aliases
			XDForm xdForm = xdConn.getXDClassByDBName( "S_ALS_CLASS").getXDForm( "DEFAULT" );
			xdForm.getHelperXDForm();
		    XDItemSet xsActive = xdForm.getXDItemSet();
		    XDFormProperty aliasNameProp = xdForm.getXDFormPropertyByDBName("S_ALS_NAME");
		    XDFormProperty aliasValueProp = xdForm.getXDFormPropertyByDBName("S_ALS_VALUE");
		    xsActive.setBatchSize(50);
		    int count = xsActive.executeQuery();
		    boolean keepgoing = true; //get all aliases
		    String itemName,itemValue;

		    while(keepgoing) 
			    {
				for(int i=0;i<count;i++) 
				    {
					XDItem xi = xsActive.getXDItem(i);
					itemName = xi.getStringValue(aliasNameProp);
					itemValue = xi.getStringValue(aliasValueProp);
					// Aliases with a null value are not stored, so looking them up returns null,
					// the same as for unknown names.
					if(itemValue != null)
					    {
						aliasHash.put(itemName,itemValue);
						System.out.println("########################### alias Name: "+itemName+" Value: "+itemValue);
				    }
				}
				
				// A positive result from getNextPage becomes the loop bound for the next page;
				// zero or less ends the load.
				int next = xsActive.getNextPage();
				if(next > 0){
				    count = next;
				}else{
				    break;
				}
			    }
		}
				
		return (String)aliasHash.get(aliasName);
	}
	


}
