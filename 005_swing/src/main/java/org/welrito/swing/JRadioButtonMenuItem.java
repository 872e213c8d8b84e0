/*
 * Extends Swing's radio-button menu item with constructor overloads that also take an action
 * command, which is set right after the superclass constructor. It also adds fluent with-methods
 * that return the item itself, so creation, command and listener setup can be chained in one
 * expression.
 */
package org.welrito.swing;

import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;

public class JRadioButtonMenuItem
	extends
		javax.swing.JRadioButtonMenuItem
{

	// --------------------------------------------------------------------------------------------
	
	public JRadioButtonMenuItem() {
		super();
	}

	public JRadioButtonMenuItem(Icon icon) {
		super(icon);
	}

	public JRadioButtonMenuItem(Icon icon, String action) {
		super(icon);
		// The trailing String in these overloads is the action command, not the label, so
		// listeners can tell items apart by a fixed key that doesn't change when the visible text
		// changes.
		setActionCommand(action);
	}

	// --------------------------------------------------------------------------------------------
	
	public JRadioButtonMenuItem(String text) {
		super(text);
	}
	
	public JRadioButtonMenuItem(String text, String action) {
		super(text);
		setActionCommand(action);
	}

	public JRadioButtonMenuItem(Action a) {
		super(a);
	}

	public JRadioButtonMenuItem(String text, Icon icon) {
		super(text, icon);
	}

	public JRadioButtonMenuItem(String text, Icon icon, String action) {
		super(text, icon);
		setActionCommand(action);
	}

	// --------------------------------------------------------------------------------------------
	
	public JRadioButtonMenuItem(String text, boolean selected) {
		super(text, selected);
	}

	public JRadioButtonMenuItem(String text, boolean selected, String action) {
		super(text, selected);
		setActionCommand(action);
	}

	public JRadioButtonMenuItem(Icon icon, boolean selected) {
		super(icon, selected);
	}

	public JRadioButtonMenuItem(Icon icon, boolean selected, String action) {
		super(icon, selected);
		setActionCommand(action);
	}

	// --------------------------------------------------------------------------------------------
	
	public JRadioButtonMenuItem(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
	}

	public JRadioButtonMenuItem(String text, Icon icon, boolean selected, String action) {
		super(text, icon, selected);
		setActionCommand(action);
	}

	// --------------------------------------------------------------------------------------------
	
	public JRadioButtonMenuItem withActionListener(ActionListener al) {
		// Returns this to allow chaining, e.g. new JRadioButtonMenuItem("Big",
		// "size.big").withActionListener(l).
		addActionListener(al);
		return this;
	}
	
	public JRadioButtonMenuItem withActionCommand(String actionCommand) {
		setActionCommand(actionCommand);
		return this;
	}

	// --------------------------------------------------------------------------------------------

}
