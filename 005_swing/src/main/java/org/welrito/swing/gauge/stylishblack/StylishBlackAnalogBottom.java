/*
 * Draws a dial gauge from four PNG layers loaded once per class: a face, a needle, a cover and a
 * lens. drawCompleteGauge rebuilds two cached layers. The dial layer holds the face with labels
 * and unit and lies beneath the needle; the cover layer holds the title, alert dots and lens and
 * lies above it. drawNeedleOnly stacks the dial, the rotated needle and the cover into the gauge
 * buffer, so a value change needs only that step. main shows four instances in a frame and changes
 * their values, ranges and power state over time.
 */
package org.welrito.swing.gauge.stylishblack;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import nl.zenvaro.util.ThreadUtil;

import org.apache.log4j.Logger;
import org.welrito.swing.ImageUtils;
import org.welrito.swing.gauge.GaugeNeedleSingle;

public class StylishBlackAnalogBottom extends GaugeNeedleSingle {
	// ********************************************************************
	// * Constants
	// ********************************************************************

	/** As this is a Swing component, implement Serializable */
	private static final long serialVersionUID = 1L;

	public static final String SOURCECODE_VERSION = "$Revision: 1.17 $";

	/** LOGGER */
	static Logger log4j = Logger.getLogger(StylishBlackAnalogBottom.class.getName());

	// ********************************************************************
	// * Constructors
	// ********************************************************************

	public StylishBlackAnalogBottom() {
		// Allocates the buffers; until that has run, both drawing methods return the plain dial
		// image instead.
		init();
	}

	private final static BufferedImage cDial;
	private final static BufferedImage cNeedle;
	private final static BufferedImage cCover;
	private final static BufferedImage cLens;
	
	/**
	 * All three buffers take the dial image's size, so they stack at (0, 0) without scaling.
	 */
	private void init() {
		// fill
		iDial = new BufferedImage(cDial.getWidth(), cDial.getHeight(), BufferedImage.TYPE_INT_ARGB);
		iCover = new BufferedImage(cDial.getWidth(), cDial.getHeight(), BufferedImage.TYPE_INT_ARGB);
		iGauge = new BufferedImage(cDial.getWidth(), cDial.getHeight(), BufferedImage.TYPE_INT_ARGB);
		
		// defaults
		setLabel(0, "0");
		// Label indexes 0 to 2 match the three entries of cLabelPoints: left, bottom centre and
		// right.
		setLabel(1, "50");
		setLabel(2, "100");
	}
	private BufferedImage iDial = null;
	private BufferedImage iCover = null;
	private BufferedImage iGauge = null;

	// ********************************************************************
	// * Overriding
	// ********************************************************************
	
	static final LabelPoint cTitleLabelPoint;
	static final LabelPoint cUnitLabelPoint;
	private final static LabelPoint cLabelPoints[];
	
	/**
	 * The maximum angle -0.19 is below the minimum 0.2, a span of 0.39; the power-off angle 0.27
	 * lies 0.07 past the minimum, on the side away from the maximum.
	 */
	@Override
	protected double getPowerOffAngle() { return 0.27d; };
	@Override
	protected double getMinAngle() { return 0.2d; };
	@Override
	protected double getMaxAngle() { return -0.19d; };
	@Override
	protected LabelPoint getTitleLabelPoint() { return cTitleLabelPoint; };
	@Override
	protected LabelPoint getUnitLabelPoint() { return cUnitLabelPoint; }
	@Override
	protected LabelPoint[] getLabelPoints() { return cLabelPoints; }

	@Override
	public Dimension getPreferredSize() {
		return iPreferredSize;
	}
	/**
	 * Built from the static dial image, which the static block has loaded before any instance
	 * exists.
	 */
	private Dimension iPreferredSize = new Dimension(cDial.getWidth(), cDial.getHeight());

	private static final Font lLabelFont;
	private static final Font lUnitFont;
	private static final Font lTitleFont;
	
	static {
		// images
		try {
			// The prefix is the simple class name, so the files read are
			// StylishBlackAnalogBottom_dial.png and the like, resolved relative to this class's
			// package; the lens file is spelled "_lense".
			String lPrefix = StylishBlackAnalogBottom.class.getName().substring( StylishBlackAnalogBottom.class.getName().lastIndexOf(".") + 1 );
			cDial  = ImageIO.read(StylishBlackAnalogBottom.class.getResource(lPrefix + "_dial.png"));
			cNeedle  = ImageIO.read(StylishBlackAnalogBottom.class.getResource(lPrefix + "_needle.png"));
			cCover  = ImageIO.read(StylishBlackAnalogBottom.class.getResource(lPrefix + "_cover.png"));
			cLens  = ImageIO.read(StylishBlackAnalogBottom.class.getResource(lPrefix + "_lense.png"));
	     } catch (IOException ex) {
	        // Any read failure aborts class initialisation, so no instance can be constructed.
	        throw new RuntimeException(ex);
	      }

	     // Positions for labels etc.
	     cTitleLabelPoint = new LabelPoint(55, 53, LabelPoint.HALIGN_CENTER);
	     cUnitLabelPoint = new LabelPoint(55, 65, LabelPoint.HALIGN_CENTER);
	     // Three scale label positions in the dial image's pixel space, below the title and unit,
	     // which sit on the centre line x = 55.
	     cLabelPoints = new LabelPoint[] {
	     		new LabelPoint(28, 70, LabelPoint.HALIGN_LEFT),
	     		new LabelPoint(55, 78, LabelPoint.HALIGN_CENTER),
	     		new LabelPoint(80, 70, LabelPoint.HALIGN_RIGHT),
	     };
	     
	    // font
	    lLabelFont = new Font("Arial", Font.BOLD, 9);
	    lUnitFont = new Font("Arial", Font.BOLD, 7);
	    lTitleFont = new Font("Arial", Font.BOLD, 7);
	}

	// ********************************************************************
	// * Painting
	// ********************************************************************

	@Override
	protected BufferedImage drawCompleteGauge() {
		// done when needed
		if ( (iDial == null) || (iCover == null) ) return cDial;

		// The dial
		clearImage(iDial);
		// Labels and unit go into the dial layer, which is drawn before the needle, so the needle
		// passes over them.
		Graphics2D lGraphics2D = (Graphics2D) iDial.getGraphics();
		lGraphics2D.addRenderingHints(ImageUtils.getHighQualityRenderingHints());
		lGraphics2D.drawImage(cDial, 0, 0, cDial.getWidth(), cDial.getHeight(), null);

		// draw the labels
		drawLabels(iDial, lLabelFont, Color.WHITE);
		
		// draw the unit
		drawUnit(iDial, lUnitFont, Color.WHITE);

			// The dial cover
		clearImage(iCover);
		// Everything drawn into the cover layer ends up above the needle: the cover image, the
		// title, the alert dots and finally the lens.
		final Graphics2D lCoverGraphics2D = (Graphics2D) iCover.getGraphics();
		lCoverGraphics2D.addRenderingHints(ImageUtils.getHighQualityRenderingHints());
		lCoverGraphics2D.drawImage(cCover, 0, 0, cCover.getWidth(), cCover.getHeight(), null);

		// draw the title
		drawTitle(iCover, lTitleFont, Color.WHITE);

		// draw the alert indicators
		if (mustDrawMinAlert()) {
			// Red 8x8 dots at x 27 for the minimum alert and x 75 for the maximum alert, both at y
			// 40, the same height as the needle centre (54, 40).
			lCoverGraphics2D.setColor(Color.RED);
			lCoverGraphics2D.fillOval(27, 40, 8, 8);
		}
		if (mustDrawMaxAlert()) {
			lCoverGraphics2D.setColor(Color.RED);
			lCoverGraphics2D.fillOval(75, 40, 8, 8);
		}
		
		// The lens
		lCoverGraphics2D.drawImage(cLens, 0, 0, cLens.getWidth(), cLens.getHeight(), null);

		// for speed reasons, we keep the dial background image in memory, so that following method will be faster
		return drawNeedleOnly();
	}

	@Override
	protected BufferedImage drawNeedleOnly() {
		// done when needed
		if ( (iGauge == null) || (iDial == null) || (iCover == null)) return cDial;

		// The gauge picture
		clearImage(iGauge);
		// Only this layer is recomposed when the value changes: the cached dial, then the needle
		// rotated about cCenter with offset (-2, 0), then the cached cover.
		Graphics2D lGraphics2D = (Graphics2D) iGauge.getGraphics();
		lGraphics2D.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

		// start with the complete dial
		lGraphics2D.drawImage(iDial, 0, 0, iDial.getWidth(), iDial.getHeight(), null);
		
		// and add the needle to it
		drawNeedle(iGauge, cNeedle, cCenter, new Point(-2,0), getAngle());
		
		// only put the cover
		lGraphics2D.drawImage(iCover, 0, 0, iCover.getWidth(), iCover.getHeight(), null);

		// done
		return iGauge;
	}
	

	// ********************************************************************
	// * Needle
	// ********************************************************************

	protected final static Point2d cCenter = new Point2d(54, 40);
	
	// ********************************************************************
	// * MAIN/TEST
	// ********************************************************************

	/** main for testing */
	public static void main(String[] args) {
        // Test frame with a grey background and a FlowLayout, placing the four gauges side by side
        // at their preferred sizes.
        JFrame lJFrame = new JFrame();
        lJFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Container lContainer = lJFrame.getContentPane();
        lContainer.setLayout(new FlowLayout());
        lContainer.setBackground(Color.GRAY);

        // Gauge 1
        StylishBlackAnalogBottom lGauge1 = new StylishBlackAnalogBottom();
        lContainer.add(lGauge1);

        // Gauge 2
        StylishBlackAnalogBottom lGauge2 = new StylishBlackAnalogBottom();
        // Gauge 2 runs from -30 to 30, and its three labels match that range.
        lGauge2.setTitle("TEMP");
        lGauge2.setUnit("C");
        lGauge2.setMinValue(-30);
        lGauge2.setLabel(0, "-30");
        lGauge2.setLabel(1, "0");
        lGauge2.setMaxValue(30);
        lGauge2.setLabel(2, "30");
        lContainer.add(lGauge2);
        
        // Gauge 3
        StylishBlackAnalogBottom lGauge3 = new StylishBlackAnalogBottom();
        // Gauge 3 gets the descending label texts 10, 0 and -10, a minimum boundary of 30 and a
        // maximum boundary of 75.
        lGauge3.setTitle("Thing");
        lGauge3.setUnit(null);
        lGauge3.setLabel(0, "10");
        lGauge3.setLabel(1, "0");
        lGauge3.setLabel(2, "-10");
        lGauge3.setMaxBoundary(75);
        lGauge3.setMinBoundary(30);
        lContainer.add(lGauge3);

        // Gauge 4
        StylishBlackAnalogBottom lGauge4 = new StylishBlackAnalogBottom();
        lGauge4.setTitle(null);
        lGauge4.setUnit("%");
        lContainer.add(lGauge4);

        // present
    	lJFrame.pack();
        // pack has already sized the frame from the gauges' preferred sizes before it is placed
        // and shown.
        lJFrame.setLocation(300, 300);
        lJFrame.setVisible(true);
    	
    	// animate
    	ThreadUtil.sleep(2000);
    	// After the first pause, gauge 3 goes to 100, above its maximum boundary of 75; gauge 2
    	// goes to 18; gauge 1 goes to 100; gauge 4 is only powered on.
    	lGauge3.setValue(100);
    	lGauge2.setValue(18);
    	lGauge1.setValue(100);
        lGauge4.setPowerOn(true);
    	ThreadUtil.sleep(4000);
    	lGauge1.setValue(50);
    	// Gauge 2's maximum and its right label change together, to 50 here and to 100 later, so
    	// the label text follows the range.
    	lGauge2.setMaxValue(50); lGauge2.setLabel(2, "50");
    	ThreadUtil.sleep(2000);
    	lGauge1.setValue(100);
    	ThreadUtil.sleep(500);
    	lGauge2.setMaxValue(100); lGauge2.setLabel(2, "100");
    	lGauge1.setPowerOn(false);
    	// Gauge 3 drops to 25, below its minimum boundary of 30, while gauge 4 moves to 100.
    	lGauge3.setValue(25);
    	lGauge4.setValue(100);
    	
    	ThreadUtil.sleep(5000);
    	// The last step powers every gauge off; gauge 1 was already switched off earlier.
    	lGauge1.setPowerOn(false);
    	lGauge2.setPowerOn(false);
    	lGauge3.setPowerOn(false);
    	lGauge4.setPowerOn(false);
	}

}
