package com.i2.explore.xdapi;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Seed: II_1 is used by Our Company (ICO_1) and Plant Two (ICO_2), II_3A by no one; the others by one company each. */
public class XDJoinedFormTest {
	private static final String CONSUMER = "CDM_ITEM_TO_CONS_ORG^CDM_ITEM_PTR.CDM_CONSUMER_PTR.CDM_NAME";

	private XDForm form() throws XDException {
		return XDManager.getXDConnection("SRM_CATALOG", "buyer", "buyer123").getXDClassByDBName("CDM_INTERNAL_ITEM")
				.getXDFormByName("CSM_INT_CONTENT_II");
	}

	/** Each row as "item obj id/link obj id/consumer", the ids read from the OBJ_ID columns by their base class. */
	private static List<String> rows(XDItemSet set) throws XDException {
		List<String> l = new ArrayList<>();
		for (int r = 0; r < set.getNumberOfRows(); r++) {
			XDItem item = set.getXDItem(r);
			String own = null, link = null;
			for (int c = 0; c < item.getNumberOfColumns(); c++) {
				XDFormProperty p = item.getXDFormProperty(c);
				if (p.getDBName().equals("OBJ_ID") && p.getBaseXDClass().getDBName().equals("CDM_INTERNAL_ITEM"))
					own = item.getStringValue(p);
				if (p.getDBName().equals("OBJ_ID") && p.getBaseXDClass().getDBName().equals("CDM_ITEM_TO_CONS_ORG"))
					link = item.getStringValue(p);
			}
			l.add(own + "/" + link + "/" + item.getStringValue(set.getXDForm().getXDFormPropertyByUniqueIdentificationString(CONSUMER)));
		}
		return l;
	}

	@Test
	public void oneRowPerItemAndRelatedObjectWithTheirObjectIds() throws Exception {
		XDItemSet set = form().getXDItemSet();
		set.setBatchSize(4);
		assertEquals(4, set.executeQuery());
		assertEquals(6, set.getTotalItemCount());
		assertEquals(List.of("II_1/ICO_1/Our Company", "II_1/ICO_2/Plant Two", "II_2/ICO_3/Our Company", "II_3A/null/null"), rows(set));
		assertEquals(2, set.getPageStartingAtItem(4));
		assertEquals(List.of("II_3/ICO_4/Our Company", "II_4/ICO_5/Plant Two"), rows(set));
	}

	@Test
	public void criteriaAndSortApplyToEachJoinedRow() throws Exception {
		XDForm form = form();
		XDFormProperty consumer = form.getXDFormPropertyByUniqueIdentificationString(CONSUMER);
		consumer.setStringValue("Plant*|Our*");
		consumer.setSortDirection(XDSortDirectionENC.DESCENDING);
		form.getXDItemSet().executeQuery();
		assertEquals(List.of("II_1/ICO_2/Plant Two", "II_4/ICO_5/Plant Two", "II_1/ICO_1/Our Company", "II_2/ICO_3/Our Company",
				"II_3/ICO_4/Our Company"), rows(form.getXDItemSet()));
		consumer.setStringValue("Plant*");
		form.getXDItemSet().executeQuery();
		assertEquals(List.of("II_1/ICO_2/Plant Two", "II_4/ICO_5/Plant Two"), rows(form.getXDItemSet()));
	}
}
