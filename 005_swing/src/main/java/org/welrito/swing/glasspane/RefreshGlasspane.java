/*
 * Wraps a component in a JXLayer whose LockableUI, while locked, paints a refreshing icon centred
 * over it. The layer is this panel's only child, and it is read back by index 0. Being refreshing
 * means the layer is locked. The balanced setters keep a counter, adding one for each true and
 * taking one away for each false, and the layer stays locked while the counter is above zero. The
 * plain setters reset that count. The InvokeLater and InvokeAndWait variants wrap either kind of
 * update in a Runnable for the project's SwingUtilities helpers.
 */
package org.welrito.swing.glasspane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;
import org.welrito.swing.IconSet;
import org.welrito.swing.IconUtils;
import org.welrito.swing.SwingUtilities;

/**
 * Adds a 'in refresh' glass pane to a component
 *
 */
public class RefreshGlasspane extends JPanel
{
   // ---------------------------------------------------------------------------------------------
   // Constructor

   public RefreshGlasspane(JComponent jcomponent)
   {
      setLayout(new BorderLayout());
      // The layer must remain child 0, because the refreshing getter and setters fetch it with
      // getComponent(0) and cast it to JXLayer.
      add(wrap(jcomponent));
   }
   
   // ---------------------------------------------------------------------------------------------
   // Refreshing
   
   public boolean getRefreshing()
   {
      return getRefreshing(getComponent(0));
   }
   
   public void setRefreshingBalanced(boolean value)
   {
      if (value)
      {
         this.iRefreshing.incrementAndGet();
      }
      else
      {
         this.iRefreshing.decrementAndGet();
      }
      // Example: true, true, false gives counts 1, 2, 1, so the layer stays locked, and a second
      // false brings it to 0 and unlocks it. After an unmatched false the count is -1, so a later
      // true only brings it back to 0, which is not locked.
      setRefreshing(getComponent(0), this.iRefreshing.get() > 0);
   }

   private volatile AtomicInteger iRefreshing = new AtomicInteger(0);
   
   public void setRefreshingBalancedInvokeAndWait(final boolean value)
   {
      SwingUtilities.invokeAndWait2(new Runnable() {
         @Override
         public void run()
         {
            setRefreshingBalanced(value);
         }
      });
   }
   
   public void setRefreshingBalancedInvokeLater(final boolean value)
   {
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run()
         {
            setRefreshingBalanced(value);
         }
      });
   }
   
   public void setRefreshing(boolean value)
   {
      // This primes the counter to the opposite value, so that the balanced call that follows
      // lands on exactly 1 for true (0 + 1) or 0 for false (1 - 1), dropping any earlier nesting.
      this.iRefreshing.set(value ? 0 : 1);
      setRefreshingBalanced(value);
   }
   
   public void setRefreshingInvokeAndWait(final boolean value)
   {
      SwingUtilities.invokeAndWait2(new Runnable() {
         @Override
         public void run()
         {
            setRefreshing(value);
         }
      });
   }
   
   public void setRefreshingInvokeLater(final boolean value)
   {
      SwingUtilities.invokeLater(new Runnable() {
         @Override
         public void run()
         {
            setRefreshing(value);
         }
      });
   }
   
   // ---------------------------------------------------------------------------------------------
   // Methods
   
   /**
    * Wrap the component in a layer that shows a refreshing icon while locked.
    *
    * @param jcomponent The component to wrap.
    * @return The wrapping layer.
    */
   public static Component wrap(JComponent jcomponent)
   {
      JXLayer<JComponent> lJXLayer = new JXLayer<JComponent>(jcomponent);
      LockableUI lAbstractLayerUI = new LockableUI() {
         @Override
         public void paint(Graphics g, JComponent jxlayer)
         {
            // The wrapped content is painted first, so the icon is drawn on top of it.
            super.paint(g, jxlayer);

            Graphics2D g2 = (Graphics2D) g;
            if (isLocked())
            {
               // Centres a 48-pixel square. For example, a 200 by 100 layer puts the icon at (76,
               // 26).
               g2.drawImage(cRefreshingIcon, (jxlayer.getWidth() - 48) / 2, (jxlayer.getHeight() - 48) / 2, null);
            }
         }
      };
      lJXLayer.setUI(lAbstractLayerUI);
      return lJXLayer;
   }
   
   /**
    * A static field, so the image is created once when the class loads and shared by every
    * instance.
    */
   private static BufferedImage cRefreshingIcon = IconUtils.createBufferedImage(IconSet.get("refreshing", IconSet.Type.DETAIL));
   
   private static void setRefreshing(Component panel, boolean value) {
      // The current lock state is checked first, so setLocked is only called when the value
      // actually changes.
      boolean lOldValue = ((LockableUI)((JXLayer)panel).getUI()).isLocked();
      if (lOldValue != value) {
         ((LockableUI)((JXLayer)panel).getUI()).setLocked(value);
      }
   }

   private static boolean getRefreshing(Component panel) {
      return ((LockableUI)((JXLayer)panel).getUI()).isLocked();
   }
}
