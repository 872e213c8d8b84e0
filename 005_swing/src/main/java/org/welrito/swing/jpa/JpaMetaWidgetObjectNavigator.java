/*
 * A panel that puts a navigator bar at the top, a scrolling metawidget in the centre and a status
 * bar at the bottom. A listener on the bar's model pushes each navigated entity into the
 * metawidget and routes the model's status messages to the status bar by their type. The listener
 * is registered before doNew is called, so any event raised by doNew reaches the metawidget and
 * the status bar.
 */
package org.welrito.swing.jpa;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.Log4jUtil;
import nl.zenvaro.util.jpa.EntityManagerChangeCount;

import org.apache.log4j.Logger;
import org.metawidget.swing.SwingMetawidget;
import org.metawidget.swing.widgetprocessor.binding.beansbinding.BeansBindingProcessor;
import org.welrito.swing.StatusBar;

public class JpaMetaWidgetObjectNavigator<T> extends JPanel {
    private static final long                serialVersionUID = 1L;
    private static final Logger    log4j            = Log4jUtil.createLogger();

    /**
     * @param entityClass
     * @param pkName "id"
     * @param pkGetMethodName "getId"
     * @param alternateQuicksearchFields 
     * @param prefix
     * @param metawidget
     */
    public JpaMetaWidgetObjectNavigator(Class entityClass, String pkName, String pkGetMethodName, String[] alternateQuicksearchFields, String prefix, final SwingMetawidget metawidget) {
        // Final so the anonymous listener can update it.
        final StatusBar lStatusBar = new StatusBar();

        // The bar's searches run against entityClass, using the given key property, key getter and
        // extra quick-search fields.
        iJpaObjectNavigatorBar = new JpaObjectNavigatorBar<T>(entityClass, pkName, pkGetMethodName, alternateQuicksearchFields);
        iJpaObjectNavigatorBar.setSearchPrefix(prefix);
        iJpaObjectNavigatorBar.getModel().addJpaObjectNavigatorListener(new JpaObjectNavigatorModel.JpaObjectNavigatorListenerDefaultImpl<T>() {
            /**
             * only set the object to inspect when there is none yet, otherwise just rebind
             */
            public void entityChanged(JpaObjectNavigatorModel.EntityChangeEvent<T> e) {
                // On the first event the entity is set to inspect; the code below then still runs,
                // so that first entity is also rebound or set to inspect a second time.
                if (metawidget.getToInspect() == null) {
                    metawidget.setToInspect(e.getEntity());
                }
                // metawidget 4.2 rebinds through its binding processor; without one the widgets are rebuilt for the entity
                BeansBindingProcessor lBindingProcessor = metawidget.getWidgetProcessor(BeansBindingProcessor.class);
                if (lBindingProcessor != null) {
                    lBindingProcessor.rebind(e.getEntity(), metawidget);
                }
                else {
                    metawidget.setToInspect(e.getEntity());
                }
                
                // discard pending changes after navigating to another entity
                EntityManagerChangeCount.clearPendingChanges();
            }

            public void setStatusMessage(JpaObjectNavigatorModel.StatusMessage<T> statusMessage) {
                // Any attached throwable is logged at warn level whatever the message type.
                if (statusMessage.getThrowable() != null) {
                    log4j.warn(ExceptionUtil.describe(statusMessage.getThrowable()));
                }
                if (statusMessage.getType() == JpaObjectNavigatorModel.StatusMessage.Type.ERROR) {
                    lStatusBar.setStatusError(statusMessage.getDisplayMessage());
                }
                else if (statusMessage.getType() == JpaObjectNavigatorModel.StatusMessage.Type.WARN) {
                    lStatusBar.setStatusWarning(statusMessage.getDisplayMessage());
                }
                else if (statusMessage.getType() == JpaObjectNavigatorModel.StatusMessage.Type.INFO) {
                    lStatusBar.setStatusInfo(statusMessage.getDisplayMessage());
                }
                else {
                    // Types other than ERROR, WARN and INFO are shown as a plain status.
                    lStatusBar.setStatus(statusMessage.getDisplayMessage());
                }
            }
        });
        // Starts the navigator on a new entity once the listener is in place.
        iJpaObjectNavigatorBar.getModel().doNew();
        
        // initialize gui
        setLayout(new BorderLayout());
        add(iJpaObjectNavigatorBar, BorderLayout.NORTH);
        add(new JScrollPane(metawidget), BorderLayout.CENTER);
        add(lStatusBar, BorderLayout.SOUTH);
    }
    private JpaObjectNavigatorBar<T> iJpaObjectNavigatorBar = null;
    public JpaObjectNavigatorBar<T> getJpaObjectNavigatorBar() {
        return iJpaObjectNavigatorBar;
    }
}
