/*
 * A table model that sits between a table and another model and presents the other model's rows in
 * a sorted order without changing it. The order is an array of model row indexes, null when
 * unsorted; every row-based call maps the view row through it, while columns pass through
 * unchanged. setTable hooks the header: a click picks the column and cycles the direction, and a
 * wrapped header renderer draws an arrow on the sorted column. Changes in the underlying model are
 * forwarded as they are while unsorted, and cause a full resort while sorted.
 */
package org.welrito.swing.table;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Shows the rows of another table model sorted. A click on a column header sorts on that column:
 * ascending, descending, then unsorted again.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
	private static final long serialVersionUID = 1L;

	public TableSorter(TableModel model) {
		iModel = model;
		model.addTableModelListener(this);
	}
	protected TableModel iModel;
	/**
	 * Model column index of the sort, -1 before the first header click.
	 */
	private int iSortColumn = -1;
	/**
	 * 1 ascending, -1 descending, 0 unsorted; the comparator multiplies by it to reverse the
	 * order.
	 */
	private int iDirection = 0;
	private Integer[] iViewToModel = null;

	/** Sorts on a header click and shows the direction as an arrow in the header */
	public void setTable(final javax.swing.JTable table) {
		iTable = table;
		// The existing header renderer is captured before being replaced, so the wrapper keeps the
		// header's look and only adds or removes the icon.
		final TableCellRenderer lRenderer = table.getTableHeader().getDefaultRenderer();
		table.getTableHeader().setDefaultRenderer(new TableCellRenderer() {
			public Component getTableCellRendererComponent(javax.swing.JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component lComponent = lRenderer.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
				if (lComponent instanceof javax.swing.JLabel) {
					// The header's column index is a view index; it is converted so the arrow
					// stays on the sorted column after columns are moved.
					boolean lSorted = iDirection != 0 && t.convertColumnIndexToModel(column) == iSortColumn;
					((javax.swing.JLabel)lComponent).setIcon(lSorted ? new Arrow(iDirection > 0) : null);
				}
				return lComponent;
			}
		});
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int lColumn = table.convertColumnIndexToModel(table.getTableHeader().columnAtPoint(e.getPoint()));
				if (lColumn < 0) return;
				// A running edit is stopped first because resorting moves rows under the open
				// editor.
				if (table.isEditing()) table.getCellEditor().stopCellEditing();
				if (lColumn != iSortColumn) {
					iSortColumn = lColumn;
					iDirection = 1;
				}
				else {
					// Clicks on the same column cycle 1 to -1 to 0 to 1; a click on another column
					// always starts ascending.
					iDirection = iDirection == 1 ? -1 : iDirection == -1 ? 0 : 1;
				}
				sort();
			}
		});
	}
	private javax.swing.JTable iTable = null;

	/** Back to the order of the model */
	public void cancelSorting() {
		iDirection = 0;
		sort();
	}

	private void sort() {
		iViewToModel = null;
		if (iDirection != 0) {
			Integer[] lRows = new Integer[iModel.getRowCount()];
			// The order starts as the identity; Arrays.sort on objects is stable, so rows with
			// equal values keep their model order in both directions.
			for (int i = 0; i < lRows.length; i++) lRows[i] = i;
			Arrays.sort(lRows, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return iDirection * compareValues(iModel.getValueAt(a, iSortColumn), iModel.getValueAt(b, iSortColumn));
				}
			});
			iViewToModel = lRows;
		}
		// A full data-changed event, because any row may have moved; the header is repainted so
		// the arrow follows.
		fireTableDataChanged();
		if (iTable != null) iTable.getTableHeader().repaint();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static int compareValues(Object a, Object b) {
		// Null sorts before any value when ascending, and two nulls are equal.
		if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
		// compareTo is only used for values of the exact same class; mixed classes compare by
		// text, e.g. Integer 10 and Long 9 compare as "10" and "9", so 10 comes first.
		if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable)a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	public int convertRowIndexToModel(int viewRow) {
		// Unsorted or out-of-range indexes pass through unchanged.
		return iViewToModel == null || viewRow < 0 || viewRow >= iViewToModel.length ? viewRow : iViewToModel[viewRow];
	}

	public int convertRowIndexToView(int modelRow) {
		if (iViewToModel == null) return modelRow;
		// Linear search over the order; -1 when the model row is not in it.
		for (int i = 0; i < iViewToModel.length; i++) if (iViewToModel[i] == modelRow) return i;
		return -1;
	}

	/** Model events are passed on; while sorted, the rows are sorted again first */
	public void tableChanged(TableModelEvent e) {
		// Unsorted changes are forwarded with this model as source; a structure change
		// (HEADER_ROW) also drops any sorting, so the order never refers to old columns.
		if (iDirection == 0 || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
			iViewToModel = null;
			iDirection = e.getFirstRow() == TableModelEvent.HEADER_ROW ? 0 : iDirection;
			fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
		}
		else {
			// While sorted, any data change resorts all rows and is passed on as a full
			// data-changed event; the event's row range is not forwarded.
			sort();
		}
	}

	/**
	 * The view always has as many rows as the model, because sorting only reorders them.
	 */
	public int getRowCount() {
		return iModel.getRowCount();
	}
	public int getColumnCount() {
		return iModel.getColumnCount();
	}
	@Override
	public String getColumnName(int column) {
		return iModel.getColumnName(column);
	}
	@Override
	public Class<?> getColumnClass(int column) {
		return iModel.getColumnClass(column);
	}
	@Override
	public boolean isCellEditable(int row, int column) {
		return iModel.isCellEditable(convertRowIndexToModel(row), column);
	}
	public Object getValueAt(int row, int column) {
		return iModel.getValueAt(convertRowIndexToModel(row), column);
	}
	@Override
	public void setValueAt(Object value, int row, int column) {
		iModel.setValueAt(value, convertRowIndexToModel(row), column);
	}

	/** The sort direction in the header */
	static class Arrow implements Icon {
		private boolean iUp;
		Arrow(boolean up) {
			iUp = up;
		}
		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(c.getForeground());
			int[] lX = { x, x + 8, x + 4 };
			// A 9 by 7 icon: up (ascending) has its tip at y+1 and its base at y+6, down the
			// reverse, both 8 pixels wide.
			int[] lY = iUp ? new int[] { y + 6, y + 6, y + 1 } : new int[] { y + 1, y + 1, y + 6 };
			g.fillPolygon(lX, lY, 3);
		}
		public int getIconWidth() {
			return 9;
		}
		public int getIconHeight() {
			return 7;
		}
	}
}
