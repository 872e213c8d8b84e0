/*
 * Delays showing and hiding submenus while the pointer moves over a menu's items and popup, and
 * keeps the parent menus open while a nested submenu is in use. Each visibility request is
 * recorded and applied later on the event queue, once the delay has passed since the last enter or
 * exit. Choosing an item closes the whole chain at once.
 */
package org.welrito.swing;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;

public class JMenu extends javax.swing.JMenu {

    public JMenu(String s) {
        super(s);
        getPopupMenu().addMouseListener(m_mouseListener);
    }

    /**
     * The last requested popup state, compared with the real one when the queued runnable runs.
     */
    private boolean m_visible;

    /**
     * The field is static and shared by every JMenu. It holds the last enter or exit time.
     */
    private static long m_time;

    /**
     * Set by add only for nested menus; held weakly so the child alone does not keep its parent
     * reachable.
     */
    private WeakReference<JMenu> m_parent;

    private Runnable m_setVisible = new Runnable() {
        // call setVisible(false/true)
        @Override
        public void run() {
            // A queued change is applied only if still pending. Before the delay has passed it is
            // queued again. With a 200 ms delay, exiting at t hides after about t+200.
            if (m_visible != isPopupMenuVisible())
                if (System.currentTimeMillis() - m_time > getDelay())
                    JMenu.super.setPopupMenuVisible(m_visible);
                else
                    setPopupMenuVisible(m_visible);
        }
    };

    /**
     * Marks this menu and each ancestor as selected or not; later goes through the delayed
     * override, otherwise the popup changes at once.
     */
    private void holdVisible(boolean visible, boolean later) {
        setSelected(visible);
        if (later) {
            setPopupMenuVisible(visible);
        } else {
            super.setPopupMenuVisible(visible);
        }
        if (m_parent != null) {
            JMenu parent = m_parent.get();
            if (parent != null)
                parent.holdVisible(visible, later);
        }
    }

    private MouseListener m_mouseListener = new MouseAdapter() {
        @Override
        public void mouseEntered(MouseEvent e) {
            m_time = System.currentTimeMillis();
            holdVisible(true, true);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            m_time = System.currentTimeMillis();
            holdVisible(false, true);
        }
    };

    private ActionListener m_actionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            holdVisible(false, false);
        }
    };

    @Override
    public javax.swing.JMenuItem add(javax.swing.JMenuItem item) {
        // Entering or leaving an item counts as movement inside this menu, and an action on the
        // item closes the menu chain.
        item.addMouseListener(m_mouseListener);
        item.addActionListener(m_actionListener);
        if (item instanceof JMenu && !((JMenu) item).isTopLevelMenu())
            ((JMenu) item).m_parent = new WeakReference<JMenu>(this);
        return super.add(item);
    }

    @Override
    public void setPopupMenuVisible(boolean b) {
        m_visible = b;
        EventQueue.invokeLater(m_setVisible);
    }

    @Override
    protected Point getPopupMenuOrigin() {
        if (isTopLevelMenu()) {
            return super.getPopupMenuOrigin();
        } else {
            int y = getPopupMenu().getInsets().top;
            // A submenu opens at this menu's right edge, moved up by the popup's top inset so its
            // first item lines up with this one.
            return new Point(getSize().width, -y);
        }
    }

}
