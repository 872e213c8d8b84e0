/*
 * Draws a needle gauge on three stacked ARGB layers, all sized to a dial image that is loaded from
 * class resources when the class loads. drawCompleteGauge rebuilds the dial layer (background,
 * ticks, labels) and the cover layer (the title under the lens). It then calls drawNeedleOnly,
 * which stacks dial, needle and cover into the gauge buffer and returns that buffer. Both drawing
 * methods lock the instance, so a needle-only redraw never composes a layer that is half rebuilt.
 * The tick setters request a full redraw through the inherited repaintCompleteGauge, and main
 * shows three gauges turning to fixed angles.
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

public class StylishBlackAnalogDirection extends GaugeDirection {

    // ==========================================================================================================================================================
    // SERIAL VERSION UID
    // ==========================================================================================================================================================

    private static final long serialVersionUID = 1L;

    // ==========================================================================================================================================================
    // CONSTANTS
    // ==========================================================================================================================================================

    public static final String SOURCECODE_VERSION = "$Revision: 1.7 $";

    // ==========================================================================================================================================================
    // LOG4J
    // ==========================================================================================================================================================

    static Logger log4j = Logger.getLogger(StylishBlackAnalogDirection.class.getName());

    // ==========================================================================================================================================================
    // IMAGES
    // ==========================================================================================================================================================

    private static final BufferedImage cDial;
    /**
     * The three source images are static, so every instance shares them; only cDial's size sets
     * the layer buffers and the preferred size.
     */
    private static final BufferedImage cNeedle;
    private static final BufferedImage cLens;
    static {
        // The prefix is the simple class name, so the files are looked up beside this class as
        // StylishBlackAnalogDirection_dial.png, _needle.png and _lense.png; renaming the class
        // means renaming the files.
        try {
            
            // get the corresponding image files
            String lPrefix = StylishBlackAnalogDirection.class.getName().substring(StylishBlackAnalogDirection.class.getName().lastIndexOf(".") + 1);
            cDial = ImageIO.read(StylishBlackAnalogDirection.class.getResource(lPrefix + "_dial.png"));
            cNeedle = ImageIO.read(StylishBlackAnalogDirection.class.getResource(lPrefix + "_needle.png"));
            cLens = ImageIO.read(StylishBlackAnalogDirection.class.getResource(lPrefix + "_lense.png"));
        }
        catch (IOException e) {
            // A read failure is rethrown unchecked, so static initialisation fails and the class
            // cannot be used at all; there is no fallback image.
            throw new RuntimeException(e);
        }
    }

    // ==========================================================================================================================================================
    // PROPERTIES
    // ==========================================================================================================================================================

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Lifecycle
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    
    public StylishBlackAnalogDirection() {
        init();
    }

    /**
     * Each of the three layers gets exactly cDial's width and height, so every drawImage call
     * below copies a whole layer at 0,0 with no scaling.
     */
    private void init() {
        iDial = new BufferedImage(cDial.getWidth(), cDial.getHeight(), BufferedImage.TYPE_INT_ARGB);
        iCover = new BufferedImage(cDial.getWidth(), cDial.getHeight(), BufferedImage.TYPE_INT_ARGB);
        iGauge = new BufferedImage(cDial.getWidth(), cDial.getHeight(), BufferedImage.TYPE_INT_ARGB);

        // default
        setNumberOfTicks(36);
        // Each setter here asks for a complete redraw, which paint draws into the buffers
        // allocated above.
        setHighlightTicks(3);
    }

    /**
     * iDial holds background, ticks and labels, iCover holds title and lens, and iGauge is the
     * composed result. They stay null until init runs, and both drawing methods check for that.
     */
    BufferedImage iDial = null;
    BufferedImage iCover = null;
    BufferedImage iGauge = null;

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Ticks and labels
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    
    public void setNumberOfTicks(int cnt) {
        // The count is stored as given; zero or a negative count hides the ticks, because
        // drawCompleteGauge draws them only when the count is positive.
        iNumberOfTicks = cnt;
        repaintCompleteGauge();
    }
    public int getNumberOfTicks() {
        return iNumberOfTicks;
    }
    private int iNumberOfTicks = 36;

    /**
     * Stored unchecked and passed to drawTicks as its last argument, after the tick count, so how
     * it picks ticks is decided there.
     */
    public void setHighlightTicks(int cnt) {
        iHighlightTicks = cnt;
        repaintCompleteGauge();
    }
    public int getHighlightTicks() {
        return iHighlightTicks;
    }
    private int iHighlightTicks = 3;

    // points
    
    static final LabelPoint cTitleLabelPoint = new LabelPoint(54, 76, LabelPoint.HALIGN_CENTER);
    /**
     * The title point (54, 76) has the same x as the needle centre (54, 56) and sits 20 pixels
     * below it, centred horizontally on that x.
     */
    @Override
	protected LabelPoint getTitleLabelPoint() { return cTitleLabelPoint; }
	
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Preferred size
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    
    @Override
    public Dimension getPreferredSize() { return iPreferredSize; }
    /**
     * Built once per instance from the dial image. The drawing never scales to the component's
     * real size, because every layer is drawn at the dial's own size.
     */
    private Dimension iPreferredSize = new Dimension(cDial.getWidth(), cDial.getHeight());

    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    // Fonts
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------

    private final static Font lLabelFont = new Font("Arial", Font.BOLD, 10);

    /**
     * Both fonts are bold Arial; the title at 8 points is 2 points smaller than the dial labels at
     * 10.
     */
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
    	// Until init has allocated the layers, the bare dial image is returned instead, so an
    	// early redraw request yields a plain dial rather than a NullPointerException.
    	if ((iDial == null) || (iCover == null)) {
    		return cDial;
    	}
    	
        // Regenerate what is always needed: the dial and the cover
        // We do them together, so that the title can shine through the cover.
        {
            // fully recreate dial
            clearImage(iDial); // make transparent again
            // Because the dial layer starts out transparent again, ticks or labels from an earlier
            // full redraw, drawn with other settings, cannot remain.
            Graphics2D lGraphics2D = (Graphics2D) iDial.getGraphics();
            // getGraphics on a BufferedImage makes a new Graphics2D each call, so the quality
            // hints must be added again on every redraw.
            lGraphics2D.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

            // background
            lGraphics2D.drawImage(cDial, 0, 0, cDial.getWidth(), cDial.getHeight(), null);

            // ticks
            if (getNumberOfTicks() > 0) {
                // Ticks and labels are both centred on cCenter; drawTicks gets 35 and 3 after the
                // centre, while drawLabels gets 30.
                drawTicks(iDial, cCenter, 35, 3, getNumberOfTicks(), getHighlightTicks());
            }

            // texts
            drawLabels(iDial, cCenter, 30, lLabelFont, Color.WHITE);
        }
        {
            // cover
            clearImage(iCover);
            // The title goes into the cover before the lens, so the lens is blended over it. Since
            // drawNeedleOnly lays the cover over the needle, the title text stays above the
            // needle.
            Graphics2D lGraphics2D = (Graphics2D) iCover.getGraphics();
            lGraphics2D.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

            // title
            drawTitle(iCover, lTitleFont, Color.WHITE);
        
            // cover
            lGraphics2D.drawImage(cLens, 0, 0, cLens.getWidth(), cLens.getHeight(), null);
        }	

        // Finishes by stacking the new layers with the current needle; the call re-enters the lock
        // this method already holds.
        return drawNeedleOnly();
    }

    /**
     * Draw only the needle, with the current value. Merge it into the dial.
     */
    @Override
    synchronized protected BufferedImage drawNeedleOnly() {
    	// All three layers must exist; otherwise the bare dial is returned. On success the same
    	// iGauge object is returned each time, so the next redraw overwrites what an earlier
    	// caller received.
    	if ((iGauge == null) || (iDial == null) || (iCover == null)) {
    		return cDial;
    	}

        // iGauge is cleared and repainted in full on every call: dial first, then needle, then
        // cover, and that order is the stacking seen on screen.
        clearImage(iGauge); // make transparent again
        // The needle pivot offset is (5, minus half the needle height), cut toward zero; for
        // example a needle 9 pixels high gives -4.5, cast to -4. The needle is turned to the
        // visual angle minus a fixed 0.5.
        Graphics2D lGraphics2D = (Graphics2D) iGauge.getGraphics();
        lGraphics2D.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

        // background
        lGraphics2D.drawImage(iDial, 0, 0, iDial.getWidth(), iDial.getHeight(), null);

        // needle
        drawNeedle(iGauge, cNeedle, cCenter, new Point(5, ((int)(cNeedle.getHeight() / -2.0))), getVisualAngle() - .5);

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
        // Demo: three gauges in a grey frame with flow layout, the second and third with titles,
        // placed at 150, 300 once packed.
        lJFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Container lContainer = lJFrame.getContentPane();
        lContainer.setLayout(new FlowLayout());
        lContainer.setBackground(Color.GRAY);

        // add meter
        StylishBlackAnalogDirection lGauge1 = new StylishBlackAnalogDirection();
        lContainer.add(lGauge1);

        StylishBlackAnalogDirection lGauge2 = new StylishBlackAnalogDirection();
        lGauge2.setTitle("FLOW");
        lContainer.add(lGauge2);

        StylishBlackAnalogDirection lGauge3 = new StylishBlackAnalogDirection();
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
        
        // After the two-second pause the gauges get new angles through setAngle: -630 (-10 * 63),
        // -180 and 270. Gauge 3 was set to 50 with setAngleNotAnimated before the pause.
        lGauge1.setAngle(-10 * 63);
        lGauge2.setAngle(-180);
        lGauge3.setAngle(270);
        
    }

}
