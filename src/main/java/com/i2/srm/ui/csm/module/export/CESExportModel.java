package com.i2.srm.ui.csm.module.export;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDOperationInfo;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.utils.HttpHistory;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * Session model for the export wizard, holding the item set, the selected items, the chain of
 * wizard options that starts at the file setup option, and UI flags.
 */
public class CESExportModel extends ExcaliburComponentModel
{

    /**
     * Keys for the state attributes read when the model is built in doInitModel.
     */
    public final static String EXPORT_XDITEMSET = "EXPORT_XDITEMSET";
    public final static String EXPORT_SELECTEDITEM = "EXPORT_SELECTEDITEM";
    public final static String EXPORT_XDOPERATION_INFO = "EXPORT_XDOPERATION_INFO";
    

	/**
     * Saved XML data
     */
    private CESExportXMLData            _exportXMLData = null;

    /**
     * Current option (wizard step).
     */
   
    CESExportOption _currentOption = null;
 
    public XDItemSet                    _itemset = null;
  
    private Vector						_selectedItems;

	/**
	 * Total item count; -1 until set.
	 */
	private int _totalItems = -1;

	/**
	 * Reference to the handler.
	 */
    protected ExcaliburComponent _handler;

	/**
	 * Flag to set cancel disable
	 */
private boolean _isCancelDisable = false;
 private String       _objectId;

    /**
     * Flag to set if the recently saved results file must be launched after the save operation.
     */
    private boolean _isLaunchResultsFile = false;


  
    /**
     * Flag to set if the progress bar needs to be displayed or not
     */
    private boolean _showProgressBar = false;

    /**
     * Flag to set to disable download of the saved results file
     */
    private boolean _disableDownload = false;

    /**
     * Flag to show back button on finish page
     */
    private boolean _showBackButtonInFinish = false;

	/**
	 * Cancel url to go back.
	 */
	private String _cancelUrl;

    /**
     * ctor
     */
    public CESExportModel(XDConnection xdConnection, String stateId, String strPage,
                               XDItemSet itemSet,
                               Vector selectedItems,
                                                ExcaliburComponent handler)
                                        throws XDException
    {
        super(xdConnection, stateId, strPage);
     
        _itemset = itemSet;      

        _selectedItems = selectedItems;
        // The file setup option is the first step in the chain and the starting current option. It
        // is built before the handler is assigned, so it must not need the model's handler during
        // construction.
        _fileSetupOption = new CESExportFileSetupOption(this,(CESExportOption)null);
        System.out.println("CESExportModel constructor is called ");
        System.out.println("CESExportModel conn : "+xdConnection+" state : "+" page : "+strPage+""+" itemSet : "+itemSet+" items : "+selectedItems+" handler : "+handler);
        this.setCurrentOption(_fileSetupOption);
        _handler = handler;
      
    
    }

    /**
     * ctor
     */
    public CESExportModel(XDConnection xdConnection, String stateId, String strPage,
                               XDItemSet itemSet,
                               Vector selectedItems,
                               XDOperationInfo operationInfo,
                                                ExcaliburComponent handler)
                                        throws XDException
    {
        super(xdConnection, stateId, strPage);
        
        _itemset = itemSet;
        
        _selectedItems = selectedItems;
        _isCancelDisable = false;
       _fileSetupOption = new CESExportFileSetupOption(this, operationInfo);
       
       this.setCurrentOption(_fileSetupOption);
        _handler = handler;

    }

    /**
     * Always returns false.
     */
    public boolean ExportInCustomFormat(PrintWriter pw,
                                        PageRequest request,
                                        String format)
    {
        return false;
}

    /**
     * Moves the current option to the option before it, if there is one.
     * 
     */
    public void moveStepBack()
    {
        // Goes to the step before the current one; on the first step (or past the last, where
        // there is no current step) the current option stays as it is.
        CESExportOption previousStep = this.getCurrentOption() == null ? null : this.getCurrentOption().getPreviousOption();
        if (previousStep != null)
        {
            this.setCurrentOption(previousStep);
        }
    }

    /**
     * Get the FinishOption by walking the option chain from the file setup option.
     * 
     * @return CESExportFinishOption
     */
    public CESExportFinishOption getFinishOption()
    {
        CESExportOption pageOption = this.getFileSetupOption();
        // Follows getNextOption from file setup. If the chain ends in null before a finish option,
        // the instanceof test is false and the next call throws NullPointerException.
        while (! (pageOption instanceof CESExportFinishOption))
        {
            pageOption = pageOption.getNextOption();
        }
        return (CESExportFinishOption)pageOption;
    }

    /**
     * Get the CommonOption by walking the option chain from the file setup option.
     * 
     * @return CESExportCommonOption
     */
    public CESExportCommonOption getCommonOption()
    {
        CESExportOption pageOption = this.getFileSetupOption();
        // Same chain walk as getFinishOption, with the same result if no common option exists.
        while (! (pageOption instanceof CESExportCommonOption))
        {
            pageOption = pageOption.getNextOption();
        }
        return (CESExportCommonOption)pageOption;
    }

    /**
     * Get the ColumnOption by walking the option chain from the file setup option.
     * 
     * @return CESExportColumnOption
     */
    public CESExportColumnOption getColumnOption()
    {
        CESExportOption pageOption = this.getFileSetupOption();
        // Same chain walk as getFinishOption, with the same result if no column option exists.
        while (! (pageOption instanceof CESExportColumnOption))
        {
            pageOption = pageOption.getNextOption();
        }
        return (CESExportColumnOption)pageOption;
    }
    
    public CESExportFileSetupOption getFileSetupOption()
    {
        return _fileSetupOption;
    }

    public void setFileSetupOption(CESExportFileSetupOption filesetupoption)
    {
        this._fileSetupOption = filesetupoption;
    }

    /**
     * The itemSet argument is ignored; the range always comes from the file setup option.
     */
    public String getRange(XDItemSet itemSet) throws XDException {
        return _fileSetupOption.getRange();
    }

    /**
     * Always returns null.
     */
    public XDItemSet getNestedXDItemSet(XDItem item) throws XDException {
        return null;
    }

    /**
     * Always returns null.
     */
    public Vector getSelectedForms(XDItemSet itemSet) throws XDException {
        return null;
    }
    
	public boolean isCancelDisable() {
	
	        return _isCancelDisable;
	}
	
	
	public Vector getSelectedItems() {
		return _selectedItems;
	}
      
/**
     * Set saved export XML data to callee
     *
     * @param exportXMLData export XML data
     */
    public void setSavedExportXMLData(CESExportXMLData exportXMLData)
    {
        _exportXMLData = exportXMLData;
    }

    /**
     * Determines whether to launch the saved results file or not.
     *
     * @return true to launch the saved results file; false otherwise.
     */
    public boolean isLaunchResultsFile()
    {
        return _isLaunchResultsFile;
    }

    /**
     * Sets flag to launch the results file after the save operation.
     */
    public void setLaunchResultsFile(boolean isLaunchResultsFile)
    {
        _isLaunchResultsFile = isLaunchResultsFile;
    }

    /**
     * Get saved export XML data
     *
     * @return ExportXMLData or null if no data exists
     */
    public CESExportXMLData getSavedExportXMLData()
    {
        return _exportXMLData;
    }
    
    public void setCurrentOption(CESExportOption currentoption)
    {
    	_currentOption = currentoption;
    }
    
    public CESExportOption getCurrentOption()
    {
    	return _currentOption;
    }
    
    /**
     * Get the XDItemSet
     *
     * @return XDItemSet the XDItemSet
     */
    public XDItemSet getItemSet()
    {
        return _itemset;
    }

	/**
	 * Set the Cancel URL
	 */
	public void setCancelURLFromHistory(PageRequest request, String objId) {
		// Leaves any earlier cancel URL as it is when no history entry exists.
		HttpHistory httpHistory = HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession(), objId).getMostRecent();
		if (httpHistory != null) {
			_cancelUrl = httpHistory.getURL();
		}
	}

	/**
	 * get the Cancel URL
	 *
	 * @return _cancelURL
	 */
	public String getCancelURLFromHistory() {
		return _cancelUrl;
	}
	
	/**
	 * Determines whether the progress bar is shown.
	 *
	 * @return _showProgressBar.
	 */
    public boolean isShowProgressBar() {
        return _showProgressBar;
    }

	/**
	 * Sets the flag for "show or not progress bar".
	 */
    public void setShowProgressBar(boolean showProgressBar) {
        this._showProgressBar = showProgressBar;
    }

    /**
     * sets flag to indicate if download option needs to be given or not
     *
     * @param downloadFlag true will disable download; false will enable download of file if exists
     */
    public void setDisableDownload(boolean downloadFlag)
    {
        this._disableDownload = downloadFlag;
    }

    /**
     * Tells if Download is disabled or not
     *
     * @return true if download is disabled; false if download is enabled if file exists.
     */
    public boolean isDisableDownload()
    {
        return _disableDownload;
    }

    /**
     * Sets flag to show if back button on finish page
     *
     * @param showBackButtonInFinish    true will show back button on finish page
     */
    public void setShowBackButtonInFinish(boolean showBackButtonInFinish)
    {
        this._showBackButtonInFinish = showBackButtonInFinish;
    }

    /**
     * Tells whether back button needs to be displayed on finish page.
     * Default is false.
     *
     * @return true to show the Back button; false otherwise.
     */
    public boolean isShowBackButtonInFinish()
    {
        return _showBackButtonInFinish;
    }
   public int getTotal() {
    	return _totalItems;
    }
    
    
    public void setTotal(int totalItems) {
    	_totalItems = totalItems;
    }
    
    public boolean hasSelection() {
    	// A null list and an empty list both count as no selection.
    	return _selectedItems != null && _selectedItems.size() > 0;
    }
    
    /**
     * Returns the same object as getFileSetupOption.
     */
    public CESExportFileSetupOption getCESFileSetupOption()
    {	
    	return _fileSetupOption;
 	}

    private CESExportFileSetupOption _fileSetupOption;
    
    public String getObjectId() {
    	System.out.println("CESExportModel getObjectId is called _objectId : "+_objectId);
         return _objectId;
     }
     
     public void setObjectId(String id) {
         	System.out.println("CESExportModel setObjectId is called objectId : "+id);
             _objectId = id;
     }
     
     public void setFileData(String data){
    	 _filedata = data;
     }
     
     public String getFileData(){
    	 return _filedata;
     }
     
     private String _filedata=null;
     
}
