/*
 * Stand-in for com.bric.image.transition.spunk.TossTransition2D (not served by any registry),
 * written from its callers in this project: a Java2D toss of image a away over image b.
 */
package com.bric.image.transition.spunk;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import com.bric.image.transition.Transition;

/** Tosses frameA away to the upper right, shrinking and turning, while frameB shows below. */
public class TossTransition2D implements Transition {

	public void paint(Graphics2D g, BufferedImage frameA, BufferedImage frameB, float progress) {
		float lProgress = Math.max(0f, Math.min(1f, progress));
		if (frameB != null) g.drawImage(frameB, 0, 0, null);
		if (frameA == null || lProgress >= 1f) return;
		int lWidth = frameA.getWidth();
		int lHeight = frameA.getHeight();
		double lScale = 1 - lProgress;
		AffineTransform lTransform = new AffineTransform();
		lTransform.translate(lWidth / 2.0 + lProgress * lWidth, lHeight / 2.0 - lProgress * lHeight);
		lTransform.rotate(lProgress * Math.PI);
		lTransform.scale(lScale, lScale);
		lTransform.translate(-lWidth / 2.0, -lHeight / 2.0);
		g.drawImage(frameA, lTransform, null);
	}
}
