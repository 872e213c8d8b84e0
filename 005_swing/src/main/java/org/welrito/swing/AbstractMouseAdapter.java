/*
 * Lets one adapter object serve as both mouse and mouse motion listener of a component through a
 * single attach call.
 */
package org.welrito.swing;

import java.awt.Component;
import java.awt.event.MouseAdapter;

/**
 * Mouse (and mouse motion) listener with empty methods; subclasses override what they need.
 */
public abstract class AbstractMouseAdapter extends MouseAdapter {

	/** Registers this as mouse and mouse motion listener of the component */
	public void attach(Component component) {
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
	}
}
