/*
 * Turns the needle gauge into a compass. The constructor fixes the value range to degrees and sets
 * the N/E/S/W labels. setAngle folds any integer into 0..359 before it becomes the value.
 * calculateAngle then shifts the target by whole turns, so the needle's next angle lies within
 * half a turn of where it stands. Angles are in half turns, so 0..2 is the full circle and 1 is
 * south.
 */
package org.welrito.swing.gauge;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

import org.welrito.swing.ImageUtils;

/**
 * A compass: the needle points at an angle in degrees over the full circle, 0 being north.
 * The value of the gauge is the angle (0..359); the needle turns the shorter way round.
 */
public abstract class GaugeDirection extends GaugeNeedleSingle {
	private static final long serialVersionUID = 1L;

	public GaugeDirection() {
		// no title and unit, the letters of the wind directions as labels
		setTitle(null);
		setUnit(null);
		setLabel(0, "N");
		setLabel(1, "E");
		setLabel(2, "S");
		setLabel(3, "W");
		// degrees, without any alerts
		boolean lAnimate = getAnimate();
		setAnimate(false);
		setMaxValue(360);
		// The boundary lies above every value setAngle can give (0..359), so no value ever reaches
		// it.
		setMaxBoundary(361);
		setAnimate(lAnimate);
	}

	// full circle, in half turns
	@Override
	protected double getPowerOffAngle() { return 0; }
	@Override
	protected double getMinAngle() { return 0; }
	@Override
	protected double getMaxAngle() { return 2; }
	@Override
	protected LabelPoint getUnitLabelPoint() { return null; }
	@Override
	protected LabelPoint[] getLabelPoints() { return null; }

	/** any number of degrees, e.g. -630 is 90; the needle turns the shorter way and the gauge powers on */
	public void setAngle(int pDegrees) {
		// Java's % keeps the sign of the dividend, hence the second round: -630 % 360 is -270,
		// plus 360 is 90, and % 360 leaves 90.
		setValue(((pDegrees % 360) + 360) % 360);
	}
	public void setAngleNotAnimated(int pDegrees) {
		boolean lAnimate = getAnimate();
		setAnimate(false);
		setAngle(pDegrees);
		setAnimate(lAnimate);
	}

	/** the target angle lies at most half a turn away from the current one */
	@Override
	protected double calculateAngle(double pValue) {
		double lAngle = super.calculateAngle(pValue);
		while (lAngle - getAngle() > 1) lAngle -= 2;
		while (getAngle() - lAngle > 1) lAngle += 2;
		return lAngle;
	}

	/** the current angle of the needle, possibly halfway an animation, in half turns (0 is north) */
	protected double getVisualAngle() {
		return getAngle();
	}

	protected void drawTicks(BufferedImage pImage, Point2d pCenterPoint, int pRadiusInside, int pTickHeight, int pNrTicks, int pNrHighlight) {
		// Spreads the ticks over the full circle, from 0 to 2 half turns.
		drawTicks(pImage, pCenterPoint, pRadiusInside, pTickHeight, 0, 2, pNrTicks, pNrHighlight);
	}

	/** the labels 0..3 (N, E, S, W) centred on the circle with the given radius */
	protected void drawLabels(BufferedImage pImage, Point2d pCenterPoint, int pRadius, Font pFont, Color pColor) {
		Graphics2D lGraphics = (Graphics2D)pImage.getGraphics();
		lGraphics.addRenderingHints(ImageUtils.getHighQualityRenderingHints());
		lGraphics.setColor(pColor);
		for (int i = 0; i < 4; i++) {
			if (getLabel(i) == null) continue;
			TextLayout lTextLayout = new TextLayout(getLabel(i), pFont, cLabelFontRenderContext);
			// Label i sits i quarter turns from north: sin and cos put N at the top (y minus the
			// radius) and E at the right. Subtracting half the width and adding half the height
			// centres the text on that point, as text is drawn from its baseline.
			double lAngle = Math.PI * i / 2;
			lTextLayout.draw(lGraphics
			, (float)(pCenterPoint.x + pRadius * Math.sin(lAngle) - lTextLayout.getBounds().getWidth() / 2)
			, (float)(pCenterPoint.y - pRadius * Math.cos(lAngle) + lTextLayout.getBounds().getHeight() / 2));
		}
		lGraphics.dispose();
	}
}
