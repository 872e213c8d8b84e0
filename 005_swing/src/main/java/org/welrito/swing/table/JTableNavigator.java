/*
 * Builds a navigation bar for a table: four buttons select the first, previous, next or last row
 * and scroll it into view, with a label between them showing the selected row (counted from 1)
 * over the row count. The label follows selection changes and model changes. When the table gets a
 * new model, the same listener is moved from the old model to the new one.
 */
package org.welrito.swing.table;

import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A bar that moves the selection of a table to its first, previous, next or last row, scrolls it into view, and
 * shows "row / row count".
 */
public class JTableNavigator
extends JPanel {
	private static final long serialVersionUID = 1L;

	public JTableNavigator(JTable pJTable) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		setOpaque(false);
		iJTable = pJTable;
		add(newButton("|<", -2));
		add(newButton("<", -1));
		add(iJLabel);
		add(newButton(">", 1));
		add(newButton(">|", 2));

		// follow the selection and the rows, also of a model set later
		iJTable.getSelectionModel().addListSelectionListener(e -> updateLabel());
		iJTable.getModel().addTableModelListener(iTableModelListener);
		// The listener is one field instance so that it can be removed again from the replaced
		// model.
		iJTable.addPropertyChangeListener("model", e -> {
			((TableModel)e.getOldValue()).removeTableModelListener(iTableModelListener);
			((TableModel)e.getNewValue()).addTableModelListener(iTableModelListener);
			updateLabel();
		});
		updateLabel();
	}
	private final JTable iJTable;
	private final JLabel iJLabel = new JLabel();
	private final TableModelListener iTableModelListener = e -> updateLabel();

	/** pStep -2 first, -1 previous, 1 next, 2 last */
	private JButton newButton(String pText, final int pStep) {
		JButton lJButton = new JButton(pText);
		lJButton.setMargin(new Insets(0, 2, 0, 2));
		lJButton.addActionListener(e -> {
			int lRowCount = iJTable.getRowCount();
			if (lRowCount == 0) return;
			// The step is applied to the current selection and then clamped; e.g. previous with no
			// selection gives -1 - 1 = -2, clamped to 0, and next on row 9 of 10 rows gives 10,
			// clamped to 9.
			int lRow = pStep == -2 ? 0 : pStep == 2 ? lRowCount - 1 : iJTable.getSelectedRow() + pStep;
			lRow = Math.max(0, Math.min(lRowCount - 1, lRow));
			iJTable.setRowSelectionInterval(lRow, lRow);
			iJTable.scrollRectToVisible(iJTable.getCellRect(lRow, 0, true));
		});
		return lJButton;
	}

	private void updateLabel() {
		int lRow = iJTable.getSelectedRow();
		// E.g. selected row 2 of 10 shows "3 / 10"; no selection shows "- / 10".
		iJLabel.setText((lRow < 0 ? "-" : String.valueOf(lRow + 1)) + " / " + iJTable.getRowCount());
	}
}
