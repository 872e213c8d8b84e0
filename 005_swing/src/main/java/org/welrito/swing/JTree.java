/*
 * A plain subclass of javax.swing.JTree that only passes its two constructors through to it.
 */
package org.welrito.swing;

import javax.swing.tree.TreeModel;

/**
 * The library's JTree.
 */
public class JTree extends javax.swing.JTree {
	private static final long serialVersionUID = 1L;

	public JTree() {
		super();
	}
	public JTree(TreeModel model) {
		super(model);
	}
}
