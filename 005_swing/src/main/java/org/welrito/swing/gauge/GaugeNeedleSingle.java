package org.welrito.swing.gauge;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import nl.zenvaro.util.LinearMap;
import nl.zenvaro.util.thread.AnimatedTransition;

import org.apache.log4j.Logger;
import org.welrito.swing.ImageUtils;

/**
 * A JLabel whose icon holds the rendered gauge. Changes either rebuild the whole image on the next
 * paint or redraw only the needle image at once.
 */
public abstract class GaugeNeedleSingle extends JLabel {
	private static final long serialVersionUID = 1L;
	
	// ============================================================================
	
	// id
	final static public String SOURCECODE_VERSION = "$Revision: 1.17 $";
	static Logger log4j = Logger.getLogger(GaugeNeedleSingle.class.getName());
	
	// ============================================================================
	// CONSTRUCTORS
	// ============================================================================
	
	public GaugeNeedleSingle() {
		init();
	}
	
	// ---------------------------------------------------------------------------

	private void init() {
		// defaults
		setTitle("PROGRESS");
		setUnit("%");
		setLabel(0, "0");

		// start angle
		setAngle(getPowerOffAngle());

		// this is just a holder for out Graphics2D buffered imaage
		super.setOpaque(false);
		// The label only shows this icon. Images are swapped into it rather than painted directly,
		// and it is non-opaque so the parent shows around the image.
		super.setIcon(iImageIcon);
	}
	ImageIcon iImageIcon = new ImageIcon();
	
 	// ============================================================================
	// MINVALUE
 	// ============================================================================

	public void setMinValue(double pValue) {
		// Only checked against the current value, so the value must be lowered to the new minimum
		// before raising the minimum above it.
		if (getValue() < pValue) throw new IllegalArgumentException("value < minvalue");
		this.iMinValue = pValue;
		setAngle();
	}
	public double getMinValue() {
		return iMinValue;
	}
	private double iMinValue = 0;

 	// ============================================================================
	// MAXVALUE
 	// ============================================================================

	public void setMaxValue(double pValue) {
		// Only checked against the current value, so the value must be raised before lowering the
		// maximum below it.
		if (getValue() > pValue) throw new IllegalArgumentException("value > maxvalue");
		this.iMaxValue = pValue;
		setAngle();
	}
	public double getMaxValue() {
		return iMaxValue;
	}
	private double iMaxValue = 100;

 	// ============================================================================
	// MINBOUNDARY
 	// ============================================================================

	public void setMinBoundary(double pValue) {
		this.iMinBoundary = pValue;
		repaintCompleteGauge();
	}
	public double getMinBoundary() {
		return iMinBoundary;
	}
	/**
	 * Below any scale, so no minimum alert shows until a boundary is set, whatever setMinValue()
	 * sets.
	 */
	private double iMinBoundary = Double.NEGATIVE_INFINITY;

 	// ============================================================================
	// MAXBOUNDARY
 	// ============================================================================

	public void setMaxBoundary(double pValue) {
		this.iMaxBoundary = pValue;
		repaintCompleteGauge();
	}
	public double getMaxBoundary() {
		return iMaxBoundary;
	}
	/**
	 * Above any scale, so no maximum alert shows until a boundary is set, whatever setMaxValue()
	 * sets.
	 */
	private double iMaxBoundary = Double.POSITIVE_INFINITY;

 	// ============================================================================
	// POWERON
 	// ============================================================================

	public void setPowerOn(boolean pValue) {
		this.iPowerOn = pValue;
		repaintCompleteGauge();
		// With power off, calculateAngle() returns the power-off angle, so the needle returns
		// there.
		setAngle(); // move needle
	}
	public boolean isPowerOn() {
		return iPowerOn;
	}
	private boolean iPowerOn = false;

 	// ============================================================================
	// ANIMATE
 	// ============================================================================

	public void setAnimate(boolean pValue) {
		this.iAnimate = pValue;
	}
	public boolean getAnimate() {
		return iAnimate;
	}
	private boolean iAnimate = true;

 	// ============================================================================
	// TITLE
 	// ============================================================================

	public void setTitle(String pLabel) {
		this.iTitle = pLabel;
		repaintCompleteGauge();
	}
	public String getTitle() {
		return iTitle;
	}
	private String iTitle = null;

 	// ============================================================================
	// UNIT
 	// ============================================================================

	public void setUnit(String pLabel) {
		this.iUnit = pLabel;
		repaintCompleteGauge();
	}
	public String getUnit() {
		return iUnit;
	}
	private String iUnit = null;

 	// ============================================================================
	// LABEL
 	// ============================================================================

	public void setLabel(int pIndex, String pLabel) {
		// Keys are the index as a string. drawLabels() reads indices 0 up to the number of label
		// points, so labels beyond that are never drawn.
		iLabels.put(""+pIndex, pLabel);
		repaintCompleteGauge();
	}
	public String getLabel(int pIndex) {
		return (String)iLabels.get(""+pIndex);
	}
	private Map iLabels = new LinearMap();

 	// ============================================================================
	// NUMBEROFTICKS
 	// ============================================================================

	public void setNumberOfTicks(int pCnt) {
		this.iNumberOfTicks = pCnt;
		repaintCompleteGauge();
	}
	public int getNumberOfTicks() {
		return iNumberOfTicks;
	}
	private int iNumberOfTicks = 0;

 	// ============================================================================
	// HIGHLIGHTEDTICKS
 	// ============================================================================

	public void setHighlightTicks(int pCnt) {
		this.iHighlightTicks = pCnt;
		repaintCompleteGauge();
	}
	public int getHighlightTicks() {
		return iHighlightTicks;
	}
	private int iHighlightTicks = 0;

	// ============================================================================
	// VALUE
	// ============================================================================

	public void setValue(double pValue) {
		if (pValue < getMinValue()) throw new IllegalArgumentException("value < minvalue");
		if (pValue > getMaxValue()) throw new IllegalArgumentException("value > maxvalue");
		this.iValue = pValue;
		// Setting a value always powers the gauge on, which repaints it completely and moves the
		// needle.
		setPowerOn(true); // this will also move the needle
	}
	public double getValue() {
		return iValue;
	}
	private double iValue = 0;

	/**
	 * Temporarily disables animation so the needle jumps straight to the value, then restores the
	 * previous setting.
	 */
	public void setValueNotAnimated(double pValue) {
		boolean lAnimate = getAnimate();
		setAnimate(false);
		setValue(pValue);
		setAnimate(lAnimate);
	}
	
 	// ============================================================================
	// ANGLE, all sub-classes may have to repaint the needle on a new location
 	// ============================================================================

	/**
	 * protected: called when subclasses animate
	 * @param pAngle
	 */
	protected void setAngle(double pAngle) {
		this.iAngle = pAngle;
		repaintNeedleOnly();
	}
	protected double getAngle() {
		return iAngle;
	}
	abstract protected double getPowerOffAngle();
	abstract protected double getMinAngle();
	abstract protected double getMaxAngle();
	abstract protected LabelPoint getTitleLabelPoint();
	abstract protected LabelPoint getUnitLabelPoint();
	/**
	 * Runs during construction, before any subclass field is initialised, so getPowerOffAngle()
	 * must not depend on subclass instance fields.
	 */
	private double iAngle = getPowerOffAngle();

 	// ============================================================================
	// MIN ALERT
 	// ============================================================================

	protected void setMinAlertVisible(boolean pVisible) {
		this.iMinAlertVisible = pVisible;
	}
	protected boolean isMinAlertVisible() {
		return iMinAlertVisible;
	}
	private boolean iMinAlertVisible = false;

 	// ============================================================================
	// MAX ALERT
 	// ============================================================================

	protected void setMaxAlertVisible(boolean pVisible) {
		this.iMaxAlertVisible = pVisible;
	}
	protected boolean isMaxAlertVisible() {
		return iMaxAlertVisible;
	}
	abstract protected LabelPoint[] getLabelPoints();
	private boolean iMaxAlertVisible = false;
	
	// ============================================================================
	
	static protected class LabelPoint {
		public int x=0;
		public int y=0;
		/** center is default, right means drawn to the left */
		public int halign=HALIGN_CENTER;
		public static final int HALIGN_LEFT=1;
		public static final int HALIGN_CENTER=2;
		public static final int HALIGN_RIGHT=3;
		public LabelPoint(int pX, int pY, int pHalign) { 
			this.x=pX;
			this.y=pY;
			this.halign=pHalign;
		}								
	}

	// ============================================================================
	// STEP SIZE and DELAY, overrule to increase animation speed
	// ============================================================================
	protected double getStepSize() {
		// In angle units of pi, 0.005 is 0.9 degrees, so sweeping an angle range of 1 takes 200
		// steps.
		return 0.5/100.0;
	}
	/** some visual tweaking that depends on the used speed up & slow down visuals 
	 * @constant */
	protected int getMinimalStepDelay() { 
		return 100/2;
	}
		
	// ============================================================================
	// SIZE, subclasses must overrule this to return the size of their image
	// ============================================================================
	
	@Override
	abstract public Dimension getPreferredSize();
	
	// ============================================================================
	// These are all the changes that can occur
	// * The start angle of the needle
	// * The end angle of the needle
	// * A change of subclass results in the needle being repainted only
	// ============================================================================
	
	/** the whole gauge doesn't need repainting, so only the needle image is created */
	protected void setAngle() {
		// Without animation the needle jumps at once; otherwise a transition from the current
		// angle to the target is started, or the running one is replaced.
		if (!getAnimate()) {
			setAngle(calculateAngle(getValue()));
		} else {
			// inititalize the first animation for setAnimate() to work immediately
			iAnimation = AnimatedTransition.newTransition(iAnimation, new Animation(), getAngle(), calculateAngle(getValue()), getStepSize(), getMinimalStepDelay());
		}
	}
	
	protected double calculateAngle(double pValue) {
		double lAngle = getPowerOffAngle();
		if (isPowerOn()) {
			// Angles are in units of pi, because drawing rotates by Math.PI*angle. Example: min 0,
			// max 100, min angle 0, max angle 1, value 25 gives 0.25, a 45 degree turn. Max must
			// differ from min, otherwise the ratio is 0/0 and the angle NaN.
			lAngle = ((pValue - getMinValue())/(getMaxValue() - getMinValue()))*(getMaxAngle()-getMinAngle())+getMinAngle();
		}
		return lAngle;
	}
	
	/** the complete gauge needs repainting, so the whole image is created */
	abstract protected BufferedImage drawCompleteGauge();	
	/** only the needle needs repainting, so only the needle image is created */
	abstract protected BufferedImage drawNeedleOnly();
	
	/** complete gauge needs repainting */
	protected void repaintCompleteGauge() {
		// Only the flag is set here; the full image is built lazily in paint().
		iRepaintWholeGauge = true;
		repaint();
	}
	boolean iRepaintWholeGauge = true;
	
	/** only the needle image is repainted */
	private void repaintNeedleOnly() {
		BufferedImage lBufferedImage = drawNeedleOnly();
		// A null image keeps the current icon image and skips the repaint.
		if (lBufferedImage == null) return;
		iImageIcon.setImage(lBufferedImage);
		repaint();
	}
	
	// ============================================================================
	// PAINTING
	// ============================================================================
	
	public void paint(Graphics g) {
		// draw a new image when requested
		if (iRepaintWholeGauge) {
			// Cleared before drawing, so several requests made before one paint are served by a
			// single full redraw.
			iRepaintWholeGauge = false;
			BufferedImage lBufferedImage = drawCompleteGauge();
			iImageIcon.setImage(lBufferedImage);
		} 

		super.paint(g);
	}

	// ============================================================================
	// ANIMATION
	// ============================================================================
	
	// controling the animation
	private AnimatedTransition iAnimation = null;
	public boolean isAnimating() {
		return iAnimation != null && iAnimation.isAnimating();
	}
		
	// the animation engine
	private class Animation extends AnimatedTransition {
		// the gauge's value; a plain getValue() here is the transition's own
		final double lValue = GaugeNeedleSingle.this.getValue();
		final double lMinBoundary = getMinBoundary();
		final double lMaxBoundary = getMaxBoundary();
		/**
		 * Value and boundaries were captured when this transition was created; later changes take
		 * effect only when setAngle() starts a new one. When the alert flags disagree with the
		 * captured value, a full repaint is requested instead of a needle move. A value exactly on
		 * a boundary counts as past it, as in mustDrawMinAlert() and mustDrawMaxAlert().
		 */
		protected void progress(double pAngle) {
			// if the power is off, show action by changing the min/max alert images
			// if the power is on and the value crosses the min/max threshold show action by changing the min/max alert images
			// otherwise just move the needle
			if (    (!isPowerOn() && (isMinAlertVisible() || isMaxAlertVisible()))  ||
			        ( isPowerOn() && lValue > lMinBoundary && isMinAlertVisible())  ||
			        ( isPowerOn() && lValue <= lMinBoundary && !isMinAlertVisible())  ||
			        ( isPowerOn() && lValue < lMaxBoundary && isMaxAlertVisible())  ||
			        ( isPowerOn() && lValue >= lMaxBoundary && !isMaxAlertVisible()) ) {
				repaintCompleteGauge();
			} else {
				setAngle(pAngle);
			}
		}
		protected void done() {
			// Clearing the reference makes isAnimating() false and lets the next setAngle() start
			// a fresh transition.
			iAnimation = null;
		}
	}

	// ============================================================================
	// GENERIC DRAW METHODS
	// ============================================================================

	/** helper class, needed because awt Point uses integers */
	static protected class Point2d {
		double x;
		double y;
		public Point2d(double pX, double pY) {
			x = pX;
			y = pY;
		}
	}
	
	// ---------------------------------------------------------------------------

	final static protected FontRenderContext cLabelFontRenderContext = new FontRenderContext(null, true, true);
	protected void drawTicks(BufferedImage pImage, Point2d pCenterPoint, int pRadiusInside, int pTickHeight, double pAngleBegin, double pAngleEnd, int pNrTicks, int pNrHighlight) {
		if (pNrTicks == 0) return;
		Graphics2D lGraphics = (Graphics2D)pImage.getGraphics();
		lGraphics.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

		// translate origin to centerpoint (for easier rotation)
		double lStepSize = (pAngleEnd - pAngleBegin)/(double)pNrTicks;
		// Half a step of slack so accumulated floating-point error cannot drop the last tick.
		// Example: begin 0, end 1 and 4 ticks give step 0.25 and lines at 0, 0.25, 0.5, 0.75 and
		// 1, which is pNrTicks+1 lines.
		pAngleEnd += lStepSize/2; // to make pAngleEnd inclusive
		lGraphics.translate(pCenterPoint.x, pCenterPoint.y);
		int cnt = -1;
		for (double ticksAngle=pAngleBegin; ticksAngle<=pAngleEnd; ticksAngle+=lStepSize) {
			cnt++;
			// rotate to start point
			lGraphics.rotate(Math.PI*(ticksAngle));
			// draw tick
			lGraphics.setStroke(new BasicStroke(pNrHighlight > 0 && cnt%pNrHighlight==0 ? 3 : 1));
			// After rotation the tick lies on the x axis, from the inner radius outward. Every
			// pNrHighlight-th line, counted from the first, is drawn 3 pixels wide.
			lGraphics.drawLine(pRadiusInside, 0, pRadiusInside+pTickHeight, 0);
			
			// rotate back to horizontal
			lGraphics.rotate(Math.PI*(-ticksAngle));
		}
		// center back to start position
		lGraphics.translate(-1*pCenterPoint.x, -1*pCenterPoint.y);
	}
	
	// ---------------------------------------------------------------------------

	protected void drawImageTicks(BufferedImage pImage, BufferedImage pTickImage, Point2d pCenterPoint, int pRadiusInside, double pAngleBegin, double pAngleEnd, int pNrTicks, int pNrHighlight) {
		if (pNrTicks == 0) return;
		Graphics2D lGraphics = (Graphics2D)pImage.getGraphics();
		lGraphics.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

		// translate origin to centerpoint (for easier rotation)
		double lStepSize = (pAngleEnd - pAngleBegin)/(double)pNrTicks;
		pAngleEnd += lStepSize/2; // to make pAngleEnd inclusive
		lGraphics.translate(pCenterPoint.x, pCenterPoint.y);
		int cnt = -1;
		for (double ticksAngle=pAngleBegin; ticksAngle<=pAngleEnd; ticksAngle+=lStepSize) {
			cnt++;
			// rotate to start point
			lGraphics.rotate(Math.PI*(ticksAngle));
			// draw tick
			lGraphics.setStroke(new BasicStroke(pNrHighlight > 0 && cnt%pNrHighlight==0 ? 3 : 1));
			// The tick image is centred vertically on the rotated ray, starting at the inner
			// radius.
			lGraphics.drawImage(pTickImage, pRadiusInside, -(pTickImage.getHeight()/2), null);
			
			// rotate back to horizontal
			lGraphics.rotate(Math.PI*(-ticksAngle));
		}
		// center back to start position
		lGraphics.translate(-1*pCenterPoint.x, -1*pCenterPoint.y);
	}
	
	// ---------------------------------------------------------------------------

	protected void drawTickTrack(BufferedImage pImage, BufferedImage pTickImage, Point2d pCenterPoint, int pRadius, double pAngleBegin, double pAngleEnd, Color pColor) {
		Graphics2D lGraphics = (Graphics2D)pImage.getGraphics();
		lGraphics.setColor(pColor);
		lGraphics.addRenderingHints(ImageUtils.getHighQualityRenderingHints()); // leads to rounded ends of the trackline
		// The arc starts at -40 degrees and sweeps 260 degrees counterclockwise.
		lGraphics.drawArc(
				(int)pCenterPoint.x-pRadius+pTickImage.getHeight()/2, (int)pCenterPoint.y-pRadius+pTickImage.getHeight()/2, 
				(int)pCenterPoint.x+pRadius-2*pTickImage.getHeight(), (int)pCenterPoint.y+pRadius-2*pTickImage.getHeight(), 
				-40, 
				260);
	}

	// ---------------------------------------------------------------------------

	protected void drawLabels(BufferedImage pImage, Font pFont, Color pColor) {
		if (getLabelPoints() == null) return;
		Graphics2D lGraphics = (Graphics2D)pImage.getGraphics();
		lGraphics.addRenderingHints(ImageUtils.getHighQualityRenderingHints());
		
		LabelPoint[] lLabelPoint = getLabelPoints();
		lGraphics.setColor(pColor);
		
		for (int i=0; i<lLabelPoint.length; i++) {
			String lLabelText = getLabel(i);
			if (lLabelText != null) {
				TextLayout lTextLayout = new TextLayout(lLabelText, pFont, cLabelFontRenderContext);
				// Left alignment subtracts nothing, centre subtracts half the text width and right
				// subtracts the full width. Example: x 100 and width 40 give 100, 80 and 60.
				lTextLayout.draw(
						lGraphics, 
						(int)(lLabelPoint[i].x-0-(lLabelPoint[i].halign==LabelPoint.HALIGN_LEFT?0:0)-(lLabelPoint[i].halign==LabelPoint.HALIGN_CENTER?(lTextLayout.getBounds().getWidth()/2):0)-(lLabelPoint[i].halign==LabelPoint.HALIGN_RIGHT?(lTextLayout.getBounds().getWidth()):0)), 
						lLabelPoint[i].y);
			}
		}
	}
	
	// ---------------------------------------------------------------------------

	protected void drawUnit(BufferedImage pImage, Font pFont, Color pColor) {
		if (getUnit() == null) return;
		Graphics2D lGraphics = (Graphics2D)pImage.getGraphics();
		lGraphics.addRenderingHints(ImageUtils.getHighQualityRenderingHints());
		
		lGraphics.setColor(pColor);
		
		// unit
		TextLayout lTextLayout = new TextLayout(getUnit(), pFont, cLabelFontRenderContext);
		LabelPoint lLabelPoint = getUnitLabelPoint();
		lTextLayout.draw(
				lGraphics, 
				(int)(lLabelPoint.x-0-(lLabelPoint.halign==LabelPoint.HALIGN_LEFT?0:0)-(lLabelPoint.halign==LabelPoint.HALIGN_CENTER?(lTextLayout.getBounds().getWidth()/2):0)-(lLabelPoint.halign==LabelPoint.HALIGN_RIGHT?(lTextLayout.getBounds().getWidth()):0)), 
				lLabelPoint.y);
	}
	
	// ---------------------------------------------------------------------------

	protected void drawTitle(BufferedImage pImage, Font pFont, Color pColor) {
		if (getTitle() == null) return;
		Graphics2D lGraphics = (Graphics2D)pImage.getGraphics();
		lGraphics.addRenderingHints(ImageUtils.getHighQualityRenderingHints());
		
		lGraphics.setColor(pColor);
		
		// title
		TextLayout lTextLayout = new TextLayout(getTitle(), pFont, cLabelFontRenderContext);
		LabelPoint lLabelPoint = getTitleLabelPoint();
		lTextLayout.draw(
				lGraphics, 
				(int)(lLabelPoint.x-0-(lLabelPoint.halign==LabelPoint.HALIGN_LEFT?0:0)-(lLabelPoint.halign==LabelPoint.HALIGN_CENTER?(lTextLayout.getBounds().getWidth()/2):0)-(lLabelPoint.halign==LabelPoint.HALIGN_RIGHT?(lTextLayout.getBounds().getWidth()):0)), 
				lLabelPoint.y);
	}
	
	// ---------------------------------------------------------------------------

	protected boolean mustDrawMinAlert() {
		// Visible when powered and the value is at or below the minimum boundary, so equality
		// counts. This also updates the flag that Animation.progress() compares against.
		setMinAlertVisible(isPowerOn() && !(getValue()>getMinBoundary()));
		return isMinAlertVisible();
	}

	protected boolean mustDrawMaxAlert() {
		// Visible when powered and the value is at or above the maximum boundary. This also
		// updates the flag that Animation.progress() compares against.
		setMaxAlertVisible(isPowerOn() && !(getValue()<getMaxBoundary()));
		return isMaxAlertVisible();
	}

	// ---------------------------------------------------------------------------

	protected void drawNeedle(BufferedImage pImage, BufferedImage pNeedleImage, Point2d pCenterPoint, Point pNeedleOrigin, double pAngle) {
		// pNeedleOrigin is in the rotated frame relative to the centre, so it sets the pivot.
		// Example: a 100x10 needle with origin (-10,-5) pivots 10 pixels from its left end,
		// centred vertically.
		Graphics2D lGraphics = (Graphics2D)pImage.getGraphics();
		lGraphics.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

		// translate origin to centerpoint (for easier rotation)
		lGraphics.translate(pCenterPoint.x, pCenterPoint.y);
		// rotate background image
		lGraphics.rotate(Math.PI*(pAngle));
		// draw needle
		lGraphics.drawImage(pNeedleImage, pNeedleOrigin.x, pNeedleOrigin.y, pNeedleImage.getWidth(), pNeedleImage.getHeight(), null);
		// rotate back to horizontal
		lGraphics.rotate(Math.PI*(-pAngle));
		// center back to start position
		lGraphics.translate(-1*pCenterPoint.x, -1*pCenterPoint.y);
	}
	
	// ---------------------------------------------------------------------------
	
	protected void drawNeedleArc(BufferedImage pImage, BufferedImage pNeedleImage, Point2d pCenterPoint, Point pNeedleOrigin, double pAngleFrom, double pAngleTo) {
		// Stamps the needle once per getStepSize() from pAngleFrom to pAngleTo inclusive, using
		// half a step of slack. Example: 0 to 0.1 with step 0.005 draws 21 copies.
		Graphics2D lGraphics = (Graphics2D)pImage.getGraphics();
		lGraphics.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

		// translate origin to centerpoint (for easier rotation)
		lGraphics.translate(pCenterPoint.x, pCenterPoint.y);
		// draw needles from pAngleFrom till pAngleTo
		for (double ticksAngle=pAngleFrom; ticksAngle<=pAngleTo+getStepSize()/2.0; ticksAngle+=getStepSize()) {
			// rotate to start point
			lGraphics.rotate(Math.PI*(ticksAngle));
			// draw needle
			lGraphics.drawImage(pNeedleImage, pNeedleOrigin.x, pNeedleOrigin.y, pNeedleImage.getWidth(), pNeedleImage.getHeight(), null);
			// rotate back to horizontal
			lGraphics.rotate(Math.PI*(-ticksAngle));
		}
		// center back to start position
		lGraphics.translate(-1*pCenterPoint.x, -1*pCenterPoint.y);
	}
	
	protected void clearImage(BufferedImage bufferedImage) {
		Graphics2D lGraphics2D = ((Graphics2D)bufferedImage.getGraphics());
		// On an image with alpha this resets every pixel to fully transparent, so the previous
		// frame does not show through.
		lGraphics2D.setBackground(lClearColor);
		lGraphics2D.clearRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
	}
	private static final Color lClearColor = new Color(0,0,0,0);
	
}
