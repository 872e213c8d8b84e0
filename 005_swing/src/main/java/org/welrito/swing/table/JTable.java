/*
 * Extends the Swing table with several additions: a table-wide edit switch, and a setValueAt that
 * logs a failing model write, can show it in an error dialog and rethrows it unless told to
 * swallow it. It also reads and writes cells as text through the renderer and the column class,
 * renders read-only cells disabled, lets the user drag a row's lower edge to change its height,
 * and stops an edit when focus leaves the table. Every constructor ends in construct, which
 * installs the keystroke focus rule and the row resizer. The focus handler is registered with the
 * global KeyboardFocusManager in addNotify and removed in removeNotify, so it only listens while
 * the table is displayable.
 */
package org.welrito.swing.table;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.StringUtil;

import org.apache.log4j.Logger;
import org.welrito.swing.JOptionPane;

/**
 * JTable with a table wide edit switch, value exceptions shown as a dialog, text based cell
 * access (for the clipboard), resizable rows and editing that stops when the focus leaves the
 * table.
 */
public class JTable extends javax.swing.JTable {
	private static final long serialVersionUID = 1L;
	static Logger log4j = Logger.getLogger(JTable.class.getName());

	public JTable() {
		super();
		construct();
	}
	public JTable(TableModel dm) {
		super(dm);
		construct();
	}
	public JTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
		construct();
	}
	public JTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);
		construct();
	}
	public JTable(int numRows, int numColumns) {
		super(numRows, numColumns);
		construct();
	}
	@SuppressWarnings("rawtypes")
	public JTable(Vector rowData, Vector columnNames) {
		super(rowData, columnNames);
		construct();
	}
	public JTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
		construct();
	}

	/**
	 * Shared setup run by every constructor after super; one RowResizer instance is registered
	 * both as mouse and as motion listener because the drag needs the row and start values
	 * recorded at the press.
	 */
	private void construct() {
		// the editor gets the focus when typing starts an edit, so its keys (ENTER) reach the editor's listeners
		setSurrendersFocusOnKeystroke(true);
		RowResizer lRowResizer = new RowResizer();
		addMouseListener(lRowResizer);
		addMouseMotionListener(lRowResizer);
	}

	/** The selection change of javax.swing.JTable, whatever a subclass does with changeSelection */
	public void changeSelectionForced(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
		super.changeSelection(rowIndex, columnIndex, toggle, extend);
	}

	// ------------------------------------------------------------------------
	// editing

	/** When false no cell can be edited (default true) */
	public void setEditable(boolean value) {
		// Cancelling before the flag is cleared discards a running edit, so no editor stays open
		// on a cell that now reports itself not editable.
		if (!value) cancelEdit();
		iEditable = value;
	}
	public boolean isEditable() {
		return iEditable;
	}
	private boolean iEditable = true;

	@Override
	public boolean isCellEditable(int row, int column) {
		// The switch is ANDed with the inherited answer, so it can only take editability away,
		// never grant it to a cell the model refuses.
		return iEditable && super.isCellEditable(row, column);
	}

	public void stopEdit() {
		// The guard is needed because getCellEditor has no editor to return while no cell is being
		// edited.
		if (isEditing()) getCellEditor().stopCellEditing();
	}

	public void cancelEdit() {
		if (isEditing()) getCellEditor().cancelCellEditing();
	}

	/** Sets the editor of a column, given by its model index */
	public void setColumnEditor(int modelColumn, TableCellEditor editor) {
		// The model index is converted to the view index because getColumn works on the column
		// model's order, so the column must currently be shown in the table.
		getColumnModel().getColumn(convertColumnIndexToView(modelColumn)).setCellEditor(editor);
	}

	/** When set, an exception of the model's setValueAt is shown in a dialog (default true) */
	public void setShowValueExceptionsInDialog(boolean value) {
		iShowValueExceptionsInDialog = value;
	}
	public boolean getShowValueExceptionsInDialog() {
		return iShowValueExceptionsInDialog;
	}
	private boolean iShowValueExceptionsInDialog = true;

	/** When set, an exception of the model's setValueAt is not passed on (default false) */
	public void setSwallowSetValueExceptions(boolean value) {
		iSwallowSetValueExceptions = value;
	}
	private boolean iSwallowSetValueExceptions = false;

	@Override
	public void setValueAt(Object value, int row, int column) {
		try {
			super.setValueAt(value, row, column);
		}
		catch (RuntimeException e) {
			// The failure is logged first and then shown in a modal dialog rooted at the table's
			// window; the dialog blocks until closed, and only then is the exception rethrown.
			log4j.warn(ExceptionUtil.describe(e));
			if (getShowValueExceptionsInDialog()) {
				JOptionPane.showErrorMessageDialog(SwingUtilities.getRoot(this), ExceptionUtil.determineDisplayableMessage(e));
			}
			// With swallowing on, the caller sees the write as if it succeeded; with it off, the
			// same exception reaches the caller after the dialog.
			if (!iSwallowSetValueExceptions) throw e;
		}
	}

	/** The cell's value as its renderer shows it; "" for null */
	public String getValueAtAsString(int row, int column) {
		Object lValue = getValueAt(row, column);
		// The renderer is asked with selection and focus off; for a JLabel renderer the displayed
		// text is returned (for instance a formatted number), and any other renderer component
		// falls back to the value's toString.
		Component lComponent = getCellRenderer(row, column).getTableCellRendererComponent(this, lValue, false, false, row, column);
		if (lComponent instanceof javax.swing.JLabel) return ((javax.swing.JLabel)lComponent).getText();
		return lValue == null ? "" : lValue.toString();
	}

	/** Converts the text to the column's class and sets it */
	public void setValueAtAsString(String text, int row, int column) {
		Object lValue = StringUtil.convertStringToStandardTypes(text, getColumnClass(column));
		// When the conversion gives null, the raw text is set instead, so text the column class
		// cannot take still reaches setValueAt and its exception handling.
		setValueAt(lValue == null ? text : lValue, row, column);
	}

	// ------------------------------------------------------------------------
	// rendering

	/** When set, cells that cannot be edited are rendered disabled (default true) */
	public void setUneditableCellsShowAsDisabled(boolean value) {
		iUneditableCellsShowAsDisabled = value;
	}
	private boolean iUneditableCellsShowAsDisabled = true;

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component lComponent = super.prepareRenderer(renderer, row, column);
		// Renderer components are shared between cells, so enabled is set explicitly for every
		// cell; a disabled read-only cell would otherwise leave the next, editable cell disabled
		// too.
		lComponent.setEnabled(isEnabled() && (!iUneditableCellsShowAsDisabled || isCellEditable(row, column)));
		return lComponent;
	}

	// ------------------------------------------------------------------------
	// row resizing

	/** When set, the user can drag the bottom border of a row to change its height (default true) */
	public void setRowsAreResizable(boolean value) {
		iRowsAreResizable = value;
	}
	private boolean iRowsAreResizable = true;

	/**
	 * Drag state of a row resize: iRow -1 means no drag, and iStartY and iStartHeight are captured
	 * at the press.
	 */
	class RowResizer extends MouseAdapter {
		private int iRow = -1;
		private int iStartY;
		private int iStartHeight;

		private int rowBorderAt(MouseEvent e) {
			int lRow = rowAtPoint(e.getPoint());
			if (lRow < 0) return -1;
			java.awt.Rectangle lRect = getCellRect(lRow, 0, true);
			// The hit zone is the lowest 3 pixels of the row's rectangle, spacing included; e.g. a
			// row at y 32 with height 16 reacts to y 45 to 47. Column 0 suffices because all cells
			// of a row share y and height.
			return e.getY() >= lRect.y + lRect.height - 3 ? lRow : -1;
		}
		@Override
		public void mouseMoved(MouseEvent e) {
			boolean lOnBorder = iRowsAreResizable && rowBorderAt(e) >= 0;
			// A null cursor makes the table use its parent's cursor again.
			setCursor(lOnBorder ? Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR) : null);
		}
		@Override
		public void mousePressed(MouseEvent e) {
			// The resizable flag is checked at the press, so a drag already started continues even
			// if the flag is switched off meanwhile.
			iRow = iRowsAreResizable ? rowBorderAt(e) : -1;
			if (iRow >= 0) {
				iStartY = e.getY();
				iStartHeight = getRowHeight(iRow);
			}
		}
		@Override
		public void mouseDragged(MouseEvent e) {
			// New height is the start height plus the vertical travel, at least 1; e.g. start 16
			// pressed at y 47: drag to 57 gives 26, drag to 20 gives max(1, -11) = 1.
			if (iRow >= 0) setRowHeight(iRow, Math.max(1, iStartHeight + e.getY() - iStartY));
		}
		@Override
		public void mouseReleased(MouseEvent e) {
			// Any release ends the drag, whether or not one was running.
			iRow = -1;
		}
	}

	// ------------------------------------------------------------------------
	// focus

	@Override
	public void addNotify() {
		super.addNotify();
		// A fresh handler per addNotify, so the remembered component starts empty each time the
		// table becomes displayable.
		iFocusLostHandler = new FocusLostHandler();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", iFocusLostHandler);
	}

	@Override
	public void removeNotify() {
		// The same instance created in addNotify is removed, so the global manager keeps no
		// reference to a table that left the screen.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", iFocusLostHandler);
		iFocusLostHandler = null;
		super.removeNotify();
	}

	protected FocusLostHandler iFocusLostHandler = null;

	/** Stops the edit when the focus goes from a component in the table to one outside it */
	class FocusLostHandler implements PropertyChangeListener {
		/**
		 * The last component inside the table that got focus while an edit ran; non-null means an
		 * edit may need stopping when focus goes elsewhere.
		 */
		Component iFocusedInTableComponent = null;

		public void propertyChange(PropertyChangeEvent e) {
			Component lComponent = (Component)e.getNewValue();
			// A cleared focus owner is ignored, so the edit keeps running until focus lands on an
			// actual component outside the table.
			if (lComponent == null) return;
			if (SwingUtilities.isDescendingFrom(lComponent, JTable.this)) {
				// Only remembered while editing, so focus leaving a table that is not editing
				// triggers nothing.
				if (isEditing()) iFocusedInTableComponent = lComponent;
			}
			else if (iFocusedInTableComponent != null) {
				// Reset before stopping, so later focus moves outside the table do not stop an
				// edit again.
				iFocusedInTableComponent = null;
				stopEdit();
			}
		}
	}
}
