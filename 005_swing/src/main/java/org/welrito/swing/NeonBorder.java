/*
 * Paints a rounded three-ring outline around a Swing component and swaps it from a normal to a
 * highlight colour set while the mouse is inside the painted area. The first paintBorder call
 * binds the border to the component it paints and registers it as that component's mouse and
 * motion listener. Each paint also records the painted rectangle. The mouse handlers test the
 * pointer against that rectangle, flip a shared over-flag and repaint, so the next paintBorder
 * picks the matching palette. A static helper wraps a component in a panel carrying the border and
 * forwards the wrapped component's mouse events as well.
 */
package org.welrito.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

/**
 * A Border is an outline that can be used to 'draw' around an object.
 * In this case, some kind of 'tube' is drawn, that tends to glow or swell when the mouse is over the border. 
 *
 */
public class NeonBorder implements Border, MouseListener, MouseMotionListener {
    final public static String SOURCECODE_VERSION = "$Revision: 1.14 $";
	static Logger log4j = Logger.getLogger(NeonBorder.class.getName());

	// ==============================================================================================
	// =
	// = Themes
	// =
	// ==============================================================================================
	
	/** State grey */
	public static Color[] GREY = new Color[] { new Color(198, 195, 198), new Color(247, 247, 247), new Color(148, 158, 156) };
	/** State green */
	public static Color[] GREEN = new Color[] { new Color(159, 215, 143), new Color(239, 251, 181), new Color(57, 186, 16) };
	/** State blue */
	public static Color[] BLUE = new Color[] { new Color(120, 175, 205), new Color(191, 237, 255), new Color(123, 171, 205) };
	/** State red */
	public static Color[] RED = new Color[] { new Color(255, 192, 192), new Color(255, 220, 220), new Color(255, 172, 172) };
	/** State orange */
	public static Color[] ORANGE = new Color[] { Color.WHITE, new Color(0xff,0x99,0x33), new Color(0xff,0x99,0x97)};

	// ==============================================================================================
	// =
	// = Constructors
	// =
	// ==============================================================================================

	public NeonBorder() {
		// The default pairs a grey normal look with a green highlight.
		this(GREY, GREEN);
	}
	 
	public NeonBorder(Color aHighlight) {
		// Only the highlight is set; the normal palette keeps its GREY field default.
		setHighlight(aHighlight);
	} 

	public NeonBorder(Color[] aHighlight) {
		setHighlight(aHighlight);
	} 
	
	public NeonBorder(Color[] aNormal, Color[] aHighlight) {
		setNormal(aNormal);
		setHighlight(aHighlight);
	} 
	
	// ==============================================================================================
	// = 
	// = Properties
	// = 
	// ==============================================================================================

	public Color[] getNormal() {
		return this.iNormal;
	}
	public void setNormal(Color[] aNormal) {
		// paintBorder reads indexes 0, 1 and 2, so any other length would fail at paint time
		// rather than here.
		if (aNormal == null || aNormal.length != 3) throw new IllegalArgumentException("Must be an array of three");
		this.iNormal = aNormal;
	}
	/**
	 * Index 0 fills the innermost ring, 1 the middle ring and 2 the outer ring.
	 */
	private Color[] iNormal = GREY;

	public Color[] getHighlight() {
		return this.iHighlight;
	}
	public void setHighlight(Color[] aHighLight) {
		if (aHighLight == null || aHighLight.length != 3) throw new IllegalArgumentException("Must be an array of three");
		this.iHighlight = aHighLight;
	}
	private Color[] iHighlight = GREEN;
	
	public void setHighlight(Color aColor) {
		Color[] lColors = new Color[3];
		// The two outer rings are built by ColorUtil.darker from the given colour with factors 0.1
		// and 0.2; the colour itself fills the middle ring.
		lColors[0] = ColorUtil.darker(aColor, 0.1);
		lColors[1] = aColor;
		lColors[2] = ColorUtil.darker(aColor, 0.2);		
		setHighlight(lColors);
	}
	
	// ==============================================================================================
	// = 
	// = Border implementation to handle the visual part
	// = 
	// ==============================================================================================

	/** {@inheritDoc} */
	public Insets getBorderInsets(Component c) {
			return this.iInsets;
	}
	private int iInset = 5;
	/**
	 * Built once from iInset, giving 5 pixels per side: 3 for the drawn rings plus 2 of padding
	 * before the content.
	 */
	private Insets iInsets = new Insets(iInset, iInset, iInset, iInset);

	/** {@inheritDoc} */
	public boolean isBorderOpaque() {
		return false;
	}
	
	/** {@inheritDoc} */
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		// Listeners are attached only once, to the first component painted; later components
		// painted with the same border do not register.
		if (this.component == null) {
			this.component = c;
			c.addMouseListener(this);
			c.addMouseMotionListener(this);
		}
		// Kept for isMousOver, which hit-tests against the most recently painted rectangle.
		this.x = x; this.y = y; this.w = w; this.h = h;

		// prepare graphics
        Graphics2D g2 = (Graphics2D)g;
        g2.addRenderingHints(ImageUtils.getHighQualityRenderingHints());
		
        // draw on screen
		Color[] lColors = this.iNormal;
		// A disabled component keeps the normal palette even with the pointer over it.
		if (this.iMouseIsOver && c.isEnabled()) lColors = this.iHighlight;
		// For example w=100 and h=30 give min(15, 50) = 15 as the arc; h=60 and w=200 give 30,
		// which is capped to 20.
		int lCurve = Math.min(h/2, w/2);
		int lCurveMax = 20;
		if (lCurve > lCurveMax) lCurve = lCurveMax;
		g.setColor(lColors[2]);
		// Each fill moves in by one pixel and shrinks by two, painting over the one before it, so
		// each colour shows as a one-pixel ring.
		g.fillRoundRect(x+0, y+0, w-1, h-1, lCurve, lCurve);
		g.setColor(lColors[1]);
		g.fillRoundRect(x+1, y+1, w-3, h-3, lCurve, lCurve);
		g.setColor(lColors[0]);
		g.fillRoundRect(x+2, y+2, w-5, h-5, lCurve, lCurve);
		g.setColor(c.getBackground());
		// Filling the interior with the component's background clears everything inside the three
		// rings.
		g.fillRoundRect(x+3, y+3, w-7, h-7, lCurve, lCurve);
	}
	private Component component = null;
	private int x, y, w, h;
	
	// ==============================================================================================
	// = 
	// = Listener implementation to handle the interactive part
	// = 
	// ==============================================================================================
	
	/** whether the mouse is over the border */
	private boolean iMouseIsOver = false;

	/** {@inheritDoc} */
	public void mouseClicked(MouseEvent e) {}
	/** {@inheritDoc} */
	public void mousePressed(MouseEvent e) {}
	/** {@inheritDoc} */
	public void mouseReleased(MouseEvent e) {}

	/** {@inheritDoc} */
	public void mouseEntered(MouseEvent e) {
		mouseMoved(e);
	}

	/** {@inheritDoc} */
	public void mouseExited(MouseEvent e) {
		mouseMoved(e);
	}

	/** {@inheritDoc} */
	public void mouseMoved(MouseEvent e) {
		// A repaint is requested only when the flag actually changes, not on every move.
		if (!this.iMouseIsOver && isMousOver(e)) {
			this.iMouseIsOver = true;
			this.component.repaint();
		} else if (this.iMouseIsOver && !isMousOver(e)){
			this.iMouseIsOver = false;
			this.component.repaint();
		}
	}
	
	/** {@inheritDoc} */
	public void mouseDragged(MouseEvent e) {}
	
	/** is the mouse within the last painted border area */
	protected boolean isMousOver(MouseEvent e) {
		// events of the wrapped component are measured in the bordered component's coordinates
		e = javax.swing.SwingUtilities.convertMouseEvent(e.getComponent(), e, this.component);
		// The bounds are exclusive, so a point on the outermost pixel row or column counts as
		// outside.
		return (this.x < e.getX() && e.getX() < this.x+this.w && this.y < e.getY() && e.getY() < this.y+this.h);		
	}
	
	// ===============================================================================================

	public static JPanel createJPanelWithNeonBorder(Component component) {
		return createJPanelWithNeonBorder(component, new NeonBorder());
	}

	public static JPanel createJPanelWithNeonBorder(Component component, NeonBorder neonBorder) {
		// wrap for alignment
		JPanel lJPanel = new JPanel();
		lJPanel.setOpaque(false);
		lJPanel.setBorder(neonBorder);
		// Copying the wrapped component's background makes the interior fill in paintBorder, which
		// uses the panel's colour, match the component.
		lJPanel.setBackground(component.getBackground());
		lJPanel.setLayout(new BorderLayout());
		lJPanel.add(component, BorderLayout.CENTER);
		// the mouse may leave the panel through the wrapped component, which then tells the border
		component.addMouseListener(neonBorder);
		return lJPanel;
	}
}
