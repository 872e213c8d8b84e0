/*
 * Checks the two table layouts. TableLayoutSpaced places a component by named column and row, and
 * applies margins and a gap between columns. In TableLayoutSpacer, dragging a spacer button moves
 * width between the two columns beside it.
 */
package org.welrito.swing.tablelayout;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class TableLayoutSpacerTest {

	@Test
	public void namedCellsMarginsAndGaps() {
		// The first column and row are named c1 and r1, and the label is placed by those names.
		TableLayoutSpaced lLayout = new TableLayoutSpaced("c1:p, 0.2, f, p", "r1:p, 0.2, 0.2, 30, f");
		JPanel lJPanel = new JPanel(lLayout);
		JLabel lJLabel = new JLabel("111");
		lJPanel.add(lJLabel, "c1,r1");
		lLayout.setLeftMargin(40);
		lLayout.setTopMargin(20);
		lLayout.setInterColumnSpacing(2, 50);
		lJPanel.setSize(500, 400);
		lJPanel.doLayout();
		assertEquals(4, lLayout.getNumColumn());
		// The four declared columns are expected to become nine actual ones. Actual column 6 is
		// expected to be 50 wide after setInterColumnSpacing(2, 50), and the label's position is
		// expected to equal the left and top margins.
		assertEquals(9, lLayout.getActualNumColumn());
		assertEquals(40, lJLabel.getX());
		assertEquals(20, lJLabel.getY());
		assertEquals(50, lLayout.getActualColumnWidth(6));
		// place gives the first column and row, then the last column and row: starting at column
		// 2, a span of 3 ends at column 4, on row 3. placeLabel adds the r and c alignments.
		assertEquals("2,3,4,3", TableLayoutUtils.place(2, 3, 3));
		assertEquals("0,1,r,c", TableLayoutUtils.placeLabel(0, 1));
	}

	@Test
	public void draggingAGapMovesItsNeighbours() {
		// Two columns, 100 and 80 wide. The spacer with action command c2 lies between them, and
		// the assertions read them as actual columns 1 and 3.
		TableLayoutSpacer lLayout = new TableLayoutSpacer("100, 80", "20");
		JPanel lJPanel = new JPanel(lLayout);
		lJPanel.add(new JLabel("a"), "0,0");
		lJPanel.setSize(300, 100);
		lJPanel.invalidate();
		lJPanel.doLayout();
		JButton lSpacer = null;
		for (Component lComponent : lJPanel.getComponents()) {
			if (lComponent instanceof JButton && "c2".equals(((JButton)lComponent).getActionCommand())) lSpacer = (JButton)lComponent;
		}
		// A 10-pixel drag moves 10 from column 3 to column 1, giving 110 and 70. The later -200
		// drag would make column 1 negative, so column 1 is expected to stay at 110.
		drag(lSpacer, 10);
		lJPanel.doLayout();
		assertEquals(110, lLayout.getActualColumnWidth(1));
		assertEquals(70, lLayout.getActualColumnWidth(3));

		drag(lSpacer, -200);
		lJPanel.doLayout();
		assertEquals(110, lLayout.getActualColumnWidth(1));
	}

	private static void drag(JButton pSpacer, int pX) {
		MouseEvent lMouseEvent = new MouseEvent(pSpacer, MouseEvent.MOUSE_DRAGGED, 0, 0, pX, 0, 0, false);
		// Hands the drag straight to the button's motion listeners, with x as the offset.
		for (MouseMotionListener lListener : pSpacer.getMouseMotionListeners()) lListener.mouseDragged(lMouseEvent);
	}
}
