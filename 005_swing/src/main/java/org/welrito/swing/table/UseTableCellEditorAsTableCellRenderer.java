/*
 * Adapter that satisfies TableCellRenderer by asking a cell editor for its editor component. An
 * editor implementing UseAsRenderer is asked once, at construction, for its renderer-mode editor,
 * which then serves every cell.
 */
package org.welrito.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Renders cells with the component of a cell editor, so that a cell looks the same while and after it is edited.
 * Give it an editor instance of its own: one that implements UseAsRenderer is switched to renderer mode first.
 */
public class UseTableCellEditorAsTableCellRenderer
implements TableCellRenderer {

	/** An editor that can set itself up as a renderer (read only, transparent) */
	public interface UseAsRenderer {
		public TableCellEditor useAsRenderer();
	}

	public UseTableCellEditorAsTableCellRenderer(TableCellEditor pTableCellEditor) {
		iTableCellEditor = pTableCellEditor instanceof UseAsRenderer ? ((UseAsRenderer)pTableCellEditor).useAsRenderer() : pTableCellEditor;
	}
	private final TableCellEditor iTableCellEditor;

	public Component getTableCellRendererComponent(JTable pJTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int pRow, int pColumn) {
		// hasFocus is dropped because the editor call has no such parameter; the editor sets up
		// its single component anew for each painted cell.
		return iTableCellEditor.getTableCellEditorComponent(pJTable, pValue, pIsSelected, pRow, pColumn);
	}
}
