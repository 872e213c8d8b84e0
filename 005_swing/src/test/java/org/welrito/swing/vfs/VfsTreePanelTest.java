/*
 * Builds a VfsTreePanel over a temporary folder resolved through Commons VFS and reads the tree's
 * visible rows as base names joined by commas. It checks that files come before folders and are
 * ordered by name, and that the tree selection maps back to a file. It also checks that hiding
 * files and setting a FileSelector filter the children again. Finally, the quick text field should
 * select by typed prefix and clear itself when the selection is changed by hand.
 */
package org.welrito.swing.vfs;

import static org.junit.Assert.*;

import java.io.File;

import javax.swing.JTree;

import org.apache.commons.vfs.FileSelectInfo;
import org.apache.commons.vfs.FileSelector;
import org.apache.commons.vfs.VFS;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VfsTreePanelTest {

	/**
	 * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule public TemporaryFolder iFolder = new TemporaryFolder();

	@Test
	public void filesBeforeFoldersAndSelection() throws Exception {
		new File(iFolder.getRoot(), "a").mkdir();
		iFolder.newFile("c.txt");
		iFolder.newFile("b.txt");
		VfsTreePanel lPanel = new VfsTreePanel(VFS.getManager().resolveFile(iFolder.getRoot().getAbsolutePath()));
		JTree lTree = lPanel.getJTree();
		assertEquals("b.txt,c.txt,a", rows(lTree));
		// getChildAt(0) and the first element of children() are expected to be the same node
		// object.
		assertSame(lPanel.getJTreeRoot().getChildAt(0), lPanel.getJTreeRoot().children().nextElement());

		// Row 2 is the folder a, which comes after the two files.
		lTree.setSelectionRow(2);
		assertEquals("a", lPanel.getSelectedFile().getName().getBaseName());
		// With files hidden, only the folder is expected to remain.
		lPanel.setShowFiles(false);
		assertEquals("a", rows(lPanel.getJTree()));

		// a file selector picks the children
		lPanel.setShowFiles(true);
		// With files shown again, the selector keeps only names starting with c, so the folder a
		// fails includeFile and is dropped as well.
		lPanel.setFileSelector(new FileSelector() {
			public boolean includeFile(FileSelectInfo aInfo) { return aInfo.getFile().getName().getBaseName().startsWith("c"); }
			public boolean traverseDescendents(FileSelectInfo aInfo) { return true; }
		});
		assertEquals("c.txt", rows(lPanel.getJTree()));
	}

	@Test
	public void typeAheadSelects() throws Exception {
		iFolder.newFile("b.txt");
		iFolder.newFile("c1.txt");
		iFolder.newFile("c2.txt");
		VfsTreePanel lPanel = new VfsTreePanel(VFS.getManager().resolveFile(iFolder.getRoot().getAbsolutePath()));
		VfsTreePanelQuickTextField lQuickTextField = new VfsTreePanelQuickTextField(lPanel, 10);
		// b selects b.txt by its prefix. For c#, the first of the c files is expected.
		lQuickTextField.selectPath("b");
		assertEquals("b.txt", lPanel.getSelectedFile().getName().getBaseName());
		lQuickTextField.selectPath("c#");
		assertEquals("c1.txt", lPanel.getSelectedFile().getName().getBaseName());

		// the panel can also be given later; a selection by hand clears the text
		VfsTreePanelQuickTextField lLater = new VfsTreePanelQuickTextField(10);
		lLater.setVfsTreePanel(lPanel);
		lLater.setText("c");
		// Selecting row 0 in the tree by hand is expected to clear the field's text c.
		lPanel.getJTree().setSelectionRow(0);
		assertEquals("", lLater.getText());
	}

	private static String rows(JTree aTree) {
		StringBuilder lRows = new StringBuilder();
		for (int i = 0; i < aTree.getRowCount(); i++) {
			// Each row's last path element is a FileTreeNode, and its file gives the base name.
			lRows.append(i == 0 ? "" : ",").append(((VfsTreePanel.FileTreeNode)aTree.getPathForRow(i).getLastPathComponent()).getFile().getName().getBaseName());
		}
		return lRows.toString();
	}
}
