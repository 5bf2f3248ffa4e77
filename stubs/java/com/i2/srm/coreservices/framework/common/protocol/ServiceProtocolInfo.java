// Stand-in for the suite's core services framework, which cannot be had: the protocol of the services, which
// makes the commands for their operations.
package com.i2.srm.coreservices.framework.common.protocol;

import com.i2.srm.coreservices.framework.common.model.Command;

import java.util.List;
import java.util.Map;

public class ServiceProtocolInfo {
	/** The operations of each service, with the inputs each takes. */
	private static final Map<String, Map<String, List<String>>> PROTOCOL = Map.of("Pricing", Map.of(
			"GetPriceTypes", List.of("miToMfrID", "siToSuppID", "eiToConsID", "userName"),
			"PriceResult", List.of("miToMfrID", "siToSuppID", "eiToConsID", "userName", "priceType", "orderQty"),
			"LowestPrice", List.of("miToMfrID", "siToSuppID", "eiToConsID", "userName", "orderQty"),
			"SubTotal", List.of("resultModel"),
			"NormalizePrice", List.of("resultModel", "normalizeCurrencyOBJ_ID")));

	/** A new command for an operation of a service; null when the protocol has no such operation. */
	public Command getCommand(String service, String operation, String resultSet) {
		List<String> inputs = PROTOCOL.getOrDefault(service, Map.of()).get(operation);
		return inputs == null ? null : new Command(operation, resultSet, inputs);
	}
}
