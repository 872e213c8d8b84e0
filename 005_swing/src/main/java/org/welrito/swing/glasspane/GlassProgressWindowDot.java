/*
 * Progress window that shows a left-to-right dot gauge. The constructor paints a small round dot
 * image, builds a DotLTR gauge from it and adds the gauge to this panel. Each setValue call is
 * then forwarded straight to that gauge.
 */
package org.welrito.swing.glasspane;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.welrito.swing.ImageUtils;
import org.welrito.swing.gauge.dot.DotLTR;

public class GlassProgressWindowDot extends GlassProgressWindow
{
   // ---------------------------------------------------------------------------------------------
   // Serialver
   
   private static final long serialVersionUID = 1L;

   // ---------------------------------------------------------------------------------------------
   // Source code version
   
   // provide a version string
   public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

   // ---------------------------------------------------------------------------------------------
   // Log4j
   
   // Log4j logger
   static Logger log4j = Logger.getLogger(GlassProgressWindowDot.class.getName());
   
   // ---------------------------------------------------------------------------------------------
   // Constructor

   public GlassProgressWindowDot(JFrame frame)
   {
      super(frame);
      // Calls this class's own private construct(), not the superclass's construct(JFrame). It
      // runs after super(frame) has finished, so the gauge is added to a panel the superclass has
      // already set up.
      construct();
   }
   
   /**
    * Build up the UI
    */
   private void construct()
   {
      // image we will use for dot
      Color lColor2 = Color.BLACK;
      Color lColor = Color.WHITE;
      int size = 10;
      // An ARGB image starts fully transparent, so the corners outside the oval stay see-through
      // and only the round dot shows.
      BufferedImage lBufferedImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
      Graphics2D lGraphics2D = (Graphics2D)lBufferedImage.getGraphics();
      lGraphics2D.addRenderingHints(ImageUtils.getHighQualityRenderingHints());
      lGraphics2D.setColor(lColor);
      // The white fill is drawn first and the black outline over it, so the outline stays visible
      // on the dot's edge.
      lGraphics2D.fillOval(0, 0, size, size);
      lGraphics2D.setColor(lColor2);
      lGraphics2D.drawOval(0, 0, size, size);
      
      // gauge
      iGauge = new DotLTR(lBufferedImage);
      iGauge.setDrawTicks(false);
      iGauge.setDrawTrack(true);
      // The gauge is placed by whatever layout the superclass has given this panel.
      this.add(iGauge);
      
   }
   /**
    * Stays null until construct() runs. The constructor always runs construct(), so setValue below
    * can use the gauge once construction has finished.
    */
   private DotLTR iGauge = null;

   // ---------------------------------------------------------------------------------------------
   // Methods
   
   /**
    * Set the progress value
    * @param value
    */
   public void setValue(double value)
   {
      iGauge.setValue(value);
   }
}
