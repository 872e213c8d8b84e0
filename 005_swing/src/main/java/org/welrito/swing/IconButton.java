/*
 * Button configured to draw only its icon: no border, no content fill, no focus mark and no
 * margin, with rollover kept on for rollover icons.
 */
package org.welrito.swing;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button that shows only its icon: no border, no filled content area, no focus mark.
 */
public class IconButton extends JButton {
	private static final long serialVersionUID = 1L;

	public IconButton(Icon icon) {
		super(icon);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setMargin(new Insets(0, 0, 0, 0));
		setRolloverEnabled(true);
	}
}
