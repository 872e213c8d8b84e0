/*
 * Adds mouse-wheel stepping to Swing's spinner; both constructors call construct, which registers
 * the wheel listener.
 */
package org.welrito.swing;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SpinnerModel;

public class JSpinner
	extends
		javax.swing.JSpinner
{

	// ------------------------------------------------------------------------

	public JSpinner() {
		super();
		construct();
	}

	public JSpinner(SpinnerModel model) {
		super(model);
		construct();
	}
	
	private void construct() {
	
		// make the mouse wheel work
		addMouseWheelListener(
			new MouseWheelListener()
			{
				public void mouseWheelMoved(MouseWheelEvent evt)
				{
					try
					{
						// A rotation of zero or less steps to the next value, otherwise to the
						// previous one; at a model bound the step value is null, and any exception
						// from this is only printed.
						setValue((evt.getWheelRotation() <= 0 ? getNextValue() : getPreviousValue()));
					}
	                catch (Throwable e)
	                {
        				System.err.println("A spinner exception."+e);
	                }
				}
			}
		);
	}
	
	// ------------------------------------------------------------------------

}
