// Stand-in for the suite's core services framework, which cannot be had: a request to one operation of a
// service, with its named inputs.
package com.i2.srm.coreservices.framework.common.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Command {
	private final String operationName, resultSetName;
	private final List<String> inputNames;
	private final Map<String, Object> inputs = new HashMap<>();

	/** A command for an operation that takes the named inputs; the result set names the columns to answer. */
	public Command(String operationName, String resultSetName, List<String> inputNames) {
		this.operationName = operationName;
		this.resultSetName = resultSetName;
		this.inputNames = inputNames;
	}

	/** Sets an input that the operation takes; false, and nothing set, for any other name. */
	public boolean setRequestInputAttribute(String name, Object value) {
		if (!inputNames.contains(name))
			return false;
		inputs.put(name, value);
		return true;
	}

	public String getOperationName() {
		return operationName;
	}

	public String getResultSetName() {
		return resultSetName;
	}

	public Map<String, Object> getRequestInputAttributes() {
		return inputs;
	}
}
