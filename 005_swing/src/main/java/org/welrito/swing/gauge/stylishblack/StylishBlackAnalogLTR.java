/*
 * Draws a single-needle gauge that sweeps between two fixed angles, on three ARGB layers sized to
 * a dial image loaded from class resources. drawCompleteGauge rebuilds the dial layer (background,
 * ticks between the min and max angles, five labels, unit and optional red alert dots) and the
 * cover layer (the title under the lens). It then calls drawNeedleOnly to stack dial, needle and
 * cover into the returned buffer. Angle limits and the title, unit and label positions reach the
 * superclass only through overrides. Both drawing methods lock the instance, and main runs a timed
 * demo of values, ranges, boundaries and power-off.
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

public class StylishBlackAnalogLTR extends GaugeNeedleSingle {

    // ==========================================================================================================================================================
    // SERIAL VERSION UID
    // ==========================================================================================================================================================

    private static final long serialVersionUID = 1L;

    // ==========================================================================================================================================================
    // CONSTANTS
    // ==========================================================================================================================================================

    public static final String SOURCECODE_VERSION = "$Revision: 1.10 $";

    // ==========================================================================================================================================================
    // LOG4J
    // ==========================================================================================================================================================

    static Logger log4j = Logger.getLogger(StylishBlackAnalogLTR.class.getName());

    // ==========================================================================================================================================================
    // IMAGES
    // ==========================================================================================================================================================

    private static final BufferedImage cDial;
    private static final BufferedImage cNeedle;
    private static final BufferedImage cLens;
    static {
        // The simple class name is the prefix, so the three PNGs must sit beside this class and be
        // named StylishBlackAnalogLTR_dial.png, _needle.png and _lense.png.
        try {
            
            // get the corresponding image files
            String lPrefix = StylishBlackAnalogLTR.class.getName().substring(StylishBlackAnalogLTR.class.getName().lastIndexOf(".") + 1);
            cDial = ImageIO.read(StylishBlackAnalogLTR.class.getResource(lPrefix + "_dial.png"));
            cNeedle = ImageIO.read(StylishBlackAnalogLTR.class.getResource(lPrefix + "_needle.png"));
            cLens = ImageIO.read(StylishBlackAnalogLTR.class.getResource(lPrefix + "_lense.png"));
        }
        catch (IOException e) {
            // Any read failure aborts static initialisation, so no instance of this class can be
            // made without all three images.
            throw new RuntimeException(e);
        }
    }

    // ==========================================================================================================================================================
    // PROPERTIES
    // ==========================================================================================================================================================

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Lifecycle
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    
    public StylishBlackAnalogLTR() {
        init();
    }

    /**
     * The layers are allocated before the setters below run, because those setters can lead to a
     * redraw that draws into these buffers.
     */
    private void init() {
        iDial = new BufferedImage(cDial.getWidth(), cDial.getHeight(), BufferedImage.TYPE_INT_ARGB);
        iCover = new BufferedImage(cDial.getWidth(), cDial.getHeight(), BufferedImage.TYPE_INT_ARGB);
        iGauge = new BufferedImage(cDial.getWidth(), cDial.getHeight(), BufferedImage.TYPE_INT_ARGB);

        // default
        setLabel(0, "0");
        // Label indices 0 to 4 pair in order with the five entries of cLabelPoints; the defaults
        // 0, 25, 50, 75 and 100 step by 25.
        setLabel(1, "25");
        setLabel(2, "50");
        setLabel(3, "75");
        setLabel(4, "100");
        // No tick fields or tick setters are declared in this class, so these calls and the
        // getters used in drawCompleteGauge come from the superclass.
        setNumberOfTicks(50);
        setHighlightTicks(5);
    }

    /**
     * Each layer stays null until init runs; drawNeedleOnly checks for that and returns the bare
     * dial.
     */
    BufferedImage iDial = null;
    BufferedImage iCover = null;
    BufferedImage iGauge = null;

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Points
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    
    static final LabelPoint cTitleLabelPoint = new LabelPoint(55, 85, LabelPoint.HALIGN_CENTER);
    /**
     * The unit label sits 10 pixels below the title, at y 85 and y 95, in the open bottom of the
     * scale.
     */
    static final LabelPoint cUnitLabelPoint = new LabelPoint(55, 95, LabelPoint.HALIGN_CENTER);
    /**
     * Five anchors run from left over the top to right: (32,75), (35,48), (56,35), (75,48),
     * (79,75). The two outer anchors are aligned left and right instead of centred, and the top
     * one at y 35 is the highest.
     */
    private static final LabelPoint[] cLabelPoints = new LabelPoint[] { new LabelPoint(32, 75, LabelPoint.HALIGN_LEFT), new LabelPoint(35, 48, LabelPoint.HALIGN_CENTER), new LabelPoint(56, 35, LabelPoint.HALIGN_CENTER), new LabelPoint(75, 48, LabelPoint.HALIGN_CENTER), new LabelPoint(79, 75, LabelPoint.HALIGN_RIGHT) };

    /**
     * At -1.3 this angle lies 0.1 below the minimum -1.2, outside the range that getMinAngle and
     * getMaxAngle bound.
     */
    @Override
	protected double getPowerOffAngle() { return -1.3; }

    /**
     * The sweep runs from -1.2 to 0.2, a span of 1.4. drawTicks gets these same two limits, so the
     * tick arc follows the overrides.
     */
    @Override
	protected double getMinAngle() { return -1.2; }

    @Override
	protected double getMaxAngle() { return  0.2; }

    @Override
	protected LabelPoint getTitleLabelPoint() { return cTitleLabelPoint; }

    @Override
	protected LabelPoint getUnitLabelPoint() { return cUnitLabelPoint; }

    @Override
	protected LabelPoint[] getLabelPoints() { return cLabelPoints; }

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Preferred size
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    
    @Override
    public Dimension getPreferredSize() { return iPreferredSize; }
    /**
     * Fixed to the dial image's size; every layer is drawn at that size, whatever size the
     * component really has.
     */
    private Dimension iPreferredSize = new Dimension(cDial.getWidth(), cDial.getHeight());

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Fonts
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------

    private final static Font lLabelFont = new Font("Arial", Font.BOLD, 10);

    /**
     * Unit and title share a bold 8-point Arial, 2 points under the label font.
     */
    private final static Font lUnitFont = new Font("Arial", Font.BOLD, 8);

    private final static Font lTitleFont = new Font("Arial", Font.BOLD, 8);

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Needle
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------

    protected final static Point2d cCenter = new Point2d(54, 56); // top-left is 0,0

    // ==========================================================================================================================================================
    // DRAWING
    // ==========================================================================================================================================================


    @Override
    synchronized protected BufferedImage drawCompleteGauge() {
        // Regenerate what is always needed: the dial and the cover
        // We do them together, so that the title can shine through the cover.
        {
            // fully recreate dial
            clearImage(iDial); // make transparent again
            // The dial layer is cleared and rebuilt in full, so a dial from earlier settings (old
            // labels, an alert dot) cannot remain.
            Graphics2D lGraphics2D = (Graphics2D) iDial.getGraphics();
            // Each getGraphics call makes a new Graphics2D, so the quality hints are set on it
            // again before anything is drawn.
            lGraphics2D.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

            // background
            lGraphics2D.drawImage(cDial, 0, 0, cDial.getWidth(), cDial.getHeight(), null);

            // ticks
            if (getNumberOfTicks() > 0) {
                // Ticks are centred on (55, 56), one pixel right of the needle centre cCenter (54,
                // 56), with 33 and 2 passed after the centre.
                drawTicks(iDial, new Point2d(55, 56), 33, 2, getMinAngle(), getMaxAngle(), getNumberOfTicks(), getHighlightTicks());
            }

            // texts
            drawLabels(iDial, lLabelFont, Color.WHITE);
            // No positions are passed here; the label and unit places come only from the
            // getLabelPoints and getUnitLabelPoint overrides. Both are drawn into the dial layer,
            // so they change only on a full redraw.
            drawUnit(iDial, lUnitFont, Color.WHITE);

            // min alert?
            if (mustDrawMinAlert()) {
                // The min alert is a red 7 by 7 dot with its top-left at (38, 55). With the max
                // dot at (65, 55), the centres at x 41.5 and 68.5 lie 13.5 pixels either side of
                // the tick centre x 55.
                lGraphics2D.setColor(Color.RED);
                lGraphics2D.fillOval(38, 55, 7, 7);
                // The dot is painted into the dial layer, so it shows or goes only when
                // drawCompleteGauge runs, not on a needle-only redraw; the visible flag is set
                // true as it is painted.
                setMinAlertVisible(true);
            }

            // max alert?
            if (mustDrawMaxAlert()) {
                lGraphics2D.setColor(Color.RED);
                lGraphics2D.fillOval(65, 55, 7, 7);
                setMaxAlertVisible(true);
            }
        }
        {
            // cover
            clearImage(iCover);
            // Title first, then lens over it in the same layer; since this cover is laid over the
            // needle, the title is never hidden by the needle.
            Graphics2D lGraphics2D = (Graphics2D) iCover.getGraphics();
            lGraphics2D.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

            // title
            drawTitle(iCover, lTitleFont, Color.WHITE);
        
            // cover
            lGraphics2D.drawImage(cLens, 0, 0, cLens.getWidth(), cLens.getHeight(), null);
        }	

        // The call re-enters the lock already held, so no needle-only redraw can run between
        // rebuilding the layers and composing them.
        return drawNeedleOnly();
    }

    /**
     * Draw only the needle, with the current value. Merge it into the dial.
     */
    @Override
    synchronized protected BufferedImage drawNeedleOnly() {
    	// Guards the three layers; when they are all present, the same iGauge object is returned
    	// on every call and overwritten by the next redraw.
    	if ((iGauge == null) || (iDial == null) || (iCover == null)) {
    		return cDial;
    	}
    	
        // Cleared and rebuilt on every call in the order dial, needle, cover, which is the order
        // of the layers on screen.
        clearImage(iGauge); // make transparent again
        // The needle pivot offset is (5, minus half the needle height), cut toward zero: a needle
        // 9 pixels high gives -4.5, cast to -4. Unlike the direction gauges, the angle is getAngle
        // with no offset added.
        Graphics2D lGraphics2D = (Graphics2D) iGauge.getGraphics();
        lGraphics2D.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

        // background
        lGraphics2D.drawImage(iDial, 0, 0, iDial.getWidth(), iDial.getHeight(), null);

        // needle
        drawNeedle(iGauge, cNeedle, cCenter, new Point(5, ((int)(cNeedle.getHeight() / -2.0))), getAngle());

        // cover
        lGraphics2D.drawImage(iCover, 0, 0, iCover.getWidth(), iCover.getHeight(), null);

        // return
        return iGauge;
    }

    // ==========================================================================================================================================================
    // MAIN
    // ==========================================================================================================================================================

    /**
     * Main
     */
    public static void main(String[] args) {
        // create frame
        JFrame lJFrame = new JFrame();
        // Demo: four gauges side by side in a grey frame with flow layout.
        lJFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Container lContainer = lJFrame.getContentPane();
        lContainer.setLayout(new FlowLayout());
        lContainer.setBackground(Color.GRAY);

        // add meter
        StylishBlackAnalogLTR lGauge1 = new StylishBlackAnalogLTR();
        lContainer.add(lGauge1);

        // Gauge 2 becomes a -30 to 30 scale, and main sets the label text by hand to match,
        // stepping by 15: -30, -15, 0, 15, 30.
        StylishBlackAnalogLTR lGauge2 = new StylishBlackAnalogLTR();
        lGauge2.setTitle("TEMP");
        lGauge2.setUnit("C");
        lGauge2.setMinValue(-30);
        lGauge2.setLabel(0, "-30");
        lGauge2.setLabel(1, "-15");
        lGauge2.setLabel(2, "0");
        lGauge2.setLabel(3, "15");
        lGauge2.setLabel(4, "30");
        lGauge2.setMaxValue(30);
        lContainer.add(lGauge2);

        // Gauge 3 gets descending label text and boundaries from 30 to 75 but no new value range;
        // its later values 100 and 25 fall above the max boundary and below the min boundary.
        StylishBlackAnalogLTR lGauge3 = new StylishBlackAnalogLTR();
        lGauge3.setTitle("Thing");
        lGauge3.setUnit(null);
        lGauge3.setLabel(0, "10");
        lGauge3.setLabel(1, "5");
        lGauge3.setLabel(2, "0");
        lGauge3.setLabel(3, "-5");
        lGauge3.setLabel(4, "-10");
        lGauge3.setMaxBoundary(75);
        lGauge3.setMinBoundary(30);
        lContainer.add(lGauge3);
        
        // Gauge 4 keeps every default and gets no later calls.
        StylishBlackAnalogLTR lGauge4 = new StylishBlackAnalogLTR();
        lContainer.add(lGauge4);
        
        // show frame
        lJFrame.pack();
        lJFrame.setLocation(150, 300);
        lJFrame.setVisible(true);

        // sleep for some seconds
        ThreadUtil.sleep(2000);

        // set it to some value
        lGauge3.setValue(100); // high
        // After two seconds, gauge 3 goes to 100, gauge 2 to 18 and gauge 1 to 100; the demo then
        // waits ten seconds.
        lGauge2.setValue(18); // some
        lGauge1.setValue(100); // high
        
        // sleep for some seconds
        ThreadUtil.sleep(10000);

        // reset #1
        lGauge1.setValue(50); 
        
        // high #2 again
        lGauge2.setMaxValue(50);
        // Gauge 2's max is now 50, so its label text is rewritten by hand against that range.
        lGauge2.setLabel(0, "0");
        lGauge2.setLabel(1, "12");
        lGauge2.setLabel(2, "25");
        lGauge2.setLabel(3, "27");
        lGauge2.setLabel(4, "50");

        // sleep for some seconds
        ThreadUtil.sleep(2000);

        // reset 
        lGauge1.setValue(100); 
        

        // sleep for some seconds
        ThreadUtil.sleep(500);
        
        // fix #2 again
        lGauge2.setMaxValue(100);
        // Gauge 2 returns to a max of 100 with the default 0 to 100 label text, then gauge 1 is
        // powered off and gauge 3 is set to 25.
        lGauge2.setLabel(0, "0");
        lGauge2.setLabel(1, "25");
        lGauge2.setLabel(2, "50");
        lGauge2.setLabel(3, "75");
        lGauge2.setLabel(4, "100");
        
        // #1 off
        lGauge1.setPowerOn(false);
        
        // low #3
        lGauge3.setValue(25);
        
        // sleep for some seconds
        ThreadUtil.sleep(5000);
        // After five more seconds the first three gauges are powered off; gauge 4 is left on.
        lGauge1.setPowerOn(false);
        lGauge2.setPowerOn(false);
        lGauge3.setPowerOn(false);
    }

}
