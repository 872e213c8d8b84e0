/*
 * Tree model whose structure is cached in two identity maps, one from a node to its children list
 * and one from a child to its parent. A node's children are fetched once through loadChilderen on
 * first access and kept until updateChilderen, clear(node) or clear() drops them. The parent map
 * feeds getPath, which builds the TreePath for structure-changed events. Identity maps match nodes
 * by reference, so two equal but distinct objects are separate nodes.
 */
package org.welrito.swing.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree model that loads the children of a node when they are first asked for, and keeps them.
 * loadChilderen may answer with a provisional collection and hand the real children later to
 * updateChilderen (on the EDT).
 */
public abstract class AbstractTreeModel<T> implements TreeModel {

	/** Children are loaded when a node is expanded; an unloaded node is no leaf */
	public static final int LOADONDEMAND_EXPAND = 0;
	/** Children are loaded as soon as a node is shown, so leaves show as leaves */
	public static final int LOADONDEMAND_VISUAL = 1;

	public abstract T getRoot();

	protected abstract Collection<T> loadChilderen(T parent);

	/**
	 * The mode only changes the answer of isLeaf.
	 */
	public void setLoadOnDemandMode(int mode) {
		iLoadOnDemandMode = mode;
	}
	private int iLoadOnDemandMode = LOADONDEMAND_EXPAND;

	/**
	 * Only nodes whose children were asked for have an entry; an empty list means loaded without
	 * children.
	 */
	private final Map<T, List<T>> iChilderen = new IdentityHashMap<T, List<T>>();
	private final Map<T, T> iParents = new IdentityHashMap<T, T>();

	/** True once the children were asked for (they may still be provisional) */
	public boolean isLoaded(T node) {
		return iChilderen.containsKey(node);
	}

	@SuppressWarnings("unchecked")
	private List<T> getChilderen(Object node) {
		// Any node handed in by the tree is assumed to be a T.
		T lNode = (T)node;
		if (!iChilderen.containsKey(lNode)) {
			Collection<T> lChilderen = loadChilderen(lNode);
			// loadChilderen may have called updateChilderen already
			if (!iChilderen.containsKey(lNode)) store(lNode, lChilderen);
		}
		return iChilderen.get(lNode);
	}

	private void store(T parent, Collection<T> childeren) {
		// The collection is copied, so later changes to it leave the cache alone; null is stored
		// as no children.
		List<T> lChilderen = new ArrayList<T>(childeren == null ? new ArrayList<T>() : childeren);
		iChilderen.put(parent, lChilderen);
		// A node listed under two parents keeps the last parent stored.
		for (T lChild : lChilderen) iParents.put(lChild, parent);
	}

	/** Replaces the children of the node and tells the listeners */
	public void updateChilderen(T parent, Collection<T> childeren) {
		// Forgetting first removes the parent entries of the old children and their cached
		// subtrees, so no stale path can be built through them.
		forget(parent);
		store(parent, childeren);
		// The event is fired only when the parent's chain of parents ends at the root, so a node
		// not (yet) linked into the displayed tree fires nothing.
		if (getPath(parent).getPathComponent(0) == getRoot()) fireTreeStructureChanged(new TreeModelEvent(this, getPath(parent)));
	}

	/** Drops the cached children of the node, so they are loaded again, and tells the listeners */
	public void clear(T node) {
		forget(node);
		fireTreeStructureChanged(new TreeModelEvent(this, getPath(node)));
	}

	/** Drops all cached children */
	public void clear() {
		iChilderen.clear();
		iParents.clear();
		fireTreeStructureChanged(new TreeModelEvent(this, new TreePath(getRoot())));
	}

	private void forget(T node) {
		List<T> lChilderen = iChilderen.remove(node);
		if (lChilderen == null) return;
		for (T lChild : lChilderen) {
			// The parent entry is removed only if it still points to this node, so a child since
			// stored under another parent keeps that parent.
			if (iParents.get(lChild) == node) iParents.remove(lChild);
			// Recursion drops the whole cached subtree, so all of it loads again on demand.
			forget(lChild);
		}
	}

	public T getParent(T node) {
		return iParents.get(node);
	}

	private TreePath getPath(T node) {
		LinkedList<Object> lPath = new LinkedList<Object>();
		for (T lNode = node; lNode != null; lNode = getParent(lNode)) lPath.addFirst(lNode);
		return new TreePath(lPath.toArray());
	}

	// ------------------------------------------------------------------------
	// TreeModel

	@SuppressWarnings("unchecked")
	public boolean isLeaf(Object node) {
		// In expand mode an unloaded node claims not to be a leaf, so the tree shows an expand
		// handle without loading; the load happens on expansion, and an empty node then loses its
		// handle. In visual mode isLeaf loads at once.
		if (iLoadOnDemandMode != LOADONDEMAND_VISUAL && !isLoaded((T)node)) return false;
		return getChilderen(node).isEmpty();
	}

	public int getChildCount(Object parent) {
		return getChilderen(parent).size();
	}

	public Object getChild(Object parent, int index) {
		return getChilderen(parent).get(index);
	}

	public int getIndexOfChild(Object parent, Object child) {
		// Children are matched by reference, not by equals, like the rest of the cache.
		if (parent == null || child == null) return -1;
		List<T> lChilderen = getChilderen(parent);
		for (int i = 0; i < lChilderen.size(); i++) {
			if (lChilderen.get(i) == child) return i;
		}
		return -1;
	}

	/**
	 * Edits of a node's value through the tree are ignored.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public void addTreeModelListener(TreeModelListener l) {
		iListeners.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		iListeners.remove(TreeModelListener.class, l);
	}
	private final EventListenerList iListeners = new EventListenerList();

	public void fireTreeStructureChanged(TreeModelEvent e) {
		for (TreeModelListener lListener : iListeners.getListeners(TreeModelListener.class)) lListener.treeStructureChanged(e);
	}
}
