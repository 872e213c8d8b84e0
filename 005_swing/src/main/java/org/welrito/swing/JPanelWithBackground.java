package org.welrito.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.apache.log4j.Logger;
import org.welrito.swing.tablelayout.TableLayoutSpaced;

/**
 * This class represents a panel with a background image. Set the image and style.
 * 
 * 
 */
public class JPanelWithBackground extends JPanel {
    private static final long serialVersionUID = 1L;

    final static public String SOURCECODE_VERSION = "$Revision: 1.14 $";

    static Logger log4j = Logger.getLogger(JPanelWithBackground.class.getName());

    // ===========================================================================
    // Constants
    // ===========================================================================

    /** 0 - The image will be repeated in fashion over the whole panel **/
    public static final int TILED = 0;

    /** 1 - The image will be stretched over the whole panel **/
    public static final int SCALED = 1;

    /** 2 - The image will be displayed as is, making use of the alignment **/
    public static final int ACTUAL = 2;

    // ===========================================================================
    // Members
    // ===========================================================================

    /** Image instance that will be used as the background image */
    private BufferedImage image;

    /** Style of the background */
    private int style;

    // ===========================================================================
    // Constructors
    // ===========================================================================

    /**
     * Create a panel with a default background gradient
     */
    public JPanelWithBackground() {
        // The default background is a gradient between two grey-blue tones, stretched to the panel
        // size.
        this(ImageUtils.createGradientImage(new Color(193, 203, 204), new Color(113, 130, 138), ImageUtils.VERTICAL), SCALED);
    }

    /**
     * Create a panel that uses the image as background, with TILED style
     * @param image
     */
    public JPanelWithBackground(BufferedImage image) {
        // A single image argument defaults to TILED, unlike the no-argument constructor, which
        // uses SCALED.
        this(image, TILED);
    }

    /**
     * Create a panel that uses the image as background, with the specified style
     * @param image
     * @param style
     */
    public JPanelWithBackground(BufferedImage image, int style) {
        this.image = image;
        this.style = style;
        // BorderLayout is installed up front so a plain add() works; callers may replace it, as
        // the test in main does.
        setLayout(new BorderLayout());
    }

    // ===========================================================================
    // Properties
    // ===========================================================================

    /**
     * Sets the background image
     * @param value image to use for the background
     */
    public void setImage(BufferedImage value) {
        this.image = value;
        repaint();
    }

    /**
     * Returns the background image
     * @return the used background image
     */
    public BufferedImage getImage() {
        return(image);
    }

    /**
     * Sets the style in which the background image will be rendered
     * @param value style
     */
    public void setStyle(int value) {
        // Values other than TILED, SCALED or ACTUAL are accepted and make paintComponent draw no
        // image, leaving only the normal panel background.
        this.style = value;
        repaint();
    }

    /**
     * Returns the style in which the background image will be rendered
     * @return the style used
     */
    public int getStyle() {
        return(style);
    }

    /** the location where the image will be aligned horizontally mostly */
    private float alignmentX = 0.5f;

    /**
     * Alignment is a fraction of the free space: 0 puts the image at the left edge, 1 at the right
     * and 0.5 centers it. Values outside 0..1 are clamped.
     */
    public void setImageAlignmentX(float alignmentX) {
        // Normalize the alignment between 1 and 0
        this.alignmentX = (alignmentX > 1.0f ? 1.0f : (alignmentX < 0.0f ? 0.0f : alignmentX));
    }

    /** the location where the image will be aligned vertically mostly */
    private float alignmentY = 0.5f;

    /**
     * Same clamping as the horizontal alignment: 0 puts the image at the top, 1 at the bottom.
     */
    public void setImageAlignmentY(float alignmentY) {
        // Normalize the alignment between 1 and 0
        this.alignmentY = (alignmentY > 1.0f ? 1.0f : (alignmentY < 0.0f ? 0.0f : alignmentY));
    }

    // ===========================================================================
    // add
    // ===========================================================================

    /* (non-Javadoc)
     * @see javax.swing.JComponent#add(java.awt.Component)
     */
    public void add(JComponent component) {
        // Passing null constraints lets the current layout place the component with its defaults,
        // as a plain Container.add would.
        add(component, null);
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#add(java.awt.Component, java.lang.Object)
     */
    public void add(JComponent component, Object constraints) {

        // disable components default background to be painted
        component.setOpaque(false);

        // if we have a scroll pane, disable its view respectively
        if (component instanceof JScrollPane) {
            // A scroll pane paints its own viewport and view, so those must also be made
            // transparent, otherwise they would cover the background image.
            JScrollPane scrollPane = (JScrollPane) component;
            JViewport viewport = scrollPane.getViewport();
            viewport.setOpaque(false);
            // The view is read at add time; a view set on the scroll pane later is not made
            // transparent.
            Component c = viewport.getView();
            if (c instanceof JComponent) {
                ((JComponent) c).setOpaque(false);
            }
        }

        // Only JComponents that pass through these overloads are made transparent; a Component
        // added through the inherited add(Component) keeps its own background.
        super.add(component, constraints);
    }

    // ===========================================================================
    // paint
    // ===========================================================================

    /* (non-Javadoc)
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    protected void paintComponent(Graphics g) {
        // The super call clears the area with the background color first, so a transparent image
        // or a tiling gap shows that color and not leftover pixels.
        super.paintComponent(g);

        // Do we need to do anything at all ?
        if (image == null) {
            // With no image only the normal panel background is painted.
            return;
        }

        // Call either the TILED, SCALED or ACTUAL paint
        switch (style) {
        case TILED:
            drawTiled(g);
            break;
        case SCALED:
            // The image is stretched to the full current size, ignoring its aspect ratio and the
            // alignment settings.
            Dimension d = getSize();
            g.drawImage(image, 0, 0, d.width, d.height, null);
            break;
        case ACTUAL:
            drawActual(g);
            break;
        default:
            break;

        }
    }

    /**
     * Draw the image on the panel, tiling if necessary
     * @param g the graphics instance to render with
     */
    private void drawTiled(Graphics g) {
        // Tiles start at the top-left corner and the last row and column are cut off at the panel
        // edge; for example, 30 px tiles on a 100 px wide panel are drawn at x = 0, 30, 60 and 90.
        Dimension d = getSize();
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        // The step is the image size, so a zero-width or zero-height image would never move the
        // loop forward.
        for (int x = 0; x < d.width; x += width) {
            for (int y = 0; y < d.height; y += height) {
                g.drawImage(image, x, y, null, null);
            }
        }
    }

    /**
     * Draw the image on the panel, using the alignment properties if defined
     * @param g the graphics instance to render with
     */
    private void drawActual(Graphics g) {
        Dimension d = getSize();
        // When the image is larger than the panel the free space is negative and the image moves
        // left or up; for example, a 300 px image in a 200 px panel at 0.5 is drawn at x = -50,
        // cutting 50 px off each side.
        float x = (d.width - image.getWidth()) * alignmentX;
        float y = (d.height - image.getHeight()) * alignmentY;
        // The float offset is truncated toward zero by the int cast.
        g.drawImage(image, (int) x, (int) y, this);
    }

    // ===========================================================================
    // Test
    // ===========================================================================

    /**
     * TEST
     * @param args none
     * @throws Exception on error
     */
    public static void main(String[] args) throws Exception {
        JFrame frame = new JFrame();

        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setBackground(Color.BLACK);
        // Nine columns, one for each demo panel below, each given its preferred width and a height
        // that fills the frame.
        frame.getContentPane().setLayout(new TableLayoutSpaced("p,p,p,p,p,p,p,p,p", "f"));

        int col = 0;
        JPanelWithBackground p = null;

        // === DEFAULT ===
            p = new JPanelWithBackground();
            p.setLayout(new TableLayoutSpaced("f", "f"));
            p.add(new JLabel("default"), "0,0");
            // The column index is formatted as a "col,row" constraint string and then incremented
            // for the next panel.
            frame.getContentPane().add(p, ""+(col++)+",0");

        // === HORIZONTAL ===
            p = new JPanelWithBackground(ImageUtils.createGradientImage(new Color(193, 203, 204), new Color(113, 130, 138), ImageUtils.HORIZONTAL), SCALED);
            p.setLayout(new TableLayoutSpaced("f", "f"));
            p.add(new JLabel("HORIZONTAL"), "0,0");
            frame.getContentPane().add(p, ""+(col++)+",0");

        // === VERTICAL ===
            p = new JPanelWithBackground(ImageUtils.createGradientImage(new Color(193, 203, 204), new Color(113, 130, 138), ImageUtils.VERTICAL), SCALED);
            p.setLayout(new TableLayoutSpaced("f", "f"));
            p.add(new JLabel("VERTICAL"), "0,0");
            frame.getContentPane().add(p, ""+(col++)+",0");

        // === DIAGONAL_LTBR ===
            p = new JPanelWithBackground(ImageUtils.createGradientImage(new Color(193, 203, 204), new Color(113, 130, 138), ImageUtils.DIAGONAL_LTBR), SCALED);
            p.setLayout(new TableLayoutSpaced("f", "f"));
            p.add(new JLabel("DIAGONAL_LTBR"), "0,0");
            frame.getContentPane().add(p, ""+(col++)+",0");

        // === DIAGONAL_RTBL ===
            p = new JPanelWithBackground(ImageUtils.createGradientImage(new Color(193, 203, 204), new Color(113, 130, 138), ImageUtils.DIAGONAL_RTBL), SCALED);
            p.setLayout(new TableLayoutSpaced("f", "f"));
            p.add(new JLabel("DIAGONAL_RTBL"), "0,0");
            frame.getContentPane().add(p, ""+(col++)+",0");

        // === HORIZONTAL3C ===
            p = new JPanelWithBackground(ImageUtils.createGradientImage(new Color(193, 203, 204), new Color(113, 130, 138), new Color(193, 203, 204), ImageUtils.HORIZONTAL), SCALED);
            p.setLayout(new TableLayoutSpaced("f", "f"));
            p.add(new JLabel("HORIZONTAL3C"), "0,0");
            frame.getContentPane().add(p, ""+(col++)+",0");

        // === VERTICAL3C ===
            p = new JPanelWithBackground(ImageUtils.createGradientImage(new Color(193, 203, 204), new Color(113, 130, 138), new Color(193, 203, 204), ImageUtils.VERTICAL), SCALED);
            p.setLayout(new TableLayoutSpaced("f", "f"));
            p.add(new JLabel("VERTICAL3C"), "0,0");
            frame.getContentPane().add(p, ""+(col++)+",0");

        // === VERTICAL ACTUAL ===
            p = new JPanelWithBackground(ImageUtils.createGradientImage(new Color(193, 203, 204), new Color(113, 130, 138), ImageUtils.VERTICAL), ACTUAL);
            p.setLayout(new TableLayoutSpaced("f", "f"));
            p.add(new JLabel("VERTICAL ACTUAL"), "0,0");
            frame.getContentPane().add(p, ""+(col++)+",0");

        // === VERTICAL TILED ===
            p = new JPanelWithBackground(ImageUtils.createGradientImage(new Color(193, 203, 204), new Color(113, 130, 138), ImageUtils.VERTICAL), TILED);
            p.setLayout(new TableLayoutSpaced("f", "f"));
            p.add(new JLabel("VERTICAL TILED"), "0,0");
            frame.getContentPane().add(p, ""+(col++)+",0");

        frame.pack();
        // The frame keeps its packed width but gets a fixed height of 200 so the stretched and
        // tiled backgrounds can be compared.
        frame.setSize(frame.getSize().width, 200);
        frame.setVisible(true);
    }

}
