package org.welrito.swing.glasspane;

import java.awt.BorderLayout;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * GlassPanel, a transparent panel on the modal layer of the layered pane of a JFrame or JApplet.
 * When shown it is centered on the frame.
 */
public class GlassPanel extends JPanel
{
   // ---------------------------------------------------------------------------------------------
   // Serialver
   
   private static final long serialVersionUID = 1L;

   // ---------------------------------------------------------------------------------------------
   // Source code version
   
   // provide a version string
   public static final String SOURCECODE_VERSION = "$Revision: 1.4 $";

   // ---------------------------------------------------------------------------------------------
   // Log4j
   
   // Log4j logger
   static Logger log4j = Logger.getLogger(GlassPanel.class.getName());
   
   // ---------------------------------------------------------------------------------------------
   // Methods

   /**
    * Adds the panel to the modal layer
    */
   public GlassPanel(JFrame frame)
   {
      // The frame must be set before construct(), since attach() reads it to find the layered
      // pane.
      setJFrame(frame);
      construct();
   }

   /**
    * Adds the panel to the modal layer
    */
   public GlassPanel(JApplet applet)
   {
      setJApplet(applet);
      construct();
   }
   
   /**
    * Construct, make the panel transparent and add it to the modal layer
    */
   private void construct()
   {
      this.setOpaque(false);
      this.setLayout(new BorderLayout());
      attach();
   }

   // ---------------------------------------------------------------------------------------------
   // Attach
   private void attach() 
   {
      // Uses the frame when set, else the applet.
      JLayeredPane lLayeredPane = (getJFrame() != null ? getJFrame().getRootPane() : getJApplet().getRootPane()).getLayeredPane();
      // Added straight away on the modal layer. Until pack() gives it a size it is zero sized and
      // shows nothing.
      lLayeredPane.add(this, JLayeredPane.MODAL_LAYER, 20);
   }
   
   /**
    * Remove the GlassPanel
    */
   public void detach() 
   {
      // remove
      if (this.isVisible())
         this.setVisible(false);
      JLayeredPane lLayeredPane = (getJFrame() != null ? getJFrame().getRootPane() : getJApplet().getRootPane()).getLayeredPane();
      lLayeredPane.remove(this);
   }

   // ---------------------------------------------------------------------------------------------
   // Properties
   
   /**
    * The wrapped JFrame
    */
   public JFrame getJFrame()
   {
      return this.iJFrame;
   }

   public void setJFrame(JFrame value)
   {
      this.iJFrame = value;
   }

   private JFrame iJFrame = null;

   /**
    * The wrapped JApplet
    */
   public JApplet getJApplet()
   {
      return this.iJApplet;
   }

   public void setJApplet(JApplet value)
   {
      this.iJApplet = value;
   }

   private JApplet iJApplet = null;

   // ---------------------------------------------------------------------------------------------
   // Methods
   
   /**
    * Size, center and show the panel
    */
   public void show()
   {
      pack();
      if (getJFrame() != null)
      {
         centerInFrame();
      }
      super.show();
   }
   
   /**
    * Size the panel to its preferred size
    */
   public void pack()
   {
      // The preferred size comes from the BorderLayout and the children added to it.
      setSize(getPreferredSize());
   }
   
   /**
    * Center the panel on the frame
    */
   public void centerInFrame()
   {
      // Centering needs the frame's size, so a panel built for an applet cannot be centered.
      if (getJFrame() == null)
      {
         throw new IllegalStateException("No JFrame set");
      }
      
      // Integer division: a frame 800 wide and a panel 300 wide give x = 250. A panel larger than
      // the frame gets a negative offset.
      int lX = (getJFrame().getWidth() - getSize().width) / 2;
      int lY = (getJFrame().getHeight() - getSize().height) / 2;
      setLocation(lX, lY);
      revalidate();
   }
}
