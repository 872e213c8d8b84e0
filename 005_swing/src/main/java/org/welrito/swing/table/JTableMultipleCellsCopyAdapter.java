/*
 * Puts Ctrl+X, Ctrl+C and Ctrl+V on a focused table and routes them to static cut, copy and paste
 * methods that move the selected cells through the system clipboard as text, with tabs between
 * cells and a newline after each row. When row or column selection is turned off, copy and paste
 * use every row or column instead of the selection. Paste maps the i-th clipboard line and j-th
 * cell onto the i-th selected row and j-th selected column. It can append rows to an editable
 * table when the selection ended on the last row, and skips cells that are out of range or not
 * editable. Cut copies first and then deletes the selected rows.
 */
package org.welrito.swing.table;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import nl.zenvaro.util.ExceptionUtil;

import org.apache.log4j.Logger;

/**
 * Adds multiple cell clipboard actions to a JTable:
 * - copy and paste between multiple cells and other text cells
 * - the ability to cut a number of cells to the clipboard
 */
public class JTableMultipleCellsCopyAdapter implements ActionListener
{
	private static final long serialVersionUID = 1L;
	public static final String SOURCECODE_VERSION = "$Revision: 1.7 $";
	static Logger log4j = Logger.getLogger(JTableMultipleCellsCopyAdapter.class.getName());
	
	// ==================================================================================================================
	// CONSTRUCTOR

	public JTableMultipleCellsCopyAdapter(javax.swing.JTable myJTable) {
	    // Key presses (not releases) with the control mask fire actionPerformed with the command
	    // names tested there; the bindings only apply while the table itself has focus.
	    iJTable = myJTable;

	    KeyStroke lCutKeystroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK, false);
	    iJTable.registerKeyboardAction(this, "Cut", lCutKeystroke, JComponent.WHEN_FOCUSED);

	    KeyStroke lCopyKeystroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
	    iJTable.registerKeyboardAction(this, "Copy", lCopyKeystroke, JComponent.WHEN_FOCUSED);

	    KeyStroke lPasteKeystroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
	    iJTable.registerKeyboardAction(this, "Paste", lPasteKeystroke, JComponent.WHEN_FOCUSED);
	}
	/**
	 * Loaded once when the class initializes; a missing bundle makes class loading fail with an
	 * exception.
	 */
	private static ResourceBundle iResourceBundle = ResourceBundle.getBundle(JTableMultipleCellsCopyAdapter.class.getName());

    // ==================================================================================================================
    // ATTRIBUTES

	// JTABLE
	private javax.swing.JTable iJTable = null;
	public javax.swing.JTable getJTable() { return iJTable; }
	/**
	 * Changing the table here redirects the actions, but the key bindings stay on the table given
	 * to the constructor.
	 */
	public void setJTable(javax.swing.JTable value) { iJTable = value; }

	// ==================================================================================================================
	// CLIPBOARD ACTIONS 
	public void actionPerformed(ActionEvent e)
	{
	    // Commands must match the names registered in the constructor exactly.
	    if (e.getActionCommand().compareTo("Cut") == 0)
	    {
	      cut(iJTable);
	    }
	    if (e.getActionCommand().compareTo("Copy") == 0)
	    {
	      copy(iJTable);
	    }
	    if (e.getActionCommand().compareTo("Paste") == 0)
	    {
	      paste(iJTable);
	    }
	  }

	  public static void cut(javax.swing.JTable table) {

	    // copy
	    copy(table);

	    // pass on
		if (table instanceof JTableForEdit) {
			// Deletes whole selected rows, not just the copied cells; the delete confirmation is
			// switched off for the call and set back to its earlier value afterwards.
			JTableForEdit lJTableForEdit = (JTableForEdit)table;
			boolean lConfirm = lJTableForEdit.getAllowDeleteRowsConfirm();
			lJTableForEdit.setAllowDeleteRowsConfirm(false);
			lJTableForEdit.deleteSelectedRows();
			lJTableForEdit.setAllowDeleteRowsConfirm(lConfirm);
		}
		else JOptionPane.showMessageDialog(table, iResourceBundle.getString("CutNotSupported"), "ERROR", JOptionPane.ERROR_MESSAGE);
	}

	public static void copy(javax.swing.JTable table) {
		
    	int lSelectedRowCnt = table.getSelectedRowCount();
	    int lSelectedColCnt = table.getSelectedColumnCount();
	    int[] lSelectedRows = table.getSelectedRows();
	    int[] lSelectedCols = table.getSelectedColumns();
	    
	    // patch when selection is not allowed
	    if (table.getRowSelectionAllowed() == false) {
	    	// For example, with row selection off and three rows, the rows become {0, 1, 2}
	    	// whatever is selected.
	    	lSelectedRowCnt = table.getRowCount();
	    	lSelectedRows = new int[lSelectedRowCnt];
	    	for (int i = 0; i < lSelectedRowCnt; i++) { lSelectedRows[i] = i; }
	    }
	    if (table.getColumnSelectionAllowed() == false) {
	    	lSelectedColCnt = table.getColumnCount();
	    	lSelectedCols = new int[lSelectedColCnt];
	    	for (int i = 0; i < lSelectedColCnt; i++) { lSelectedCols[i] = i; }
	    }
	    
		// For example, rows {1, 2} and columns {0, 3} holding a, b, c and d give the text
		// "a\tb\nc\td\n".
		if (lSelectedColCnt > 0 && lSelectedRowCnt > 0) {
	      StringBuffer lStringBuffer = new StringBuffer();
	      for (int i = 0; i < lSelectedRowCnt; i++) {
		    for (int j = 0; j < lSelectedColCnt; j++) {
		      // Values go through the table's own string conversion when it is one of this
		      // package's tables. Otherwise a null value becomes "".
		      String lValue = table instanceof JTable ? ((JTable)table).getValueAtAsString(lSelectedRows[i], lSelectedCols[j]) : java.util.Objects.toString(table.getValueAt(lSelectedRows[i], lSelectedCols[j]), "");
		      if (log4j.isDebugEnabled()) { log4j.debug("copy from table cell "+ lSelectedRows[i] + "," + lSelectedCols[j] + ": " + lValue); }
		      lStringBuffer.append(lValue);
		      if (j < lSelectedColCnt-1) lStringBuffer.append("\t");
		    }
		    lStringBuffer.append("\n");
	      }
	      StringSelection lStringSelection = new StringSelection(lStringBuffer.toString());
	      Clipboard lClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	      // The selection object serves both as the contents and as the clipboard owner.
	      lClipboard.setContents(lStringSelection, lStringSelection);
	    }
	    else JOptionPane.showMessageDialog(table, "Invalid Copy Selection", "Invalid Copy Selection", JOptionPane.ERROR_MESSAGE);
	  }

	public static void paste(javax.swing.JTable table) {
		
		// prepartaions
		Clipboard lClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();		
	    int[] lSelectedRows = table.getSelectedRows();
	    int[] lSelectedCols = table.getSelectedColumns();

	    // patch when selection is not allowed
	    if (table.getRowSelectionAllowed() == false) {
	    	int lSelectedRowCnt = table.getRowCount();
	    	lSelectedRows = new int[lSelectedRowCnt];
	    	for (int i = 0; i < lSelectedRowCnt; i++) { lSelectedRows[i] = i; }
	    }
	    if (table.getColumnSelectionAllowed() == false) {
	    	int lSelectedColCnt = table.getColumnCount();
	    	lSelectedCols = new int[lSelectedColCnt];
	    	for (int i = 0; i < lSelectedColCnt; i++) { lSelectedCols[i] = i; }
	    }
	    
	    // check
	    boolean lStartedInLastRow = lSelectedRows.length == 0 ? true : lSelectedRows[lSelectedRows.length-1] == table.getRowCount() - 1;

	    // stop possible sorting
	    if (table.getModel() instanceof TableSorter) ((TableSorter)table.getModel()).cancelSorting();
	    
	    // start paste
	    try {
	      // Sorting has already been cancelled, so it stays cancelled even if this read fails; a
	      // clipboard without text throws here, the error is logged below, and nothing is pasted.
	      String lClipboardContents = (String)lClipboard.getContents(table).getTransferData(DataFlavor.stringFlavor);
	      // Split keeps empty cells and blank lines in their place; the newline after the last
	      // row gives no row.
	      String[] lClipboardRows = lClipboardContents.split("\n");
	      for(int i = 0; i < lClipboardRows.length; i++)
	      {
	        String lClipboardRow = lClipboardRows[i];
		    if (log4j.isDebugEnabled()) { log4j.debug("pasting row " + i + ": " + lClipboardRow); }
		    
		    // determine row number
		    int lRowIdx = -1;
		    // Clipboard lines beyond the selected rows get -1; for example, three lines pasted
		    // onto rows {4, 5} leave the third line without a row.
		    lRowIdx = i < lSelectedRows.length ? lSelectedRows[i] : -1;
	        
		    // allow to paste even if there are no more rows available
		    if (lRowIdx < 0 && table instanceof JTableForEdit && lStartedInLastRow && ((JTableForEdit)table).getAllowInsertRows()) {
		    	// Runs only when no selected row is left for this line, the table allows inserting
		    	// rows, and the selection ended on the last row (or was empty). The model is cast
		    	// directly, and the index returned by addRowAt becomes the target row.
		    	TableModelForEdit lTableModelForEdit = (TableModelForEdit)table.getModel();
		    	lRowIdx = lTableModelForEdit.addRowAt(table.getRowCount());
		    }
		    if (lRowIdx < 0) {
		    	if (log4j.isDebugEnabled()) { log4j.debug("skipping cell"); }
		    	continue;
		    }
		    else {
		    	if (log4j.isDebugEnabled()) { log4j.debug("pasting to table row "+ lRowIdx); }
		    }

	        // The -1 limit keeps trailing empty cells, so "a\t" gives two cells, the second empty,
	        // and clears that cell.
	        String[] lClipboardCols = lClipboardRow.split("\t", -1);
		    for(int j = 0; j < lClipboardCols.length; j++)
		    {
		      String lValue = lClipboardCols[j];
		      if (log4j.isDebugEnabled()) { log4j.debug("pasting from "+ (i + "," + j) + ": " +  lValue); }

		      int lColIdx = -1;
			  // Clipboard cells beyond the selected columns are dropped, in the same way as extra
			  // lines.
			  lColIdx = j < lSelectedCols.length ? lSelectedCols[j] : -1;
			  if (lColIdx < 0) {
			    	if (log4j.isDebugEnabled()) { log4j.debug("skipping cell"); }
				    continue;
			  }
		      if (log4j.isDebugEnabled()) { log4j.debug("paste to table cell "+ lRowIdx + "," + lColIdx + ": " + lValue); }
		      
		      // don't attempt to set value far remove from existing cells (even if the table allows new rows)
		      if (lRowIdx >= table.getRowCount()) continue;
		      // Rows and columns outside the table are skipped, and so are non-editable cells on
		      // the next line.
		      if (lColIdx >= table.getColumnCount()) continue;
		      
		      // changes not allowed on non-editable cells
		      if (table.isCellEditable(lRowIdx, lColIdx) == false) continue;
		      
		      // perform the set
		      if (table instanceof JTable) ((JTable)table).setValueAtAsString(lValue, lRowIdx, lColIdx);
		      else table.setValueAt(lValue, lRowIdx, lColIdx);
		    }
	      }
	    }
	    catch(Exception ex) {
	    	// Any failure ends the paste; cells set before the failure keep their new values.
	    	log4j.error(ExceptionUtil.describe(ex));
	    }
	  }
}
