package org.welrito.swing.glasspane;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.welrito.swing.ColorUtil;
import org.welrito.swing.ImageUtils;

/**
 * GlassPane, a semi transparent panel that can be attached to a frame or applet, either as its
 * glass pane or on a layer of its layered pane. When blocking, it absorbs mouse and key events,
 * shielding the user from the components beneath it.
 */
public class GlassPane extends JPanel implements AWTEventListener, PropertyChangeListener {
   private static final long serialVersionUID = 1L;

   // ------------------------------------------------------------------------------

   // provide a version string
   public static final String SOURCECODE_VERSION = "$Revision: 1.18 $";

   // ------------------------------------------------------------------------------

   // Log4j logger
   static Logger log4j = Logger.getLogger(GlassPane.class.getName());

   // ------------------------------------------------------------------------------
   // Constructors

   public GlassPane(JFrame frame) {
      this(frame, true);
   }

   public GlassPane(JFrame frame, boolean block) {
      construct(frame, null, block, true);
   }

   public GlassPane(JFrame frame, boolean block, boolean draw) {
      construct(frame, null, block, draw);
   }

   public GlassPane(JApplet applet) {
      this(applet, true);
      construct(null, applet, false, true);
   }

   public GlassPane(JApplet applet, boolean block) {
      construct(null, applet, block, true);
   }

   public GlassPane(JApplet applet, boolean block, boolean draw) {
      construct(null, applet, block, draw);
   }

   /**
    * Shared by all constructors. Only one of frame and applet is expected to be set; the other
    * methods use the frame when it is set and otherwise assume the applet.
    */
   private void construct(JFrame frame, JApplet applet, boolean block, boolean draw) {
      iFrame = frame;
      iApplet = applet;
      setOpaque(false);

      // draw and set cursor
      setDraw(draw);
      // The wait cursor also keeps contains() from letting events through, since that override
      // only passes them on with the default cursor.
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

      // add listeners to lock behaviour
      if (block) {
         // The empty adapters do nothing themselves. Their presence makes Swing deliver mouse and
         // key events to this panel instead of the components beneath, and makes contains() report
         // hits.
         this.addMouseListener(new java.awt.event.MouseAdapter() {
         });
         this.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
         });
         this.addKeyListener(new java.awt.event.KeyAdapter() {
         });

         // request the focus
         this.requestFocus();
      }

      // create the pattern to paint the semi transparent glass pane
      BufferedImage lBufferedImage = ImageUtils.createBufferedImage(4, 4);
      Graphics2D lGraphics2D = lBufferedImage.createGraphics();

      // The look and feel may have no Label.foreground; black is used then.
      Color lColor = javax.swing.UIManager.getColor("Label.foreground");
      if (lColor == null) {
         lColor = Color.BLACK;
      }
      // Shift the color by 0.2 so the pattern stays visible: dark foregrounds are brightened,
      // light ones darkened.
      lColor = ColorUtil.isDark(lColor) ? ColorUtil.brighter(lColor, 0.2) : ColorUtil.darker(lColor, 0.2);

      lGraphics2D.setColor(lColor);
      lGraphics2D.fillRect(0, 0, 1, 1);
      lGraphics2D.fillRect(1, 1, 2, 2);

      Rectangle lRectangle = new Rectangle(0, 0, 2, 2);
      iTexturePaint = new TexturePaint(lBufferedImage, lRectangle);
   }

   // ------------------------------------------------------------------------------

   /**
    * When the focus moves to a component of the frame or applet that lies beneath this glass pane,
    * move the focus back to the associated container, the frame or the applet
    */
   public void propertyChange(PropertyChangeEvent evt) {
      // A null new focus owner means no component holds focus, so there is nothing to redirect.
      if (evt.getNewValue() != null) {
         boolean lFrameFound = false; // the frame is one of its parents
         boolean lAppletFound = false; // the applet is one of its parents
         boolean lGlassPaneFound = false; // this glass pane is one of its parents
         boolean lAssociatedContainerFound = false; // the associated container is one of its parents
         Component lComponent = (Component) evt.getNewValue();
         // Walks the ancestors only, starting with the parent; the new owner itself is compared
         // separately below.
         while (lComponent.getParent() != null) {
            lComponent = lComponent.getParent();
            lFrameFound |= lComponent.equals(iFrame);
            lAppletFound |= lComponent.equals(iApplet);
            lGlassPaneFound |= lComponent.equals(this);
            lAssociatedContainerFound |= lComponent.equals(getAssociatedContainer());
         }

         // Redirect only when the new owner lies inside the frame or applet, is not the frame,
         // this pane or the associated container, and is not nested in this pane or the associated
         // container.
         if (!evt.getNewValue().equals(iFrame) && !evt.getNewValue().equals(this) && !evt.getNewValue().equals(getAssociatedContainer()) && (lFrameFound || lAppletFound) && !lGlassPaneFound
               && !lAssociatedContainerFound) {

            // Focus goes to the associated container first, then the frame, then the applet.
            if (getAssociatedContainer() != null) {
               getAssociatedContainer().requestFocus();
            } else if (iFrame != null) {
               iFrame.requestFocus();
            } else if (iApplet != null) {
               iApplet.requestFocus();
            }
         }
      }
   }

   // ------------------------------------------------------------------------------

   public boolean getDraw() {
      return iDraw;
   }

   public void setDraw(boolean value) {
      iDraw = value;
   }

   private boolean iDraw = true;

   // ------------------------------------------------------------------------------

   public Container getAssociatedContainer() {
      return iAssociatedContainer;
   }

   public void setAssociatedContainer(Container value) {
      iAssociatedContainer = value;
   }

   private Container iAssociatedContainer = null;

   // ------------------------------------------------------------------------------

   /**
    * attach it as the frame's glasspane, remembers the old one and adds a
    * propertyChangeListener to watch out for focus changes
    */
   public void attachAsGlassPane() {
      if (iFrame != null) {
         iOriginalGlassPane = iFrame.getGlassPane();
         // JRootPane gives the new glass pane the visibility of the one it replaces, so
         // setVisible(true) is still needed when the original was hidden.
         iFrame.setGlassPane(this);
         setVisible(true);
         // Removing before adding keeps a repeated attach from registering this listener twice.
         KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", this);
         KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", this);
      }
      if (iApplet != null) {
         iOriginalGlassPane = iApplet.getGlassPane();
         iApplet.setGlassPane(this);
         setVisible(true);
         KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", this);
         KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", this);
      }
   }

   Component iOriginalGlassPane = null;

   // ------------------------------------------------------------------------------
   /**
    * puts this panel on a layer of the layered pane, sizes it to the frame or applet
    * and keeps it sized along with the content pane
    *
    * @param layer
    *           The layer to which this GlassPane is added
    */

   public void attachToLayer(int layer) {
      // Uses the frame when set, else the applet; with neither set this throws
      // NullPointerException.
      JLayeredPane lLayeredPane = (iFrame != null ? iFrame.getRootPane() : iApplet.getRootPane()).getLayeredPane();
      lLayeredPane.add(this, Integer.valueOf(layer), 20);
      // detach() hides the pane, so an attach after it shows the pane again
      setVisible(true);
      setLocation(0, 0);
      // Sized to the whole frame or applet, not just the content pane. The listener below repeats
      // this when the content pane is resized or shown.
      setSize(iFrame != null ? iFrame.getSize() : iApplet.getSize());
      KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", this);
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", this);
      // Created once and kept, so that detach() can remove the same instance.
      if (iComponentListener == null) {
         iComponentListener = new java.awt.event.ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
               setSize(iFrame != null ? iFrame.getSize() : iApplet.getSize());
            }

            public void componentShown(ComponentEvent e) {
               setSize(iFrame != null ? iFrame.getSize() : iApplet.getSize());
            }
         };
      }
      (iFrame != null ? iFrame.getContentPane() : iApplet.getContentPane()).addComponentListener(iComponentListener);
   }

   ComponentListener iComponentListener = null;

   /**
    * As attachToLayer(int) where the default layer is used
    */
   public void attachToLayer() {
      attachToLayer(JLayeredPane.DEFAULT_LAYER.intValue());
   }

   // ------------------------------------------------------------------------------

   /**
    * Remove the glasspane
    */
   public void detach() {
      // restore the original glasspane and remove this glasspane
      if (this.isVisible())
         this.setVisible(false);
      // Restores the original only while this pane is still installed, so a glass pane set by
      // other code in the meantime is left alone.
      if (iFrame != null && iFrame.getGlassPane() == this)
         iFrame.setGlassPane(iOriginalGlassPane);
      if (iApplet != null && iApplet.getGlassPane() == this)
         iApplet.setGlassPane(iOriginalGlassPane);
      iOriginalGlassPane = null;
      // Runs for both attach modes; removing a component that is not in the layered pane has no
      // effect.
      JLayeredPane lLayeredPane = (iFrame != null ? iFrame.getRootPane() : iApplet.getRootPane()).getLayeredPane();
      lLayeredPane.remove(this);
      (iFrame != null ? iFrame.getContentPane() : iApplet.getContentPane()).removeComponentListener(iComponentListener);
      // Unregistering here stops focus from being pulled back once detached.
      KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", this);
   }

   // ------------------------------------------------------------------------------

   public void setPoint(Point point) {
      iPoint = point;
   }

   private Point iPoint = new Point();

   // ------------------------------------------------------------------------------

   private BufferedImage iJFrameImage = null;
   protected TexturePaint iTexturePaint = null;
   private JFrame iFrame; // The frame to which this glass pane is attached
   private JApplet iApplet; // The applet to which this glass pane is attached

   // ------------------------------------------------------------------------------
   /**
    * Override of paint component
    */
   protected void paintComponent(Graphics g) {
      if (getDraw()) {
         Graphics2D lGraphics2D = (Graphics2D) g;
         // fill it
         lGraphics2D.setPaint(iTexturePaint);
         // The pattern is painted at 80% opacity over what lies beneath.
         lGraphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
         if (iFrame != null) {
            lGraphics2D.fillRect(0, 0, iFrame.getWidth(), iFrame.getHeight());
         }
         if (iApplet != null) {
            lGraphics2D.fillRect(0, 0, iApplet.getWidth(), iApplet.getHeight());
         }

         // draw the frame image
         if (iFrame != null) {
            lGraphics2D.drawImage(iJFrameImage, 0, 0, iFrame.getWidth(), iFrame.getHeight(), null);
         }

         // release resources
         lGraphics2D.dispose();
      }
   }

   // ------------------------------------------------------------------------------

   @Override
   public void eventDispatched(AWTEvent event) {
      // handle relevant mouse events
      if (event instanceof MouseEvent) {
         MouseEvent me = (MouseEvent) event;

         // the event is not for us, just ignore it
         // events come from everywhere, stick to the frame or applet
         if (iFrame != null && !SwingUtilities.isDescendingFrom(me.getComponent(), iFrame))
            return;
         if (iApplet != null && !SwingUtilities.isDescendingFrom(me.getComponent(), iApplet))
            return;

         // remove position info on exit
         if (me.getID() == MouseEvent.MOUSE_EXITED && (me.getComponent() == iFrame || me.getComponent() == iApplet)) {
            // Only leaving the frame or applet itself clears the point; exits from inner
            // components are converted like any other event.
            iPoint = null;
         }

         // convert all others to point on this component
         else {
            // Converts to this panel, attached as the glass pane or on a layer.
            MouseEvent converted = SwingUtilities.convertMouseEvent(me.getComponent(), me, this);
            iPoint = converted.getPoint();
         }
         // Repaints on every mouse event within the frame or applet.
         repaint();
      }
   }

   /**
    * Without any listeners and with the default cursor, the GlassPane lets all events pass through
    * to the components beneath it
    */
   @Override
   public boolean contains(int x, int y) {
      // Reporting no hit lets mouse events reach the components beneath. This needs no mouse,
      // motion or wheel listeners and the default cursor; getPredefinedCursor returns shared
      // instances, so the identity check works.
      if (this.getMouseListeners().length == 0 && this.getMouseMotionListeners().length == 0 && this.getMouseWheelListeners().length == 0 && this.getCursor() == Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR))
         return false;
      return super.contains(x, y);
   }

   // ------------------------------------------------------------------------------
   // Helper methods

   public static GlassPane addAsGlassPane(JFrame frame, boolean block) {
      GlassPane lGlassPane = new GlassPane(frame, block);
      lGlassPane.attachAsGlassPane();
      return lGlassPane;
   }

   // ------------------------------------------------------------------------------

   public static GlassPane addToLayer(JFrame frame, boolean block, int layer) {
      GlassPane lGlassPane = new GlassPane(frame, block);
      lGlassPane.attachToLayer(layer);
      return lGlassPane;
   }

   public static GlassPane addToLayer(JApplet applet, boolean block, int layer) {
      GlassPane lGlassPane = new GlassPane(applet, block);
      lGlassPane.attachToLayer(layer);
      return lGlassPane;
   }

   // ------------------------------------------------------------------------------

   public static GlassPane addToLayer(JFrame frame, boolean block) {
      return addToLayer(frame, block, JLayeredPane.DEFAULT_LAYER.intValue());
   }

   public static GlassPane addToLayer(JApplet frame, boolean block) {
      return addToLayer(frame, block, JLayeredPane.DEFAULT_LAYER.intValue());
   }

}
