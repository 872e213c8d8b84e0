package org.welrito.swing.glasspane;

import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import javax.swing.JApplet;
import javax.swing.JFrame;

import nl.zenvaro.util.ExceptionUtil;

import org.apache.log4j.Logger;
import org.welrito.swing.FoxtrotUtils;

/**
 * A GlassDialog is a GlassFrame that can block while visible and attaches its own GlassPane
 * 
 *  
 */
public class GlassDialog extends GlassFrame {

	// id
	private static final long serialVersionUID = 1;
	public static final String SOURCECODE_VERSION = "$Revision: 1.11 $";

	// log4j
	static Logger log4j = Logger.getLogger(GlassDialog.class.getName());

	/**
	 * Constructor Alternatives
	 */
	public GlassDialog(JFrame pFrame, String pTitle) {
		super(pFrame, pTitle); // call super constructor
		setGlassPane(GlassPane.addToLayer(pFrame, true));
	}

	public GlassDialog(JApplet pFrame, String pTitle) {
		super(pFrame, pTitle); // call super constructor
		setGlassPane(GlassPane.addToLayer(pFrame, true));
	}

	/**
	 * Properties
	 */
	public GlassPane getGlassPane() {
		return iGlassPane;
	}

	private void setGlassPane(GlassPane value) {
		this.iGlassPane = value;
		// The value must not be null, since it is associated with this dialog right away.
		iGlassPane.setAssociatedContainer(this);
	}

	private GlassPane iGlassPane = null;

	public boolean getBlocking() {
		return iBlocking;
	}

	public void setBlocking(boolean value) {
		iBlocking = value;
	}

	private boolean iBlocking = false;

	/**
	 * Methods
	 */
	// attach the glass panel to the frame as well
	public void setVisible(boolean value) {
		// super
		super.setVisible(value);

		// set the glasspane when the frame is visible
		if (iGlassPane != null) {
			// The glass pane is attached before any blocking below, so it is already in place
			// while the dialog waits.
			if (value)
				iGlassPane.attachToLayer();
			else
				iGlassPane.detach();
		}

		// if blocking we block now, otherwise we should unblock
		if (value) {
			if (getBlocking())
				block();
		} else {
			// Hiding always unblocks, whatever the blocking flag, so a wait started while shown is
			// released.
			unblock();
		}
	}

	// block with a semaphore
	public void block() {
		try {
			// create new one
			final Semaphore lSemaphore = new Semaphore(0, true);
			iSemaphore = lSemaphore;
			FoxtrotUtils.invokeAndWaitConcurrent(new Callable<Object>() {
				public Object call() throws Exception {
					try {
						// aquire it (will block till it is released or closed)
						lSemaphore.acquire();
						// Cleared after the wait, so unblock does nothing until the next block.
						iSemaphore = null;
					} catch (InterruptedException e) {
					}
					return null;
				}
			});
		} catch (Exception e) {
			log4j.error(ExceptionUtil.describe(e));
		}
	}

	private volatile Semaphore iSemaphore = null;

	// unblock by releasing the semaphore
	public void unblock() {
		if (iSemaphore != null)
			iSemaphore.release();
	}

	// detach the glasspane as well
	public void detach() {
		super.detach();
		if (iGlassPane != null)
			iGlassPane.detach();
	}
}
