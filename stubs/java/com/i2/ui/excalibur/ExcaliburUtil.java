// Stand-in for the UI framework, which cannot be had: states and the models kept under them.
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDException;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.HashMap;
import java.util.Map;

/**
 * A state is one chain of pages a user walks through; its id travels in the STATE parameter. Each
 * state holds, in the session, the models of its components and scratch attributes.
 */
public class ExcaliburUtil {
	private static final String STATES = "ExcaliburUtil.STATES";

	public static class State {
		private final String id;
		final Map<String, Object> attributes = new HashMap<>();

		State(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	private static Map<String, State> states(PageRequest req) {
		synchronized (req.getServletRequest().getSession()) {
			Map<String, State> states = (Map<String, State>) req.getSessionAttribute(STATES);
			if (states == null) {
				states = new HashMap<>();
				req.setSessionAttribute(STATES, states);
			}
			return states;
		}
	}

	private static State state(String stateId, PageRequest req) {
		Map<String, State> states = states(req);
		synchronized (states) {
			return states.computeIfAbsent(stateId, State::new);
		}
	}

	public static State newState(PageRequest req) {
		Map<String, State> states = states(req);
		synchronized (states) {
			int id = states.size() + 1;
			while (states.containsKey(String.valueOf(id)))
				id++;
			State state = new State(String.valueOf(id));
			states.put(state.getId(), state);
			return state;
		}
	}

	public static void setModel(String stateId, String componentName, PageRequest req, ExcaliburComponentModel model) {
		state(stateId, req).attributes.put(componentName, model);
	}

	/** The model of a component under a state, or null. */
	public static ExcaliburComponentModel getModel(String stateId, String componentName, PageRequest req) throws XDException {
		return (ExcaliburComponentModel) state(stateId, req).attributes.get(componentName);
	}

	/** A scratch value of the state (a component's model is kept under the component's name), or null. */
	public static Object getStateAttribute(String stateId, PageRequest req, String name) {
		return state(stateId, req).attributes.get(name);
	}

	public static void setStateAttribute(String stateId, PageRequest req, String name, Object value) {
		state(stateId, req).attributes.put(name, value);
	}

	/** Drops a scratch value or a model (kept under the component's name) from the state. */
	public static void removeStateAttribute(String stateId, PageRequest req, String name) {
		state(stateId, req).attributes.remove(name);
	}

	/** The state a chain of pages started with: a chain keeps its state id from page to page. */
	public static String getStartStateId(String stateId, PageRequest req) {
		return stateId;
	}

	/** The results model of a component under a state (e.g. the invokerComponent's), or null. */
	public static ResultsModel getResultsModel(String stateId, String componentName, PageRequest req) throws XDException {
		return (ResultsModel) getModel(stateId, componentName, req);
	}

	/** A request parameter of the component's event. */
	public static String getParameter(PageRequest req, ExcaliburComponent component, String name) {
		return req.getParameter(name);
	}

	/** A request parameter. */
	public static String getParameter(PageRequest req, String name) {
		return req.getParameter(name);
	}

	/** All values of a request parameter of the component's event, or null. */
	public static String[] getParameterValues(PageRequest req, ExcaliburComponent component, String name) {
		return req.getParameterValues(name);
	}

	/** The component's session model, kept apart from any state. */
	public static ExcaliburComponentModel getModel(String componentName, PageRequest req) {
		return (ExcaliburComponentModel) req.getSessionAttribute("ExcaliburUtil.MODEL." + componentName);
	}

	public static void setModel(String componentName, PageRequest req, ExcaliburComponentModel model) {
		req.setSessionAttribute("ExcaliburUtil.MODEL." + componentName, model);
	}

	/** Pages here are flat lists of components (none holds another), so there is no hierarchy to add. */
	public static void addComponentHierarchyInfo(ExcaliburComponent component, XMLData xml) {
	}
}
