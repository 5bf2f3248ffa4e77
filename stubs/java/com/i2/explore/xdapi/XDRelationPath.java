// Stand-in for the catalog server's client API (XD API), which cannot be had: an in-memory catalog.
package com.i2.explore.xdapi;

/** The classes a cross-class column passes through, from the form's class to the column's class. */
public class XDRelationPath {
	private final XDRelationNode[] nodes;
	final XDFormProperty pointer; // the column's pointer to the related object

	XDRelationPath(XDRelationNode[] nodes, XDFormProperty pointer) {
		this.nodes = nodes;
		this.pointer = pointer;
	}

	public XDRelationNode[] getAllNodes() {
		return nodes;
	}

	public XDRelationNode getTerminalXDRelationNode() {
		return nodes[nodes.length - 1];
	}
}
