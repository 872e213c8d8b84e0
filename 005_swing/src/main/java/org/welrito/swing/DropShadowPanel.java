/*
 * Paints the children twice: first into an offscreen image that becomes a blurred half-transparent
 * black silhouette drawn slightly down and right, then normally on top of it.
 */
package org.welrito.swing;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * A transparent panel that paints a soft shadow behind its children.
 */
public class DropShadowPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public DropShadowPanel() {
		setOpaque(false);
	}

	@Override
	protected void paintChildren(Graphics g) {
		// A BufferedImage needs a positive width and height, so a panel of zero size skips the
		// shadow and only paints its children.
		if (getWidth() > 0 && getHeight() > 0) {
			// the children's shape in half transparent black, blurred, a few pixels down and right
			BufferedImage lShadow = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D lGraphics = lShadow.createGraphics();
			super.paintChildren(lGraphics);
			// SrcIn keeps the alpha of what the children painted but replaces their colour, so the
			// fill leaves a black shape only where the children are.
			lGraphics.setComposite(AlphaComposite.SrcIn);
			lGraphics.setColor(new Color(0, 0, 0, 128));
			lGraphics.fillRect(0, 0, getWidth(), getHeight());
			lGraphics.dispose();
			g.drawImage(ImageUtils.addGaussianBlur(lShadow, 1.5), cOffset, cOffset, null);
		}
		// The real children are painted last, so they cover the shadow image drawn with the
		// cOffset shift.
		super.paintChildren(g);
	}
	private static final int cOffset = 3;
}
