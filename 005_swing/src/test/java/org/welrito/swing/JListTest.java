/*
 * Checks that the list's cell renderer turns a null element into a single space, while other
 * values render as their own text: row 0 is null and row 1 is "a".
 */
package org.welrito.swing;

import static org.junit.Assert.assertEquals;

import javax.swing.JLabel;

import org.junit.Test;

public class JListTest {

    @Test
    public void anEmptyRowRendersAsASpace() {
        JList lJList = new JList(new Object[] {null, "a"});
        assertEquals(" ", ((JLabel) lJList.getCellRenderer().getListCellRendererComponent(lJList, null, 0, false, false)).getText());
        assertEquals("a", ((JLabel) lJList.getCellRenderer().getListCellRendererComponent(lJList, "a", 1, false, false)).getText());
    }
}
