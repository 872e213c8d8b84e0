/*
 * IconButton showing the given image, whose rollover icon is a brightened copy of the same image.
 */
package org.welrito.swing;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * An icon button made from an image, brighter while the mouse is over it.
 */
public class ImageButton extends IconButton {
	private static final long serialVersionUID = 1L;

	public ImageButton(BufferedImage aImage) {
		super(new ImageIcon(aImage));
		setRolloverIcon(IconUtils.createBrighterIcon(getIcon()));
	}
}
