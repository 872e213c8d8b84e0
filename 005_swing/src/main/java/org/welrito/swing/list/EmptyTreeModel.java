/*
 * Hands out one shared DefaultTreeModel whose root is null, so every caller gets the same
 * instance.
 */
package org.welrito.swing.list;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * A tree model without any node, for a tree whose real model comes later.
 */
public class EmptyTreeModel {

	public static TreeModel get() {
		return cEmptyTreeModel;
	}
	private static final TreeModel cEmptyTreeModel = new DefaultTreeModel(null);
}
