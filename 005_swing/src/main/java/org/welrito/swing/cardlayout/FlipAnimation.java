/*
 * Draws images of both cards, taken once at the start, squeezed across the width over time, and
 * repaints every 20 ms on a Swing Timer until the duration has passed, then tells the listener.
 * Duration and direction are read when animate starts, so later setter calls affect only the next
 * animation.
 */
package org.welrito.swing.cardlayout;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.Timer;

import org.welrito.swing.ImageUtils;

/**
 * A flat flip: the old card narrows to nothing, then the new card widens from nothing. The
 * direction picks the side they narrow to and widen from.
 */
public class FlipAnimation implements Animation {

	public boolean handlesVisibility() {
		return false;
	}

	public void setAnimationDuration(int duration) {
		iDuration = duration;
	}
	private int iDuration = 500;

	public void setDirection(boolean direction) {
		iDirection = direction;
	}
	private boolean iDirection = true;

	public Component animate(Component oldComponent, Component newComponent, final AnimationListener listener) {
		final BufferedImage lOldImage = ImageUtils.createImageFromComponent(oldComponent);
		final BufferedImage lNewImage = ImageUtils.createImageFromComponent(newComponent);
		final long lStart = System.currentTimeMillis();
		final boolean lDirection = iDirection;
		// At least 1 ms, so the progress never divides by zero.
		final int lDuration = Math.max(1, iDuration);
		final JComponent lJComponent = new JComponent() {
			private static final long serialVersionUID = 1L;
			@Override
			protected void paintComponent(Graphics g) {
				float lProgress = Math.min(1f, (System.currentTimeMillis() - lStart) / (float)lDuration);
				// The width is W times |1 - 2p|: with W at 200, p of 0.25 gives 100 of the old
				// image, 0.5 gives 0, and 0.75 gives 100 of the new image.
				int lWidth = (int)(getWidth() * Math.abs(1 - 2 * lProgress));
				// With direction true the old image stays at the left edge and the new one grows
				// from the right edge; false mirrors this.
				int lX = (lProgress < .5f) == lDirection ? 0 : getWidth() - lWidth;
				g.drawImage(lProgress < .5f ? lOldImage : lNewImage, lX, 0, lWidth, getHeight(), null);
			}
		};
		Timer lTimer = new Timer(20, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				lJComponent.repaint();
				if (System.currentTimeMillis() - lStart >= lDuration) {
					((Timer)e.getSource()).stop();
					listener.animationFinished();
				}
			}
		});
		lTimer.start();
		return lJComponent;
	}
}
