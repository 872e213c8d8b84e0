/*
 * Paints a JProgressBar as a fixed 360 by 120 glass-style panel: a translucent rounded background
 * with fading side glows and a double outline, an inner gradient panel with a curved highlight, a
 * thin progress line near its bottom and a large centred caption. All geometry comes from the
 * component size minus its insets, plus fixed margins. Only horizontal bars get the progress line,
 * while the caption is drawn for every orientation.
 */
package org.welrito.swing.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;

import javax.swing.JComponent;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicProgressBarUI;

import org.welrito.swing.ColorUtil;
import org.welrito.swing.ImageUtils;

public class ProgressBarLargeGlass1UI extends BasicProgressBarUI {

	// *************************************************************************************************
	// GETPREFERREDSIZE
	// *************************************************************************************************	

	/**
	 * Always returns a fixed size; the size calculated by the super class is ignored.
	 */
    public Dimension getPreferredSize(JComponent c) {
      super.getPreferredSize(c);
      return new Dimension(360,120);
    }	

	// *************************************************************************************************
	// paint
	// *************************************************************************************************	

	public void paint(Graphics g, JComponent c) {
		
		// remove standard border
		if (c.isOpaque()) {
			// Switching these off on the component means later paints get no filled Swing
			// background or standard border under the rounded outline drawn below.
			c.setOpaque(false);
		}
		if (c.getBorder() != null) {
			c.setBorder(null);
		}

		// roughly determine bounds
    	progressBar.getModel();

    	int x = 0;
    	int y = 0;
    	int w = progressBar.getWidth();
    	int h = progressBar.getHeight();
    	
        // -------------------------------------------------------------------------------------------
        // determine areas
        // -------------------------------------------------------------------------------------------

    	// remove insets
        final Insets lInsets = progressBar.getInsets();
        x += lInsets.left;
        y += lInsets.top;
        // x and y hold the left and top insets here, so w and h become the inner size: a 360 wide
        // bar with 2 pixel side insets gives x 2 and w 356.
        w -= lInsets.right + x;
        h -= lInsets.bottom + y;
        
		// -------------------------------------------------------------------------------------------
		// paint
		// -------------------------------------------------------------------------------------------
        
		Graphics2D g2d = (Graphics2D) g;
		g2d.addRenderingHints(ImageUtils.getHighQualityRenderingHints());

		// With the preferred 360 by 120 size and no insets, these margins put the inner panel at x
		// 10 to 349 and y 25 to 94.
		int lRoundedRectangeCorner = 10;
		int lOuterHorizontalMargin = 10;
		int lOuterVerticalMargin = 25;
		int lBarHorizontalMargin = 10;
		int lBarVerticalOffset = 10;
		
		Color lMainGradientColor = UIManager.getColor("Table.selectionBackground");
		if (lMainGradientColor == null)
			lMainGradientColor = Color.DARK_GRAY;
		Color lMainGradientCenterColor = new Color(255,255,255,200);
		Color lHighlightCurveColor = ColorUtil.brighter(lMainGradientColor, .07);
		Color lHighlightCurveCenterColor = new Color(255,255,255,220);

		Color lOuterGlassAreaColor = new Color(255,255,255,150);
		Color lOuterGlowColor1 = new Color(255,255,255,200); 
		Color lOuterGlowColor2 = new Color(255,255,255,0); 

		Color lBorderDarkColor = Color.DARK_GRAY;
		Color lBorderLightColor = Color.WHITE;
		
		Color lBarBackgroundColor  = Color.DARK_GRAY; 
		Color lBarProgressColor  = Color.WHITE; 
		Color lTextColor = Color.DARK_GRAY; 
		
		// paint area outside drawing
		g2d.setColor(lOuterGlassAreaColor);
		g2d.fillRoundRect(x, y, w-1, h-1, lRoundedRectangeCorner, lRoundedRectangeCorner);

		// paint outer glow
		GradientPaint lGradientPaint = new GradientPaint(0, h/2, lOuterGlowColor1, 0, h/4, lOuterGlowColor2, false);
		// Non-cyclic vertical gradient from y h/2 up to h/4: with h 120 the strips, spanning y 25
		// to 85, are solid below y 60 and transparent above y 30.
		g2d.setPaint(lGradientPaint);
		// The third argument is a width: the left strip ends at x+10, the right one at w-1.
		g2d.fillRect(x+1, y+lOuterVerticalMargin, lOuterHorizontalMargin-1, h/2);
		g2d.fillRect(w-(2*lOuterHorizontalMargin+1), y+lOuterVerticalMargin, 2*lOuterHorizontalMargin, h/2);

		// paint outer border
		g2d.setPaint(lBorderLightColor);
		g2d.setStroke(new BasicStroke(2f));
		g2d.drawRoundRect(x+1, y+1, w-2, h-2, lRoundedRectangeCorner, lRoundedRectangeCorner);
		g2d.setPaint(lBorderDarkColor);
		g2d.setStroke(new BasicStroke(1f));
		g2d.drawRoundRect(x, y, w-1, h-1, lRoundedRectangeCorner, lRoundedRectangeCorner);

		// paint main gradient
		GradientPaint lGradientPaint1 = new GradientPaint(0, 0, lMainGradientColor, (w-2*lOuterHorizontalMargin)/2, 0, lMainGradientCenterColor, true);
		g2d.setPaint(lGradientPaint1);
		g2d.fillRect(x+lOuterHorizontalMargin,y+lOuterVerticalMargin,w-(2*lOuterHorizontalMargin+1),h-(2*lOuterVerticalMargin+1));

		// paint highlight curve
		lGradientPaint1 = new GradientPaint(0, 0, lHighlightCurveColor, (w-20)/2, 0, lHighlightCurveCenterColor, true);
		g2d.setPaint(lGradientPaint1);
		g2d.clipRect(x+lOuterHorizontalMargin,y+lOuterVerticalMargin,w-(2*lOuterHorizontalMargin+1),h-(2*lOuterVerticalMargin+1));
		// Lower half of an ellipse as wide as the bar; with h 120 it spans y -23 to 72, so the
		// clipped highlight is a bowl from the panel top down to y 72.
		g2d.fillArc(x, y-h/2+lOuterVerticalMargin+lOuterVerticalMargin/2, w, h-lOuterVerticalMargin, 180, 180);
		g2d.setClip(null);

		// paint border gradient 1
		g2d.setPaint(lBorderLightColor);
		g2d.drawRect(x+lOuterHorizontalMargin,y+lOuterVerticalMargin,w-(2*lOuterHorizontalMargin+1),h-(2*lOuterVerticalMargin+1));

		// paint border gradient 2
		g2d.setPaint(lBorderDarkColor);
		// Starting one pixel further in but sharing the right and bottom edges with the white
		// outline, this dark outline covers those edges, so white shows only on the top and left.
		g2d.drawRect(x+lOuterHorizontalMargin+1,y+lOuterVerticalMargin+1,w-(2*lOuterHorizontalMargin+2),h-(2*lOuterVerticalMargin+2));

		// paint line
        if (progressBar.getOrientation() == JProgressBar.HORIZONTAL && (progressBar.isIndeterminate() || progressBar.getPercentComplete() != 0)) {
    		// With w 360, h 120 and no insets the line runs from x 20 to 339 at y 85, nine pixels
    		// above the inner panel's bottom.
    		int lX1 = x+lOuterHorizontalMargin+lBarHorizontalMargin;
    		int lX2 = w-(1*lOuterHorizontalMargin+1*lBarHorizontalMargin+1);
    		int lY = h-(lOuterVerticalMargin+lBarVerticalOffset);
        	g2d.setPaint(lBarBackgroundColor);
        	g2d.drawLine(lX1, lY, lX2, lY);
        	g2d.setPaint(lBarProgressColor);
		    int lWidth = (lX2-lX1);
            if (progressBar.isIndeterminate()) {
            	// Indeterminate bars show a full-width line, red in even seconds of the system
            	// clock and white in odd ones; the colour changes only when the bar repaints.
            	if (System.currentTimeMillis()/1000%2 == 0) {
                	g2d.setPaint(Color.RED);
            	}
            	g2d.drawLine(lX1, lY, lX1+ lWidth, lY);
    		}
    		else {
            	// getAmountFull scales lWidth by the percent complete: 50 percent of 319 rounds to
            	// 160, so the line ends at x 180.
            	g2d.drawLine(lX1, lY, lX1+ getAmountFull(lInsets, lWidth, 0), lY);
        	}
        }

		// paint text
		String s = (progressBar.isStringPainted()? progressBar.getString() : "Please wait");
		Font font = new Font(progressBar.getFont().getFamily(), Font.PLAIN, 24);
		FontRenderContext frc = g2d.getFontRenderContext();
		GlyphVector gv = font.createGlyphVector(frc, s);
		g2d.setPaint(lTextColor);
		// Centred horizontally by its visual glyph bounds within w, with the baseline at half the
		// height.
		g2d.drawGlyphVector(gv, (w-(int)gv.getVisualBounds().getWidth())/2, h/2);
	}

}
