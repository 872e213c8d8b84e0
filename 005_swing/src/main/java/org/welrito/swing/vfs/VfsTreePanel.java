/*
 * Shows a Commons VFS folder hierarchy in a JTree whose hidden root is the entry point file
 * object. Each FileTreeNode lists, filters and sorts its child file objects when it is built, but
 * child nodes are created only when the tree asks for them. They are then kept in a cache shared
 * by the whole panel and keyed by file object. Changing the entry point, the show flags or the
 * file selector calls refresh, which clears the caches and installs a new model, because existing
 * nodes keep child lists filtered under the old settings.
 */
package org.welrito.swing.vfs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

import nl.zenvaro.util.GenericsUtil;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSelectInfo;
import org.apache.commons.vfs.FileSelector;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileType;

/**
 * VfsTreePanel is a panel to 'explore' a VFS file system
 * 
 * - Tree nodes are created on demand
 */
public class VfsTreePanel
extends JPanel
{
	private FileTreePanelJTree iTree;
	public FileTreePanelJTree getJTree() { return iTree; }
	public FileTreeNode getJTreeRoot() { return (FileTreeNode)iTree.getModel().getRoot(); }
	public class FileTreePanelJTree extends JTree {
		public FileTreePanelJTree(TreeModel newModel) {
			super(newModel);
		}
		public void refresh() {
			// Lets code that holds only the tree rebuild it with the panel's current settings.
			VfsTreePanel.this.refresh();
		}
	}
	
	// ******************************************************************
	// * Constructor
	// ******************************************************************
	
	public VfsTreePanel(FileObject aFileObject) {
		// This runs before the tree exists, so refresh returns at once; createModel below then
		// needs a non-null entry point, because the root node calls getType on it.
		setEntrypoint(aFileObject);

		iTree = new FileTreePanelJTree(createModel());
		iTree.setCellRenderer(new FileTreeCellRenderer());
		iTree.setRootVisible(false);
		JScrollPane jsp = new JScrollPane(iTree);
		jsp.setBorder(new EmptyBorder(0,0,0,0));

		setLayout(new BorderLayout());
		add(jsp, BorderLayout.CENTER);
	}

	// ******************************************************************
	// * createModel
	// ******************************************************************
	
	public DefaultTreeModel createModel() {
		// The root's null parent makes getChildAt pass true for its children; with
		// asksAllowsChildren false the model judges leaves by isLeaf, which is true for any node
		// without listed children.
		return new DefaultTreeModel(new FileTreeNode(getEntrypoint(), false, null), false);
	}

	// ******************************************************************
	// * refresh
	// ******************************************************************
	
	public void refresh() {
		// in the middle of construction?
		if (iTree == null) {
			return;
		}
		
		// start fresh
		iChildCache.clear();
		if (iTree.getCellRenderer() != null) {
			((FileTreeCellRenderer)iTree.getCellRenderer()).clearCache();
		}
		// Every refresh builds a new node tree from the entry point down; the cache cleared above
		// would otherwise hand out old nodes whose child lists were filtered under the previous
		// settings.
		iTree.setModel(createModel());
	}
	
	// ******************************************************************
	// * Entrypoint
	// ******************************************************************
	public FileObject getEntrypoint() { return iEntrypoint; }
	/**
	 * Each setter in this group calls refresh on every call, even with an unchanged value, so a
	 * chain of with calls rebuilds the tree once per call.
	 */
	public void setEntrypoint(FileObject newValue) { iEntrypoint = newValue; refresh(); }
	public VfsTreePanel withEntrypoint(FileObject newValue) { setEntrypoint(newValue); return this; }
	private volatile FileObject iEntrypoint = null;
	public static final String ENTRYPPOINT_PROPERTY_ID = "entrypoint";

	// ******************************************************************
	// * ShowFiles
	// ******************************************************************
	public boolean getShowFiles() { return iShowFiles; }
	public void setShowFiles(boolean newValue) { iShowFiles = newValue; refresh(); }
	public VfsTreePanel withShowFiles(boolean newValue) { setShowFiles(newValue); return this; }
	private volatile boolean iShowFiles = true;
	public static final String SHOWFILES_PROPERTY_ID = "showFiles";

	// ******************************************************************
	// * ShowDirectories
	// ******************************************************************
	public boolean getShowDirectories() { return iShowDirectories; }
	public void setShowDirectories(boolean newValue) { iShowDirectories = newValue; refresh(); }
	public VfsTreePanel withShowDirectories(boolean newValue) { setShowDirectories(newValue); return this; }
	private volatile boolean iShowDirectories = true;
	public static final String SHOWDIRECTORIES_PROPERTY_ID = "showDirectories";

	// ******************************************************************
	// * FileSelector
	// ******************************************************************
	public FileSelector getFileSelector() { return iFileSelector; }
	public void setFileSelector(FileSelector newValue) { iFileSelector = newValue; refresh(); }
	public VfsTreePanel withFileSelector(FileSelector newValue) { setFileSelector(newValue); return this; }
	private volatile FileSelector iFileSelector = null;
	public static final String FILESELECTOR_PROPERTY_ID = "fileSelector";
	/** whether the file selector, if set, includes the child of the folder */
	private boolean isSelected(final FileObject aFolder, final FileObject aFile) throws FileSystemException {
		// With no selector every child is accepted; otherwise the selector sees the parent as base
		// folder at depth 1, and any exception it throws becomes a FileSystemException, which the
		// node constructor rethrows unchecked.
		if (iFileSelector == null) return true;
		try {
			return iFileSelector.includeFile(new FileSelectInfo() {
				public FileObject getBaseFolder() { return aFolder; }
				public FileObject getFile() { return aFile; }
				public int getDepth() { return 1; }
			});
		} catch (Exception e) {
			throw new FileSystemException(e);
		}
	}

	// ******************************************************************
	// * Enabled
	// ******************************************************************

	public final static String ENABLED_PROPERTY_ID = "enabled";
	@Override 
	public void setEnabled(boolean aEnabled) {
		// Enabled state is kept only on the tree; the panel's own enabled flag is left untouched.
		iTree.setEnabled(aEnabled);
	}
	@Override 
	public boolean isEnabled() {
		return iTree.isEnabled();
	}

	// ******************************************************************
	// * SelectedFile
	// ******************************************************************

	public final static String SELECTEDFILE_PROPERTY_ID = "selectedFile";
	public FileObject getSelectedFile() {
		// Returns null when nothing is selected, otherwise the file of the last node of the
		// selected path.
		FileTreeNode lFileTreeNode = (FileTreeNode)iTree.getLastSelectedPathComponent();
    	if (lFileTreeNode == null) {
    		return null;
    	}
    	return lFileTreeNode.getFile();
	}

	// ******************************************************************
	// * FileTreeCellRenderer
	// ******************************************************************
	
	private static class FileTreeCellRenderer
	extends DefaultTreeCellRenderer {
	  
		// ******************************************************************
		// * icon cache
		// ******************************************************************
		
		private Map<String, Icon> iIconCache = new HashMap<String, Icon>();
		private Map<FileObject, String> iRootNameCache = new HashMap<FileObject, String>();
		
		public void clearCache() {
			iIconCache.clear();
			iRootNameCache.clear();
		}
		
		// ******************************************************************
		// * population
		// ******************************************************************

	    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
	      
	    	FileTreeNode ftn = (FileTreeNode)value;
	    	FileObject file = ftn.iFile;
	    	String filename = "";
	    	if (file != null) {
	    		filename = file.getName().getBaseName();
	    	}
	        // The base name, not the path from the node's toString, is handed to the default
	        // renderer, so rows show only the name; a node without a file shows an empty label.
	        JLabel result = (JLabel) super.getTreeCellRendererComponent(
	          tree, filename, sel, expanded, leaf, row, hasFocus);
	        
	        if (file != null) {
	            // A cached icon for this name replaces the icon chosen by the default renderer;
	            // otherwise that icon stays.
	            Icon icon = iIconCache.get(filename);
	            if (icon != null) result.setIcon(icon);
	        }

	        return result;
	    }
	}
	  
	// ******************************************************************
	// * FileTreeNode
	// ******************************************************************
	public class FileTreeNode
	implements TreeNode
	{
		private FileObject   iFile;
		/**
		 * Child file objects, fixed when the node is built; after construction of a file node this
		 * is never null.
		 */
		private FileObject[] iChildren;
		private TreeNode     iParent;
		private boolean 	iIsFileSystemRoot;
		
		public FileObject getFile() {
			return iFile;
		}
		
		public FileTreeNode(FileObject aFile, boolean fileSystemRoot, TreeNode aParent) {
			try {
				iFile = aFile;
				iParent = aParent;

				// determine what the children will be
				if (iFile.getType().equals(FileType.FOLDER) || iFile.getType().equals(FileType.FILE_OR_FOLDER)) {
					List<FileObject> lChilderen = GenericsUtil.<FileObject>newArrayList();
			    	for (FileObject lFile : iFile.getChildren()) {
						// Filtering uses the panel's current show files/directories flags and file
						// selector, which is why changing them rebuilds the model.
						if (   (!lFile.getType().equals(FileType.FILE) || getShowFiles())
							&& (!lFile.getType().equals(FileType.FOLDER) || getShowDirectories()) 
							&& isSelected(iFile, lFile)
							) {
							// Reached for files only when files are shown, for folders only when
							// directories are shown, and for any other type whenever the selector
							// accepts it.
							lChilderen.add(lFile);
						}
					}
			    	if (lChilderen.size() > 0) {
			    		iChildren = lChilderen.toArray(new FileObject[0]);
			    	}
		    	}
				
				if (iChildren == null) {
					iChildren = new FileObject[0];
				}
				else {
					// files before folders, otherwise by name
					List<FileObject> lFiles = Arrays.asList(iChildren);
					// Sorts in place through the list view of the array: a file goes before a
					// folder, and any other pair is ordered by FileName, so a.txt, lib (folder),
					// b.txt becomes a.txt, b.txt, lib.
					Collections.sort(lFiles, new Comparator<FileObject>() {
						public int compare(FileObject o1, FileObject o2) {
							try {
								if (   o1.getType().equals(FileType.FILE) 
									&& o2.getType().equals(FileType.FOLDER)) {
									return -1;
								}
								if (   o2.getType().equals(FileType.FILE) 
									&& o1.getType().equals(FileType.FOLDER)) {
									return 1;
								}
								return o1.getName().compareTo(o2.getName());
							} catch (FileSystemException e) {
								throw new RuntimeException(e);
							}
						}
					});
					iChildren = lFiles.toArray(new FileObject[0]);
				}
				
			} catch (FileSystemException e) {
				throw new RuntimeException(e);
			}
		}

		// node without a file, directly over the given children
		public FileTreeNode(FileObject[] aChildArray) {
			// A node made this way has no file and no parent.
			iFile     = null;
			iParent   = null;
			iChildren = aChildArray;
		}

		// Public ===================================================================

		public Enumeration<? extends TreeNode> children() {
			// The count is fixed when the enumeration is created; elements come from getChildAt,
			// so they are the cached node instances.
			final int elementCount = iChildren.length;
			return new Enumeration<TreeNode>() {
				int count = 0;

				public boolean hasMoreElements() {
					return count < elementCount;
				}

				public TreeNode nextElement() {
					if (count < elementCount) {
						return getChildAt(count++);
					}
					throw new NoSuchElementException("Vector Enumeration");
				}
			};
		}

		// Inherited Public ===================================================================
		
		public boolean getAllowsChildren() {
			return true;
		}

		public TreeNode getChildAt(int childIndex) {
			// Repeated calls for the same child file return one node instance until refresh clears
			// the panel-wide cache.
			if (iChildCache.containsKey(iChildren[childIndex])) {
				return iChildCache.get(iChildren[childIndex]);
			}
			// The second argument is true only when this node has no parent, that is for children
			// of the root.
			FileTreeNode lFileTreeNode = new FileTreeNode(iChildren[childIndex], iParent == null, this);
			iChildCache.put(iChildren[childIndex], lFileTreeNode);
			return lFileTreeNode;
		}

		public int getChildCount() {
			return iChildren.length;
		}

		/**
		 * Matches by file equality rather than node identity, and returns -1 when the file is not
		 * among this node's children.
		 */
		public int getIndex(TreeNode node) {
			FileTreeNode ftn = (FileTreeNode)node;
			for (int i=0; i<iChildren.length; i++) {
				if (ftn.iFile.equals(iChildren[i])) {
					return i;
				}
			}
			return -1;
		}

		public TreeNode getParent() {
			return iParent;
		}

		public boolean isLeaf() {
			return getChildCount() == 0;
		}

		// Object ===================================================================
		
	    /**
	     * Returns the decoded path of the file of this node.
	     *
	     * @return a String representation of this object
	     */
		public String toString() {
			try {
				return iFile.getName().getPathDecoded();
			} catch (FileSystemException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Shared by every node of the current model and keyed by child file object; although declared
	 * last, it is initialised before the constructor body builds the first model.
	 */
	WeakHashMap<FileObject, FileTreeNode> iChildCache = GenericsUtil.newWeakHashMap();
}
