/*
 * Builds the text of an export of an item set in ascii (fixed-width) or csv form and keeps that
 * text on the model. generateOutput works out a per-session working directory and a target File
 * name, then generateData writes a header and the rows into an in-memory StringWriter whose
 * contents go to the model through setFileData. Rows come either by paging through the whole item
 * set or from a Vector of chosen items. The outermost generateData sets the session attribute
 * "isExportInProgress", and the row loops poll it, so removing it from the session stops the
 * export. Each written item's nested item set is exported inline by calling generateData again.
 */
package com.i2.srm.ui.csm.module.export;

import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExportConfigData;
import com.i2.ui.utils.FileHelper;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CESExportFinishHelper {

    /**
     * Shared by every method: it supplies the file, common and column options, the root item set
     * and chosen items, and receives the file text, alerts and the exported file name.
     */
    private CESExportModel _model;

    public CESExportFinishHelper(CESExportModel model) {
        _model = model;
    }

    /**
     * Returns a File that is only named inside the session's working directory; nothing is written
     * to it here, because the export text ends up on the model via setFileData.
     */
    public File generateOutput(PageRequest request) throws Exception {
        System.out.println("CESExportFinishHelper generateOutput is called : ");
        File file = null;
        PrintWriter pwriter = null;
        Output.write(" abut to set 1 ", 5);
        HttpServletRequest httprequest = request.getServletRequest();

        System.out.println("CESExportFinishHelper generateOutput httprequest  : " + httprequest);
        HttpServletResponse httpresponse = request.getServletResponse();
        System.out.println("CESExportFinishHelper generateOutput httpresponse  : " + httpresponse);
        // getSession(false) does not create a session, so an existing session is a precondition
        // for this call.
        HttpSession session = httprequest.getSession(false);
        String id = session.getId();
        System.out.println("CESExportFinishHelper generateOutput id  : " + id);
        // One directory per session id keeps concurrent sessions' exports apart.
        File workingDir = getExportWorkingDir(id);
        System.out.println("CESExportFinishHelper generateOutput filetemp  : " + workingDir);
        file = createFile(request, workingDir);
        System.out.println("CESExportFinishHelper generateOutput file  : " + file);
        ExportConfigData configData = (ExportConfigData) request.getSessionAttribute("ExportConfigData");
        System.out.println("CESExportFinishHelper generateOutput configData  : " + configData);

        // All output is buffered in memory; the writer is closed only after the buffer has been
        // copied to the model.
        StringWriter sw = new StringWriter();
        pwriter = new PrintWriter(sw);

        Vector selectedForms = _model.getColumnOption().getSelectedProperties();
        System.out.println("CESExportFinishHelper generateOutput selectedProperties : " + selectedForms);

        // Passing the model's own item set makes this the outermost generateData call, the one
        // that sets and clears the in-progress flags.
        generateData(request, pwriter, _model._itemset, selectedForms);
        StringBuffer sb = sw.getBuffer();
        System.out.println("CESExportFinishHelper generateOutput StringBuffer  : " + sb.toString());
        _model.setFileData(sb.toString());
        System.out.println("CESExportFinishHelper generateOutput pwriter  : " + pwriter);
        pwriter.close();
        request.setIsRedirected(true);

        System.out.println("CESExportFinishHelper generateOutput file  : " + file);
        return file;
    }

    /**
     * Flags the export as running in the session, writes the header, then the rows, and finally
     * clears the flags. The flag is what the row loops poll for cancellation. Nested item sets
     * come back through here; only the outermost call (the model's item set) sets and clears the
     * flags, so a finished nested set does not end the outer loop.
     */
    protected void generateData(PageRequest request, PrintWriter pwriter, XDItemSet itemSet, Vector selectedForms)
            throws XDException, Exception {
        System.out.println("### CESExportFinishHelper generateData 1 ");
        String format = _model.getFileSetupOption().format;
        System.out.println("### CESExportFinishHelper generateData 2 format : " + format);
        if (Output.Debug) {
            Output.write(" format is ////////////////////////////  " + format, 5);
        }
        System.out.println("### CESExportFinishHelper generateData 2a ExportInProgress.ItemSet: " + itemSet);
        // Reference comparison, not equals, so only the very same root item set counts as
        // outermost; every nested set goes through the other path.
        boolean outermost = itemSet == _model._itemset;
        if (outermost) {
            request.setSessionAttribute("ExportInProgress.ItemSet", itemSet);
            request.setSessionAttribute("isExportInProgress", "true");
        }
        System.out.println("### CESExportFinishHelper generateData 3 else part selected");
        generateNonXmlHeaders(pwriter, selectedForms, itemSet);

        Output.write(" abut to set 2 ", 5);
        // Progress stage 2 means the header is done; nested calls set it again for every nested
        // set they write.
        request.setSessionAttribute("progressbarvalue", "2");

        generateNonXmlData(request, pwriter, itemSet, selectedForms);
        if (outermost) {
            // Cleared through the servlet session directly; if the export was cancelled these
            // attributes are already gone and removeAttribute has nothing to remove.
            request.getServletRequest().getSession().removeAttribute("ExportInProgress.ItemSet");
            request.getServletRequest().getSession().removeAttribute("isExportInProgress");
        }
    }

    /**
     * method to generate headers for non xml formats
     */
    private void generateNonXmlHeaders(PrintWriter pwriter, Vector selectedforms, XDItemSet itemSet) throws Exception {
        System.out.println("### CESExportFinishHelper generateNonXmlHeaders 1 ");
        String header = _model.getFileSetupOption().header;
        System.out.println("### CESExportFinishHelper generateNonXmlHeaders 2 Header : " + header);
        if (Output.Debug) {
            Output.write(" header is ////////////////////////////  " + header, 5);
        }

        if (header.equals("aspect")) {
            System.out.println("### CESExportFinishHelper generateNonXmlHeaders AspectHeader selected ");
            writeAspectHeader(pwriter, selectedforms, itemSet);
        } else if (header.equals("csv")) {
            writeCSVHeader(pwriter, selectedforms);
        }
    }

    /**
     * method to generate data for non xml formats
     */
    private void generateNonXmlData(PageRequest request, PrintWriter pwriter, XDItemSet itemSet, Vector selectedForms)
            throws Exception {

        System.out.println("### CESExportFinishHelper generateNonXmlData 1 ");
        StringBuffer plainBuffer = null;

        String format = _model.getFileSetupOption().format;
        System.out.println("### CESExportFinishHelper generateNonXmlData 2 format : " + format);
        int value = 0;
        if (Output.Debug) {
            Output.write(" range is ////////////////////////////  " + _model.getRange(itemSet), 5);
        }
        String range = _model.getRange(itemSet);
        System.out.println("### CESExportFinishHelper generateNonXmlData 3 range : " + range);

        if (range.equals("all")) {

            // Saved so the item set's paging position and batch size can be put back when the
            // export finishes normally.
            int origHeadPosition = itemSet.getRelativeStartingItemIndex();
            // The loop below treats the value returned by getPageStartingAtItem and getNextPage as
            // the number of items on the current page, reads them by index 0..n-1, and ends once
            // it is 0 or less.
            int firstPos = itemSet.getPageStartingAtItem(0);
            if (_model.isShowProgressBar()) {
                // Quarter of the total, used as the step between progress stages. With 100 items
                // the stages 3, 4 and 5 are set at items 25, 50 and 75; with fewer than 4 items
                // the step is 0, and since the counter starts at 1 the stages are never reached.
                value = itemSet.getTotalItemCount() / 4;
            }

            String flag = null;
            int i = 0;
            int batchsize = itemSet.getBatchSize();
            flag = (String) request.getSessionAttribute("isExportInProgress");

            while (firstPos > 0) {
                // stop when the export has been cancelled
                flag = (String) request.getSessionAttribute("isExportInProgress");
                if (flag == null) {
                    pwriter.close();
                    break;
                }
                for (int j = 0; j < firstPos; j++) {

                    // The counter runs across pages, not within one, so the quarter thresholds
                    // refer to the whole export; it is also passed to adjustBatchSize.
                    i++;

                    if (_model.isShowProgressBar()) {
                        if (i == value) {
                            Output.write(" value of counter before 3 is " + i, 5);
                            request.setSessionAttribute("progressbarvalue", "3");
                        }
                        if (i == (2 * value)) {
                            Output.write(" value of counter before 4 is " + i, 5);
                            request.setSessionAttribute("progressbarvalue", "4");
                        }
                        if (i == (3 * value)) {
                            Output.write(" value of counter before 5 is " + i, 5);
                            request.setSessionAttribute("progressbarvalue", "5");
                        }
                    }

                    XDItem item = itemSet.getXDItem(j);
                    if (format.equals("ascii")) {
                        writeAsciiFormatData(request, pwriter, item, selectedForms);
                    } else if (format.equals("csv")) {
                        writeCSVFormatData(request, pwriter, item, selectedForms);
                    }
                }

                // When the flag disappeared during the page, firstPos is left unchanged, so the
                // next pass of the outer loop sees the missing flag, closes the writer and breaks
                // instead of fetching another page.
                flag = (String) request.getSessionAttribute("isExportInProgress");
                if (flag != null) {
                    adjustBatchSize(itemSet, i);
                    firstPos = itemSet.getNextPage();
                }
            }

            // The original batch size and page position are restored only when the export was not
            // cancelled.
            flag = (String) request.getSessionAttribute("isExportInProgress");
            if (flag != null) {
                itemSet.setBatchSize(batchsize);
                itemSet.getPageStartingAtItem(origHeadPosition);
            }

            return;

        }

        Vector items = null;
        int numItems = 0;
        System.out.println("### CESExportFinishHelper generateNonXmlData 4 items : " + items);

        if (range.equals("selection")) {
            System.out.println("### CESExportFinishHelper generateNonXmlData 5 selection ");
            items = _model.getSelectedItems();
            System.out.println("### CESExportFinishHelper generateNonXmlData 6 items : " + items);
            numItems = items.size();
            System.out.println("### CESExportFinishHelper generateNonXmlData 7 numItems : " + numItems);

        } else if (_model.getFileSetupOption().range.equals("items")) {
            // An empty result means the "from" position lies past the end of the items; the alert
            // text is followed by the total item count, and the finish page hides the download and
            // offers a back button.
            items = _model.getFileSetupOption().getSelectedItemFromTo(request, itemSet);
            numItems = items.size();

            if (numItems == 0) {
                String alertText = LocalizationHelper.getLocalizedAlertMessage(request,
                        "Excalibur.ExportComponent.FROM_EXCEED_RANGE");

                _model.setTotal(itemSet.getTotalItemCount());
                _model.setAlert(alertText + _model.getTotal());
                _model.setDisableDownload(true);
                _model.setShowBackButtonInFinish(true);
            }
        }

        int i = 0;
        String flag = null;
        // The Vector path steps the progress bar whether or not the model asks for one. Index i is
        // zero-based, hence the "- 1": with 10 items the step is 2 and stages 3, 4 and 5 are set
        // at indices 1, 3 and 5. With fewer than 4 items the step is 0, every threshold is -1, and
        // the stages are never set.
        value = numItems / 4;
        for (i = 0; i < numItems; i++) {
            System.out.println("### CESExportFinishHelper generateNonXmlData 8 i : " + i);
            // Checked before every item, so a cancel takes effect at the next item rather than at
            // the next page.
            flag = (String) request.getSessionAttribute("isExportInProgress");
            System.out.println("### CESExportFinishHelper generateNonXmlData 9  i " + i + " isExportInProgress : " + flag);
            if (flag == null) {
                pwriter.close();
                break;
            }

            if (i == (value - 1)) {
                Output.write(" value of i before 3 is " + i, 5);
                request.setSessionAttribute("progressbarvalue", "3");
            }
            if (i == (2 * value - 1)) {
                Output.write(" value of i before 4 is " + i, 5);
                request.setSessionAttribute("progressbarvalue", "4");
            }
            if (i == (3 * value - 1)) {
                Output.write(" value of i before 5 is " + i, 5);
                request.setSessionAttribute("progressbarvalue", "5");
            }

            System.out.println("### CESExportFinishHelper generateNonXmlData 10 i " + i + " if is completed : " + numItems);
            XDItem item = (XDItem) items.elementAt(i);
            System.out.println("### CESExportFinishHelper generateNonXmlData 11 i " + i + " item : " + item);
            System.out.println("### CESExportFinishHelper generateNonXmlData 12 i " + i + " format : " + format);
            if (format.equals("ascii")) {
                writeAsciiFormatData(request, pwriter, item, selectedForms);
            } else if (format.equals("csv")) {
                writeCSVFormatData(request, pwriter, item, selectedForms);
            }
        }
    }

    /**
     * The header lists column labels in braces, followed by "#BEGINDATA". A column under a
     * pointer is labelled "pointer->label".
     */
    private void writeAspectHeader(PrintWriter pwriter, Vector selectedForms, XDItemSet itemSet) throws XDException {
        System.out.println("### CESExportFinishHelper writeAspectHeader 1");
        String recDelmStr = _model.getCommonOption().getRecordDelimiter();
        System.out.println("### CESExportFinishHelper writeAspectHeader 2 recDelmStr : " + recDelmStr);
        String delimiter = _model.getCommonOption().getFieldDelimiterString();
        System.out.println("### CESExportFinishHelper writeAspectHeader 2 delimiter : " + delimiter);
        if (Output.Debug) {
            Output.write(" recDelmStr is ////////////////////////////  " + recDelmStr, 5);
        }
        if (Output.Debug) {
            Output.write(" delimiter is ////////////////////////////  " + delimiter, 5);
        }

        String line = "#FIELD DELIMITED BY " + delimiter;
        pwriter.print(line + recDelmStr);
        pwriter.print("#FIELDS = {");
        // this add the object id column as if it were a property
        if (_model.getCommonOption().objectid != null) {
            pwriter.print("ObjectId" + ", ");
        }

        int numCols = selectedForms.size();
        for (int i = 0; i < numCols; i++) {
            XDFormProperty column = (XDFormProperty) selectedForms.elementAt(i);
            if (!column.isHidden()) {
                // Only the last column in the Vector closes the list with "}" and the record
                // delimiter; every earlier visible label gets a trailing ", ".
                if (i < numCols - 1) {
                    if (column.isUnderPointer() == false) {
                        line = column.getLabel() + ", ";
                        pwriter.print(line);
                    } else {
                        line = column.getPointerXDProperty().getLabel() + "->" + column.getLabel() + ", ";
                        pwriter.print(line);
                    }
                } else {
                    line = (column.isUnderPointer() ? column.getPointerXDProperty().getLabel() + "->" : "") + column.getLabel() + "}";
                    pwriter.print(line + recDelmStr);
                }
            } else {
                // a hidden last column still has to close the field list
                if (column.isHidden() && (i == numCols - 1)) {
                    line = "}";
                    pwriter.print(line + recDelmStr);
                }
            }
        }

        // With no selected columns the loop writes nothing, so the field list is closed here.
        if (numCols == 0) {
            pwriter.print("}" + recDelmStr);
        }
        line = "#BEGINDATA";
        pwriter.print(line + recDelmStr);
        pwriter.flush();

    }

    /**
     * Writes one header row: an optional unquoted "ObjectId" then each visible column label passed
     * through applyQuotes, separated by commas. A pointer column becomes "pointer->label". Hidden
     * columns are skipped completely, and the record delimiter always ends the row even if no
     * label was written.
     */
    private void writeCSVHeader(PrintWriter pwriter, Vector selectedForms) throws XDException {
        String line;
        // set the record delimiter to be used in CSV format
        String recDelmStr = _model.getCommonOption().getRecordDelimiter();
        if (Output.Debug) {
            Output.write(" recDelmStr is ////////////////////////////  " + recDelmStr, 5);
        }

        // this add the object id column as if it were a property
        if (_model.getCommonOption().objectid != null) {
            pwriter.print("ObjectId" + ",");
        }

        int numCols = selectedForms.size();
        for (int i = 0; i < numCols; i++) {
            XDFormProperty column = (XDFormProperty) selectedForms.elementAt(i);
            String colVal = null;
            if (!column.isHidden()) {
                if (i < numCols - 1) {
                    if (column.isUnderPointer() == false) {
                        line = applyQuotes(column.getLabel());
                        pwriter.print(line + ",");
                    } else {
                        line = applyQuotes(column.getPointerXDProperty().getLabel() + "->" + column.getLabel());
                        pwriter.print(line + ",");
                    }
                } else {
                    line = applyQuotes((column.isUnderPointer() ? column.getPointerXDProperty().getLabel() + "->" : "") + column.getLabel());
                    pwriter.print(line);
                }
            }
        }
        pwriter.print(recDelmStr);
        pwriter.flush();
    }

    /**
     * Writes one fixed-width record: every value is padded on the right to its column's display
     * length (15 for the object id), optionally trimmed, and written with the field delimiter
     * before or after it depending on the delimiter option. The record delimiter ends the row, and
     * any nested item set follows straight after it.
     */
    private void writeAsciiFormatData(PageRequest request, PrintWriter pwriter, XDItem item, Vector selectedForms)
            throws XDException, Exception {
        System.out.println("### writeAsciiFormatData 1");
        int numCols = selectedForms.size();
        System.out.println("### writeAsciiFormatData 2 numCols : " + numCols);
        int displayLength = 0;
        String recDelmStr = _model.getCommonOption().getRecordDelimiter();
        System.out.println("### writeAsciiFormatData 3 recDelmStr : " + recDelmStr);

        String delimiter = _model.getCommonOption().getFieldDelimiterString();
        System.out.println("### writeAsciiFormatData 4 fieldDelm : " + delimiter);
        String delimiterOption = _model.getCommonOption().getFieldDelimiterOption();
        System.out.println("### writeAsciiFormatData 5 fieldDelmOpt : " + delimiterOption);

        if (Output.Debug) {
            Output.write(" recDelmStr is ////////////////////////////  " + recDelmStr, 5);
            Output.write(" field delimiter char is ////////////////////////////  " + delimiter, 5);
            Output.write(" field delimiter option is ////////////////////////////  " + delimiterOption, 5);
            Output.write(" object id is ////////////////////////////  " + _model.getCommonOption().objectid, 5);
            Output.write(" leading is ////////////////////////////  " + _model.getCommonOption().leading, 5);
            Output.write(" trailing is ////////////////////////////  " + _model.getCommonOption().trailing, 5);
        }

        // this add the object id column as if it were a property
        if (_model.getCommonOption().objectid != null) {
            String objId = item.getObjectID();
            System.out.println("### writeAsciiFormatData 6 objId : " + objId);
            // The object id is padded to a fixed width of 15 since it has no column of its own to
            // give a display length.
            String objIdVal = getDisplayStr(objId, 15);
            System.out.println("### writeAsciiFormatData 7 objIdVal : " + objIdVal);

            // Trimming runs after padding, so the trailing option removes the padding just added:
            // "ab" at width 5 becomes "ab   " and then "ab" again.
            if (_model.getCommonOption().leading != null) {
                objIdVal = removeLeadingBlanks(objIdVal);
            }
            System.out.println("### writeAsciiFormatData 8 objIdVal : " + objIdVal);
            if (_model.getCommonOption().trailing != null) {
                objIdVal = removeTrailingBlanks(objIdVal);
            }
            System.out.println("### writeAsciiFormatData 9 objIdVal : " + objIdVal);
            // A delimiter option matching neither constant writes no value at all for the field.
            if (delimiterOption.equals(CESExportCommonOption.AFTERFIELDDELIMITER)) {
                pwriter.print(objIdVal + delimiter);
                System.out.println("### writeAsciiFormatData 10 fieldDelmOpt.equals(CESExportCommonOption.AFTERFIELDDELIMITER ) : "
                        + delimiterOption.equals(CESExportCommonOption.AFTERFIELDDELIMITER));
            } else if (delimiterOption.equals(CESExportCommonOption.BEFOREFIELDDELIMITER)) {
                pwriter.print(delimiter + objIdVal);
                System.out
                .println("### writeAsciiFormatData 11 fieldDelmOpt.equals(CESExportCommonOption.BEFOREFIELDDELIMITER) : "
                        + delimiterOption.equals(CESExportCommonOption.BEFOREFIELDDELIMITER));
            }

        }

        for (int i = 0; i < numCols; i++) {
            System.out.println("### writeAsciiFormatData 12  in the for loop i : " + i);
            XDFormProperty column = (XDFormProperty) selectedForms.elementAt(i);
            System.out.println("### writeAsciiFormatData 13 column : " + column);
            // getDisplayStr pads but never cuts, so a value longer than the display length is
            // written in full and pushes later columns along.
            int colWidth = column.getDisplayLength();
            System.out.println("### writeAsciiFormatData 14 colWidth : " + colWidth);
            String origValue = item.getStringValue(column);
            System.out.println("### writeAsciiFormatData 15 origValue : " + origValue);
            if (origValue == null) {
                origValue = "";
            }
            String value = getDisplayStr(origValue, colWidth);
            System.out.println("### writeAsciiFormatData 16 value : " + value);

            if (_model.getCommonOption().leading != null) {
                value = removeLeadingBlanks(value);
            }
            System.out.println("### writeAsciiFormatData 17 value : " + value);
            if (_model.getCommonOption().trailing != null) {
                value = removeTrailingBlanks(value);
            }
            System.out.println("### writeAsciiFormatData 18 value : " + value);

            // Hidden columns are still read and formatted, but only visible ones are written,
            // matching the header that leaves them out.
            if (!column.isHidden()) {
                System.out.println("### writeAsciiFormatData 19 column.isHidden() : " + column.isHidden());
                if (delimiterOption.equals(CESExportCommonOption.AFTERFIELDDELIMITER)) {
                    pwriter.print(value + delimiter);
                    System.out
                    .println("### writeAsciiFormatData 20 fieldDelmOpt.equals(CESExportCommonOption.AFTERFIELDDELIMITER ): "
                            + delimiterOption.equals(CESExportCommonOption.AFTERFIELDDELIMITER));
                } else if (delimiterOption.equals(CESExportCommonOption.BEFOREFIELDDELIMITER)) {
                    pwriter.print(delimiter + value);
                    System.out
                    .println("### writeAsciiFormatData 21 fieldDelmOpt.equals(CESExportCommonOption.BEFOREFIELDDELIMITER): "
                            + delimiterOption.equals(CESExportCommonOption.BEFOREFIELDDELIMITER));
                }
            }
        }

        System.out.println("### writeAsciiFormatData 22 recDelmStr : " + recDelmStr);
        pwriter.print(recDelmStr);
        pwriter.flush();

        // now lets check if we need to export any nested form data
        handleNestedXDItemSet(request, pwriter, item);

    }

    /**
     * The model decides whether an item has a nested item set; when it does, generateData runs
     * again with that set and its own selected columns. Because that set is not the model's root
     * set, the nested call leaves the in-progress flags alone. Nesting repeats as deep as the
     * model returns sets.
     */
    private void handleNestedXDItemSet(PageRequest request, PrintWriter pwriter, XDItem item) throws XDException, Exception {
        XDItemSet nestedItemSet = _model.getNestedXDItemSet(item);
        if (nestedItemSet != null) {
            generateData(request, pwriter, nestedItemSet, _model.getSelectedForms(nestedItemSet));
        }
    }

    /**
     * The field separator is always a comma, written between the values as in the header, and
     * the object id column is not quoted.
     */
    private void writeCSVFormatData(PageRequest request, PrintWriter pwriter, XDItem item, Vector selectedForms)
            throws XDException, Exception {

        // Every selected column is read, hidden or not, but only visible values are written.
        int numCols = selectedForms.size();
        // what is the end of record delimiter
        String recDelmStr = _model.getCommonOption().getRecordDelimiter();
        if (Output.Debug) {
            Output.write(" recDelmStr is ////////////////////////////  " + recDelmStr, 5);
        }
        if (Output.Debug) {
            Output.write(" object id is ////////////////////////////  " + _model.getCommonOption().objectid, 5);
        }
        String delimiter = ",";
        // this add the object id column as if it were a property
        if (_model.getCommonOption().objectid != null) {
            String objId = item.getObjectID();
            pwriter.print(objId + delimiter);
        }

        for (int i = 0; i < numCols; i++) {
            XDFormProperty column = (XDFormProperty) selectedForms.elementAt(i);
            String origValue = item.getStringValue(column);
            // A value that is the literal text "null" is treated the same as a missing value and
            // exported empty.
            if (origValue == null || origValue.equals("null")) {
                origValue = "";
            }

            // Quoting is done before the text conversion, so a value that needed quotes now
            // contains a quote and applyTextConversion leaves it alone: "a,b" stays "\"a,b\"",
            // while "00123" in a STRING column becomes ="00123".
            String value = applyQuotes(origValue);

            // decide when text conversion is needed
            if (column.getDisplayType() == XDDataTypeENC.STRING) {
                value = applyTextConversion(value);
            }

            if (!column.isHidden()) {
                // A comma is added after every column except the last one in the Vector.
                pwriter.print(value + (i < numCols - 1 ? delimiter : ""));
            }
        }
        pwriter.print(recDelmStr);
        pwriter.flush();

        // now lets check if we need to export any nested form data
        handleNestedXDItemSet(request, pwriter, item);

    }

    /**
     * method to enclose a given string value in quotes
     */
    private String applyQuotes(String value) {
        String quotedValue = null;
        if (value.indexOf(",") != -1 || value.indexOf("\"") != -1
                || value.indexOf('\t') != -1 || value.indexOf('\n') != -1 || value.indexOf('\r') != -1) {
            String newValue = value;

            if (value.indexOf("\"") != -1) {
                newValue = escapeQuoteForCsv(value);
            }
            newValue = "\"" + newValue + "\"";
            quotedValue = newValue;
        } else {
            quotedValue = value;
        }

        return quotedValue;
    }

    /**
     * pads the value with blanks up to colWidth
     */
    private String getDisplayStr(String value, int colWidth) {
        String displayValue = value;
        int diff = colWidth - displayValue.length();
        if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                displayValue = displayValue + " ";
            }
        }
        return displayValue;
    }

    /**
     * Only the space character is removed, not tabs or other whitespace; an all-space value
     * becomes the empty string.
     */
    private String removeLeadingBlanks(String value) {
        String newValue = value;
        while (newValue.length() > 0 && newValue.substring(0, 1).equals(" ")) {
            newValue = newValue.substring(1, newValue.length());
        }
        return newValue;
    }

    /**
     * Mirror of removeLeadingBlanks at the end of the string, again only for the space character.
     */
    private String removeTrailingBlanks(String value) {
        String newValue = value;
        while (newValue.length() > 0 && newValue.substring(newValue.length() - 1).equals(" ")) {
            newValue = newValue.substring(0, newValue.length() - 1);
        }
        return newValue;
    }
    
    /**
     * method to write the value as ="value" so that it is treated as text
     * instead of a number
     */
    private String applyTextConversion(String value) {
        // Null, empty and already-quoted values are returned as they are, so the wrapper is never
        // applied on top of quoting from applyQuotes.
        if(null != value && !value.equals("") && value.indexOf("\"") == -1){
            Output.write(" abut to convert the string to correct format ************************" + value);
            value = "=\"" + value + "\"";
            Output.write(" converted correct format ************************" + value);
        }
        return value;
    }

    /**
     * Method to escape the quote in data value
     *
     * @param value
     *            value in the data which needs double quote escape
     * @return value with every double quote doubled
     */
    private String escapeQuoteForCsv(String value) {
        // Builds the result one character at a time, so each '"' in the input becomes '""' and
        // every other character is copied unchanged.
        int strLen = value.length();
        String newVal = "";
        for (int i = 0; i < strLen; i++) {
            char c = value.charAt(i);
            if (c == '"') {
                // double each double quote in the data
                newVal += "\"" + c;
            } else {
                newVal += c;
            }
        }
        return newVal;
    }

    /**
     * Static, so the working directory can be found from a session id without a helper instance.
     * The path is the application root, then temp, export and the encoded id, for example
     * root/temp/export/<encoded id>/. A missing application root throws ExcaliburException instead
     * of falling back to another location.
     */
    public static File getExportWorkingDir(String id) throws Exception {
        // root of application for temporary files
        String applicationRoot = FileHelper.getApplicationRoot();

        if (applicationRoot == null) {
            throw new ExcaliburException(
                    "com.i2.ui.excaliber.ExportFinisHelper.generateOutput() : applicatiod root path (SRM.ApplicationRoot) not specified in UIProperties.properties file");
        } else {
            // Create working directory if necessary.

            String url = "";
            String workingDirPath = applicationRoot + File.separator + "temp" + File.separator + "export" + File.separator
                    + FileHelper.encodeFileName(id) + File.separator;
            File workingDir = new File(workingDirPath);
            // The directories are made only when missing, so repeated exports in one session reuse
            // the same directory.
            if (!workingDir.exists()) {
                Output.write(" abut to make dirs ", 5);
                workingDir.mkdirs();
            }

            return workingDir;
        }
    }

    /**
     * Grows the item set's batch size between pages so that later pages fetch more items at a
     * time, up to 1000. i is the running item count: the size is multiplied by 5 only when i is
     * even, and an odd count leaves it as it is. Example: batch 10 and i 10 gives 50, then i 60
     * gives 250, then i 310 gives 1250, which is capped to 1000. At 1000 or more the method
     * returns without calling setBatchSize.
     */
    public int adjustBatchSize(XDItemSet itemSet, int i) throws XDException {
        int curBatchSize = itemSet.getBatchSize();
        if (curBatchSize >= 1000) { // Don't increase past 1000
            return curBatchSize;
        }

        if (i % 2 == 0) {
            curBatchSize = curBatchSize * 5;
        }
        if (curBatchSize > 1000) {
            curBatchSize = 1000;
        }
        itemSet.setBatchSize(curBatchSize);
        return curBatchSize;
    }

    /**
     * The name comes from the user's filename: the text before the last dot is the base and the
     * text after it is the extension. "a.b.csv" becomes base "a.b", extension "csv".
     * Without a usable extension the format decides: "txt", or "csv" for the csv format.
     */
    private File createFile(PageRequest request, File workingDir) throws Exception {
        System.out.println("### createFile 1 ");
        File file = null;
        String name = "";
        String extension = "";
        String filename = _model.getFileSetupOption().filename;
        System.out.println("### createFile filename :" + filename);

        Output.write(" filename from helper1 is" + filename + "tobin", 5);
        // The millisecond timestamp prefix makes the fallback name "<millis>_export" differ
        // between exports.
        String timestamp = "" + new Date().getTime() + "_";
        System.out.println("### createFile timeStamp :" + timestamp);
        String file_name = filename.trim();
        System.out.println("### createFile filename :" + file_name);
        String exportfilename_temp = timestamp + "export";

        System.out.println("### createFile name :" + exportfilename_temp);
        String exportfileextension = "txt";
        if (_model.getFileSetupOption().format.equals("csv")) {
            exportfileextension = "csv";
        }

        if (!file_name.equals("")) {
            int lastDot = file_name.lastIndexOf(".");

            // A dot at the very end, as in "report.", gives no extension, so the default from the
            // format is kept and the base name is "report".
            if (lastDot != -1 && lastDot != file_name.length() - 1) {
                exportfileextension = file_name.substring(file_name.lastIndexOf(".") + 1);
            }

            if (lastDot != -1) {
                exportfilename_temp = file_name.substring(0, lastDot);
            } else {
                Output.write(" abut to se the name ", 5);
                exportfilename_temp = file_name;
            }
        }

        // The base is empty when the name starts with its last dot, as in ".csv", so the
        // timestamped fallback name is used with extension "csv".
        if (exportfilename_temp.equals("") || exportfilename_temp.equals(" ")) {
            exportfilename_temp = timestamp + "export";

        }

        Output.write(" name is " + exportfilename_temp, 5);
        Output.write(" extension is " + exportfileextension, 5);

        // Only the encoded name is used on disk; the plain name is what gets stored as the
        // exported file name on the finish option.
        String exportfilename_temp_encoded = FileHelper.encodeFileName(exportfilename_temp);
        String exportfileextension_encoded = FileHelper.encodeFileName(exportfileextension);
        String exportfilename = exportfilename_temp_encoded + "." + exportfileextension_encoded;
        System.out.println("### createFile exportfilename :" + exportfilename);

        // Only the File path is built; no file is created on disk here.
        file = new File(workingDir, exportfilename);
        System.out.println("### createFile file :" + file);

        String exportfilename_original = exportfilename_temp + "." + exportfileextension;
        _model.getFinishOption().exportedfilename = exportfilename_original;

        return file;
    }
}
