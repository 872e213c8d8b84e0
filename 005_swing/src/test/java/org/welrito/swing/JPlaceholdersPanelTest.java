/*
 * Tests placeholder templates in two ways: through the modal dialog and through a built panel.
 * Each placeholder between markers becomes a text field, and resolving puts the typed values back
 * into the text. The dialog path runs the blocking static resolve on the event thread, finds the
 * shown dialog from the test thread, types into its fields, and then either presses OK or closes
 * the dialog. The panel path types straight into the fields.
 */
package org.welrito.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.Test;

public class JPlaceholdersPanelTest {

    @Test
    public void theDialogFillsInTheTypedValuesOnOkOnly() throws Exception {
        assertEquals("user=a pw=b", answer(true));
        // Closing the dialog without pressing OK resolves to null rather than to a text.
        assertNull(answer(false));

        JPlaceholdersPanel lJPlaceholdersPanel = new JPlaceholdersPanel().withMarker("$").withText("user=$u$ pw=$p$").construct();
        List<javax.swing.JTextField> lFields = new ArrayList<javax.swing.JTextField>();
        collect(lJPlaceholdersPanel, lFields);
        assertEquals(2, lFields.size());
        lFields.get(0).setText("a");
        lFields.get(1).setText("b");
        assertEquals("user=a pw=b", lJPlaceholdersPanel.resolve());
    }

    /**
     * Returns the resolved text, or null on cancel. The "unset" sentinel is returned only if no
     * result arrives within about five seconds.
     */
    private static String answer(boolean pOk) throws Exception {
        AtomicReference<String> lResult = new AtomicReference<String>("unset");
        // The call is queued rather than run inline, because resolve shows a modal dialog and does
        // not return until it closes.
        EventQueue.invokeLater(() -> lResult.set(JPlaceholdersPanel.resolve(null, "Login", "user=%u% pw=%p#type=password%", null, null, null)));
        JDialog lJDialog = null;
        // Polls up to 50 times, 100 ms apart, for a showing dialog.
        for (int i = 0; i < 50 && lJDialog == null; i++) {
            Thread.sleep(100);
            for (Window lWindow : Window.getWindows()) if (lWindow instanceof JDialog && lWindow.isShowing()) lJDialog = (JDialog) lWindow;
        }
        final JDialog lShown = lJDialog;
        EventQueue.invokeAndWait(() -> {
            List<javax.swing.JTextField> lFields = new ArrayList<javax.swing.JTextField>();
            collect(lShown.getContentPane(), lFields);
            assertEquals(2, lFields.size());
            // The #type=password option on the second placeholder makes its field a password
            // field. collect still finds it because it is a text field.
            assertEquals(JPasswordField.class, lFields.get(1).getClass());
            lFields.get(0).setText("a");
            lFields.get(1).setText("b");
            if (pOk) lShown.getRootPane().getDefaultButton().doClick();
            else lShown.dispose();
        });
        for (int i = 0; i < 50 && "unset".equals(lResult.get()); i++) Thread.sleep(100);
        return lResult.get();
    }

    /**
     * Walks depth-first in component order, so fields come out in the order their placeholders
     * appear in the text.
     */
    private static void collect(Container pContainer, List<javax.swing.JTextField> pFields) {
        for (Component lComponent : pContainer.getComponents()) {
            if (lComponent instanceof javax.swing.JTextField) pFields.add((javax.swing.JTextField) lComponent);
            else if (lComponent instanceof Container) collect((Container) lComponent, pFields);
        }
    }
}
