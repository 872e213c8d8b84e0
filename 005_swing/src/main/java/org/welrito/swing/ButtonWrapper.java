package org.welrito.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.DefaultButtonModel;

import org.apache.log4j.Logger;

/**
 * Turns clicks on any component into ActionEvents with this wrapper as source, so ActionListeners
 * can be attached without replacing the component.
 */
public class ButtonWrapper extends AbstractButton implements MouseListener {

	public static final String SOURCECODE_VERSION = "$Revision: 1.10 $"; //$NON-NLS-1$
	static Logger log4j = Logger.getLogger(ButtonWrapper.class.getName());

	public ButtonWrapper(Component c) {
		super();
		// an AbstractButton has no model of its own; its action command and listeners need one
		setModel(new DefaultButtonModel());
		component = c;
		component.addMouseListener(this);
	}
	
	Component component = null;

	public void mouseClicked(MouseEvent e) {
		// A disabled component or a disabled wrapper fires nothing.
		if (component.isEnabled() && isEnabled()) {
			fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
		}
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	
	/**
	 * Wrap the component so that it can function as a button without changing its layout behavior
	 * @param c the component that fires the action when clicked
	 * @return the wrapper listening to the component
	 */
	static public ButtonWrapper wrap(Component c) {
		return new ButtonWrapper(c);
	}
	
}
