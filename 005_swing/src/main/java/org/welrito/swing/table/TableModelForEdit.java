/*
 * Extends TableModel with row insertion and deletion and a per-cell error and warning text.
 * TableSorterForEdit implements it on top of another such model, mapping row indexes between the
 * two.
 */
package org.welrito.swing.table;

import javax.swing.table.TableModel;

/**
 * A table model whose rows can be added and deleted and whose cells carry error and warning
 * messages. JTableForEdit passes view row indexes.
 */
public interface TableModelForEdit extends TableModel {

	/** @return the index of the new row */
	int addRowAt(int row);

	void deleteRowAt(int row);

	/** null when the cell has no error */
	String getErrorMessageAt(int row, int col);

	/** null when the cell has no warning */
	String getWarnMessageAt(int row, int col);
}
