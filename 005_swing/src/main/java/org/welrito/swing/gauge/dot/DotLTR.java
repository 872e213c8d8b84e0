/*
 * Renders a 100x100 gauge whose scale and needle are both built from one small dot image. Every
 * constructor path that does not throw ends in init, which stores the dot and allocates the dial
 * and gauge ARGB buffers. drawCompleteGauge redraws the dial buffer with ticks or a track, labels,
 * unit and title, then calls drawNeedleOnly. drawNeedleOnly copies that cached dial into the gauge
 * buffer and adds a needle arc of dots from the minimum angle to the current one. Both drawing
 * methods are synchronized on the instance because they reuse the same two buffers.
 */
package org.welrito.swing.gauge.dot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.welrito.swing.ImageUtils;
import org.welrito.swing.gauge.GaugeNeedleSingle;

public class DotLTR extends GaugeNeedleSingle {
	// ********************************************************************
	// * Constants
	// ********************************************************************

	/** As this is a Swing component, implement Serializable */
	private static final long serialVersionUID = 1L;

	public static final String SOURCECODE_VERSION = "$Revision: 1.10 $";

	/** LOGGER */
	static Logger log4j = Logger.getLogger(DotLTR.class.getName());

	// ********************************************************************
	// * Constructors
	// ********************************************************************

	private static final BufferedImage cDot;
	
	/**
	 * Codes accepted by the int constructor; each one selects a PNG resource of the same colour
	 * next to this class, and any other value is rejected.
	 */
	static final int COLOR_BLACK = 0;
	static final int COLOR_BLUE = 1;
	static final int COLOR_CYAN = 2;
	static final int COLOR_GREEN = 3;
	static final int COLOR_GREY = 4;
	static final int COLOR_ORANGE = 5;
	static final int COLOR_PURPLE = 6;
	static final int COLOR_RED = 7;
	static final int COLOR_WHITE = 8;
	static final int COLOR_YELLOW = 9;
	
	/**
	 * Delegates to the int constructor, so the default dot is read from blue.png.
	 */
	public DotLTR() {
		this(COLOR_BLUE);
	}
	/**
	 * Draws a 15x15 dot in the given colour through setDot, which also runs init and repaint.
	 */
	public DotLTR(final Color pColor) {
		setDot(pColor);
	}
	/**
	 * An IOException from reading the image is rethrown unchecked, so callers need no throws
	 * clause.
	 */
	public DotLTR(final int pColor) {
        try {
        	if (pColor == COLOR_BLACK) {
        		init(ImageIO.read(DotLTR.class.getResource("black.png")));
        	} else if (pColor == COLOR_BLUE) {
        		init(ImageIO.read(DotLTR.class.getResource("blue.png")));
        	} else if (pColor == COLOR_CYAN) {
        		init(ImageIO.read(DotLTR.class.getResource("cyan.png")));
        	} else if (pColor == COLOR_GREEN) {
        		init(ImageIO.read(DotLTR.class.getResource("green.png")));
        	} else if (pColor == COLOR_GREY) {
        		init(ImageIO.read(DotLTR.class.getResource("grey.png")));
        	} else if (pColor == COLOR_ORANGE) {
        		init(ImageIO.read(DotLTR.class.getResource("orange.png")));
        	} else if (pColor == COLOR_PURPLE) {
        		init(ImageIO.read(DotLTR.class.getResource("purple.png")));
        	} else if (pColor == COLOR_RED) {
        		init(ImageIO.read(DotLTR.class.getResource("red.png")));
        	} else if (pColor == COLOR_WHITE) {
        		init(ImageIO.read(DotLTR.class.getResource("white.png")));
        	} else if (pColor == COLOR_YELLOW) {
        		init(ImageIO.read(DotLTR.class.getResource("yellow.png")));
        	} else {
        		throw new IllegalArgumentException("Color not supported");
        	}
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
	/**
	 * Uses the caller's image as the dot; its width sets the tick radius in drawCompleteGauge,
	 * e.g. a 20 pixel wide image gives 50 - 20 = 30.
	 */
	public DotLTR(final BufferedImage pDot) {
		init(pDot);
	}

	// ********************************************************************
	// * setDot
	// ********************************************************************
	
	private Dimension iSize = new Dimension(100, 100);
	/**
	 * Centre of the 100x100 area, (50, 50), derived from iSize when the instance is created and
	 * shared by the ticks, the track and the needle arc.
	 */
	private Point2d cCenter = new Point2d(iSize.getWidth()/2, iSize.getHeight()/2);

	/**
	 * Recreates both buffers on every call, so a later setDot discards the previously drawn dial
	 * and gauge. It also resets the tick count to 10, replacing any value set before.
	 */
	private void init(final BufferedImage pDot) {
		iDot = pDot;
		iGauge = new BufferedImage(iSize.width, iSize.height, BufferedImage.TYPE_INT_ARGB); 
		iDial = new BufferedImage(iGauge.getWidth(), iGauge.getHeight(), BufferedImage.TYPE_INT_ARGB);
		
		// defaults
		setNumberOfTicks(10);
	}

	/**
	 * Starts as the shared grey dot from the static block and is replaced by init; drawNeedleOnly
	 * returns it as the picture while the buffers are still null.
	 */
	private BufferedImage iDot = cDot;
    private BufferedImage iDial = null;
    private BufferedImage iGauge = null;
    
	// ********************************************************************
	// * TickMarks
	// ********************************************************************

	public boolean getDrawTicks() { return iDrawTicks; }
	/**
	 * Read in drawCompleteGauge, so a change shows on the next full redraw; the setter itself does
	 * not trigger one.
	 */
	public void setDrawTicks(final boolean pValue) {
		iDrawTicks = pValue;
	}
	private boolean iDrawTicks = true;

	public boolean getDrawTrack() { return iDrawTrack; }
	/**
	 * Enables a grey track drawn with the same centre and radius as the ticks; ticks and track can
	 * both be on at once.
	 */
	public void setDrawTrack(final boolean pValue) {
		iDrawTrack = pValue;
	}
	private boolean iDrawTrack = false;
	
	// ********************************************************************
	// * Overriding
	// ********************************************************************
	
	static final LabelPoint cTitleLabelPoint;
	static final LabelPoint cUnitLabelPoint;
	private final static LabelPoint cLabelPoints[];
	private static final Font lLabelFont;
	private static final Font lUnitFont;
	private static final Font lTitleFont;
	
	static {
		// If the fallback grey dot cannot be read, the wrapped exception makes class
		// initialisation fail, so no instance can be created.
		try {
			cDot  = ImageIO.read(DotLTR.class.getResource("grey.png"));
	     } catch (IOException ex) {
	        throw new RuntimeException(ex);
	      }

	     
	     // Positions for labels etc.
	     cTitleLabelPoint = new LabelPoint(50, 80, LabelPoint.HALIGN_CENTER);
	     // Title, unit and the five scale label positions use the 100x100 space of iSize; the
	     // outer two labels are left and right aligned, so their text extends inward from x 32 and
	     // x 79.
	     cUnitLabelPoint = new LabelPoint(50, 90, LabelPoint.HALIGN_CENTER);
	     cLabelPoints = new LabelPoint[] {
	     		new LabelPoint(32, 75, LabelPoint.HALIGN_LEFT),
	     		new LabelPoint(35, 48, LabelPoint.HALIGN_CENTER),
	     		new LabelPoint(56, 35, LabelPoint.HALIGN_CENTER),
	     		new LabelPoint(75, 48, LabelPoint.HALIGN_CENTER),
	     		new LabelPoint(79, 75, LabelPoint.HALIGN_RIGHT)
	    };
	     
	    // font
	    lLabelFont = new Font("Arial", Font.BOLD, 10);
	    lUnitFont = new Font("Arial", Font.BOLD, 8);
	    lTitleFont = new Font("Arial", Font.BOLD, 8);
	}
	
	/**
	 * Builds a soft dot: four nested squares in the given colour with alpha 10, 20, 30 and 50,
	 * each one pixel smaller per side, then an opaque plus sign on top.
	 */
	public void setDot(final Color pColor) {
		final int size = 15;
		final BufferedImage lBufferedImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		clearImage(lBufferedImage);
		
		// draw
		final Graphics2D lGraphics2D = (Graphics2D) lBufferedImage.getGraphics();
		// The squares cover pixels 3..13, 4..12, 5..11 and 6..10, all centred on pixel 8; where
		// they overlap the alphas add up, so the middle is the most opaque.
		lGraphics2D.setColor(new Color(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), 10));
		int lX = 3; int lW = 11;
		lGraphics2D.fillRect(lX, lX, lW, lW);
		lGraphics2D.setColor(new Color(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), 20));
		lX = 4; lW = 9;
		lGraphics2D.fillRect(lX, lX, lW, lW);
		lGraphics2D.setColor(new Color(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), 30));
		lX = 5; lW = 7;
		lGraphics2D.fillRect(lX, lX, lW, lW);
		lGraphics2D.setColor(new Color(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), 50));
		lX = 6; lW = 5;
		lGraphics2D.fillRect(lX, lX, lW, lW);
		lGraphics2D.setColor(new Color(pColor.getRed(), pColor.getGreen(), pColor.getBlue()));
		lX = 7; lW = 3;
		// With lX = 7 and lW = 3, the vertical stroke runs at x = 8 over y 7..9 and the horizontal
		// one at y = 8 over x 7..9, crossing at the same centre as the squares.
		lGraphics2D.drawLine(lX + lW/2, lX, lX + lW/2, lX + lW -1);
		lGraphics2D.drawLine(lX, lX + lW/2, lX + lW -1, lX + lW/2);
		
		// done
		init(lBufferedImage);
		repaint();
	}
	
	/**
	 * The power-off angle equals the minimum angle, so a powered-off gauge resting there shows no
	 * needle in drawNeedleOnly.
	 */
	@Override
	protected double getPowerOffAngle() { return -1.2d; }
	@Override
	protected double getMinAngle() { return -1.2d; }
	@Override
	protected double getMaxAngle() { return 0.2d; }
	@Override
	protected LabelPoint getTitleLabelPoint() { return cTitleLabelPoint; }
	@Override
	protected LabelPoint getUnitLabelPoint() { return cUnitLabelPoint; }
	@Override
	protected LabelPoint[] getLabelPoints() { return cLabelPoints; }
	/**
	 * The span from getMinAngle to getMaxAngle, 0.2 - (-1.2) = 1.4, is exactly 40 steps of this
	 * size.
	 */
	@Override
	protected double getStepSize() { return 0.035d; }
	@Override
	protected int getMinimalStepDelay() { return 100; }
	
	// ********************************************************************
	// * Painting
	// ********************************************************************

	@Override
	public Dimension getPreferredSize() {
		return iSize;
	}

	@Override
	protected synchronized BufferedImage drawCompleteGauge() {
		// The gauge dial
		clearImage(iDial);
		Graphics2D lGraphics2D = (Graphics2D) iDial.getGraphics();
		lGraphics2D.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

		// ticks
		if (getDrawTicks()) {
			// The radius leaves one dot width inside the half-width of the area: with the 15 pixel
			// dot from setDot it is 50 - 15 = 35.
			drawImageTicks(iDial, iDot, cCenter, (int)(iSize.getWidth() / 2 - iDot.getWidth()), getMinAngle(), getMaxAngle(), getNumberOfTicks(), getHighlightTicks());
		}
		if (getDrawTrack()) {
			drawTickTrack(iDial, iDot, cCenter, (int)(iSize.getWidth() / 2 - iDot.getWidth()), getMinAngle(), getMaxAngle(), Color.GRAY);
		}

		// draw the labels
		drawLabels(iDial, lLabelFont, Color.WHITE);
		
		// draw the unit
		drawUnit(iDial, lUnitFont, Color.WHITE);

		// draw the title
		drawTitle(iDial, lTitleFont, Color.WHITE);

		// for speed reasons, we keep the dial background image in memory, so that following method will be faster
		return drawNeedleOnly();
	}

	@Override
	protected synchronized BufferedImage drawNeedleOnly() {
		// done when needed
		if ( (iGauge == null) || (iDial == null) ) return iDot;

		// The gauge picture
		clearImage(iGauge);
		// The gauge buffer is cleared and rebuilt from the cached dial on every call, so no
		// earlier needle remains.
		Graphics2D lGraphics2D = (Graphics2D) iGauge.getGraphics();
		lGraphics2D.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

		// start with the complete dial
		lGraphics2D.drawImage(iDial, 0, 0, iGauge.getWidth(), iGauge.getHeight(), null);
		
		// and add the needle to it
		if (isPowerOn() || (getPowerOffAngle() != getAngle())) {
			// Skipped only when power is off and the angle already equals the power-off angle. The
			// offset passed has x 30 and y of minus half the dot height, e.g. -7 for a 15 pixel
			// dot.
			drawNeedleArc(iGauge, iDot, cCenter, new Point(30,-(iDot.getHeight()/2)), getMinAngle(), getAngle());
		}
		// Returns the shared buffer itself, which the next call clears and overwrites.
		return iGauge;
	}

}
