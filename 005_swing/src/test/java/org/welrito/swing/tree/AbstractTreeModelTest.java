/*
 * Drives an AbstractTreeModel whose loader records each parent it is asked for and returns one
 * placeholder child. The real children are then fed in with updateChilderen and dropped with
 * clear, while a listener counts structure-changed events. Every step uses the same load list and
 * event list, so each count includes the steps before it.
 */
package org.welrito.swing.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.Test;

/** Children are loaded when first asked for, arrive later, stay cached, and reload after clear */
public class AbstractTreeModelTest {

	@Test
	public void childerenAreLoadedLazilyAndReloadedAfterClear() {
		final List<String> lLoads = new ArrayList<String>();
		AbstractTreeModel<String> lModel = new AbstractTreeModel<String>() {
			@Override
			public String getRoot() {
				return "root";
			}
			@Override
			protected Collection<String> loadChilderen(String parent) {
				// Records the parent and returns a single "..." child, which stands until
				// updateChilderen brings the real children.
				lLoads.add(parent);
				return Arrays.asList("...");
			}
		};
		final List<TreeModelEvent> lEvents = new ArrayList<TreeModelEvent>();
		lModel.addTreeModelListener(new TreeModelListener() {
			public void treeStructureChanged(TreeModelEvent e) { lEvents.add(e); }
			public void treeNodesInserted(TreeModelEvent e) { }
			public void treeNodesRemoved(TreeModelEvent e) { }
			public void treeNodesChanged(TreeModelEvent e) { }
		});

		// expand mode: an unloaded node is no leaf and is not loaded by asking
		assertFalse(lModel.isLeaf("root"));
		assertFalse(lModel.isLoaded("root"));
		assertEquals(1, lModel.getChildCount("root"));
		assertEquals(1, lModel.getChildCount("root"));
		assertEquals(Arrays.asList("root"), lLoads);

		// the real children arrive
		String lChild = new String("b");
		// Replacing the children is expected to fire one structure change and to record root as
		// each child's parent.
		lModel.updateChilderen("root", Arrays.asList("a", lChild));
		assertEquals(1, lEvents.size());
		assertSame(lChild, lModel.getChild("root", 1));
		assertEquals("root", lModel.getParent(lChild));
		assertEquals(2, lModel.getChildCount("root"));

		// clear drops them and tells the tree, so the next request loads again
		lModel.clear("root");
		assertEquals(2, lEvents.size());
		assertEquals("root", lEvents.get(1).getTreePath().getLastPathComponent());
		assertEquals(1, lModel.getChildCount("root"));
		assertEquals(2, lLoads.size());

		// visual mode loads on isLeaf
		lModel.setLoadOnDemandMode(AbstractTreeModel.LOADONDEMAND_VISUAL);
		assertFalse(lModel.isLeaf("a"));
		assertTrue(lModel.isLoaded("a"));
	}
}
