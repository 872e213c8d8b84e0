/*
 * JCheckBox that turns every item state change, whether from code or a click, into a "selected"
 * property change event.
 */
package org.welrito.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A checkbox with a bound property "selected", fired on every change, by code or by a click.
 */
public class JCheckBox extends javax.swing.JCheckBox {
	private static final long serialVersionUID = 1L;

	public JCheckBox() {
		this(null);
	}
	public JCheckBox(String aText) {
		super(aText);
		addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// The old value is the negation of the new one, so the event always carries a real
				// change and is never dropped as equal.
				firePropertyChange(PROPERTY_SELECTED, !isSelected(), isSelected());
			}
		});
	}
	public static final String PROPERTY_SELECTED = "selected";
}
