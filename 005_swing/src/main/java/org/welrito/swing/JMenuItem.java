/*
 * A Swing menu item with extra constructors that also set the action command, and builder methods
 * that return the item itself so setup calls can be chained.
 */
package org.welrito.swing;

import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;

public class JMenuItem extends javax.swing.JMenuItem {

    public JMenuItem() {
    	super();
    }
    
    public JMenuItem(Icon icon) {
    	super(icon);
    }

    /**
     * The string argument is the action command, not the label text.
     */
    public JMenuItem(Icon icon, String action) {
    	super(icon);
		setActionCommand(action);
    }

    public JMenuItem(String text) {
    	super(text);
    }

    public JMenuItem(String text, String action) {
    	super(text);
		setActionCommand(action);
    }

    public JMenuItem(Action a) {
    	super(a);
    }

    public JMenuItem(String text, Icon icon) {
    	super(text, icon);
    }

    public JMenuItem(String text, Icon icon, String action) {
    	super(text, icon);
		setActionCommand(action);
    }

    public JMenuItem(String text, int mnemonic) {
    	super(text, mnemonic);
    }

    // **************************************************************
    // * builder methods
    // **************************************************************
    
    public org.welrito.swing.JMenuItem withActionListener(ActionListener al) {
    	// Each call adds another listener; a listener added twice is notified twice.
    	addActionListener(al);
    	return this;
    }

    /**
     * Replaces any action command set by a constructor.
     */
    public org.welrito.swing.JMenuItem withActionCommand(String actionCommand) {
    	setActionCommand(actionCommand);
    	return this;
    }

    public org.welrito.swing.JMenuItem withClientProperty(Object key, Object value) {
    	putClientProperty(key, value);
    	return this;
    }

}
