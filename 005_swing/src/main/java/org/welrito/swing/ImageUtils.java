package org.welrito.swing;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.Kernel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.JLabel;

import nl.zenvaro.util.ObjectUtil;

public class ImageUtils
extends nl.zenvaro.util.ImageUtils {
	public static final String SOURCECODE_VERSION = "$Revision: 1.60 $";

	// BUFFEREDIMAGE CREATOR

	/**
	 * Creates a translucent BufferedImage that is compatible with the current operating system/environment
	 * @param width
	 * @param height
	 * @return the created image
	 */
	public static BufferedImage createBufferedImage(int width, int height) {
		// TRANSLUCENT gives the image an alpha channel, so undrawn pixels stay fully transparent.
		return createBufferedImage(width, height, Transparency.TRANSLUCENT);
	}
	
	/**
	 * Creates a BufferedImage that is compatible with the current operating system/environment
	 * @param width
	 * @param height
	 * @param transparency
	 * @return the created image
	 */
	public static BufferedImage createBufferedImage(int width, int height, int transparency) {
		return cGraphicsConfiguration.createCompatibleImage(width, height, transparency);
	}
	/**
	 * Resolved once when the class loads, from the default screen device, and used for every
	 * created image.
	 */
	static GraphicsConfiguration cGraphicsConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
	

	/**
	 * This method will render the text of the label into an image, with a margin (margin) around it,
	 * and blur the result if requested
	 * 
	 * @param label
	 * @param margin
	 * @param blur the gaussian blur radius, values up to 0.001 disable blurring
	 * @return The BufferedImage will be created exactly as big as needed (margin
	 *         is added on each side)
	 */
	public static BufferedImage createJLabelImage(JLabel label, int margin, double blur) {
	    
		// createImages
		TextLayout lTitle =
			new TextLayout(
					label.getText(),
				label.getFont(),
				new FontRenderContext(null, true, true));

		// create the image
		BufferedImage lBufferedImage = createBufferedImage((int) lTitle.getBounds().getWidth() + 2 * margin, (int) lTitle.getBounds().getHeight() + 2 * margin);
		Graphics2D lGraphics2D = (Graphics2D) lBufferedImage.getGraphics();

		// add text
		addText(lGraphics2D, margin, margin - lTitle.getBounds().getY(), lTitle, label.getForeground(), label.getBackground());

	    // blur it
	    if (blur > 0.001) {
	    	lBufferedImage = addGaussianBlur(lBufferedImage, blur);
	    }

		lGraphics2D.dispose();
		return lBufferedImage;
	}
	// with the blur flag a blur of 0.5 is applied, without it none
	public static BufferedImage createJLabelImage(JLabel aJLabel, int aMargin, boolean aBlur) {
		return createJLabelImage(aJLabel, aMargin, aBlur ? 0.5 : 0);
	}
	
	/**
	 * This method will add the text from the label to the BufferedImage aImage. the
	 * text is centered in the image.
	 * 
	 * @param aImage
	 * @param aJLabel
	 */
	public static void addText(BufferedImage aImage, JLabel aJLabel) {
		// create the TextLayout
		TextLayout lTitle =
			new TextLayout(
				aJLabel.getText(),
				aJLabel.getFont(),
				new FontRenderContext(null, true, true));

		// determine where to draw it
		double x = (aImage.getWidth() - lTitle.getBounds().getWidth()) / 2;
		// Centers the text vertically; the text's top lies getBounds().getY() above the baseline,
		// so subtracting it converts the top edge into the baseline position.
		double y = (aImage.getHeight() - lTitle.getBounds().getHeight()) / 2 - lTitle.getBounds().getY();

		// draw the title in this image
		Graphics2D lGraphics2D = (Graphics2D) aImage.getGraphics();
		addText(lGraphics2D, x, y, lTitle, aJLabel.getForeground(), aJLabel.getBackground());

		lGraphics2D.dispose();
	}

	/**
	 * This method will draw the given TextLayout at position x,y
	 * 
	 * @param aGraphics2D
	 * @param aX
	 * @param aY
	 * @param aTextLayout
	 * @param aForegroundColor
	 * @param aBackgroundColor
	 */
	public static void addText(
		Graphics2D aGraphics2D,
		double aX,
		double aY,
		TextLayout aTextLayout,
		Color aForegroundColor,
		Color aBackgroundColor) {
		// set the rendering hints
		aGraphics2D.addRenderingHints(getHighQualityRenderingHints());

		// create the outline if needed
		if (!ObjectUtil.equals(aBackgroundColor, aForegroundColor)) {
			// The four one-pixel offsets in the background color form an outline around the
			// glyphs; it is skipped when both colors are equal because it would not be visible.
			aGraphics2D.setColor(aBackgroundColor);
			aTextLayout.draw(aGraphics2D, (float) (aX - 1), (float) aY);
			aTextLayout.draw(aGraphics2D, (float) (aX + 1), (float) aY);
			aTextLayout.draw(aGraphics2D, (float) aX, (float) (aY - 1));
			aTextLayout.draw(aGraphics2D, (float) aX, (float) (aY + 1));
		}

		// draw the text
		aGraphics2D.setColor(aForegroundColor);
		aTextLayout.draw(aGraphics2D, (float) aX, (float) aY);
	}

	/**
	 * Put text on a BufferedImage. The text will have a glowing border
	 * 
	 * @param aText
	 * @param aFont
	 * @param aSpread
	 * @param aForegroundColor
	 * @param aGlowColor
	 * @param aNumberOfTimes the opacity of the glow
	 * @return the created image
	 */
	public static BufferedImage textWithGlow(
		String aText,
		Font aFont,
		int aSpread,
		Color aForegroundColor,
		Color aGlowColor,
		float aNumberOfTimes) {
		// create the TextLayout
		TextLayout lText =
			new TextLayout(aText, aFont, new FontRenderContext(null, true, true));

		// create a BufferedImage with the correct size
		BufferedImage lBufferedImage =
			createBufferedImage(
				(int) (lText.getBounds().getWidth() + 3 * aSpread),
				aFont.getSize() + 2 * aSpread);
		Graphics2D lGraphics2D = (Graphics2D) lBufferedImage.getGraphics();

		// add the text
		drawTextWithGlow(
			aText,
			lBufferedImage.getGraphics(),
			aFont,
			aSpread,
			aForegroundColor,
			aGlowColor,
			aNumberOfTimes);

		lGraphics2D.dispose();
		return lBufferedImage;
	}

	/**
	 * Put text on a Graphics. The text will have a glowing border
	 * 
	 * @param aText
	 * @param aGraphics
	 * @param aFont
	 * @param aSpread
	 * @param aForegroundColor
	 * @param aGlowColor
	 * @param aNumberOfTimes the opacity of the glow
	 */
	public static void drawTextWithGlow(
		String aText,
		Graphics aGraphics,
		Font aFont,
		int aSpread,
		Color aForegroundColor,
		Color aGlowColor,
		float aNumberOfTimes) {
		Graphics2D g2 = (Graphics2D) aGraphics;
		
		// set rendering hints
		g2.setRenderingHints(ImageUtils.getHighQualityRenderingHints());

		// remember the composite, so it can be restored afterwards
		Composite oldComposite = g2.getComposite();

		// Get the alpha component. This block allows our glowers to
		// respect the alpha of the text
		float preAlpha = 1.0f;
		// Only an SRC_OVER composite contributes its alpha; any other composite is treated as
		// fully opaque (1.0).
		if (oldComposite instanceof AlphaComposite) {
			AlphaComposite ac = (AlphaComposite) oldComposite;
			if (ac.getRule() == AlphaComposite.SRC_OVER)
				preAlpha = ac.getAlpha();
		}

		g2.setFont(aFont);
		FontMetrics metrics = g2.getFontMetrics();
		int ascent = metrics.getAscent();
		// Half the space below the ascent, used to center the glyphs vertically within the glow
		// area.
		int heightDiff = (metrics.getHeight() - ascent) / 2;

		g2.setColor(aGlowColor);
		// The glow grid is drawn at offsets 0..2*aSpread around the text origin; this translate is
		// undone at the end so the caller's Graphics transform is left as it was.
		double tx = 2, ty = 2 + heightDiff - aSpread;
		g2.translate(tx, ty);
		for (int i = -aSpread; i <= aSpread; i++) {
			for (int j = -aSpread; j <= aSpread; j++) {
				// d is the squared distance from the center of the glow grid; the center (d == 0)
				// uses aNumberOfTimes directly as its alpha.
				double d = (i * i + j * j);
				float alpha = aNumberOfTimes;
				if (d > 0) {
					// Alpha falls off with distance: with aSpread 2 and aNumberOfTimes 1, a direct
					// neighbor (d=1) gets 0.5 and a corner (d=8) gets 1/16.
					alpha = (float) (1.0 / (d * aSpread * aNumberOfTimes));
				}
				// Scaling by the incoming SRC_OVER alpha keeps the glow as translucent as the text
				// would have been drawn.
				alpha *= preAlpha;
				// AlphaComposite only accepts 0..1, so larger values such as a center alpha above
				// 1 are clamped here.
				if (alpha > 1.0f) {
					alpha = 1.0f;
				}
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
				g2.drawString(aText, i + aSpread, j + aSpread + ascent);
			}
		}
		// The composite is restored before the foreground text, so the text itself is drawn with
		// the caller's original composite and alpha.
		g2.setComposite(oldComposite);

		g2.setColor(aForegroundColor);
		g2.drawString(aText, aSpread, aSpread + ascent);
		g2.translate(-tx, -ty);
	}

	public static BufferedImage createGradientImage(Color aColor1, Color aColor2, int aDirection) {
		return createGradientImage(aColor1, aColor2, aDirection, 100, 100);
	}

	public static BufferedImage createGradientImage(
		Color aColor1,
		Color aColor2,
		int aDirection,
		int aWidth,
		int aHeigth) {
		// create the image
		BufferedImage lBufferedImage = createBufferedImage(aWidth, aHeigth);
		Graphics2D lGraphics2D = lBufferedImage.createGraphics();

		// create the gradient
		Rectangle2D lRectangle = new Rectangle2D.Double(0, 0, lBufferedImage.getWidth(), lBufferedImage.getHeight());
		GradientPaint lGradient = null;
		// The gradient is cyclic, so it repeats if the painted area extends past the two end
		// points.
		if (aDirection == HORIZONTAL) {
			lGradient = new GradientPaint(lBufferedImage.getWidth(), 0, aColor1, 0, 0, aColor2, true);
		} else if (aDirection == VERTICAL) {
			lGradient = new GradientPaint(0, lBufferedImage.getHeight(), aColor1, 0, 0, aColor2, true);
		} else if (aDirection == DIAGONAL_LTBR) {
			lGradient = new GradientPaint(lBufferedImage.getWidth(), lBufferedImage.getHeight(), aColor1, 0, 0, aColor2, true);
		} else if (aDirection == DIAGONAL_RTBL) {
			lGradient = new GradientPaint(0, lBufferedImage.getHeight(), aColor1, lBufferedImage.getWidth(), 0, aColor2, true);
		} else {
			throw new IllegalArgumentException("Direction invalid, use the constants defined in the class");
		}

		// paint the gradient
		lGraphics2D.setPaint(lGradient);
		lGraphics2D.fill(lRectangle);

		return lBufferedImage;
	}
	
	public static BufferedImage createGradientImage(Color aColor1, Color aColor2, Color aColor3, int aDirection) {
		return createGradientImage(aColor1, aColor2, aColor3, aDirection, 100, 100);
	}

	public static BufferedImage createGradientImage(
		Color aColor1,
		Color aColor2,
		Color aColor3,
		int aDirection,
		int aWidth,
		int aHeight) {
		// create the image
		BufferedImage lBufferedImage = createBufferedImage(aWidth, aHeight);
		Graphics2D lGraphics2D = lBufferedImage.createGraphics();

		// create the gradient
		if (aDirection == HORIZONTAL) {
			// Three colors are built from two gradients, one per half, meeting in aColor2 at the
			// middle.
			lGraphics2D.setPaint(new GradientPaint(lBufferedImage.getWidth()/2f, 0, aColor2, 0, 0, aColor1, true));
			lGraphics2D.fill(new Rectangle2D.Double(0, 0, lBufferedImage.getWidth()/2, lBufferedImage.getHeight()));
			lGraphics2D.setPaint(new GradientPaint(lBufferedImage.getWidth(), 0, aColor3, lBufferedImage.getWidth()/2f, 0, aColor2, true));
			lGraphics2D.fill(new Rectangle2D.Double(lBufferedImage.getWidth()/2, 0, lBufferedImage.getWidth()/2, lBufferedImage.getHeight()));
		} else if (aDirection == VERTICAL) {
			lGraphics2D.setPaint(new GradientPaint(0, lBufferedImage.getHeight()/2f, aColor2, 0, 0, aColor1, true));
			lGraphics2D.fill(new Rectangle2D.Double(0, 0, lBufferedImage.getWidth(), lBufferedImage.getHeight()/2));
			lGraphics2D.setPaint(new GradientPaint(0, lBufferedImage.getHeight(), aColor3, 0, lBufferedImage.getHeight()/2f, aColor2, true));
			lGraphics2D.fill(new Rectangle2D.Double(0, lBufferedImage.getHeight()/2, lBufferedImage.getWidth(), lBufferedImage.getHeight()/2));
		} else {
			// Only HORIZONTAL and VERTICAL are accepted here; the diagonal constants apply to the
			// two-color version only.
			throw new IllegalArgumentException("Direction invalid, use only the HORIZONTAL and VERTICAL constants defined in the class");
		}

		return lBufferedImage;
	}
	
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	public static final int DIAGONAL_LTBR = 2;
	public static final int DIAGONAL_RTBL = 3;

	// NOISE

	public static BufferedImage addNoise(BufferedImage aBufferedImage) {
		return addNoise(5.0, aBufferedImage);
	}
	public static BufferedImage addNoise(double noiseFactor, BufferedImage aBufferedImage) {
		return addNoise(noiseFactor, 0, 0, aBufferedImage.getWidth(), aBufferedImage.getHeight(), aBufferedImage);
	}
	public static BufferedImage addNoise(double noiseFactor, int x, int y, int width, int height, BufferedImage aBufferedImage) {
		WritableRaster out = aBufferedImage.getRaster();
		int bands = out.getNumBands();
	 
		Random randGen = new Random();
		for(int j = y; j < y + height; j++) {
			for(int i = x; i < x + width; i++) {
				// One random value per pixel is shared by all bands, so the noise changes
				// brightness rather than hue; with the default factor 5 typical shifts are a few
				// levels.
				double gaussian = randGen.nextGaussian();
				for(int b = 0; b < bands; b++){
					double newVal = noiseFactor * gaussian;
	                
					// add it to the current value
					int currVal = out.getSample(i, j, b);
					newVal += currVal;
	 
					// bound it to 0 and 255
					if(newVal < 0)
						newVal = 0.0;
					if(newVal > 255)
						newVal = 255;
	 
					// set it
					out.setSample(i, j, b, (int) newVal);
				}
			}
		}
		// The image is modified in place and returned for chaining.
		return aBufferedImage;
	 }


	// BLUR

	public static BufferedImage addLinearBlur(BufferedImage aBufferedImage, int aBlurIndex) {
		return getLinearBlurOp(aBlurIndex).filter(aBufferedImage, null);
	}
	public static ConvolveOp getLinearBlurOp(int aBlurIndex) {
		// An n by n box kernel with every weight 1/(n*n), e.g. 3 gives nine weights of 1/9 that
		// sum to 1.
		float[] data = new float[aBlurIndex * aBlurIndex];
		float value = 1f / (aBlurIndex * aBlurIndex);
		for (int i = 0; i < data.length; i++) {
			data[i] = value;
		}
		// EDGE_ZERO_FILL sets the border pixels within the kernel's reach to zero.
		return new ConvolveOp(new Kernel(aBlurIndex, aBlurIndex, data), ConvolveOp.EDGE_ZERO_FILL, new RenderingHints(getHighQualityRenderingHints()));
	}
	
	public static BufferedImage addGaussianBlur(BufferedImage aBufferedImage, double aBlurIndex) {
		return getGaussianBlurOp(aBlurIndex).filter(aBufferedImage, null);
	}
	public static ConvolveOp getGaussianBlurOp(double stddev) {
	    // The kernel reaches 4 standard deviations each way, so stddev 0.5 gives radius 2 and a
	    // 5x5 kernel of 25 weights; at larger radii the weights are negligible.
	    int radius = (int)Math.ceil(4*stddev);
	    int size = 2*radius+1;
	    float[] kernel = new float[size * size];
	    double s = 2 * stddev * stddev;
	    double total = 0;
	    for(int i = 0, y = -radius; y <= radius; y++) {
	        for(int x = -radius; x <= radius; x++, i++) {
	            double r = Math.sqrt(x * x + y * y);
	            kernel[i] = (float)Math.exp(-r * r / s);
	            total += kernel[i];
	        }
	    }
	    // Dividing by the total makes the weights sum to 1, so blurring keeps the overall
	    // brightness instead of darkening or brightening the image.
	    for(int i = 0; i < kernel.length; i++)
	        kernel[i] /= total;
	    // EDGE_NO_OP copies the border pixels (within radius of an edge) unblurred from the
	    // source.
	    return new ConvolveOp(new Kernel(size, size, kernel), ConvolveOp.EDGE_NO_OP, new RenderingHints(getHighQualityRenderingHints()));
	}

	public static BufferedImage addBlur(BufferedImage aBufferedImage) {
		return addGaussianBlur(aBufferedImage, 1.0);
	}



	/** 
	 * This method will add a margin to a BufferedImage
	 *  
	 * @param aImage
	 * @param aMargin
	 * @return The BufferedImage will be created exactly as big as needed (aMargin is added on each side)
	 */
	public static BufferedImage addMargin(BufferedImage aImage, int aMargin) {
		// create the image
		BufferedImage lBufferedImage = createBufferedImage(aImage.getWidth() + 2 * aMargin, aImage.getHeight() + 2 * aMargin);
		Graphics lGraphics = lBufferedImage.getGraphics();
	
		// draw it stretched over the full size as background
		lGraphics.drawImage(aImage, 0, 0, aImage.getWidth() + 2 * aMargin, aImage.getHeight() + 2 * aMargin, null);
	
		// add it normal ontop
		lGraphics.drawImage(aImage, aMargin, aMargin, null);
	
		lGraphics.dispose();
		return lBufferedImage;
	}
	
	

	/** 
	 * This method will remove a margin from a BufferedImage
	 * 
	 * @param aImage
	 * @param aMargin
	 * @return a subimage of aImage without the margin (aMargin is removed on each side)
	 */
	public static BufferedImage removeMargin(BufferedImage aImage, int aMargin) {
		// The result is a subimage, so it shares pixel data with aImage and changes to one show in
		// the other.
		return aImage.getSubimage(aMargin, aMargin, aImage.getWidth() - 2*aMargin, aImage.getHeight() - 2*aMargin);
	}
	
	/** 
	 * This method will replace color originalColor with color newColor
	 *  
	 * @param aImage
	 * @param originalColor
	 * @param newColor
	 * @return the same image, modified
	 */
	public static BufferedImage replaceColor(BufferedImage aImage, Color originalColor, Color newColor) {
		WritableRaster lWritableRaster = aImage.getRaster();

		// the image must have four bands, one of them a transparency one
		int lNumberOfBands = lWritableRaster.getNumBands();
		// Bands are compared in red, green, blue, alpha order, so the raster must store its four
		// samples in that order.
		if (lNumberOfBands != 4) {
			throw new IllegalArgumentException("This image does not have an alpha (transparency) band");
		}

		// get the color to be replaced
		int lOriginalBands[] =
			new int[] {originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue(), originalColor.getAlpha() };

		// get the new color
		int lNewBands[] = new int[] {newColor.getRed(), newColor.getGreen(), newColor.getBlue(), newColor.getAlpha() };

		// loop through all sample elements
		for (int x = 0; x < aImage.getWidth(); x++) {
			for (int y = 0; y < aImage.getHeight(); y++) {
				// does the current sample element match?
				boolean lMatch = true;
				// A pixel is replaced only when all four samples match exactly, alpha included.
				for (int b = 0; b < lNumberOfBands && lMatch; b++) {
					if (lWritableRaster.getSample(x, y, b) != lOriginalBands[b]) {
						lMatch = false;
					}
				}
				
				// if this sample has to be replaced, do it
				for (int b = 0; b < lNumberOfBands && lMatch; b++) {
					lWritableRaster.setSample(x, y, b, lNewBands[b]);
				}
			}
		}

		return aImage;
	}
	
	/** 
	 * This method will make all pixels of color equal to parm color transparent
	 *  
	 * @param aImage
	 * @param aColor
	 * @return the same image, modified
	 */
	public static BufferedImage makeColorTransparent(BufferedImage aImage, Color aColor) {
		// the image must have four bands, one of them a transparency one
		if (aImage.getRaster().getNumBands() != 4) {
			throw new IllegalArgumentException("This image does not have an alpha (transparency) band");
		}
		
		// set the color to transparent
		return ImageUtils.replaceColor(aImage, aColor, cTransparentColor);
	}
	private static Color cTransparentColor = new Color(0, 0, 0, 0);
	
	
	/** 
	 * Make the image gray!
	 * 
	 * @param aImage
	 * @return the same image, modified
	 */
	public static BufferedImage makeGray(BufferedImage aImage) {
		WritableRaster lWritableRaster = aImage.getRaster();

		// loop through all sample elements
		for (int x = 0; x < aImage.getWidth(); x++) {
			for (int y = 0; y < aImage.getHeight(); y++) {
				int lSum = 0;
				// Only the first three bands are averaged, so alpha is left untouched; integer
				// division rounds down, e.g. (10+20+31)/3 = 20.
				for (int b = 0; b < 3; b++) {
					lSum += lWritableRaster.getSample(x, y, b);
				}
				lSum /= 3;
				for (int b = 0; b < 3; b++) {
					lWritableRaster.setSample(x, y, b, lSum);
				}
			}
		}

		return aImage;
	}
	
	/** 
	 * Get a disabled version of the image
	 * @param aImage
	 * @return a grayed out copy of the image
	 */
	public static Image createDisabled(BufferedImage aImage) {
		// make gray
	    GrayFilter filter = new GrayFilter(true, 50);
	    ImageProducer prod = new FilteredImageSource(aImage.getSource(), filter);
	    return Toolkit.getDefaultToolkit().createImage(prod);
	}

	public static BufferedImage brighter(BufferedImage aImage, int num) {
		WritableRaster lWritableRaster = aImage.getRaster();

		// loop through all sample elements
		for (int x = 0; x < aImage.getWidth(); x++) {
			for (int y = 0; y < aImage.getHeight(); y++) {
				Color lColor = new Color(lWritableRaster.getSample(x, y, 0), lWritableRaster.getSample(x, y, 1), lWritableRaster.getSample(x, y, 2));
				// Color.brighter is applied num times; the alpha band is kept as it was.
				for (int i = 0; i < num; i++) {
					lColor = lColor.brighter();
				}
				lWritableRaster.setSample(x, y, 0, lColor.getRed());
				lWritableRaster.setSample(x, y, 1, lColor.getGreen());
				lWritableRaster.setSample(x, y, 2, lColor.getBlue());
			}
		}
		return aImage;
	}
	public static BufferedImage brighter(BufferedImage aImage) {
		return brighter(aImage, 1);
	}

	public static BufferedImage darker(BufferedImage aImage) {
		WritableRaster lWritableRaster = aImage.getRaster();

		// loop through all sample elements
		for (int x = 0; x < aImage.getWidth(); x++) {
			for (int y = 0; y < aImage.getHeight(); y++) {
				Color lColor = new Color(lWritableRaster.getSample(x, y, 0), lWritableRaster.getSample(x, y, 1), lWritableRaster.getSample(x, y, 2));
				// Only the three color bands are rewritten, alpha stays as it was.
				lColor = lColor.darker();
				lWritableRaster.setSample(x, y, 0, lColor.getRed());
				lWritableRaster.setSample(x, y, 1, lColor.getGreen());
				lWritableRaster.setSample(x, y, 2, lColor.getBlue());
			}
		}
		return aImage;
	}

	
	
	public static BufferedImage createShadedImage(BufferedImage aBufferedImage, boolean aCreateTransparent) {
		// The shade offset is 20% of the smaller dimension, bounded to 2..15, e.g. a 40x100 image
		// gives 8.
		int lShadeOffset = Math.min(aBufferedImage.getWidth(), aBufferedImage.getHeight());

		// the shadeoffset is 20% of the smallest dimension, bounded to 2..15
		lShadeOffset = (int) (lShadeOffset * 0.2);
		if (lShadeOffset < 2) {
			lShadeOffset = 2;
		}
		if (lShadeOffset > 15) {
			lShadeOffset = 15;
		}
				
		return createShadedImage(aBufferedImage, lShadeOffset);
	}
	public static BufferedImage createShadedImage(BufferedImage aBufferedImage, int aShadeOffset) {
		// determine the size
		int lWidth = aBufferedImage.getWidth() + aShadeOffset;
		int lHeight = aBufferedImage.getHeight() + aShadeOffset;
	
		// create the image
		BufferedImage lImage = createBufferedImage(lWidth, lHeight);
		Graphics2D lGraphics2D = (Graphics2D) lImage.getGraphics();
	
		// add the rendering hints
		lGraphics2D.addRenderingHints(getHighQualityRenderingHints());
	
		// create the shadow
		Image lShadow = GrayFilter.createDisabledImage(aBufferedImage);
	
		// draw the original image ontop of the shadow
		lGraphics2D.drawImage(lShadow, aShadeOffset, aShadeOffset, aBufferedImage.getWidth(), aBufferedImage.getHeight(), null);
		lGraphics2D.drawImage(aBufferedImage, 0, 0, aBufferedImage.getWidth(), aBufferedImage.getHeight(), null);
	
		lGraphics2D.dispose();
		return lImage;
	}
	
	public static BufferedImage putInPerspective(BufferedImage aBufferedImage) {
		// determine the size
		int lWidth = aBufferedImage.getWidth();
		int lHeight = aBufferedImage.getHeight();
	
		// create the image
		BufferedImage lImage = createBufferedImage(lWidth, lHeight);
		Graphics2D lGraphics2D = (Graphics2D) lImage.getGraphics();
	
		// fill a rounded rectangle textured with the image
		Rectangle2D tr = new Rectangle2D.Double(0,0, aBufferedImage.getWidth(), aBufferedImage.getHeight());
		// The rounded rectangle with 25 pixel arcs clips the texture, so the corners of the result
		// stay transparent.
		TexturePaint lTexturePaint = new TexturePaint(aBufferedImage,tr); 
		lGraphics2D.setPaint(lTexturePaint);
		RoundRectangle2D r= new RoundRectangle2D.Float(0,0, aBufferedImage.getWidth(), aBufferedImage.getHeight(), 25, 25); 
		
		lGraphics2D.fill(r);
		lGraphics2D.dispose();
		return lImage;
	}

	// Reflection Image
	
	public static void paintReflectionImage(BufferedImage aBufferedImage, BufferedImage aSourceBufferedImage, float aCompressionFactor, int aOffsetX, int aOffsetY) {
		Graphics2D lGraphics2D = (Graphics2D) aBufferedImage.getGraphics();
		
		// add the rendering hints
		lGraphics2D.addRenderingHints(getHighQualityRenderingHints());
		
		// apply vertical flip
		BufferedImage lReflectionImage = aSourceBufferedImage;
		lReflectionImage = ImageUtils.flipVertical(lReflectionImage);

		// compress it to the general size
		lReflectionImage = lReflectionImage.getSubimage(0, 0, lReflectionImage.getWidth(), (int) (lReflectionImage.getHeight() / aCompressionFactor));

		// draw it line by line, fading out
		for (int y = 0; y < lReflectionImage.getHeight(); y++) {
			// Alpha fades linearly from 0.2 on the first line to 0 on the last, so the reflection
			// is at most 20% opaque.
			float lAlpha = (1f-(float)y/((float)lReflectionImage.getHeight()-1f))/5f;
			lGraphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, lAlpha));
			// Drawing one-pixel rows lets each row get its own alpha.
			lGraphics2D.drawImage(lReflectionImage.getSubimage(0, y, lReflectionImage.getWidth(), 1), aOffsetX, aOffsetY+y, null);
		}
		
		lGraphics2D.dispose();
	}

	// Reflection Image
	
	/** 
	 * Create the reflection of the image
	 * 
	 * @param aBufferedImage
	 * @param aCompressionFactor
	 * @return the reflection image
	 */
	public static BufferedImage createReflectionImage(BufferedImage aBufferedImage, float aCompressionFactor) {
		// determine the size
		int lWidth = aBufferedImage.getWidth();
		int lHeight = (int) (aBufferedImage.getHeight() / aCompressionFactor);
	
		// create the image
		BufferedImage lImage = createBufferedImage(lWidth, lHeight);
		
		// draw it
		ImageUtils.paintReflectionImage(lImage, aBufferedImage, aCompressionFactor, 0, 0);
	
		return lImage;
	}
	public static BufferedImage createReflectionImage(BufferedImage aBufferedImage) {
		return createReflectionImage(aBufferedImage, 2f);
	}
	
	
	/** 
	 * Create the image with its reflection below and there will be a gap between
	 * 
	 * @param aBufferedImage
	 * @param aCompressionFactor
	 * @param aShadowOffset the gap between the image and its reflection
	 * @return the combined image
	 */
	public static BufferedImage addReflectionImage(BufferedImage aBufferedImage, float aCompressionFactor, int aShadowOffset) {
		// determine the size
		int lWidth = aBufferedImage.getWidth();
		// Original height plus reflection height plus the gap, e.g. 100 + 100/2 + 5 = 155.
		int lHeight = (int) (aBufferedImage.getHeight() + (aBufferedImage.getHeight() / aCompressionFactor)) + aShadowOffset;
	
		// create the image
		BufferedImage lImage = createBufferedImage(lWidth, lHeight);
		Graphics2D lGraphics2D = (Graphics2D) lImage.getGraphics();
	
		// add the rendering hints
		lGraphics2D.addRenderingHints(getHighQualityRenderingHints());
		
		// draw original image
		lGraphics2D.drawImage(aBufferedImage, 0, 0, aBufferedImage.getWidth(), aBufferedImage.getHeight(), null);
		
		// draw the reflection
		ImageUtils.paintReflectionImage(lImage, aBufferedImage, aCompressionFactor, 0, aBufferedImage.getHeight() + aShadowOffset);
	
		lGraphics2D.dispose();
		return lImage;
	}
	public static BufferedImage addReflectionImage(BufferedImage aBufferedImage) {
		return addReflectionImage(aBufferedImage, 2f, 5);
	}
	
	// FLIP Image

	// this function will flip the image
	public static BufferedImage flipVertical(BufferedImage image) {
		BufferedImage lBufferedImage = createBufferedImage(image.getWidth(), image.getHeight());
		Graphics2D lGraphics2D = (Graphics2D) lBufferedImage.getGraphics();
		// Destination corners are swapped vertically (top at image height, bottom at 0), which
		// mirrors the image top to bottom.
		lGraphics2D.drawImage(
			image,
			0,
			image.getHeight(),
			image.getWidth(),
			0,
			0,
			0,
			image.getWidth(),
			image.getHeight(), null);
		lGraphics2D.dispose();
		return lBufferedImage;
	}
	public static BufferedImage flipHorizontal(BufferedImage image) {
		BufferedImage lBufferedImage = createBufferedImage(image.getWidth(), image.getHeight());
		Graphics2D lGraphics2D = (Graphics2D) lBufferedImage.getGraphics();
		// Destination x corners are swapped, mirroring the image left to right.
		lGraphics2D.drawImage(
			image,
			image.getWidth(),
			0,
			0,
			image.getHeight(),
			0,
			0,
			image.getWidth(),
			image.getHeight(), null);
		lGraphics2D.dispose();
		return lBufferedImage;
	}
	
	// this function will rotate the image
	public static BufferedImage rotate90(BufferedImage image, boolean aClockwise) {
		// Width and height are swapped because the image is turned a quarter.
		BufferedImage lBufferedImage = createBufferedImage(image.getHeight(), image.getWidth());
		Graphics2D lGraphics2D = (Graphics2D) lBufferedImage.getGraphics();
		
		// rotate clockwise
		if (aClockwise) {
			// After rotating a quarter turn clockwise the image would lie above the canvas;
			// translating by minus the new width (the old height) brings it back into view.
			lGraphics2D.rotate(Math.PI/2d);
			lGraphics2D.translate(0, -lBufferedImage.getWidth());
	
		// rotate counterclockwise
		} else {
			// For counterclockwise the image would lie left of the canvas and is shifted back by
			// the new height (the old width).
			lGraphics2D.rotate(-Math.PI/2d);
			lGraphics2D.translate(-lBufferedImage.getHeight(), 0);
		}
		
		// draw it
		lGraphics2D.drawImage(image, 0, 0, null);
		lGraphics2D.dispose();
		return lBufferedImage;
	}

	public static BufferedImage morph(BufferedImage aBufferedImage1, BufferedImage aBufferedImage2, double aPercentage) {
		// if we are almost at 1, return 1
		if (aPercentage < 0.01) {
			return aBufferedImage1;
		}
		
		// if we are almost at 2, return 2
		if (aPercentage > 0.99) {
			return aBufferedImage2;
		}
		
		// create the image
		int lWidth = (int) (aBufferedImage1.getWidth() + (aBufferedImage2.getWidth() - aBufferedImage1.getWidth()) * aPercentage);
		int lHeight = (int) (aBufferedImage1.getHeight() + (aBufferedImage2.getHeight() - aBufferedImage1.getHeight()) * aPercentage);
		BufferedImage lImage = createBufferedImage(lWidth, lHeight);
		Graphics2D lGraphics2D = (Graphics2D) lImage.getGraphics();

		// add the rendering hints
		lGraphics2D.addRenderingHints(getHighQualityRenderingHints());

		
		// paint 1 with the remaining opacity
		lGraphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1-aPercentage)));
		lGraphics2D.drawImage(aBufferedImage1, 0, 0, lImage.getWidth(), lImage.getHeight(), null);
		
		// paint 2 with the percentage as opacity
		lGraphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) aPercentage));
		lGraphics2D.drawImage(aBufferedImage2, 0, 0, lImage.getWidth(), lImage.getHeight(), null);
		
		lGraphics2D.dispose();

		// return
		return lImage;
	}

	// RESIZE

	public static BufferedImage resize(BufferedImage aBufferedImage, double aFactor) {
		return resize(aBufferedImage, (int)(aBufferedImage.getWidth()*aFactor), (int)(aBufferedImage.getHeight()*aFactor));
	}
	public static BufferedImage resize(BufferedImage aBufferedImage, double aFactorX, double aFactorY) {
		return resize(aBufferedImage, (int)(aBufferedImage.getWidth()*aFactorX), (int)(aBufferedImage.getHeight()*aFactorY));
	}
	public static BufferedImage resize(BufferedImage aBufferedImage, int aNewWidth, int aNewHeigth) {
		// The smooth scaled instance is drawn into a new compatible BufferedImage.
		return createBufferedImage(aBufferedImage.getScaledInstance(aNewWidth, aNewHeigth, Image.SCALE_SMOOTH));
	}

	
	// static GLOW
	
	public static void makeGlow(int[] pixels, int width, int height) { 
		
		final double brightnessThreshold = 2.0;
		// Threshold is 2.0 * 255 = 510 on the weighted brightness scale, which runs up to about
		// 764 for pure white.
		final int threshold = (int) (brightnessThreshold * 0xFF);
		
		// Calculate an approximate brightness table, 
		// weighting each color channel.
		int[] brightnessTable = new int[0x300];
		for (int i = 0; i < brightnessTable.length; i+=3) { 
			brightnessTable[i] = (int)(i * 0.2125f);
			brightnessTable[i + 1] = (int)(i * 0.7154f);
			brightnessTable[i + 2] = (int)(i * 0.0721f);
		}
	
		
		int p = 0;
		for (int y = 0; y < height; ++y) { 
			for (int x = 0; x < width; ++x) { 
				int pixel = pixels[p];
				
				int r = (pixel >> 16) & 0xFF;
				int g = (pixel >>  8) & 0xFF;
				int b = (pixel >>  0) & 0xFF;
				
				// Compute how much of a brightpass filter the 
				// current color would make. 
				int brightCoverage = brightnessTable[r * 3] + 
					brightnessTable[(g * 3) + 1] + 
					brightnessTable[(b * 3) + 2];
				brightCoverage = Math.max(0, brightCoverage - threshold);
			
				// Constrain the computed coverage. This is 
				// *not* the same as cropping (upper bounding). 
				brightCoverage = (int) Math.signum(brightCoverage);
			
				// The brightpass pixel uses the current color 
				// multiplied by how much that color makes it 
				// through the filter. 
				pixels[p] = 0xFF000000
					| ((r * brightCoverage) << 16) 
					| ((g * brightCoverage) << 8)
					| (b * brightCoverage);
				
				++p;
	        }
		}
	}

	
	// TECHNICAL

	public static BufferedImage createBufferedImage(Image image) {
		BufferedImage lImage = createBufferedImage(image.getWidth(null), image.getHeight(null));
		Graphics lGraphics = lImage.getGraphics();
		lGraphics.drawImage(image, 0, 0, null);
		lGraphics.dispose();
	    return lImage;
	}


	public static Map<RenderingHints.Key,Object> getHighQualityRenderingHints() {
		// Built lazily once; every call returns the same map instance.
		if (cHighQualityRenderingHints == null) {
	        cHighQualityRenderingHints = new HashMap<RenderingHints.Key,Object>();
	        
	        cHighQualityRenderingHints.put(RenderingHints.KEY_RENDERING,
	                RenderingHints.VALUE_RENDER_QUALITY
	                );
			cHighQualityRenderingHints.put(RenderingHints.KEY_COLOR_RENDERING,
	                RenderingHints.VALUE_COLOR_RENDER_QUALITY
	                );
			cHighQualityRenderingHints.put(RenderingHints.KEY_DITHERING,
	                RenderingHints.VALUE_DITHER_ENABLE
	                );
			cHighQualityRenderingHints.put(RenderingHints.KEY_ANTIALIASING,
	                RenderingHints.VALUE_ANTIALIAS_ON
	                );
	        cHighQualityRenderingHints.put(RenderingHints.KEY_STROKE_CONTROL,
	                RenderingHints.VALUE_STROKE_PURE
	                );
		}
	    return cHighQualityRenderingHints;
	}
	private static Map<RenderingHints.Key,Object> cHighQualityRenderingHints = null;

	public static BufferedImage createImageFromComponent(Component component) {
		if (component == null) {
			return null;
		}
		BufferedImage lImage = createBufferedImage(component.getSize().width, component.getSize().height);
		Graphics lGraphics = lImage.getGraphics();
		component.paint(lGraphics);
		lGraphics.dispose();
	    return lImage;
	}

	public static BufferedImage createImageFromIcon(Icon icon) {
		if (icon == null) {
			return null;
		}
		BufferedImage lImage = createBufferedImage(icon.getIconWidth(), icon.getIconHeight());
		Graphics lGraphics = lImage.getGraphics();
		icon.paintIcon(new JLabel(), lGraphics, 0, 0);
		lGraphics.dispose();
	    return lImage;
	}
	 
	
	public static int[] createPixels(BufferedImage aBufferedImage) {
		int[] pixels = null;
		if (aBufferedImage == null) {
			return pixels;
		}

		int ww = aBufferedImage.getWidth();
		int hh = aBufferedImage.getHeight();
		pixels = new int[ww * hh];
		// Pixels are grabbed as packed ARGB in row-major order, ww values per row.
		PixelGrabber pg = new PixelGrabber(aBufferedImage, 0, 0, ww, hh, pixels, 0, ww);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) { 
			return null;
		}
		if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
			return null;
		}
	
		return pixels;
	}

	public static Image createImage(int[] pixels, int width, int height) {
		Component c = new JLabel();
	    // The pixel array is read as packed ARGB, width values per row, starting at offset 0.
	    return c.createImage(new MemoryImageSource(width, height, pixels, 0, width));
	}
	
	/**
	 * Captures the current screen.
	 * 
	 * @return a BufferedImage with the screen capture.
	 */
	public static BufferedImage captureScreen(){
		// screen size
		try {
			java.awt.Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			Robot r = new Robot();
			return r.createScreenCapture(new Rectangle(0, 0, d.width, d.height));
		}
		catch (AWTException e) {
			// AWTException, for example when screen capture is not supported, is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}


	
	public static BufferedImage readThumbnailMaintainRatio(File imageFile, int maxWidth, int maxHeight) throws IOException {
		// create the readers
        ImageInputStream stream = ImageIO.createImageInputStream(imageFile);
		Iterator<ImageReader> iter = ImageIO.getImageReaders(stream);
		// No registered ImageIO reader understands the file, so null is returned instead of an
		// image; only the first matching reader is used.
		if (!iter.hasNext()) return null;
		ImageReader reader = iter.next();
		reader.setInput(stream);
		
		// create the param
		ImageReadParam param = reader.getDefaultReadParam();

		// maintain thumb ratio
		int lSubsample = 1;
		
		// when the images width is too big anyway
		int lOriginalWidth = reader.getWidth(0);
		// A subsample of n keeps every n-th pixel; adding 1 to the integer quotient ensures the
		// result fits, e.g. width 1000 with max 300 gives 1000/300+1 = 4, so 250 pixels.
		if (lOriginalWidth > maxWidth) {
			int lWidthSubsample =  lOriginalWidth/maxWidth+1;
			lSubsample = Math.max(lWidthSubsample, lSubsample);
		}

		// when the images height is too big anyway
		int lOriginalHeight = reader.getHeight(0);
		if (lOriginalHeight > maxHeight) {
			int lHeightSubsample =  lOriginalHeight/maxHeight+1;
			lSubsample = Math.max(lHeightSubsample, lSubsample);
		}
		// The same factor is used on both axes, the larger of the two needed, so the aspect ratio
		// is kept and both limits are met.
		param.setSourceSubsampling(lSubsample, lSubsample, 0, 0);

		// read the image
		BufferedImage lBufferedImage = null; 
		try {
			// Image index 0 is read, the first image in the file.
			lBufferedImage = reader.read(0, param);
		}
		finally {
			reader.dispose();
			stream.close();
		}
		
		return lBufferedImage;
	}
}
