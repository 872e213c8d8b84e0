/*
 * Paints a dashed line inside each side's inset, using EmptyBorder for the insets and one
 * BasicStroke per side whose width equals that side's inset and whose dash pattern uses aDashsize
 * for both the drawn and the skipped segment.
 */
package org.welrito.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.border.EmptyBorder;

public class DashedBorder extends EmptyBorder {

    ////////////////////////////////////////////////////////////////////////////////
    //
    // DashedBorder
    // 
    ////////////////////////////////////////////////////////////////////////////////	

    // easy constructor which just uses the same size for all directions
	public DashedBorder(int aSize, Color aColor) {
		// Dash length 1.0 gives alternating one-unit dashes and gaps.
		this(aSize, aSize, aSize, aSize, aColor, 1.0f);
	}
	
	// full constructor
	public DashedBorder(int aTop, int aLeft, int aBottom, int aRight, Color aColor, float aDashsize) {
		super(aTop, aLeft, aBottom, aRight);
		color = aColor;
		dashsize = aDashsize;
		iBasicStrokeTop = new BasicStroke(aTop, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0.0f, new float[] {aDashsize}, 0.0f);
		iBasicStrokeLeft = new BasicStroke(aLeft, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0.0f, new float[] {aDashsize}, 0.0f);
		iBasicStrokeBottom = new BasicStroke(aBottom, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0.0f, new float[] {aDashsize}, 0.0f);
		iBasicStrokeRight = new BasicStroke(aRight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 0.0f, new float[] {aDashsize}, 0.0f);
	}

	Color color;
	float dashsize;
	
	BasicStroke iBasicStrokeTop;
	BasicStroke iBasicStrokeLeft;
	BasicStroke iBasicStrokeBottom;
	BasicStroke iBasicStrokeRight;
	
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		Graphics2D g2d = (Graphics2D)g;
		Color oldColor = g.getColor();
		// Color and stroke are saved so they can be restored at the end, because the Graphics goes
		// on to paint the rest of the component.
		Stroke oldStroke = g2d.getStroke();
		
		// set what we are going to paint with
		g.setColor(color);
		
		// paint it
		g2d.setStroke(iBasicStrokeTop);
		// A stroke is centered on its line, so drawing at half the inset fills the band: top 4
		// draws at y + 2 and covers y to y + 4.
		if (top > 0) g2d.drawLine(x, y + (top / 2), x + w - 1, y + (top / 2));

		g2d.setStroke(iBasicStrokeRight);
		// Vertical sides run from y + top to y + h - 1 - bottom so they do not overpaint the
		// corners already covered by the full-width top and bottom lines.
		if (right > 0) g2d.drawLine(x + w - 1 - (right / 2), y + top, x + w - 1 - (right / 2), y + h - 1 - bottom);	

		g2d.setStroke(iBasicStrokeBottom);
		if (bottom > 0) g2d.drawLine(x, y + h - 1 - (bottom / 2), x + w - 1, y + h - 1 - (bottom / 2));

		g2d.setStroke(iBasicStrokeLeft);
		if (left > 0) g2d.drawLine(x + (left / 2), y + top, x + (left / 2), y + h - 1 - bottom);
        
        // reset what we borrowed
        g.setColor(oldColor);
        g2d.setStroke(oldStroke);
	}
	
}
