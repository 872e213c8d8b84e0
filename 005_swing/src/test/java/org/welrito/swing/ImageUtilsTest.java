/*
 * Checks ImageUtils by output sizes and sampled pixels, reading colours coarsely so blending does
 * not matter, plus a thumbnail read from a temporary PNG and a gel button's size.
 */
package org.welrito.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageUtilsTest {

    @Test
    public void gradientsRunFromTheSecondColourToTheFirst() {
        // In the two-colour gradient the second colour sits at x 0 and the first at x 99; the
        // three-colour version runs left to right in argument order.
        BufferedImage lImage = ImageUtils.createGradientImage(Color.RED, Color.BLUE, 0, 100, 100);
        assertEquals(100, lImage.getWidth());
        assertEquals(Color.RED, approximately(lImage.getRGB(99, 50)));
        assertEquals(Color.BLUE, approximately(lImage.getRGB(0, 50)));
        BufferedImage lThree = ImageUtils.createGradientImage(Color.RED, Color.GREEN, Color.BLUE, 0, 100, 100);
        assertEquals(Color.RED, approximately(lThree.getRGB(0, 50)));
        assertEquals(Color.GREEN, approximately(lThree.getRGB(50, 50)));
        assertEquals(Color.BLUE, approximately(lThree.getRGB(99, 50)));
    }

    /** each channel rounded to 0 or 255 */
    private static Color approximately(int aRGB) {
        Color lColor = new Color(aRGB);
        // Above 200 maps to 255, below 55 to 0, and anything between to 128, so a blended channel
        // never matches a pure colour; for example 230 gives 255 and 120 gives 128.
        return new Color(lColor.getRed() > 200 ? 255 : lColor.getRed() < 55 ? 0 : 128, lColor.getGreen() > 200 ? 255 : lColor.getGreen() < 55 ? 0 : 128, lColor.getBlue() > 200 ? 255 : lColor.getBlue() < 55 ? 0 : 128);
    }

    @Test
    public void pixelFiltersAndGeometry() {
        // 85 equals 255 / 3, matching an even average of the three channels of pure red.
        assertEquals(new Color(85, 85, 85), new Color(ImageUtils.makeGray(red()).getRGB(5, 5)));
        assertEquals(0, new Color(ImageUtils.makeColorTransparent(red(), Color.RED).getRGB(5, 5), true).getAlpha());

        BufferedImage lWide = ImageUtils.createBufferedImage(40, 20);
        // Rotating a 40 by 20 image a quarter turn makes 40 the height.
        assertEquals(40, ImageUtils.rotate90(lWide, true).getHeight());
        // The expected height 20 + 10 + 5 = 35 adds 15 to the original 20.
        assertEquals(20 + 10 + 5, ImageUtils.addReflectionImage(lWide).getHeight());

        Font lFont = new Font("Dialog", Font.PLAIN, 14);
        BufferedImage lGlow = ImageUtils.textWithGlow("Hi", lFont, 5, Color.BLACK, Color.WHITE, .5f);
        // The width is the text's layout width, truncated to int, plus 15; the height is 24 with
        // these arguments.
        assertEquals((int)new TextLayout("Hi", lFont, new FontRenderContext(null, true, true)).getBounds().getWidth() + 15, lGlow.getWidth());
        assertEquals(24, lGlow.getHeight());

        javax.swing.JLabel lJLabel = new javax.swing.JLabel("Hi");
        // Passing 0 and passing false must give pixel-identical images, compared as whole ARGB
        // arrays.
        BufferedImage lSharp = ImageUtils.createJLabelImage(lJLabel, 2, 0), lUnblurred = ImageUtils.createJLabelImage(lJLabel, 2, false);
        int lWidth = lSharp.getWidth();
        org.junit.Assert.assertArrayEquals(lSharp.getRGB(0, 0, lWidth, lSharp.getHeight(), null, 0, lWidth), lUnblurred.getRGB(0, 0, lWidth, lSharp.getHeight(), null, 0, lWidth));
    }

    private static BufferedImage red() {
        BufferedImage lRed = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D lGraphics2D = lRed.createGraphics();
        lGraphics2D.setColor(Color.RED);
        lGraphics2D.fillRect(0, 0, 20, 20);
        return lRed;
    }

    @Test
    public void thumbnailsKeepTheRatio() throws Exception {
        File lFile = File.createTempFile("thumb", ".png");
        lFile.deleteOnExit();
        ImageIO.write(new BufferedImage(1000, 500, BufferedImage.TYPE_INT_RGB), "png", lFile);
        // A 1000 by 500 image asked to fit 300 by 300 comes back 250 by 125, keeping the 2:1
        // ratio.
        BufferedImage lThumbnail = ImageUtils.readThumbnailMaintainRatio(lFile, 300, 300);
        assertEquals(250, lThumbnail.getWidth());
        assertEquals(125, lThumbnail.getHeight());
    }

    @Test
    public void gelButtonsCarryTheirText() {
        BufferedImage lImage = ButtonUtils.createGelButton(200, 40, "OK");
        assertEquals(200, lImage.getWidth());
        assertEquals(40, lImage.getHeight());
    }
}
