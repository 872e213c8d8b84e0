/*
 * A panel that puts a navigator bar at the top, any caller-supplied component in the centre and a
 * status bar at the bottom. Each entity the bar's model navigates to is handed to the caller's
 * UpdateEntityAction, which decides how the centre component shows it. Status handling is left to
 * the default listener implementation, which gets the status bar.
 */
package org.welrito.swing.jpa;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;
import org.welrito.swing.StatusBar;

public class JpaSimpleObjectNavigator<T> extends JPanel {
    private static final long                serialVersionUID = 1L;
    @SuppressWarnings("unused")
    private static final Logger    log4j            = Log4jUtil.createLogger();

    /**
     * Callback through which the caller receives each entity the navigator moves to.
     */
    public interface UpdateEntityAction<T> {
        void setEntity(T entity);
    }
    
    /**
     * @param entityClass
     * @param pkName
     * @param pkGetMethodName
     * @param alternateQuicksearchFields 
     * @param prefix
     * @param component goes into the center of the JPanel
     * @param updateEntityAction
     */
    public JpaSimpleObjectNavigator(Class entityClass, String pkName, String pkGetMethodName, String[] alternateQuicksearchFields, String prefix, final Component component, final UpdateEntityAction updateEntityAction) {
        final StatusBar lStatusBar = new StatusBar();

        iJpaObjectNavigatorBar = new JpaObjectNavigatorBar<T>(entityClass, pkName, pkGetMethodName, alternateQuicksearchFields);
        iJpaObjectNavigatorBar.setSearchPrefix(prefix);
        // Only entityChanged is overridden; the status bar is passed to the default listener so it
        // handles the status messages.
        iJpaObjectNavigatorBar.getModel().addJpaObjectNavigatorListener(new JpaObjectNavigatorModel.JpaObjectNavigatorListenerDefaultImpl<T>(lStatusBar) {
            public void entityChanged(JpaObjectNavigatorModel.EntityChangeEvent<T> e) {
                // Called for every entity change, including any raised by doNew below.
                updateEntityAction.setEntity(e.getEntity());
            }
        });
        // Starts on a new entity after the listener is registered, so the caller gets the first
        // entity.
        iJpaObjectNavigatorBar.getModel().doNew();
        
        // initialize gui
        setLayout(new BorderLayout());
        add(iJpaObjectNavigatorBar, BorderLayout.NORTH);
        // The caller's component fills all space between the bar and the status bar.
        add(component, BorderLayout.CENTER);
        add(lStatusBar, BorderLayout.SOUTH);
    }
    private JpaObjectNavigatorBar<T> iJpaObjectNavigatorBar = null;
    public JpaObjectNavigatorBar<T> getJpaObjectNavigatorBar() {
        return iJpaObjectNavigatorBar;
    }

}
