/*
 * A toolbar layout that registers every component with two MigLayouts at once, one stacking
 * vertically and one flowing horizontally. Sizing, layout and invalidation calls go only to the
 * layout that matches the current orientation. Since both layouts hold the same components,
 * switching orientation needs no re-adding.
 */
package org.welrito.swing.jpa;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.SwingConstants;
import javax.swing.plaf.UIResource;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Toolbar layout that delegates to a vertical or a horizontal MigLayout,
 * switching between them when the orientation changes at runtime.
 */
public class JpaToolBarLayout implements LayoutManager2, Serializable, PropertyChangeListener, UIResource {
    private static final long serialVersionUID = 1L;

    // the layout managers we should delegate to
    private MigLayout iActiveLayoutManager;
    private MigLayout iLayoutManagerVertical;
    private MigLayout iLayoutManagerHorizontal;
    
    /**
     * Compared by identity: this component keeps default constraints while all others grow and
     * push. When it is null no component matches, so every component grows.
     */
    private final Component iBusyComponent;

    public JpaToolBarLayout() {
        // Horizontal, and no component is treated as the busy one.
        this(SwingConstants.HORIZONTAL, null);
    }
    public JpaToolBarLayout(int orientation, Component busyComponent) {
        iBusyComponent = busyComponent;
        
        // hideMode 3 lets invisible components take no space; both layouts have no insets and fill
        // the width, and only the vertical one flows along Y.
        iLayoutManagerVertical = new MigLayout(new LC().hideMode(3).insets("0").fillX().flowY());
        iLayoutManagerHorizontal = new MigLayout(new LC().hideMode(3).insets("0").fillX());

        // update layout manager
        updateOrientation(orientation);
    }

    /**
     * When the PropertyChange is received the orientation can be updated
     */
    public void propertyChange(PropertyChangeEvent e) {
        String name = e.getPropertyName();
        // Other property changes are ignored.
        if ( name.equals("orientation") ) {
            int orientation = ((Integer)e.getNewValue()).intValue();
            // The new orientation arrives as an Integer value.
            updateOrientation(orientation);
        }
    }
    
    private void updateOrientation(int orientation) {
        // Any value other than VERTICAL selects the horizontal layout.
        iActiveLayoutManager = (orientation == SwingConstants.VERTICAL) ? iLayoutManagerVertical : iLayoutManagerHorizontal;
    }

    /**
     * After the component is added under its name, its constraints are overwritten with the busy
     * or grow rule in each layout.
     */
    public void addLayoutComponent(String name, Component comp) {
        iLayoutManagerVertical.addLayoutComponent(name, comp);
        if (comp == iBusyComponent) {
        	iLayoutManagerVertical.setComponentConstraints(comp, new CC());
        } else {
            iLayoutManagerVertical.setComponentConstraints(comp, new CC().grow().push());
        }
        iLayoutManagerHorizontal.addLayoutComponent(name, comp);
        if (comp == iBusyComponent) {
        	iLayoutManagerHorizontal.setComponentConstraints(comp, new CC());
        } else {
            iLayoutManagerHorizontal.setComponentConstraints(comp, new CC().grow().push());
        }
    }
    public void addLayoutComponent(Component comp, Object constraints) {
        // The given constraints are ignored; each layout gets the busy component's default CC or
        // grow-and-push for every other component.
        iLayoutManagerVertical.addLayoutComponent(comp, comp == iBusyComponent ? new CC() : new CC().grow().push());
        iLayoutManagerHorizontal.addLayoutComponent(comp, comp == iBusyComponent ? new CC() : new CC().grow().push());
    }
    public void removeLayoutComponent(Component comp) {
        // Removed from both layouts so the inactive one keeps no component the container no longer
        // has.
        iLayoutManagerVertical.removeLayoutComponent(comp);
        iLayoutManagerHorizontal.removeLayoutComponent(comp);
    }
    public Dimension preferredLayoutSize(Container target) {
        // Like every method below, this delegates only to the active layout.
        return iActiveLayoutManager.preferredLayoutSize(target);
    }
    public Dimension minimumLayoutSize(Container target) {
        return iActiveLayoutManager.minimumLayoutSize(target);
    }
    public Dimension maximumLayoutSize(Container target) {
        return iActiveLayoutManager.maximumLayoutSize(target);
    }
    public void layoutContainer(Container target) {
        iActiveLayoutManager.layoutContainer(target);
    }
    public float getLayoutAlignmentX(Container target) {
        return iActiveLayoutManager.getLayoutAlignmentX(target);
    }
    public float getLayoutAlignmentY(Container target) {
        return iActiveLayoutManager.getLayoutAlignmentY(target);
    }
    public void invalidateLayout(Container target) {
        iActiveLayoutManager.invalidateLayout(target);
    }

}
