/*
 * Static colour helpers for Swing that add to the inherited ColorUtil: a darkness test, plus
 * brighter and darker blends toward white or black.
 */
package org.welrito.swing;

import java.awt.Color;

/**
 * Colour helpers for Swing, on top of the general ColorUtil.
 */
public class ColorUtil extends nl.zenvaro.util.ColorUtil {

	/** True when the luminance (0.299R + 0.587G + 0.114B) is below half */
	public static boolean isDark(Color color) {
		// Example: pure red gives 0.299 * 255 = 76.2, which is below 128, so it counts as dark.
		return 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue() < 128;
	}

	/** Moves each RGB value toward white by the fraction given (0..1); alpha is kept */
	public static Color brighter(Color color, double fraction) {
		// Example: a channel of 100 with fraction 0.5 becomes 100 + 155 * 0.5 = 177.5, rounded to
		// 178. A fraction above 1 acts as 1 and gives white.
		double lFraction = clamp(fraction);
		return new Color(
				(int)Math.round(color.getRed() + (255 - color.getRed()) * lFraction)
				, (int)Math.round(color.getGreen() + (255 - color.getGreen()) * lFraction)
				, (int)Math.round(color.getBlue() + (255 - color.getBlue()) * lFraction)
				, color.getAlpha());
	}

	/** Moves each RGB value toward black by the fraction given (0..1); alpha is kept */
	public static Color darker(Color color, double fraction) {
		// Example: a channel of 100 with fraction 0.5 gets factor 0.5 and becomes 50; a negative
		// fraction is clamped to 0 and leaves the colour unchanged.
		double lFactor = 1 - clamp(fraction);
		return new Color(
				(int)Math.round(color.getRed() * lFactor)
				, (int)Math.round(color.getGreen() * lFactor)
				, (int)Math.round(color.getBlue() * lFactor)
				, color.getAlpha());
	}

	private static double clamp(double fraction) {
		return Math.max(0, Math.min(1, fraction));
	}
}
