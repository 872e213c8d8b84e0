package org.welrito.swing.glasspane;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.border.DropShadowBorder;
import org.welrito.swing.ImageUtils;

/**
 * GlassWindow, a GlassPanel with a drop shadow border and a semi transparent background.
 */
public class GlassWindow extends GlassPanel
{
   // ---------------------------------------------------------------------------------------------
   // Serialver
   
   private static final long serialVersionUID = 1L;

   // ---------------------------------------------------------------------------------------------
   // Source code version
   
   // provide a version string
   public static final String SOURCECODE_VERSION = "$Revision: 1.11 $";

   // ---------------------------------------------------------------------------------------------
   // Log4j
   
   // Log4j logger
   static Logger log4j = Logger.getLogger(GlassWindow.class.getName());
   
   // ---------------------------------------------------------------------------------------------
   // Methods

   /**
    * Adds the window to the modal layer
    */
   public GlassWindow(JFrame frame)
   {
      super(frame);
      construct();
   }

   /**
    * Adds the window to the modal layer
    */
   public GlassWindow(JApplet applet)
   {
      super(applet);
      construct();
   }
   
   /**
    * Construct, set the border and the background
    */
   private void construct()
   {
      // The shadow border takes up the insets; paintComponent paints the background only inside
      // them.
      setBorder(new DropShadowBorder(Color.BLACK, 5));
      setBackground(UIManager.getColor("Label.background"));
   }

   // ---------------------------------------------------------------------------------------------
   // Drawbackground property
   
   public boolean getDrawBackground()
   {
      return this.iDrawBackground;
   }

   public void setDrawBackground(boolean value)
   {
      this.iDrawBackground = value;
   }

   private boolean iDrawBackground = true;

   // ---------------------------------------------------------------------------------------------
   // Draw
   
   protected void paintComponent(Graphics g)
   {
      // With drawing off nothing is painted here, and since the panel is not opaque the layers
      // beneath show through.
      if (getDrawBackground())
      {

         Graphics2D g2 = (Graphics2D) g;
         g2.setRenderingHints(ImageUtils.getHighQualityRenderingHints());

         Insets insets = getInsets();

         Paint lPaint = getBackgroundPaint();
         if (lPaint != null)
         {
            g2.setPaint(lPaint);
            // A 200x100 panel with insets of 5 on every side is filled as 190x90 starting at
            // (5,5), which leaves the shadow area to the border.
            g2.fillRect(insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
         }
      }
   }

   // ---------------------------------------------------------------------------------------------
   // Background paint

   /**
    * return the paint used for the background
    * 
    * @return the background color, partly transparent
    */
   protected Paint getBackgroundPaint()
   {
      // Only the RGB parts are taken; any alpha of the background is replaced by 0.7.
      float[] rgb = getBackground().getRGBColorComponents(null);
      return new Color(rgb[0], rgb[1], rgb[2], 0.7f);
   }
}
