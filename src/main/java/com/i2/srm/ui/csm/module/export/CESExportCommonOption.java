/*
 * Holds the export wizard's common-options step: output mode, record delimiter, object-id and
 * blank-trimming flags, and the field delimiter with its placement, all kept as public string
 * fields. The fields are filled either from posted page parameters or from an existing
 * XDExportInfo, then read back as concrete delimiter strings by the getters or rendered into UI
 * XML by toXML. The getters and the private XML helpers replace null fields with defaults and
 * write those defaults back, so reading or rendering can change state. When the file setup
 * option's format is "csv", the comma delimiter and "after" placement win over whatever is stored.
 * Building this option also builds the column step as the next option.
 */
package com.i2.srm.ui.csm.module.export;

import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDExportInfo;
import com.i2.explore.xdapi.XDFieldDelimiterPlacementENC;
import com.i2.explore.xdapi.XDOperationInfo;
import com.i2.explore.xdapi.XDRecordDelimiterENC;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * Export Common Option
 */
public class CESExportCommonOption extends CESExportOption {
	/** EXPORT_COMMON_OPTION */
	private static final String EXPORT_COMMON_OPTION = "ExportCommonOption";
	/** OUTPUTMODE */
	private static final String OUTPUTMODE = "ExportOptionsSetup_OutputMode";
	/** RECORDDELIMITER */
	private static final String RECORDDELIMITER = "ExportOptionsSetup_RecordDelimiter";
	/** OUTPUTOPTIONS */
	private static final String OUTPUTOPTIONS = "ExportOptionCESExportOption_OutputOptions";
	/** REMOVEBLANKS */
	private static final String REMOVEBLANKS = "ExportOptionsSetup_RemoveBlanks";
	/** FIELDDELIMITER */
	private static final String FIELDDELIMITER = "ExportOptionsSetup_FieldDelimiter";
	/** CHECKEDRADIO */
	private static final String CHECKEDRADIO = "CheckedRadio";
	/** CHECKEDCHECKBOX */
	private static final String CHECKEDCHECKBOX = "CheckedCheckbox";

	/** DELIMITER */
	private static final String DELIMITER = "Delimiter";

	/** EXPORT_FILESETUP_OPTION */
	private static final String EXPORT_FILE_SETUP_OPTION = "ExportFileSetupOption";
	/** EXPORTPAGE1-FORMAT */
	private static final String EXPORTPAGE1_FORMAT = "FormatSelected";

	/** cr (Carriage return) */
	public static final String CRRECORDDELIMITER = "cr";
	/** lf (Line feed) */
	public static final String LFRECORDDELIMITER = "lf";
	/** crlf (Carriage return and line feed) */
	public static final String CRLFRECORDDELIMITER = "crlf";
	/** before */
	public static final String BEFOREFIELDDELIMITER = "before";
	/** after */
	public static final String AFTERFIELDDELIMITER = "after";
	/** the column option */
	private CESExportOption _columnOption = null;

	/** the overwritemode */
	public String mode = "overwrite";
	/** The record delimiter */
	public String recorddelimiter = CRLFRECORDDELIMITER;
	/** the export object id */
	public String objectid;
	/** Remove Blanks : Leading */
	public String leading;
	/** Remove Blanks : Trailing */
	public String trailing;
	/** fielddelimiter */
	public String fielddelimiter = AFTERFIELDDELIMITER;
	/** delimiter */
	public String delimiter = "|";

	/**
	 * the constructor
	 */
	public CESExportCommonOption(CESExportModel model, CESExportOption lastoption) throws XDException {
		super(model, lastoption);
		// The column option's constructor builds the finish option and reads the item set's form
		// properties, so an XDException from that work propagates out of this constructor.
		setNextOption(new CESExportColumnOption(model, this));
	}

	/**
	 * Set the General Option data by user input .
	 * 
	 * @param request
	 */
	public void setOption(PageRequest request) {
		ExcaliburComponent comp = _model._handler;
		// Every field is overwritten by the posted value, so the field initializers only hold
		// until the first post; any null that comes back is later replaced by a default in the
		// getters or the add methods.
		mode = ExcaliburUtil.getParameter(request, comp, "mode");
		System.out.println("CESExportCommonOption setOption mode : " + mode);
		recorddelimiter = ExcaliburUtil.getParameter(request, comp, "recorddelimiter");
		System.out.println("CESExportCommonOption setOption recorddelimiter : " + recorddelimiter);
		objectid = ExcaliburUtil.getParameter(request, comp, "objectid");
		System.out.println("CESExportCommonOption setOption objectid : " + objectid);
		leading = ExcaliburUtil.getParameter(request, comp, "leading");
		System.out.println("CESExportCommonOption setOption leading : " + leading);
		trailing = ExcaliburUtil.getParameter(request, comp, "trailing");
		System.out.println("CESExportCommonOption setOption trailing : " + trailing);
		fielddelimiter = ExcaliburUtil.getParameter(request, comp, "fielddelimiter");
		System.out.println("CESExportCommonOption setOption fielddelimiter : " + fielddelimiter);
		delimiter = ExcaliburUtil.getParameter(request, comp, "delimiter");
		System.out.println("CESExportCommonOption setOption delimiter : " + delimiter);
		// Only presence is tested: any non-null progressbar value turns the bar on. The flag is
		// stored on the shared model, not on this option.
		if (ExcaliburUtil.getParameter(request, comp, "progressbar") != null) {
			_model.setShowProgressBar(true);
		} else {
			_model.setShowProgressBar(false);
		}

		Output.write(mode + " " + recorddelimiter + " " + objectid, 5);
		Output.write(fielddelimiter + " " + delimiter, 5);

	}

	/**
	 * set export options from the given operation info
	 */
	public void setOption(XDOperationInfo info) throws XDException {
		// The same delimiter is read again further down, so both assignments give the field the
		// same value.
		XDExportInfo exportInfo = info.getXDExportInfo();
		delimiter = exportInfo.getFieldDelimiter();
	
		System.out.println("CESExportCommonOption setOption(XDOperationInfo) delimiter : " + delimiter);

		XDRecordDelimiterENC tempDelimiter = exportInfo.getRecordDelimiter();

		System.out.println("CESExportCommonOption setOption(XDOperationInfo) tempDelimiter : " + tempDelimiter);

		// A record delimiter encoding other than these three leaves recorddelimiter at its
		// previous value.
		if (tempDelimiter == XDRecordDelimiterENC.CR) {
			recorddelimiter = CRRECORDDELIMITER;
		} else if (tempDelimiter == XDRecordDelimiterENC.LF) {
			recorddelimiter = LFRECORDDELIMITER;
		} else if (tempDelimiter == XDRecordDelimiterENC.CRLF) {
			recorddelimiter = CRLFRECORDDELIMITER;
		}
	
		System.out.println("CESExportCommonOption setOption(XDOperationInfo) this.recorddelimiter : "
			+ recorddelimiter);

		// These flags become the literal checkbox values "objectid", "leading" and "trailing", or
		// null. They match what addOutputOptions and addRemoveBlanks write as CheckedCheckbox, so
		// the UI shows the loaded choices as ticked.
		if (exportInfo.isExportObjectID()) {
			objectid = "objectid";
		} else {
			objectid = null;
		}
	
		System.out.println("CESExportCommonOption setOption(XDOperationInfo) this.objectid : " + objectid);

		if (exportInfo.isRemoveLeadingBlanks()) {
			leading = "leading";
		} else {
			leading = null;
		}
	
		System.out.println("CESExportCommonOption setOption(XDOperationInfo) this.leading : " + leading);

		if (exportInfo.isRemoveTrailingBlanks()) {
			trailing = "trailing";
		} else {
			trailing = null;
		}
	
		System.out.println("CESExportCommonOption setOption(XDOperationInfo) this.trailing : " + trailing);
	
		delimiter = exportInfo.getFieldDelimiter();
	
		System.out.println("CESExportCommonOption setOption(XDOperationInfo) this.delimiter : " + delimiter);
	
		XDFieldDelimiterPlacementENC placement = exportInfo.getFieldDelimiterPlacement();
	
		System.out.println("CESExportCommonOption setOption(XDOperationInfo) placement : " + placement);
		// A placement other than after or before leaves fielddelimiter unchanged.
		if (placement == XDFieldDelimiterPlacementENC.AFTER) {
			fielddelimiter = AFTERFIELDDELIMITER;
		} else if (placement == XDFieldDelimiterPlacementENC.BEFORE) {
			fielddelimiter = BEFOREFIELDDELIMITER;
		}
	
		System.out.println("CESExportCommonOption setOption(XDOperationInfo) this.fielddelimiter : "
			+ fielddelimiter);
	}

	/** provide the record delimiter of xml data . */
	public String getRecordDelimiter() {
		// Maps the stored token to the actual characters: "cr" gives "\r", "lf" gives "\n". The
		// comparison is case-sensitive, so a stored "CR" yields "\r\n" and the field is reset to
		// "crlf".
		String recdel = null;
		if (recorddelimiter == null) {
			recorddelimiter = CRLFRECORDDELIMITER;
		}
		// An unrecognized value falls back to crlf as well.
		if (recorddelimiter.equals(CRRECORDDELIMITER)) {
			recdel = "\r";
		} else if (recorddelimiter.equals(LFRECORDDELIMITER)) {
			recdel = "\n";
		} else {
			recorddelimiter = CRLFRECORDDELIMITER;
			recdel = "\r\n";
		}
	
		System.out.println("CESExportCommonOption getRecordDelimiter recdel : " + recdel);
		return recdel;
	}


	/** provide a String as the field delimiter of xml data . */
	public String getFieldDelimiterString() {
		// Null becomes "|", the same default as in addFieldDelimiter.
		if (delimiter == null) {
			delimiter = "|";
		}
		// csv always uses a comma
		if (_model.getFileSetupOption().format.equals("csv")) {
			// The comma is saved into the field, so once this getter runs for a csv export, toXML
			// for this step shows "," as the Delimiter even if the user typed another character.
			delimiter = ",";
		}
	
		System.out.println("CESExportCommonOption getFieldDelimiterString this.delimiter : " + delimiter);
	
		return delimiter;
	}


	/** provide the field delimiter option of xml data . */
	public String getFieldDelimiterOption() {
		// For csv, or when none was posted, the placement is after and saved to the field, as with
		// the delimiter.
		if (fielddelimiter == null || _model.getFileSetupOption().format.equals("csv")) {
			fielddelimiter = AFTERFIELDDELIMITER;
		}
	
		System.out.println("CESExportCommonOption getFieldDelimiterOption this.fielddelimiter : "
			+ fielddelimiter);
	
		return fielddelimiter;
	}

	/**
	 * Generate the XML data for UI.
	 * 
	 * @param request
	 *            The PageRequest object
	 */
	public void toXML(CESExportXMLData exportxmldata, PageRequest request) {
		// The helpers run in a fixed order, and that order sets the order of child elements under
		// ExportCommonOption. The file setup data goes last, still inside the same element.
		XMLData xmldata = request.getXMLData();
		xmldata.addStartTag(EXPORT_COMMON_OPTION);

		// add common option parts
		addOutputMode(xmldata);
		addRecordDelimiter(xmldata);
		addOutputOptions(xmldata);
		addRemoveBlanks(xmldata);
		addFieldDelimiter(xmldata);

		addFileSetupOptionData(xmldata);
		xmldata.addEndTag(EXPORT_COMMON_OPTION);

		// add wizard steps
		Hashtable table = new Hashtable();
		// One Hashtable is reused for all three step tags. Each pair of puts replaces both keys
		// before the next tag, giving filesetup completed, common current and column incompleted.
		table.put("status", "completed");
		table.put("stepid", "filesetup");
		xmldata.addStartTag("wizardSteps");
		xmldata.addStartTag("step", table);
		xmldata.addEndTag("step");
		table.put("status", "current");
		table.put("stepid", "common");
		xmldata.addStartTag("step", table);
		xmldata.addEndTag("step");
		table.put("status", "incompleted");
		table.put("stepid", "column");
		xmldata.addStartTag("step", table);
		xmldata.addEndTag("step");
		xmldata.addEndTag("wizardSteps");
		setShowProgressBar(xmldata);

	}

	/**
	 * generate the XML for outputmode part.
	 */
	private void addOutputMode(XMLData xmldata) {
		xmldata.addStartTag(OUTPUTMODE);
		// A null mode, for example after a post without the parameter, becomes "overwrite". This
		// is the same as the field initializer and is kept in the field.
		if (mode == null) {
			mode = "overwrite";
		}
		System.out.println("CESExportCommonOption addOutputMode this.mode : " + mode);
		xmldata.addString(CHECKEDRADIO, mode);
		xmldata.addEndTag(OUTPUTMODE);
	}

	/**
	 * generate the XML for record delimiter part.
	 */
	private void addRecordDelimiter(XMLData xmldata) {
		xmldata.addStartTag(RECORDDELIMITER);
		// The null default is written back, so getRecordDelimiter and this element agree on
		// "crlf".
		if (recorddelimiter == null) {
			recorddelimiter = CRLFRECORDDELIMITER;
		}
		System.out.println("CESExportCommonOption addRecordDelimiter this.recorddelimiter : "
			+ recorddelimiter);
		xmldata.addString(CHECKEDRADIO, recorddelimiter);
		xmldata.addEndTag(RECORDDELIMITER);
	}
	

	/**
	 * generate the XML for outputOption part.
	 */
	private void addOutputOptions(XMLData xmldata) {
		xmldata.addStartTag(OUTPUTOPTIONS);
		// When objectid is null no CheckedCheckbox child is written, and the OutputOptions element
		// is left empty.
		if (objectid != null) {
			xmldata.addString(CHECKEDCHECKBOX, objectid);
		}
		System.out.println("CESExportCommonOption addOutputOptions this.objectid : " + objectid);
		xmldata.addEndTag(OUTPUTOPTIONS);
	}

	/**
	 * generate the XML for remove blanks part.
	 */
	private void addRemoveBlanks(XMLData xmldata) {
		xmldata.addStartTag(REMOVEBLANKS);
		// Both flags can be set at once, which gives two CheckedCheckbox children inside the one
		// RemoveBlanks element.
		if (leading != null) {
			xmldata.addString(CHECKEDCHECKBOX, leading);
		}
		if (trailing != null) {
			xmldata.addString(CHECKEDCHECKBOX, trailing);
		}
		System.out.println("CESExportCommonOption addRemoveBlanks this.leading : " + leading);
		System.out.println("CESExportCommonOption addRemoveBlanks this.trailing : " + trailing);
		xmldata.addEndTag(REMOVEBLANKS);
	}

	/**
	 * generate the XML for field delimiter part.
	 */
	private void addFieldDelimiter(XMLData xmldata) {
		xmldata.addStartTag(FIELDDELIMITER);
		// Placement and delimiter use the same defaults as getFieldDelimiterOption and
		// getFieldDelimiterString, "after" and "|". The csv override in those getters is not
		// applied here.
		if (fielddelimiter == null) {
			fielddelimiter = AFTERFIELDDELIMITER;
		}
		System.out.println("CESExportCommonOption addFieldDelimiter this.fielddelimiter : "
			+ fielddelimiter);
		xmldata.addString(CHECKEDRADIO, fielddelimiter);
		if (delimiter == null) {
			delimiter = "|";
		}
		System.out.println("CESExportCommonOption addFieldDelimiter this.delimiter : " + delimiter);
		xmldata.addString(DELIMITER, delimiter);
		xmldata.addEndTag(FIELDDELIMITER);
	}

	/**
	 * Generate the XML for ExportFileSetupOption part.
	 * 
	 * @param xmldata
	 */
	private void addFileSetupOptionData(XMLData xmldata) {
		xmldata.addStartTag(EXPORT_FILE_SETUP_OPTION);
		// The format posted in the first wizard step is echoed back so the UI of this step can
		// adapt to it.
		xmldata.addString(EXPORTPAGE1_FORMAT, _model.getFileSetupOption().format);
	
		System.out.println("CESExportCommonOption addFileSetupOptionData _model.getFileSetupOption().format : "
			+ _model.getCESFileSetupOption().format);
	
		xmldata.addEndTag(EXPORT_FILE_SETUP_OPTION);
	}

}
