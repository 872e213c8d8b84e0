/*
 * Turns icons into images through ImageUtils, and builds brighter icon copies from those images.
 */
package org.welrito.swing;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icon helpers.
 */
public class IconUtils {

	public static BufferedImage createBufferedImage(Icon icon) {
		return ImageUtils.createImageFromIcon(icon);
	}

	/** A brighter copy, e.g. for rollover */
	public static Icon createBrighterIcon(Icon icon) {
		return new ImageIcon(ImageUtils.brighter(createBufferedImage(icon)));
	}
}
