/*
 * Writes the export wizard into the request's XMLData. Usually it delegates to the current
 * option's toXML and appends session info. For the finish event it writes the model's file data
 * Base64-encoded, together with the exported file name. The object is kept on the model, and
 * setNewRequest rebinds it to each new request, including the finish helper rebuilt through
 * initialize.
 */
package com.i2.srm.ui.csm.module.export;

import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.excalibur.ExportConfigData;
import com.i2.ui.utils.SessionInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

public class CESExportXMLData extends ExcaliburXMLData
{
	/**
	 * reference to the XMLData.
	 */
	private XMLData _data;

	/**
	 * reference to the export helper.
	 */
    private CESExportFinishHelper finishhelper;

    /**
     * Config Data.
     */
    private ExportConfigData _configData;

    /**
     * reference to the model.
     */
   private CESExportModel _model;

   /**
   	 * reference to the stateId.
   	 */
    private String _stateId;

    public CESExportXMLData(PageRequest      request,
                         XMLData          data,
                         ExportConfigData configData,
                         CESExportModel model,
                         CESExportComponent handler,
                         String stateId) throws Exception
    {
        super(handler, request);

		// setNewRequest sets the model before initialize runs, so the finish helper is built from
		// the model passed in.
		setNewRequest(handler, request, data, configData, model, stateId);

        initialize(_request);

        _model = model;
        _data = data;
      
        _handler = handler;
        _request = request;
       
    }

    /**
     * Replaces every per-request reference. On reuse it must run before toXML, or the output would
     * go into the previous request's XMLData.
     */
    public void setNewRequest(CESExportComponent handler,
                              PageRequest request,
                              XMLData data,
                              ExportConfigData configData,
                              CESExportModel model,
                              String stateId) throws Exception
    {
        _request = request;
        _data = data;
        _configData = configData;
        _model = model;
        _stateId = stateId;
        initialize(_request);
    }
    
    public ExportConfigData getExportConfigData()
    {
        return _configData;
    }

    public void toXML(String event) throws ExcaliburException {
		// Only "finish" writes anything; any other event string adds nothing.
		if(event.equals("finish")){
		    
		   
			 String exportedfilename=_model.getFinishOption().exportedfilename;
		    String fileData = _model.getFileData();
		    System.out.println("CESExportXMLData toXML XML filedata: "+fileData);
		    String encodedStr =null;
		    System.out.println("CESExportXMLData toXML encodedStr : "+encodedStr);
       // Base64 makes the file content plain ASCII text that can sit inside an XML element. The
       // bytes come from the platform's default charset.
       byte[] encodedBytes= Base64.encode(fileData.getBytes());
       encodedStr= new String(encodedBytes);
       System.out.println("CESExportXMLData toXML encodedStr : "+encodedStr);
    
		      // Two sibling elements follow, the data and then the file name.
		      _data.addStartTag("CESExportData");
		    _data.addString(encodedStr);
		    _data.addEndTag("CESExportData");
		    
		    _data.addStartTag("CESExportFileName");
		    _data.addString(exportedfilename);           
		    _data.addEndTag("CESExportFileName");
		    
		   
		}
	}
    
    /**
     * Generates XML using the CESExportModel for the current model
     */
    public void toXML() throws ExcaliburException
    {
        try
        {      
        	// The current option writes its own step markup. The session info then carries the
        	// state ID and the return handler, so the next request finds the same state.
        	_model.getCurrentOption().toXML(this, _request);
        	SessionInfo sessinfo = new SessionInfo(_stateId,_model.getReturnHandler());
        	addSessionInfo(_data,sessinfo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ExcaliburException(e, "eXcalibur: " + e.getLocalizedMessage());
        }
    }
    
  
   
    /**
     * Runs on every setNewRequest, so each request gets a fresh finish helper tied to the current
     * model.
     */
    protected void initialize(PageRequest request) throws Exception
    {
        // Initialize the finish helper
        finishhelper = getExportFinishHelper(_model);
    }

    /**
	 * Method to get an export helper for CESExport.
	 *
	 * @param model ExportModel.
	 */
	protected CESExportFinishHelper getExportFinishHelper(CESExportModel model) {
		return new CESExportFinishHelper(_model);
	}
    
    protected void addComponentHierarchyInfo(ExcaliburComponent handler, XMLData data)
    {
        // Delegates to ExcaliburUtil with the component and the XMLData of the current request.
        ExcaliburUtil.addComponentHierarchyInfo(handler, data);
    }
}
