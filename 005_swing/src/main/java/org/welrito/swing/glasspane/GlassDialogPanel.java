package org.welrito.swing.glasspane;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * A GlassDialogPanel is a GlassPanel that shows its own GlassPane while visible
 * 
 *  
 */
public class GlassDialogPanel extends GlassPanel {

	// id
	private static final long serialVersionUID = 1;
	public static final String SOURCECODE_VERSION = "$Revision: 1.1 $";

	// log4j
	static Logger log4j = Logger.getLogger(GlassDialogPanel.class.getName());

	/**
	 * Constructor
	 */
	public GlassDialogPanel(JFrame pFrame) {
		super(pFrame); // call super constructor
		construct(pFrame);
	}

	/**
	 * Creates the glass pane on the frame's layer. setVisible shows and hides it with this panel,
	 * and detach removes it too.
	 */
	private void construct(JFrame pFrame) {
		// create the GlassPane
		setGlassPane(GlassPane.addToLayer(pFrame, true));
	}

	/**
	 * Properties
	 */
	public GlassPane getGlassPane() {
		return iGlassPane;
	}

	private void setGlassPane(GlassPane value) {
		// Unlike GlassDialog, no associated container is set on the glass pane here.
		this.iGlassPane = value;
	}

	private GlassPane iGlassPane = null;

	/**
	 * Methods
	 */
	// attach the glass panel to the frame as well
	public void setVisible(boolean value) {
		// super
		super.setVisible(value);

		// set the glasspane when the frame is visible
		if (iGlassPane != null)
			iGlassPane.setVisible(value);
	}

	// detach the glasspane as well
	public void detach() {
		super.detach();
		if (iGlassPane != null)
			iGlassPane.detach();
	}
}
