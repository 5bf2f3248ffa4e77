package com.i2.srm.ui.csm.module.itemdetails.SDMPricing;

import static org.junit.Assert.assertEquals;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDManager;
import com.i2.srm.cdm.api.pricing.CDMSvcPricingInfo;
import com.i2.srm.coreservices.framework.client.cci.dispatcher.RequestProcessor;
import com.i2.srm.coreservices.framework.common.model.Command;
import com.i2.srm.coreservices.framework.common.protocol.ServiceProtocolInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * The pricing rules the pricing tab rests on, asked as its handler asks them. Seed: MI_1 from Acme has a list price of
 * 0.01 USD (0.008 from 1000, 0.005 from 10000), a contract price of 0.0065 EUR (1 EUR = 1.25 USD) and a promotion price
 * of 0.007 USD.
 */
public class SDMPricingServiceTest {
	private final ServiceProtocolInfo spi = new ServiceProtocolInfo();

	private ArrayList send(XDConnection connection, String operation, String resultSet, Object... inputs) throws Exception {
		Command cmd = spi.getCommand("Pricing", operation, resultSet);
		for (int i = 0; i < inputs.length; i += 2)
			cmd.setRequestInputAttribute((String) inputs[i], inputs[i + 1]);
		return new RequestProcessor(connection).processRequest(cmd);
	}

	private static Map<String, String> columns(Object pricingInfo) {
		Map<String, String> m = new TreeMap<>();
		for (Object row : ((CDMSvcPricingInfo) pricingInfo).getLoadedPricingInfoList())
			m.put((String) ((HashMap) row).get("propName"), (String) ((HashMap) row).get("propValue"));
		return m;
	}

	private static String acmeMI1(XDConnection connection) throws Exception {
		XDItemSet set = connection.getXDClassByDBName("CDM_MI_TO_MFR_ORG").getDefaultXDForm().getXDItemSet();
		set.getXDForm().getXDFormPropertyByDBName("CDM_MI_PTR").setLiteralStringValue("MI_1");
		set.executeQuery();
		return set.getXDObject(0).getObjectID();
	}

	@Test
	public void lowestPriceIsComparedInOneCurrencyAtTheQuantityBreak() throws Exception {
		XDConnection connection = XDManager.getXDConnection("SRM_CATALOG", "buyer", "buyer123");
		ArrayList one = send(connection, "LowestPrice", "LowestPrice", "miToMfrID", acmeMI1(connection), "orderQty", "1.0");
		assertEquals(1, one.size());
		assertEquals("BP_MI1_PROMO", columns(one.get(0)).get("basePriceOBJ_ID"));
		Map<String, String> many = columns(send(connection, "LowestPrice", "LowestPrice", "miToMfrID", acmeMI1(connection),
				"orderQty", "10000").get(0));
		assertEquals("BP_MI1_LIST 10000 0.0050", many.get("basePriceOBJ_ID") + " " + many.get("breakQuantity") + " "
				+ many.get("unitPrice"));
	}

	@Test
	public void subtotalAtTheOrderQuantityThenNormalizedToAnotherCurrency() throws Exception {
		XDConnection connection = XDManager.getXDConnection("SRM_CATALOG", "buyer", "buyer123");
		ArrayList list = send(connection, "PriceResult", "ListType", "priceType", "listPrice", "miToMfrID",
				acmeMI1(connection));
		assertEquals(1, list.size());
		((CDMSvcPricingInfo) list.get(0)).setOrderQuantity(1500);
		list = send(connection, "SubTotal", null, "resultModel", list);
		String euro = connection.getXDClassByDBName("CDM_BASE_PRICE").getDefaultXDForm()
				.getXDFormPropertyByDBName("CDM_PRICE").getXDUOMs()[1].getObjectID();
		Map<String, String> price = columns(send(connection, "NormalizePrice", null, "resultModel", list,
				"normalizeCurrencyOBJ_ID", euro).get(0));
		assertEquals("{basePriceOBJ_ID=BP_MI1_LIST, breakQuantity=1000, currencyCode=USD, normalizedCurrency=EUR, "
				+ "normalizedSubTotal=9.6000, normalizedUnitPrice=0.0064, orderQuantity=1500, orgName=Acme Components, "
				+ "orgOBJID_TYPE=MO, orgOBJ_ID=ORG_ACME, priceType=listPrice, subTotal=12.0000, unitPrice=0.0080}",
				price.toString());
	}
}
