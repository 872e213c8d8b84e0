/*
 * A plain JList subclass; each of its four constructors passes its arguments on and then installs
 * a new DefaultListCellRenderer from this library's list package in place of the Swing default
 * renderer.
 */
package org.welrito.swing;

import java.util.Vector;

import javax.swing.ListModel;

import org.welrito.swing.list.DefaultListCellRenderer;

public class JList extends javax.swing.JList {
	private static final long serialVersionUID = 1L;
	static public final String SOURCECODE_VERSION = "$Revision: 1.3 $";
	
	public JList() {
		super();
		construct();
	}
	public JList(ListModel dataModel) {
		super(dataModel);
		construct();
	}
	public JList(Object[] listData) {
		super(listData);
		construct();
	}
	public JList(Vector<?> listData) {
		super(listData);
		construct();
	}
	
	private void construct() {

	    // make sure we can show empty text
	    setCellRenderer(new DefaultListCellRenderer());

	}

}
