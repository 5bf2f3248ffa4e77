// Stand-in for the suite's core services framework, which cannot be had: the client-side dispatcher, which runs
// a command on its service (here the pricing service stand-in) for the connection's user.
package com.i2.srm.coreservices.framework.client.cci.dispatcher;

import com.i2.explore.xdapi.XDConnection;
import com.i2.srm.cdm.api.pricing.CDMSvcPricing;
import com.i2.srm.cdm.util.CDMSvcException;
import com.i2.srm.coreservices.framework.common.model.Command;

import java.util.ArrayList;

public class RequestProcessor {
	private final XDConnection connection;

	public RequestProcessor(XDConnection connection) {
		this.connection = connection;
	}

	/** Runs the command and answers the service's result list. */
	public ArrayList processRequest(Command cmd) throws CDMSvcException {
		return new CDMSvcPricing(connection).answer(cmd.getOperationName(), cmd.getResultSetName(),
				cmd.getRequestInputAttributes());
	}
}
