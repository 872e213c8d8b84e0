/*
 * Fogs a component or a whole window's content by wrapping it in a JXLayer whose lockable UI
 * paints a textured film over the view while locked and shows an on-top panel centered in the
 * layer's glass pane. A reference counter holds the fogged state: setFoggedBalanced moves it by
 * one, and setFogged forces it to exactly fogged or clear. For a JFrame or JDialog, the first fog
 * swaps this panel in as content pane and calls block. The last unfog restores the content pane
 * and calls unblock to end that wait.
 */
package org.welrito.swing.glasspane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;
import org.jdesktop.jxlayer.JXLayer;
import org.jdesktop.jxlayer.plaf.ext.LockableUI;
import org.welrito.swing.ColorUtil;
import org.welrito.swing.FoxtrotUtils;
import org.welrito.swing.ImageUtils;
import org.welrito.swing.SwingUtilities;

public class FoggedGlasspane extends JPanel {
    private static final long serialVersionUID = 1;

    public static final String SOURCECODE_VERSION = "$Revision: 1.10 $";
    static Logger log4j = Log4jUtil.createLogger();

    // gather information
    public FoggedGlasspane(JComponent jcomponent) {
        this(jcomponent, null);
    }

    public FoggedGlasspane(JComponent jcomponent, JComponent onTopComponent) {
        // set properties
        setWrappedComponent(jcomponent);
        // This must run before the UI below is built, because the EnhancedLockableUI constructor
        // hides the on-top component and installUI adds it to the glass pane.
        setOnTopComponent(onTopComponent);

        // texture paint
        BufferedImage lBufferedImage = ImageUtils.createBufferedImage(4, 4);
        Graphics2D lGraphics2D = lBufferedImage.createGraphics();
        Color lColor = UIManager.getColor("Label.foreground");
        if (lColor == null) {
            lColor = Color.BLACK;
        }
        // The black fallback counts as dark and becomes 20% brighter; a light foreground is made
        // 20% darker instead.
        lColor = ColorUtil.isDark(lColor) ? ColorUtil.brighter(lColor, 0.20) : ColorUtil.darker(lColor, 0.20);
        lGraphics2D.setColor(lColor);
        // The color goes on pixel (0,0) and on the 2x2 block at (1,1); the rest of the 4x4 image
        // stays as createBufferedImage left it.
        lGraphics2D.fillRect(0, 0, 1, 1);
        lGraphics2D.fillRect(1, 1, 2, 2);
        // The 4x4 image is scaled into this 2x2 anchor and repeated across the fill, so the
        // pattern is finer than the image itself.
        Rectangle lRectangle = new Rectangle(0, 0, 2, 2);
        iTexturePaint = new TexturePaint(lBufferedImage, lRectangle);

        // LockableUI
        iLockableUI = new EnhancedLockableUI() {
            @Override
            protected void paintLayer(Graphics2D g2, JXLayer<JComponent> jxlayer) {
                // paint complete
                super.paintLayer(g2, jxlayer);

                // optionally add a film over it
                if (getFogged()) {
                    // translucent brightish fill
                    g2.setColor(new Color(128, 128, 128, 100));
                    
                    // paint
                    g2.setPaint(iTexturePaint);
                    g2.fillRect(0, 0, jxlayer.getWidth(), jxlayer.getHeight());
                }
            }
        };
        iJXLayer = new JXLayer<JComponent>(iWrappedComponent);
        // setUI runs installUI on the layer, which centers the on-top component in the glass pane.
        iJXLayer.setUI(iLockableUI);
        setLayout(new BorderLayout());
        // iJFrame and iJDialog are still null at this point, so addImpl takes the default path and
        // the layer fills this panel.
        add(iJXLayer);
    }
    private JXLayer<JComponent> iJXLayer = null;

    // texturepaint
    private TexturePaint iTexturePaint = null;
    private EnhancedLockableUI iLockableUI = null;
    
    
    // alternative constructor
    private boolean iModal = true;

    public FoggedGlasspane(JFrame window) {
        this( (JComponent) window.getContentPane(), new JPanel());
        getOnTopComponent().setOpaque(false);
        iJFrame = window;
        // the layer took the content pane out of the window; it goes back until the first fog
        window.setContentPane(getWrappedComponent());
    }
    private JFrame iJFrame = null;
    
    public FoggedGlasspane(JDialog window) {
        this( (JComponent) window.getContentPane(), new JPanel());
        getOnTopComponent().setOpaque(false);
        iJDialog = window;
        window.setContentPane(getWrappedComponent());
    }
    private JDialog iJDialog = null;



    // properties
    public JComponent getWrappedComponent() { return iWrappedComponent; }
    public void setWrappedComponent(JComponent value) { iWrappedComponent = value; }
    private JComponent iWrappedComponent = null;

    public JComponent getOnTopComponent() { return iOnTopComponent; }
    private void setOnTopComponent(JComponent value) { this.iOnTopComponent = value; }
    private JComponent iOnTopComponent = null;

    /**
     * True only when the counter is positive; zero or a negative value means clear.
     */
    public boolean getFogged() { return iFogged.get() > 0; }
    public void setFogged(boolean value) {
        // hard reset and hard set
        if (getFogged() == value) {
            // When the panel is already in the requested state, the counter is only snapped to 1
            // or 0, so extra balanced fogs are dropped with no window swap or block.
            iFogged.set(value ? 1 : 0);
            return;
        }
        // The counter is set to the opposite end so the balanced step crosses the boundary and
        // runs the swap. For example, with the counter at 3, setFogged(false) first stores 1, then
        // decrements it to 0 and restores the content pane.
        iFogged.set(value ? 0 : 1);
        setFoggedBalanced(value);
    }
    public void setFoggedBalanced(boolean value) {
        // get the current value and prepare the ref counter
        boolean lOldValue = getFogged();
        if (value) {
            // Unmatched clears drive the counter negative: from 0, a false gives -1, and a later
            // true only reaches 0, so the panel stays clear.
            iFogged.incrementAndGet();
        }
        else {
            iFogged.decrementAndGet();
        }
        boolean lNewValue = getFogged();

        // set the glasspane visible
        iLockableUI.setLocked(lNewValue);
        
        // swap in this panel or restore the original content pane if needed
        if (iJFrame != null && !lOldValue && lNewValue) {
            // unfogging took the content pane out of the layer, so it is put back each time
            iJXLayer.setView(getWrappedComponent());
            iJFrame.setContentPane(this);
            SwingUtilities.forceRefresh(iJFrame);
            // block hands FoxtrotUtils.invokeAndWaitConcurrent a callable that stays in acquire
            // until unblock releases a permit at the matching unfog.
            block();
        }
        if (iJFrame != null && lOldValue && !lNewValue) {
            iJFrame.setContentPane(getWrappedComponent());
            SwingUtilities.forceRefresh(iJFrame);
            // unblock runs only after the content pane is back, releasing the wait that started
            // with the fog.
            unblock();
        }
        if (iJDialog != null && !lOldValue && lNewValue) {
            iJXLayer.setView(getWrappedComponent());
            iJDialog.setContentPane(this);
            SwingUtilities.forceRefresh(iJDialog);
            block();
        }
        if (iJDialog != null && lOldValue && !lNewValue) {
            iJDialog.setContentPane(getWrappedComponent());
            SwingUtilities.forceRefresh(iJDialog);
            unblock();
        }
    }
    private volatile AtomicInteger iFogged = new AtomicInteger(0);



    // methods
    @Override
    public void setVisible(boolean value) {
        super.setVisible(value);
        if (iJFrame != null || iJDialog != null) {
            // In window mode each show counts as one fog and each hide as one unfog, so visibility
            // pairs up with the other balanced calls.
            setFoggedBalanced(value);
        }
    }
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        // default
        if (iJFrame == null && iJDialog == null) {
            super.addImpl(comp, constraints, index);
        }
        // if a JFrame or JDialog we add, we add to the onTopComponent
        else {
            // Added components go into the on-top panel, which sits centered in the layer's glass
            // pane and is visible only while locked.
            getOnTopComponent().add(comp, constraints, index);

            // set the glasspane if it is a DialogWindowForGlasspane
            if (comp instanceof DialogWindowForGlasspane) {
                ((DialogWindowForGlasspane)comp).setGlasspane(this);
            }
        }
    }



    // LockableUI that shows the on-top component while locked
    public class EnhancedLockableUI extends LockableUI {
        @SuppressWarnings("unchecked")
        public EnhancedLockableUI() {
            // set initial glasspane
            if (getOnTopComponent() != null) {
                // The outer constructor sets the on-top component before creating this UI, so it
                // starts hidden here until setLocked(true).
                getOnTopComponent().setVisible(false);
                getOnTopComponent().setCursor(Cursor.getDefaultCursor());
            }
        }

        @Override
        public void installUI(JComponent c) {
            super.installUI(c);

            // initialize glasspane layout (for centering)
            if (getOnTopComponent() != null) {
                JXLayer<JComponent> l = (JXLayer<JComponent>)c;
                // A GridBagLayout with one default-constraint child centers that child at its
                // preferred size.
                l.getGlassPane().setLayout(new GridBagLayout());
                l.getGlassPane().add(getOnTopComponent());
            }
        }

        @Override
        public void uninstallUI(JComponent c) {
            super.uninstallUI(c);

            // return glasspane layout
            if (getOnTopComponent() != null) {
                JXLayer<JComponent> l = (JXLayer<JComponent>)c;
                l.getGlassPane().setLayout(new FlowLayout());
                l.getGlassPane().remove(getOnTopComponent());
            }           
        }
        
        // sync any visible component in the glasspane
        @Override
        public void setLocked(boolean isLocked) {
            super.setLocked(isLocked);
            if (getOnTopComponent() != null) {
                // The on-top component is shown exactly while the layer is locked.
                getOnTopComponent().setVisible(isLocked);
            }
        }
    }
    

    
    // block with a semaphore
    public void block() {
        // The semaphore starts with zero permits, so acquire waits until unblock releases one.
        final Semaphore lSemaphore = new Semaphore(0, true);
        iSemaphore = lSemaphore;
        try {
            FoxtrotUtils.invokeAndWaitConcurrent(new Callable<Object>() {
                public Object call() throws Exception {
                    try {
                        lSemaphore.acquire();
                        // The field is cleared only if no newer block has replaced it, so a
                        // finished older wait does not erase the current semaphore.
                        if (iSemaphore == lSemaphore) {
                            iSemaphore = null;
                        }
                    }
                    catch (InterruptedException e) { }
                    return null;
                }           
            });
        }
        catch (Exception e) {
            // Failures are only logged, and block returns normally.
            log4j.error(ExceptionUtil.describe(e));
        }
    }
    private Semaphore iSemaphore = null;
    
    // unblock by releasing the semaphore
    public void unblock() {
        // With no pending block there is no semaphore and nothing happens; otherwise each call
        // releases one permit.
        if (iSemaphore != null) {
            iSemaphore.release();
        }
    }
}
