/*
 * Text cell editor whose document truncates any insert that would push the text past maxLength. It
 * can also select the whole text each time the editor component is handed out for a cell.
 */
package org.welrito.swing.table;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A cell editor for text of at most maxLength characters; optionally the text is selected when
 * editing starts, so typing replaces it.
 */
public class StringEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	public StringEditor(final int maxLength, boolean selectAll) {
		super(new JTextField());
		iSelectAll = selectAll;
		((JTextField)getComponent()).setDocument(new PlainDocument() {
			private static final long serialVersionUID = 1L;
			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				// Only the room that is left is inserted; e.g. max 5 with 3 characters present and
				// "abcd" pasted inserts "ab", and a full field inserts an empty string, so extra
				// typing is dropped without notice.
				if (str != null && getLength() + str.length() > maxLength) {
					str = str.substring(0, Math.max(0, maxLength - getLength()));
				}
				super.insertString(offs, str, a);
			}
		});
	}
	private boolean iSelectAll;

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Component lComponent = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// Selection happens after super has put the cell's value into the field; selecting before
		// would mark the previous text.
		if (iSelectAll) ((JTextField)lComponent).selectAll();
		return lComponent;
	}
}
