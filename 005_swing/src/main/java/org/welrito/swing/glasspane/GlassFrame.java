package org.welrito.swing.glasspane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import org.apache.log4j.Logger;
import org.welrito.swing.AbstractMouseAdapter;
import org.welrito.swing.ComponentDragger;
import org.welrito.swing.ImageUtils;

/**
 * A GlassFrame is a component that looks like a JWindow / JDialog, but it is added to a GlassPane
 * 
 *  
 */
public class GlassFrame extends GlassWindow {

	// id
	private static final long serialVersionUID = 1;
	public static final String SOURCECODE_VERSION = "$Revision: 1.12 $";

	// log4j
	static Logger log4j = Logger.getLogger(GlassFrame.class.getName());

	/**
	 * Constructor Alternatives
	 */
	public GlassFrame(JFrame pFrame, String pTitle) {
		super(pFrame); // call super constructor
		construct(pTitle);
	}

	public GlassFrame(JApplet pFrame, String pTitle) {
		super(pFrame); // call super constructor
		construct(pTitle);
	}

	private void construct(String pTitle) {
		// set title border
		iTitle = pTitle;
		iTitleBorder = new TitleBorder(pTitle);
		// The title border sits inside the window's existing border.
		super.setBorder(new CompoundBorder(super.getBorder(), iTitleBorder));

		// set icons
		iCloseIcon = new ImageIcon(getClass().getResource("icon_titlebar_close.png"));
		// ImageIcon has finished loading the image here, so these sizes are known. They are cached
		// for hit testing in mouseMoved.
		iCloseIconWidth = iCloseIcon.getImage().getWidth(null);
		iCloseIconHeight = iCloseIcon.getImage().getHeight(null);
		iCloseIconHover = new ImageIcon(getClass().getResource("icon_titlebar_close_hover.png"));
		iMaximizeIcon = new ImageIcon(getClass().getResource("icon_titlebar_maximize.png"));
		iMaximizeIconWidth = iMaximizeIcon.getImage().getWidth(null);
		iMaximizeIconHeight = iMaximizeIcon.getImage().getHeight(null);
		iMaximizeIconHover = new ImageIcon(getClass().getResource("icon_titlebar_maximize_hover.png"));

		// enable ComponentDragger
		new ComponentDragger(this);
	}

	private ImageIcon iCloseIcon = null;
	private ImageIcon iCloseIconHover = null;
	private int iCloseIconWidth;
	private int iCloseIconHeight;
	private ImageIcon iMaximizeIcon = null;
	private ImageIcon iMaximizeIconHover = null;
	private int iMaximizeIconWidth;
	private int iMaximizeIconHeight;

	/**
	 * Title properties
	 */
	public String getTitle() {
		return iTitle;
	}

	public void setTitle(String value) {
		// The title bar shows the title as an image, so a new title renders a new image.
		iTitle = value;
		iTitleBorder.setTitle(value);
		repaint();
	}

	private String iTitle = "";
	private TitleBorder iTitleBorder = null;

	public Color getTitleColor() {
		// Falls back to black when the look and feel has no label foreground.
		return iTitleColor == null ? Color.BLACK : iTitleColor;
	}

	public void setTitleColor(Color value) {
		iTitleColor = value;
	}

	private Color iTitleColor = UIManager.getColor("Label.foreground");

	/**
	 * Methods
	 */
	protected void closeIconClicked() {
		setVisible(false);
	}

	protected void maximizeIconClicked() {
		// enter maximized
		if (!iMaximized) {
			// save current size
			iNormalSize = getSize();

			// maximize
			setLocation(10, 10);
			// Leaves a 10 pixel gap left, right and top and a 30 pixel gap at the bottom. An
			// 800x600 frame gives a 780x560 window at (10,10).
			setSize(getJFrame().getWidth() - 20, getJFrame().getHeight() - 20 - 20);
		}
		// exit maximized
		else {
			// restore original size
			setSize(iNormalSize);
			// center
			centerInFrame();
		}
		// The normal size is saved only when maximizing, so restoring returns to the size before
		// the last maximize.
		iMaximized = !iMaximized;

		// briefly swap the border to force a full repaint
		Border lBorder = getBorder();
		// Setting a different border and then the original one forces the whole window, border
		// included, to repaint.
		setBorder(BorderFactory.createLineBorder(Color.BLUE));
		setBorder(lBorder);
	}

	private boolean iMaximized = false;
	private Dimension iNormalSize = null;

	/**
	 * Title border (paints the title bar and its icons)
	 */
	class TitleBorder extends AbstractMouseAdapter implements Border {

		/**
		 * Constructor
		 */
		public TitleBorder(String pTitle) {
			setTitle(pTitle);
			// set the insets so that the title give enough room
			iInsets = new Insets(iTitleImage.getHeight() + 2 + iMargin, iMargin, iMargin, iMargin);

			// detect mouse events
			super.attach(GlassFrame.this);
		}

		/**
		 * Renders the title image
		 */
		void setTitle(String pTitle) {
			// create the image once per title
			Font lFont = UIManager.getFont("TitledBorder.font");
			if (lFont == null)
				lFont = new Font("Arial", Font.BOLD, 14);
			// The height follows the font alone. The top inset is the image height plus 2 plus
			// the margin, so a 20 pixel image with the margin at 0 gives 22.
			iTitleImage = ImageUtils.textWithGlow(pTitle, lFont, 5,
					UIManager.getColor("Label.foreground") == null ? Color.BLACK : UIManager.getColor("Label.foreground"),
					UIManager.getColor("Label.background") == null ? Color.BLACK : UIManager.getColor("Label.background"), 0.5f);
		}

		/**
		 * Pre-created to save rendering time
		 */
		BufferedImage iTitleImage = null;

		/**
		 * Border
		 */
		public Insets getBorderInsets(Component c) {
			return iInsets;
		}

		private Insets iInsets = null;
		private int iMargin = 0;
		private int iX;
		private int iY;
		private int iWidth;
		private int iHeight;

		public boolean isBorderOpaque() {
			return false;
		}

		/**
		 * Records where the border was painted so mouseMoved hit-tests the icons against that
		 * position.
		 */
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			// save for mouse events
			iX = x;
			iY = y;
			iWidth = width;
			iHeight = height;

			// high quality rendering
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHints(ImageUtils.getHighQualityRenderingHints());

			// draw title bar
			Color lColor = getTitleColor();
			float[] rgb = lColor.getRGBColorComponents(null);
			g2.setPaint(GlassFrame.super.getBackgroundPaint());
			g2.fillRect(x, y, width, getBorderInsets(null).top - iMargin);
			// A gradient from 10% to 90% opacity of the title colour, laid over the background
			// paint filled just before.
			g2.setPaint(new GradientPaint(0, 0, new Color(rgb[0], rgb[1], rgb[2], 0.1f), 0, getBorderInsets(null).top, new Color(rgb[0],
					rgb[1], rgb[2], 0.9f)));
			g2.fillRect(x, y, width, getBorderInsets(null).top - iMargin);

			// draw the close icon
			if (iCloseHovering) {
				// The icons are right-aligned: close at the right edge, maximize just left of it.
				// A width of 300 with 16 pixel icons puts close at x+284 and maximize at x+268.
				g2.drawImage(iCloseIconHover.getImage(), x + width - iCloseIcon.getImage().getWidth(null), y, null);
			} else {
				g2.drawImage(iCloseIcon.getImage(), x + width - iCloseIcon.getImage().getWidth(null), y, null);
			}

			// maximize
			if (iMaximizeHovering) {
				g2.drawImage(iMaximizeIconHover.getImage(), x + width - iCloseIcon.getImage().getWidth(null) - iMaximizeIcon.getImage().getWidth(null), y, null);
			} else {
				g2.drawImage(iMaximizeIcon.getImage(), x + width - iCloseIcon.getImage().getWidth(null) - iMaximizeIcon.getImage().getWidth(null), y, null);
			}

			// draw the border around the glasspanel
			g2.setPaint(lColor);
			g2.drawRect(x, y, width, height);

			// draw the title
			g2.drawImage(iTitleImage, x, y + ((getBorderInsets(null).top - iTitleImage.getHeight() - iMargin) / 2) + 1, null);
		}

		boolean iCloseHovering = false;
		boolean iMaximizeHovering = false;

		public void mouseEntered(MouseEvent e) {
			// Updates the hover state on entry instead of waiting for the first move.
			mouseMoved(e);
		}

		public void mouseMoved(MouseEvent e) {
			// close icon
			boolean lOldCloseHovering = iCloseHovering;
			// Bounds are inclusive at both ends and use the cached icon sizes.
			iCloseHovering = (e.getX() >= iX + iWidth - iCloseIconWidth) & (e.getX() <= iX + iWidth) & (e.getY() >= iY)
					& (e.getY() <= iY + iCloseIconHeight);
			// maximize icon
			boolean lOldMaximizeHovering = iMaximizeHovering;
			iMaximizeHovering = (e.getX() >= iX + iWidth - iCloseIconWidth - iMaximizeIconWidth) & (e.getX() <= iX + iWidth - iCloseIconWidth)
					& (e.getY() >= iY) & (e.getY() <= iY + iMaximizeIconHeight);
			// repaint?
			if (lOldCloseHovering != iCloseHovering || lOldMaximizeHovering != iMaximizeHovering)
				GlassFrame.this.repaint();
			// if out, kill the click
			if (!iCloseHovering && !iMaximizeHovering)
				iMouseClickInProgress = false;
		}

		/**
		 * Clears all hover and click state and repaints every time, since the pointer can leave
		 * without a final move.
		 */
		public void mouseExited(MouseEvent e) {
			// not over any symbol
			iCloseHovering = false;
			iMaximizeHovering = false;
			// if out, kill the click
			iMouseClickInProgress = false;

			// repaint
			GlassFrame.this.repaint();
		}

		/**
		 * A click starts only when the button is pressed over an icon. Moving off both icons, or
		 * leaving the window, cancels it.
		 */
		public void mousePressed(MouseEvent e) {
			// both icons set the 'click in progress'
			if (iCloseHovering || iMaximizeHovering)
				iMouseClickInProgress = true;
		}

		boolean iMouseClickInProgress = false;

		/**
		 * Acts on whichever icon is hovered at release, so a press on one icon released on the
		 * adjacent one triggers that adjacent icon.
		 */
		public void mouseReleased(MouseEvent e) {
			// close test
			if (iMouseClickInProgress && iCloseHovering) {
				closeIconClicked();
			}
			// maximize test
			if (iMouseClickInProgress && iMaximizeHovering) {
				maximizeIconClicked();
			}
		}
	}
}
