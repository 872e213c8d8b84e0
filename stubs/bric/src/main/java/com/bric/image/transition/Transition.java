/*
 * Stand-in for com.bric.image.transition.Transition (not served by any registry), written from
 * its callers in this project: only the members they call.
 */
package com.bric.image.transition;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** Paints the change from frameA (progress 0) to frameB (progress 1). */
public interface Transition {
	void paint(Graphics2D g, BufferedImage frameA, BufferedImage frameB, float progress);
}
