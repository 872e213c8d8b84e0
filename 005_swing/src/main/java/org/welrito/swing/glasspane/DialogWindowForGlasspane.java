/*
 * A bordered panel placed on a FoggedGlasspane; setGlasspane must be called before close, which
 * hides that glasspane.
 */
package org.welrito.swing.glasspane;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A panel that looks like a dialog, shown on top of a window's fog by {@link FoggedGlasspane}.
 * Closing it unfogs the window and releases the waiting caller.
 */
public class DialogWindowForGlasspane extends JPanel {
	private static final long serialVersionUID = 1L;

	public DialogWindowForGlasspane() {
		// A one-pixel line in the label text colour, with a 10-pixel inner margin around the
		// content.
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager.getColor("Label.foreground")), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
	}

	public FoggedGlasspane getGlasspane() { return iGlasspane; }
	public void setGlasspane(FoggedGlasspane aValue) { iGlasspane = aValue; }
	private FoggedGlasspane iGlasspane = null;

	public void close() {
		getGlasspane().setVisible(false);
	}
}
