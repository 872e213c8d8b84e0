/*
 * Gives TableSorter the edit operations of TableModelForEdit. The view row is converted to the
 * wrapped model's row before each call, and the index of a new row is converted back.
 */
package org.welrito.swing.table;

/**
 * A TableSorter over a TableModelForEdit: rows are added, deleted and asked for messages by
 * their view index, which is mapped to the model's.
 */
public class TableSorterForEdit extends TableSorter implements TableModelForEdit {
	private static final long serialVersionUID = 1L;

	public TableSorterForEdit(TableModelForEdit model) {
		super(model);
	}

	private TableModelForEdit getModelForEdit() {
		return (TableModelForEdit)iModel;
	}

	/** A row at or past the end appends to the model; returns the view index of the new row */
	public int addRowAt(int row) {
		// A view row at or past the end appends at the model's end, otherwise the row is inserted
		// at the model index of that view row; the returned model index is then converted back
		// through the current order, giving -1 when it is not in it.
		int lModelRow = row >= getRowCount() ? iModel.getRowCount() : convertRowIndexToModel(row);
		return convertRowIndexToView(getModelForEdit().addRowAt(lModelRow));
	}

	public void deleteRowAt(int row) {
		getModelForEdit().deleteRowAt(convertRowIndexToModel(row));
	}

	public String getErrorMessageAt(int row, int col) {
		return getModelForEdit().getErrorMessageAt(convertRowIndexToModel(row), col);
	}

	public String getWarnMessageAt(int row, int col) {
		return getModelForEdit().getWarnMessageAt(convertRowIndexToModel(row), col);
	}
}
