package org.welrito.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

/**
 * Builds button images by painting onto an oversized ARGB canvas, blurring, and cropping back to
 * the requested size; the margin keeps the blur from being clipped at the canvas edge.
 */
public class ButtonUtils {

	public static final String SOURCECODE_VERSION = "$Revision: 1.13 $"; //$NON-NLS-1$
	static Logger log4j = Logger.getLogger(ButtonUtils.class.getName());

	/*
	 * Button CreateXXXButton - creates a graphical button
	 */

	// ============================================================================================
	// GEL
	// ============================================================================================

	// TODO maak kleur van blur bepaalbaar met facultatieve param color
	// TODO maak Graphics2D rendering bepaalbaar met facultatieve params

	/**
	 * Creation of a nice glassy-like button...
	 *  
	 * @param width				Width of button (.95 multiply for real edge)
	 * @param height			Height of button (.95 multiply for real edge)
	 * @param label				Text that will be part of the button
	 */
	public static BufferedImage createGelButton(int width, int height, String label) {
		// The font size follows the button height, e.g. a 36 pixel high button gets (int)(36 /
		// 1.8) = 20 point bold Verdana.
		return createGelButton(width, height, new JLabel(label, Color.WHITE, new java.awt.Font("Verdana",java.awt.Font.BOLD, (int)(height / 1.8)), Color.BLACK));
	}
	public static BufferedImage createGelButton(int width, int height, javax.swing.JLabel label) {
		// Default palette runs from deep red outermost to near-white innermost, in the order the
		// layers are painted.
		return createGelButton(width, height, new Color(198,   3,   1), new Color( 255, 31, 33), new Color(255, 122, 123), new Color(255, 239, 239), label);
	}
	public static BufferedImage createGelButton(int width, int height, Color baseColor, String label) {
		return createGelButton(width, height, baseColor, new JLabel(label, Color.WHITE, new java.awt.Font("Verdana",java.awt.Font.BOLD, (int)(height / 1.8)), Color.BLACK));
	}
	public static BufferedImage createGelButton(int width, int height, Color baseColor, javax.swing.JLabel label) {
		// color2 is baseColor two brighter() steps up and color3 four steps up; the innermost tint
		// is always the same pale color whatever the base.
		return createGelButton(width, height, baseColor, baseColor.brighter().brighter(), baseColor.brighter().brighter().brighter().brighter(), new Color(255, 239, 239), label);
	}
	public static BufferedImage createGelButton(int width, int height, Color outerMostColor, Color color2, Color color3, Color innerMostColor, javax.swing.JLabel label) {
		Graphics2D lGraphics2D;
		
		// First draw sharp onto a 2D image...
		int lBlurMargin = 20;
		// A 20 pixel margin on every side, e.g. a 200x40 button is drawn on a 240x80 canvas and
		// cropped back at the end.
		BufferedImage lImage = new BufferedImage(width + 2*lBlurMargin, height + 2*lBlurMargin, BufferedImage.TYPE_INT_ARGB);
		lGraphics2D = (Graphics2D) lImage.getGraphics();
		
		// The shape started in a nice deep color at the lowermost part of the GEL button
		lGraphics2D.setColor(outerMostColor);
		// Layers are painted outermost first so each smaller shape lands on top of the previous
		// one; painting in another order hides the inner highlights. Offsets are fractions of
		// width and height, so the layering scales with the button.
		lGraphics2D.fillRoundRect(0+lBlurMargin+(int)(width*0.0), 0+lBlurMargin+(int)(height*0.0), (int)(width*1.0), (int)(height*1.0), (int)(height*1.0), (int)(height*1.0));
		// The shape continues in a lighter nuance depending of the baseColor
		lGraphics2D.setColor(color2);
		lGraphics2D.fillRoundRect(0+lBlurMargin+(int)(width*0.05), 0+lBlurMargin+(int)(height*0.05), (int)(width*0.90), (int)(height*0.70), (int)(height*0.60), (int)(height*1.0));
		// The shape ends with a color also depending of the baseColor
		lGraphics2D.setColor(color3);
		lGraphics2D.fillRoundRect(0+lBlurMargin+(int)(width*0.075), 0+lBlurMargin+(int)(height*0.10), (int)(width*0.85), (int)(height*0.45), (int)(height*0.40), (int)(height*0.40));
		// The inner most corner typically will be half transparent and half white for a nice GEL effect
		lGraphics2D.setColor(innerMostColor);
		lGraphics2D.fillRoundRect(0+lBlurMargin+(int)(width*0.10), 0+lBlurMargin+(int)(height*0.15), (int)(width*0.80), (int)(height*0.20), (int)(height*0.20), (int)(height*0.20));

		// Perform an initial blur of factor 3
		lImage = ImageUtils.addGaussianBlur(lImage, 3.0);
		// The blur's returned image replaces lImage, so the context is taken again from it before
		// drawing the edge ring.
		lGraphics2D = (Graphics2D) lImage.getGraphics();
		
		// Change colors that are to close to the edges to a far darker color near 0,0... this will sharpen the button...
		int lEdgeSize = 10;
		// This exact color is drawn and then made transparent, so any button pixel that happens to
		// have the same RGB disappears as well.
		Color lSharpenEdgeColor = new Color(128, 127, 126);
		lGraphics2D.setColor(lSharpenEdgeColor);
		lGraphics2D.setStroke(new BasicStroke(lEdgeSize));
		// The ring path lies 4 pixels outside the shape and the 10 pixel stroke reaches 5 pixels
		// either side of it, so it cuts about 1 pixel into the button on every side and removes
		// the blurred fringe.
		lGraphics2D.drawRoundRect(0+lBlurMargin-4, 0+lBlurMargin-4, width+8, height+8, height, height);

		// Make lSharpenEdgeColor completely transparent to improve the quality...
		ImageUtils.makeColorTransparent(lImage, lSharpenEdgeColor);
		
		// Add Text
		ImageUtils.addText(lImage, label);

		// Perform final blur of factor .2
		lImage = ImageUtils.addGaussianBlur(lImage, 0.2);
		lGraphics2D = (Graphics2D) lImage.getGraphics();
		
		// Before returning cut off the un-necessary blur aura and return the image
		return lImage.getSubimage(lBlurMargin, lBlurMargin, width, height);
	}

	// ============================================================================================
	// AQUA
	// ============================================================================================

	// TODO maak kleur van blur bepaalbaar met facultatieve param color
	// TODO maak Graphics2D rendering bepaalbaar met facultatieve params

	/**
	 * Creation of a nice Apple Mac-like button...
	 *  
	 * @param width				Width of button (.95 multiply for real edge)
	 * @param height			Height of button (.95 multiply for real edge)
	 * @param label				Text that will be part of the button
	 */
	public static BufferedImage createAquaButton(int width, int height, String label) {
		// Same font sizing as the gel button: height / 1.8, truncated.
		return createAquaButton(width, height, new JLabel(label, Color.WHITE, new java.awt.Font("Verdana",java.awt.Font.BOLD, (int)(height / 1.8)), Color.BLACK));
	}
	public static BufferedImage createAquaButton(int width, int height, javax.swing.JLabel label) {
		// Default aqua palette: dark blue at the top fading to light blue, with a white highlight.
		return createAquaButton(width, height, new Color(8, 0, 140), new Color(184, 209, 225), new Color(255, 255, 255), label);
	}
	public static BufferedImage createAquaButton(int width, int height, Color baseColor, String label) {
		return createAquaButton(width, height, baseColor, new JLabel(label, Color.WHITE, new java.awt.Font("Verdana",java.awt.Font.BOLD, (int)(height / 1.8)), Color.BLACK));
	}
	public static BufferedImage createAquaButton(int width, int height, Color baseColor, javax.swing.JLabel label) {
		// The light end of the background gradient is baseColor five brighter() steps up.
		return createAquaButton(width, height, baseColor, baseColor.brighter().brighter().brighter().brighter().brighter(), new Color(255, 255, 255), label);
	}
	public static BufferedImage createAquaButton(int width, int height, Color backColorDark, Color backColorLight, Color topHighlightColor, javax.swing.JLabel label) {
		
		int lBlurMargin = 20;
		// Shadow gradients fade to fully transparent, so they darken the button without tinting
		// it.
		Color lColorFullyTransparent = new Color(0, 0, 0, 0);
		BufferedImage lImage = new BufferedImage(width + 2*lBlurMargin, height + 2*lBlurMargin, BufferedImage.TYPE_INT_ARGB);
		Graphics2D lGraphics2D = (Graphics2D) lImage.getGraphics();
		
		// The ellipse that resides completely opaque in the back, starting with background and going to white-ish
		GradientPaint lGradient = null;
		// The end point lImage.getHeight()-2*lBlurMargin equals height, not height plus margin;
		// with height 40 the gradient runs from y 20 to y 40 and the lower half of the button (y
		// 40 to 60) is solid backColorLight.
		lGradient = new GradientPaint(0F, 0F+lBlurMargin, backColorDark, 0F, lImage.getHeight()-2*lBlurMargin, backColorLight, false);
		lGraphics2D.setPaint(lGradient);
		lGraphics2D.fillRoundRect(0+lBlurMargin, 0+lBlurMargin, width, height, height, height);
		
		// The shading soft, soft half transparency shape that will stripe the ellipse with a shadow effect
		Color lShadowBlack = new Color(90, 90, 90, 200); 
		// Diagonal shadow from the canvas's top-right corner toward 90% of its width at the
		// bottom, darkest along the right side.
		lGradient = new GradientPaint(lImage.getWidth(), 0, lShadowBlack, (float)(lImage.getWidth() *.9), lImage.getHeight(), lColorFullyTransparent, false);
		lGraphics2D.setPaint(lGradient);
		lGraphics2D.fillRoundRect(0+lBlurMargin, 0+lBlurMargin, width, height, height, height);
		// Vertical shadow from the canvas top to half its height, darkening the upper part of the
		// button.
		lGradient = new GradientPaint(0, 0, lShadowBlack, 0, (lImage.getHeight()/2), lColorFullyTransparent, false);
		lGraphics2D.setPaint(lGradient);
		lGraphics2D.fillRoundRect(0+lBlurMargin, 0+lBlurMargin, width, height, height, height);
		// Nearly vertical shadow from the top-left corner down to x 20 at the bottom of the
		// canvas.
		lGradient = new GradientPaint(0, 0, lShadowBlack, 20, (lImage.getHeight()), lColorFullyTransparent, false);
		lGraphics2D.setPaint(lGradient);
		lGraphics2D.fillRoundRect(0+lBlurMargin, 0+lBlurMargin, width, height, height, height);

		// The aqua effect at the top
		// "new Color(top...Color.getRed(), ..." is used because it will slowly fade into a transparent color with the same RGB, not a transparent black, so smoother for the gradient
		// One important thing is that it MUST be translucent and that's why the 4 arguments are used
		lGradient = new GradientPaint(0F+lBlurMargin, 8F+lBlurMargin, new Color(topHighlightColor.getRed(), topHighlightColor.getGreen(), topHighlightColor.getBlue(), 255), 0F+lBlurMargin, (float)(height*0.35)+lBlurMargin, new Color(topHighlightColor.getRed(), topHighlightColor.getGreen(), topHighlightColor.getBlue(), 0), true);
		// The highlight gradient is cyclic, so any part of the strip below its end point fades
		// back in; with height 40 the gradient ends at y 34 while the strip reaches y 36.
		lGraphics2D.setPaint(lGradient);
		// The highlight strip is inset 7.5% on each side, starts 8 pixels below the button top and
		// covers 20% of the height.
		lGraphics2D.fillRoundRect(0+lBlurMargin+(int)(width*.075), 0+lBlurMargin+8-0, (int)(width*.85), (int)(height*.20), height, (int)(height*.20));
		
		// Perform an initial blur of factor 4
		lImage = ImageUtils.addGaussianBlur(lImage, 4.0);
		lGraphics2D = (Graphics2D) lImage.getGraphics();
		
		// Change colors that are to close to the edges to a far darker color near 0,0... this will sharpen the button...
		int lEdgeSize = 10;
		Color lSharpenEdgeColor = new Color(128, 127, 126);
		lGraphics2D.setColor(lSharpenEdgeColor); 
		lGraphics2D.setStroke(new BasicStroke(lEdgeSize));
		// With +9 instead of +8 the ring path's right and bottom sides lie 5 pixels out, so the
		// stroke just touches those edges while still cutting 1 pixel on the left and top.
		lGraphics2D.drawRoundRect(0+lBlurMargin-4, 0+lBlurMargin-4, width+9, height+9, height, height);

		// Make lSharpenEdgeColor completely transparent to improve the quality...
		ImageUtils.makeColorTransparent(lImage, lSharpenEdgeColor);
		
		// Add Text
		ImageUtils.addText(lImage, label);

		// Perform final blur of factor .2
		lImage = ImageUtils.addGaussianBlur(lImage, 0.2);
		lGraphics2D = (Graphics2D) lImage.getGraphics();
		
		// Before returning cut off the un-necessary blur aura and return the image
		return lImage.getSubimage(lBlurMargin, lBlurMargin, width, height);
	}

}
