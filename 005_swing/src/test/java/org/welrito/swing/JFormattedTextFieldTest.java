/*
 * Checks the project's JFormattedTextField in a real frame: focus arrives asynchronously, so
 * waitFor polls for it, and all field work runs on the event dispatch thread. Afterwards a stub
 * popup shows F4 replacing the value, and the JFormattedTextFieldUtils factories are checked by
 * their shown text and committed values.
 */
package org.welrito.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.junit.Test;
import org.welrito.swing.format.DecimalFormatterInternational;
import org.welrito.swing.textfieldpopup.TextfieldPopup;

public class JFormattedTextFieldTest {

    @Test
    public void typingThenTabbingAwayFiresTextSelectsAllAndUndoes() throws Exception {
        JFormattedTextField lField = new JFormattedTextField();
        javax.swing.JTextField lOther = new javax.swing.JTextField(5);
        List<String> lEvents = new ArrayList<String>();
        JFrame lJFrame = new JFrame();
        EventQueue.invokeAndWait(() -> {
            // An Integer value gives the field a DecimalFormatterInternational, as checked below.
            lField.setValue(5);
            lField.addPropertyChangeListener(JFormattedTextField.PROPERTY_TEXT, e -> lEvents.add(e.getOldValue() + "->" + e.getNewValue()));
            lJFrame.setLayout(new java.awt.FlowLayout());
            lJFrame.add(lField);
            lJFrame.add(lOther);
            lJFrame.pack();
            lJFrame.setVisible(true);
            lField.requestFocus();
        });
        try {
            waitFor(lField::isFocusOwner);
            EventQueue.invokeAndWait(() -> {
                assertTrue(lField.getFormatter() instanceof DecimalFormatterInternational);
                lField.setText("");
                // replaceSelection acts like typing, so Control-Z sent to the key listeners
                // reverts the field to empty.
                lField.replaceSelection("12");
                for (java.awt.event.KeyListener lKeyListener : lField.getKeyListeners()) {
                    lKeyListener.keyPressed(new KeyEvent(lField, KeyEvent.KEY_PRESSED, 0, java.awt.event.InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, KeyEvent.CHAR_UNDEFINED));
                }
                assertEquals("", lField.getText());
                // Cleared so that only the text event from the edit made before focus leaves is
                // counted.
                lEvents.clear();
                lField.replaceSelection("12");
                // Leaving the field fires text once, from empty to 12, selects the whole text and
                // commits the value 12.
                lField.transferFocus();
            });
            waitFor(lOther::isFocusOwner);
            // An empty task flushes events queued by the focus change before the assertions run.
            EventQueue.invokeAndWait(() -> { });
            EventQueue.invokeAndWait(() -> {
                assertEquals("[->12]", lEvents.toString());
                assertEquals("12", lField.getSelectedText());
                assertEquals(12, lField.getValue());
            });
        } finally {
            EventQueue.invokeAndWait(lJFrame::dispose);
        }
        lField.setTextfieldPopup(new TextfieldPopup() {
            // The stub accepts every value class and always answers 9, so F4 must store 9 as the
            // value.
            public boolean isPopupFor(Class pClass) { return true; }
            public Object showPopup(JComponent pOwner, Object pValue) { return 9; }
        });
        lField.paint(new BufferedImage(50, 20, BufferedImage.TYPE_INT_ARGB).getGraphics());
        lField.processKeyEvent(new KeyEvent(lField, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F4, KeyEvent.CHAR_UNDEFINED));
        assertEquals(9, lField.getValue());
    }

    @Test
    public void theFactoriesShowAndCommitTheirValues() throws Exception {
        javax.swing.JFormattedTextField lPercent = JFormattedTextFieldUtils.newPercentTextfield(1.7);
        // 1.7 shows as 170%, and typing 25 without a sign commits 0.25 as a BigDecimal, so the
        // entered text is read as a percentage.
        assertEquals("170%", lPercent.getText());
        lPercent.setText("25");
        lPercent.commitEdit();
        assertEquals(new java.math.BigDecimal("0.25"), lPercent.getValue());

        javax.swing.JFormattedTextField lInteger = JFormattedTextFieldUtils.newSimpleIntegerTextfield(42);
        assertEquals("42", lInteger.getText());
        lInteger.setText("7");
        lInteger.commitEdit();
        assertEquals(7, lInteger.getValue());
        // A leading space is tolerated, and empty text commits null rather than failing.
        lInteger.setText(" 12");
        lInteger.commitEdit();
        assertEquals(12, lInteger.getValue());
        lInteger.setText("");
        lInteger.commitEdit();
        assertEquals(null, lInteger.getValue());

        javax.swing.JFormattedTextField lCalendar = JFormattedTextFieldUtils.newSimpleGregorianCalendarTextfield(new GregorianCalendar(2024, 0, 31));
        String lShown = lCalendar.getText();
        // Parsing the displayed text back must give the same instant, so format and parse agree.
        lCalendar.setText(lShown);
        lCalendar.commitEdit();
        assertEquals(new GregorianCalendar(2024, 0, 31).getTime(), ((GregorianCalendar) lCalendar.getValue()).getTime());
    }

    /**
     * Polls up to 50 times at 100 ms, about 5 s, then asserts, so a condition never met fails the
     * test; ComponentsTest uses it too.
     */
    static void waitFor(java.util.function.BooleanSupplier pCondition) throws Exception {
        for (int i = 0; i < 50 && !pCondition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(pCondition.getAsBoolean());
    }
}
