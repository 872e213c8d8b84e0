/*
 * Draws the large variant of the needle gauge on three ARGB layers sized to its own dial image,
 * with the same layering as the small one but with larger geometry and fonts. drawCompleteGauge
 * rebuilds the dial layer (background, ticks, labels) and the cover layer (the title under the
 * lens), then calls drawNeedleOnly to stack dial, needle and cover into the returned buffer. Both
 * drawing methods lock the instance, so no needle redraw sees a half-built layer. The tick setters
 * request a full redraw through the inherited repaintCompleteGauge, and main shows three gauges
 * turning to fixed angles.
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
import org.welrito.swing.gauge.GaugeDirection;

public class StylishBlackAnalogLargeDirection extends GaugeDirection {

    // ==========================================================================================================================================================
    // SERIAL VERSION UID
    // ==========================================================================================================================================================

    private static final long serialVersionUID = 1L;

    // ==========================================================================================================================================================
    // CONSTANTS
    // ==========================================================================================================================================================

    public static final String SOURCECODE_VERSION = "$Revision: 1.9 $";

    // ==========================================================================================================================================================
    // LOG4J
    // ==========================================================================================================================================================

    static Logger log4j = Logger.getLogger(StylishBlackAnalogLargeDirection.class.getName());

    // ==========================================================================================================================================================
    // IMAGES
    // ==========================================================================================================================================================

    private static final BufferedImage cDial;
    private static final BufferedImage cNeedle;
    private static final BufferedImage cLens;
    static {
        // Resources are found by the simple class name, so this variant needs its own
        // StylishBlackAnalogLargeDirection_dial.png, _needle.png and _lense.png and does not share
        // the small gauge's images.
        try {
            
            // get the corresponding image files
            String lPrefix = StylishBlackAnalogLargeDirection.class.getName().substring(StylishBlackAnalogLargeDirection.class.getName().lastIndexOf(".") + 1);
            cDial = ImageIO.read(StylishBlackAnalogLargeDirection.class.getResource(lPrefix + "_dial.png"));
            cNeedle = ImageIO.read(StylishBlackAnalogLargeDirection.class.getResource(lPrefix + "_needle.png"));
            cLens = ImageIO.read(StylishBlackAnalogLargeDirection.class.getResource(lPrefix + "_lense.png"));
        }
        catch (IOException e) {
            // Any read failure is rethrown unchecked, which fails class initialisation; there is
            // no fallback image.
            throw new RuntimeException(e);
        }
    }

    // ==========================================================================================================================================================
    // PROPERTIES
    // ==========================================================================================================================================================

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Lifecycle
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    
    public StylishBlackAnalogLargeDirection() {
        init();
    }

    /**
     * All three layers copy the dial image's width and height, so compositing at 0,0 is one to one
     * with no scaling.
     */
    private void init() {
        iDial = new BufferedImage(cDial.getWidth(), cDial.getHeight(), BufferedImage.TYPE_INT_ARGB);
        iCover = new BufferedImage(cDial.getWidth(), cDial.getHeight(), BufferedImage.TYPE_INT_ARGB);
        iGauge = new BufferedImage(cDial.getWidth(), cDial.getHeight(), BufferedImage.TYPE_INT_ARGB);

        // default
        setNumberOfTicks(36);
        // Each setter stores its value and then requests a full redraw into the layers allocated
        // above.
        setHighlightTicks(3);
    }

    /**
     * Each layer is null until init runs; both drawing methods then return the bare dial image
     * instead of drawing.
     */
    BufferedImage iDial = null;
    BufferedImage iCover = null;
    BufferedImage iGauge = null;

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Ticks
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    
    public void setNumberOfTicks(int cnt) {
        // Stored as given; zero or a negative count leaves the dial without ticks, since
        // drawCompleteGauge tests for a positive count.
        iNumberOfTicks = cnt;
        repaintCompleteGauge();
    }
    public int getNumberOfTicks() {
        return iNumberOfTicks;
    }
    private int iNumberOfTicks = 36;

    /**
     * Stored unchecked and passed on to drawTicks after the tick count.
     */
    public void setHighlightTicks(int cnt) {
        iHighlightTicks = cnt;
        repaintCompleteGauge();
    }
    public int getHighlightTicks() {
        return iHighlightTicks;
    }
    private int iHighlightTicks = 3;

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Label points
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    
    static final LabelPoint cTitleLabelPoint = new LabelPoint(135, 200, LabelPoint.HALIGN_CENTER);
    /**
     * Below the centre (135, 137), inside the ring of labels.
     */
    @Override
	protected LabelPoint getTitleLabelPoint() { return cTitleLabelPoint; }
    
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Preferred size
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    
    @Override
    public Dimension getPreferredSize() { return iPreferredSize; }
    /**
     * Fixed at the dial image's size for each instance; the layers are always drawn at that size.
     */
    private Dimension iPreferredSize = new Dimension(cDial.getWidth(), cDial.getHeight());

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Fonts
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------

    private final static Font lLabelFont = new Font("Arial", Font.BOLD, 18);

    /**
     * Labels use bold 18-point Arial and the title bold 10-point, both larger than in the small
     * direction gauge (10 and 8).
     */
    private final static Font lTitleFont = new Font("Arial", Font.BOLD, 10);

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Needle
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------

    protected final static Point2d cCenter = new Point2d(135, 137); // top-left is 0,0

    // ==========================================================================================================================================================
    // DRAWING
    // ==========================================================================================================================================================

    @Override
    synchronized protected BufferedImage drawCompleteGauge() {
    	// Until init has made the layers, the bare dial is returned, so an early redraw request
    	// cannot hit a null buffer.
    	if ((iDial == null) || (iCover == null)) {
    		return cDial;
    	}
    	
        // Regenerate what is always needed: the dial and the cover
        // We do them together, so that the title can shine through the cover.
        {
            // fully recreate dial
            clearImage(iDial); // make transparent again
            // Each redraw gets a new Graphics2D from getGraphics, so the quality hints below are
            // set on it again.
            Graphics2D lGraphics2D = (Graphics2D) iDial.getGraphics();
            lGraphics2D.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

            // background
            lGraphics2D.drawImage(cDial, 0, 0, cDial.getWidth(), cDial.getHeight(), null);
            
            // ticks
            if (getNumberOfTicks() > 0) {
                // Ticks get 97 and 3 around the centre (135, 137) and the labels 90. The title
                // point (135, 200) sits 63 pixels straight below that centre.
                drawTicks(iDial, cCenter, 97, 3, getNumberOfTicks(), getHighlightTicks());
            }
            
            // texts
            drawLabels(iDial, cCenter, 90, lLabelFont, Color.WHITE);
        }
        {
            // cover
            clearImage(iCover);
            // The cover is rebuilt with the title before the lens, so the lens blends over the
            // title; laid over the needle later, it keeps the title above the needle.
            Graphics2D lGraphics2D = (Graphics2D) iCover.getGraphics();
            lGraphics2D.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

            // title
            drawTitle(iCover, lTitleFont, Color.WHITE);
        
            // cover
            lGraphics2D.drawImage(cLens, 0, 0, cLens.getWidth(), cLens.getHeight(), null);
        }
        
        // Composes the new layers with the needle while still holding the lock, which the nested
        // synchronized call re-enters.
        return drawNeedleOnly();        
    }

    /**
     * Draw only the needle, with the current value. Merge it into the dial.
     */
    @Override
    synchronized protected BufferedImage drawNeedleOnly() {
    	// All three layers must exist; otherwise the bare dial comes back. On success the shared
    	// iGauge object is returned and overwritten by the next redraw.
    	if ((iGauge == null) || (iDial == null) || (iCover == null)) {
    		return cDial;
    	}

        // Cleared and repainted in the order dial, needle, cover. The needle pivot offset here is
        // the fixed (0, -5), not derived from the needle's height, and the angle is the visual
        // angle minus 0.5.
        clearImage(iGauge); // make transparent again
        Graphics2D lGraphics2D = (Graphics2D) iGauge.getGraphics();
        lGraphics2D.addRenderingHints(ImageUtils.getHighQualityRenderingHints());
        
        // background
        lGraphics2D.drawImage(iDial, 0, 0, iDial.getWidth(), iDial.getHeight(), null);

        // needle
        drawNeedle(iGauge, cNeedle, cCenter, new Point(0, -5), getVisualAngle()-.5);
        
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
        // Demo: three large gauges in a grey frame with flow layout, two of them titled, shown at
        // 150, 300.
        lJFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Container lContainer = lJFrame.getContentPane();
        lContainer.setLayout(new FlowLayout());
        lContainer.setBackground(Color.GRAY);

        // add meter
        StylishBlackAnalogLargeDirection lGauge1 = new StylishBlackAnalogLargeDirection();
        lContainer.add(lGauge1);

        StylishBlackAnalogLargeDirection lGauge2 = new StylishBlackAnalogLargeDirection();
        lGauge2.setTitle("FLOW");
        lContainer.add(lGauge2);

        StylishBlackAnalogLargeDirection lGauge3 = new StylishBlackAnalogLargeDirection();
        lGauge3.setTitle("Thing");
        lContainer.add(lGauge3);
        
        // show frame
        lJFrame.pack();
        lJFrame.setLocation(150, 300);
        lJFrame.setVisible(true);

        // set it to some value
        lGauge3.setAngleNotAnimated(50);
        
        // sleep for some seconds
        ThreadUtil.sleep(2000);
        
        // After the two-second pause the gauges move to -630 (-10 * 63), -180 and 270 through
        // setAngle; gauge 3 was first set to 50 with setAngleNotAnimated.
        lGauge1.setAngle(-10 * 63);
        lGauge2.setAngle(-180);
        lGauge3.setAngle(270);
        
    }

}
