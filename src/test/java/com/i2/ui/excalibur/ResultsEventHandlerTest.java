package com.i2.ui.excalibur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.explore.xdapi.XDManager;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/** Paging and sorting of a results list over the joined form CSM_INT_CONTENT_II: 6 rows (II_1 twice). */
public class ResultsEventHandlerTest {
	private final Map<String, Object> session = new HashMap<>();
	private final HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { HttpSession.class }, (p, m, a) -> m.getName().equals("getAttribute") ? session.get(a[0])
					: m.getName().equals("setAttribute") ? session.put((String) a[0], a[1]) : null);

	private PageRequest request(String... params) {
		Map<String, String> values = new HashMap<>();
		for (int i = 0; i < params.length; i += 2)
			values.put(params[i], params[i + 1]);
		return new PageRequest(null, (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getParameter") ? values.get(a[0])
						: m.getName().equals("getParameterNames") ? Collections.enumeration(values.keySet()) : httpSession), null);
	}

	@Test
	public void pagesJumpsAndSorts() throws Exception {
		session.put(UIHelper.XD_CONNECTION, XDManager.getXDConnection("SRM_CATALOG", "buyer", "buyer123"));
		session.put("ResultsBatchSize", "4");
		ResultsComponent list = new ResultsComponent();
		list.setComponentName("List");
		ResultsEventHandler handler = new ResultsEventHandler(list);
		PageRequest load = request("CLS_DBNAME", "CDM_INTERNAL_ITEM", "FORM_NAME", "CSM_INT_CONTENT_II", "s_CDM_REVISION", "!@");
		ResultsModel model = (ResultsModel) handler.afterHandleEvent("load", "1", load, handler.handleEvent("load", "1", load), true);
		assertEquals("6 hits, 2 pages, 4 rows", "6 2 4", model.getCount() + " " + model.getPageCount() + " " + model.getXDItemSet().getNumberOfRows());

		handler.handleEvent("doJumpToNextItem", "1", request("DESTINATION_ITEM_NUMBER", "6"));
		assertEquals("page 2 from item 5, 2 rows", "2 4 2", model.getCurrentPageNumber() + " " + model.getRelativeStartingIndex() + " "
				+ model.getXDItemSet().getNumberOfRows());

		PageRequest sort = request("SELECTED_COLUMN_ALIAS", "CDM_ITEM_ID");
		handler.handleEvent("dscsort", "1", sort);
		model.getSelectedRowIdsAndItems().put("1_1", model.getXDItemSet().getXDItem(1));
		new ResultsXMLData(sort.getXMLData(), model, "1", list, sort).toXML();
		String xml = sort.getXMLData().toString();
		assertTrue(xml, xml.startsWith("<Results STATE=\"1\" batchSize=\"4\" count=\"6\" currentPage=\"1\" imageColumn=\"CDM_IMAGE\" pageCount=\"2\" startItem=\"1\">"));
		assertTrue(xml, xml.contains("<Property dbName=\"CDM_ITEM_ID\" label=\"Item ID\" sort=\"DESCENDING\" type=\"STRING\" uid=\"CDM_ITEM_ID\">"));
		assertTrue(xml, xml.contains("<Row obj_id=\"II_4\" row_id=\"0\"><Col uid=\"CDM_ITEM_ID\">INT-2001</Col>"));
		assertTrue(xml, xml.contains("<Row obj_id=\"II_3A\" row_id=\"1\" selected=\"true\">"));
		assertTrue(xml, xml.contains("<Col ptr_obj_id=\"ORG_PLANT2\" uid=\"CDM_ITEM_TO_CONS_ORG^CDM_ITEM_PTR.CDM_CONSUMER_PTR.CDM_NAME\">Plant Two</Col>"));

		model.getXDItemSet().setBatchSize(-1);
		handler.executeQuery(model);
		assertEquals("all rows kept", 6, handler.getEndIndex(model));
	}
}
