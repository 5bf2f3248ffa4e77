/*
 * Writes the base results XML and then appends the PLM profile parts. These are a PROJECTS list,
 * an ADD_PROJECTS list and, when the item is already linked, an isError element carrying a
 * message. Each of the three sections sits in its own try block, so an exception in one is printed
 * and the later sections are still attempted.
 */
package com.i2.srm.ui.csm.module.itemdetails.SDMPLMProfile;

import com.i2.explore.xdapi.XDException;
import com.i2.ui.excalibur.ResultsXMLData;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

public class SDMPLMProfileXMLData extends ResultsXMLData {

	PageRequest _req            = null;
	SDMPLMProfileModel _model;
	SDMPLMProfileComponent _comp;
	
	  public SDMPLMProfileXMLData( PageRequest req, SDMPLMProfileModel model, SDMPLMProfileComponent comp, XMLData data, String currentUserid ) throws XDException
	    {
	    	super(data,model,currentUserid, comp, req);
	        _model = model;
	        _comp  = comp;
	        _req   = req;
	    }
	  
	   public void toXML(XMLData xmld) throws Exception {
	        
		   // The base output is written first, so the PLM elements follow it inside the same
		   // document.
		   super.toXML(xmld);
		   
		   try {
	        	xmld.addStartTag("PROJECTS");
	        	
	        	String[] projectsList = _model.getPLMProjects();
	        	
	        	// A null array still produces an empty PROJECTS element, because the start and end
	        	// tags are written outside this check.
	        	if(projectsList != null) {
		        	for(int i=0;i<projectsList.length;i++) {
		        		
		        		xmld.addString("PROJECT",projectsList[i]);    	       
		        	}
		        	
	        	}
	        
	         xmld.addEndTag("PROJECTS"); 
	         
	         
	          } catch(Exception ex) {
	        	ex.printStackTrace();
	        }
	   	 
	      try {
	        	
	        	xmld.addStartTag("ADD_PROJECTS");
	        	
	        	// The same pattern is used here: each name becomes one ADD_PROJECT string, and a
	        	// null array yields an empty ADD_PROJECTS element.
	        	String[] projectList = _model.getAddProjects();
	        	
	        	if(projectList != null) {
		        	for(int i=0;i<projectList.length;i++) {
		        		
		        		xmld.addString("ADD_PROJECT",projectList[i]);    	       
		        	}
		        	
	        	}
	        
	         xmld.addEndTag("ADD_PROJECTS"); 
	         
	         
	          } catch(Exception ex) {
	        	ex.printStackTrace();
	        }
	   	 
	      try {
	       	  
	    	  // The error block appears only when the linked flag is set. Because the id and
	    	  // domain are joined by string concatenation, a null value shows up as the text
	    	  // "null" in the message.
	    	  if(_model.getIsPLMItemAlreadyLinked()) {
	        	
	        	xmld.addStartTag("isError");
	        	xmld.addString("message","PLM Item :"+_model.getPLMItemId()+" and PLM Domain :"+_model.getPLMDomain()+" are already mapped to "+" another Internal Item");
	        	xmld.addEndTag("isError");
	        	
	        	System.out.println("PLM Item :"+_model.getPLMItemId()+" and PLM Domain :"+_model.getPLMDomain()+" are already mapped to "+" another Internal Item");
	        	
	        	
	    	  }
	          } catch(Exception ex) {
	        	ex.printStackTrace();
	        }
		   
	   }	   
	 
	 
}
