/*
 * Drives the selection of a VfsTreePanel from typed name prefixes. Every key release restarts a
 * 500 millisecond one-shot timer, and when it fires the whole text, lower-cased, is matched level
 * by level from the tree root against base names, selecting and expanding each node once it is the
 * only match. A listener on the panel's tree empties the field when the selection changes while no
 * typing is pending and no selection by this field is running.
 */
package org.welrito.swing.vfs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import nl.zenvaro.util.Slf4jUtil;

import org.slf4j.Logger;
import org.welrito.swing.JTextField;
import org.welrito.swing.vfs.VfsTreePanel.FileTreeNode;

public class VfsTreePanelQuickTextField 
extends JTextField<String>
{
	private final Logger LOG = Slf4jUtil.createLogger();

	public VfsTreePanelQuickTextField() {
		construct();
	}

	public VfsTreePanelQuickTextField(int columns) {
		super(columns);
		construct();
	}

	public VfsTreePanelQuickTextField(VfsTreePanel aVfsTreePanel) {
		setVfsTreePanel(aVfsTreePanel);
		construct();
	}
	
	public VfsTreePanelQuickTextField(VfsTreePanel aVfsTreePanel, int columns) {
		super(columns);
		setVfsTreePanel(aVfsTreePanel);
		construct();
	}
	
	private void construct() {
		// select the typed path after a short pause in typing
		iTimer = new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectPath(getText());
			}
		});
		iTimer.setRepeats(false);

		super.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}
			public void keyPressed(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
				// Each release pushes the timer back, so selection runs only after typing pauses
				// for half a second.
				iTimer.restart();
			}
		});
	}
	private Timer iTimer = null;
	// installed on the tree of the panel that setVfsTreePanel is given
	private final TreeSelectionListener iTreeSelectionListener = new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// iModifying is above zero while selectPath changes the selection, so the field's
				// own selections do not empty the text.
				if (   !iTimer.isRunning()
					&& iModifying.get() == 0
					) {
					VfsTreePanelQuickTextField.super.setText("");
				}
			}
		};
	
	// ******************************************************************
	// * VfsTreePanel
	// ******************************************************************

	public VfsTreePanel getVfsTreePanel() { return iVfsTreePanel; }
	public void setVfsTreePanel(VfsTreePanel newValue) {
		// Moves the listener from the old panel's tree to the new one; a null panel only detaches
		// it.
		if (iVfsTreePanel != null) iVfsTreePanel.getJTree().removeTreeSelectionListener(iTreeSelectionListener);
		iVfsTreePanel = newValue;
		if (iVfsTreePanel != null) iVfsTreePanel.getJTree().addTreeSelectionListener(iTreeSelectionListener);
	}
	public VfsTreePanelQuickTextField withVfsTreePanel(VfsTreePanel newValue) { setVfsTreePanel(newValue); return this; }
	private volatile VfsTreePanel iVfsTreePanel = null;
	public static final String VFSTREEPANEL_PROPERTY_ID = "vfsTreePanel";
	

	public void selectPath(String path) {
		iModifying.incrementAndGet();
		try {
			// Repeating the last text does nothing; this early return still passes through
			// finally, so the counter is decremented.
			if (iLastSelectPath.equals(path)) {
				return;
			}
			iLastSelectPath = path;
			
			getVfsTreePanel().getJTree().clearSelection();
			getVfsTreePanel().getJTree().setExpandsSelectedPaths(true);
			List<FileTreeNode> lTreePath = new ArrayList<FileTreeNode>();
			lTreePath.add( getVfsTreePanel().getJTreeRoot() );
			selectPath(path.toLowerCase(), 0, getVfsTreePanel().getJTreeRoot(), lTreePath);
		}
		finally {
			iModifying.decrementAndGet();
		}
	}
	private String iLastSelectPath = "";
	private AtomicInteger iModifying = new AtomicInteger(0);

	public void selectPath(String path, int idx, FileTreeNode node, List<FileTreeNode> treePath) {
	    
		// is selection done?
		if (node.getChildCount() == 0) {
			return;
		}
		
		// if there is only 1 child, then select
		
		// populate the list
		List<FileTreeNode> lNodes = new ArrayList<FileTreeNode>();
		for (int i=0; i<node.getChildCount(); i++) {
			lNodes.add( (FileTreeNode)node.getChildAt(i) );
		}

		// prune, prune, prune
		for (int lIdx=idx; lIdx<path.length(); lIdx++) {
			// narrow down the nodes
			String lPrefix = path.substring(idx, lIdx+1);
			// lPrefix grows by one character per step from idx: with root children docs, download
			// and src, "d" and "do" keep two nodes and "dow" leaves only download, while "d#"
			// keeps docs, the first remaining node.
			if (lPrefix.endsWith("#")) {

				// #: keep only the first remaining node
				while (lNodes.size() > 1) {
					lNodes.remove(lNodes.size()-1); // a side effect is that the first node is chosen
				}
			}
			else {
				for (FileTreeNode lNode : new ArrayList<FileTreeNode>(lNodes)) {
					if (!lNode.getFile().getName().getBaseName().toLowerCase().startsWith(lPrefix)) {
						lNodes.remove(lNode);
					}
				}
			}

			// nothing left?
			if (lNodes.size() == 0) {
				return;
			}
			if (lNodes.size() != 1) {
				continue;
			}

			treePath.add(lNodes.get(0));
			getVfsTreePanel().getJTree().setSelectionPath(new TreePath(treePath.toArray()));
			getVfsTreePanel().getJTree().expandPath(new TreePath(treePath.toArray()));
			
			// recurse
			selectPath(path, lIdx+1, lNodes.get(0), treePath);
			break;
		}
	}
}
