package org.welrito.swing.table;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.EventObject;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import nl.zenvaro.util.ExceptionUtil;

import org.apache.log4j.Logger;

public class JTableForEdit extends JTable {
	private static final long serialVersionUID = 1L;

	public final static String SOURCECODE_VERSION = "$Revision: 1.114 $";
	static Logger log4j = Logger.getLogger(JTableForEdit.class.getName());

	// constructors
	public JTableForEdit() {
		super();
		construct();
	}

	public JTableForEdit(TableModelForEdit data) {
		super(data);
		construct();
	}

	public JTableForEdit(TableModelForEdit data, TableColumnModel columns) {
		super(data, columns);
		construct();
	}

	public JTableForEdit(TableModelForEdit dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);
		construct();
	}

	public JTableForEdit(int numRows, int numColumns) {
		super(numRows, numColumns);
		construct();
	}

	@SuppressWarnings("unchecked")
	public JTableForEdit(Vector rowData, Vector columnNames) {
		super(rowData, columnNames);
		construct();
	}

	public JTableForEdit(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
		construct();
	}

	// shared constructor logic
	private void construct() {

		// Multi cell selection
		super.setRowSelectionAllowed(true);
		super.setColumnSelectionAllowed(false);
		super.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Selects the first cell initially, through the forced path that bypasses the ENTER filter
		// in changeSelection.
		super.changeSelectionForced(0, 0, false, false);

		// enter key moves in the colum
		this.getInputMap().put(KeyStroke.getKeyStroke( "ENTER"), "selectNextColumnCell" );
		this.getInputMap().put(KeyStroke.getKeyStroke( "shift ENTER"), "selectPreviousColumnCell" );

		// insert and delete to change rows	
		this.getInputMap().put(KeyStroke.getKeyStroke( "DELETE"), "deleteSelectedRows" );
		this.getInputMap().put(KeyStroke.getKeyStroke( "INSERT"), "addRowAtFirstSelectedOrEnd" );
		this.getActionMap().put("addRowAtFirstSelectedOrEnd", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				insertRow();
			}
		});
			// The table header gets the same INSERT binding and shares the table's action
			// instance.
			getTableHeader().getInputMap().put(KeyStroke.getKeyStroke( "INSERT"), "addRowAtFirstSelectedOrEnd" );
			getTableHeader().getActionMap().put("addRowAtFirstSelectedOrEnd", getActionMap().get("addRowAtFirstSelectedOrEnd") );
		this.getActionMap().put("deleteSelectedRows", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				JTableForEdit lJTableForEdit = (JTableForEdit) e.getSource();
				lJTableForEdit.deleteSelectedRows();
			}
		});

		// keeps track of the last key pressed ('shift enter' support)
		new LastKeypressFocusListener(this);

		// init the error panel
		iErrorPanel.setOpaque(false);
		iErrorPanel.setBorder(BorderFactory.createLineBorder(Color.RED));
		iErrorPanel.setLayout(new BorderLayout());

		// init the warn panel
		iWarnPanel.setOpaque(false);
		iWarnPanel.setBorder(BorderFactory.createLineBorder(Color.ORANGE));
		iWarnPanel.setLayout(new BorderLayout());
	}
	private JPanel iErrorPanel = new JPanel();
	private JPanel iWarnPanel = new JPanel();

	/**
	 * Last key pressed ('shift enter' support)
	 */
	static class LastKeypressFocusListener implements PropertyChangeListener, KeyListener {
		public LastKeypressFocusListener(JTableForEdit jtableForEdit) {
			// The table is held softly, so the focus manager's listener list does not keep it
			// reachable. Once the reference is cleared, the next focus change unregisters this
			// listener.
			iReference = new SoftReference<JTableForEdit>(jtableForEdit);
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", this);
		}
		private volatile Reference<JTableForEdit> iReference = null;

		public void propertyChange(PropertyChangeEvent arg0) {
			JTableForEdit lJTableForEdit = iReference.get();
			if (lJTableForEdit == null) {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(this);
				return;
			}
			// While editing, the key listener moves from the previous focus owner to the new one,
			// but only onto components inside this table, such as the editor component.
			if (lJTableForEdit.isEditing()) {
				if (arg0.getOldValue() != null) {
					((Component)arg0.getOldValue()).removeKeyListener(this);
				}
				if (arg0.getNewValue() != null) {
					Component c = (Component)arg0.getNewValue();
					if (SwingUtilities.isDescendingFrom(c, lJTableForEdit)) {
						c.addKeyListener(this);
					}
				}
			}
		}

        public void keyPressed(KeyEvent e) {
            JTableForEdit lJTableForEdit = iReference.get();
            if (lJTableForEdit == null) return;
            // The key char is passed where getKeyStroke takes an int key code. For Enter the char
            // '\n' equals VK_ENTER (10), so ENTER and shift ENTER produce the same strokes that
            // construct binds, and determineNextCell can find them in the input map.
            lJTableForEdit.iLastKeyStroke = KeyStroke.getKeyStroke(e.getKeyChar(), e.getModifiers(), false);

            // remember an ENTER pressed while editing;
            // in the keyReleased, we stop editing to accept the value of the swing component
            if (e.getKeyChar() == KeyEvent.VK_ENTER && lJTableForEdit.isEditing() && lJTableForEdit.getCellEditor() != null) {
                // Set only while editing. editingStopped and editingCanceled clear this flag, so
                // keyReleased acts only when the press did not already end the edit through the
                // table's own binding.
                lJTableForEdit.iEnterWasPressedWeMustStopTheEdit = true;
            }
        }
        public void keyReleased(KeyEvent e) {
            JTableForEdit lJTableForEdit = iReference.get();
            if (lJTableForEdit == null) return;
            // see commentary above
            if (e.getKeyChar() == KeyEvent.VK_ENTER && lJTableForEdit.isEditing() && lJTableForEdit.getCellEditor() != null && lJTableForEdit.iEnterWasPressedWeMustStopTheEdit) {
                if (log4j.isDebugEnabled()) {
                	log4j.debug("edit was not accepted by regular logic, forcing it now");
                }
                if (lJTableForEdit.isEditing() && lJTableForEdit.getCellEditor() != null) {
                    lJTableForEdit.getCellEditor().stopCellEditing();
                }
                lJTableForEdit.iEnterWasPressedWeMustStopTheEdit = false;
            }
        }
        public void keyTyped(KeyEvent e) {
        }
	}
	protected ResourceBundle iResourceBundle = ResourceBundle.getBundle( JTableForEdit.class.getName());
	private KeyStroke iLastKeyStroke = null;
	private boolean iEnterWasPressedWeMustStopTheEdit = false;

	// ****************************************************************************************
	//
	//  bug in underlying swing, ignore
	// 
	// ****************************************************************************************

	/**
	 * A NullPointerException thrown from BasicTableUI$Handler.setValueIsAdjusting while
	 * processing a mouse event is logged and ignored; any other one is passed on.
	 */
	@Override 
	protected void processMouseEvent(MouseEvent e) {
		try {
			// reset lastKeyStroke value
			iLastKeyStroke = null;
			
			// this is what it is all about
			super.processMouseEvent(e);
		} catch (NullPointerException ex) {
			String lStackTrace = ExceptionUtil.getStacktrace(ex);
			// Only this one known Swing NullPointerException is logged and swallowed. Every other
			// one is passed on to the caller.
			if (lStackTrace.indexOf("javax.swing.plaf.basic.BasicTableUI$Handler.setValueIsAdjusting(BasicTableUI.java") < 0) {
				throw ex; // feed it through to another error handler!
			} 
			log4j.warn("\nThe following exception was ignored in JTableForEdit:\n"+ExceptionUtil.describe(ex));
			
		} 
	}

	// ****************************************************************************************
	//
	//  moving up and down and submitting
	// 
	// ****************************************************************************************

    /**
     * UP and DOWN while editing continue editing in the same column of the newly selected row.
     * ENTER and shift ENTER while editing keep the selection on the edited cell.
     */
	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {

		// special handling for UP and DOWN: remember the editing column
		int lNavigationSpecialColumn = -1;
		if ((ks.getKeyCode() == KeyEvent.VK_DOWN || ks.getKeyCode() == KeyEvent.VK_UP)
			 && ks.getKeyEventType() == KeyEvent.KEY_PRESSED
			 && getEditorComponent() != null
			) {
			// Clearing the keystroke stops editingStopped, run by the super call below, from
			// jumping to a next cell. The column is read now because the super call ends the edit.
			iLastKeyStroke = null;
			lNavigationSpecialColumn = getEditingColumn();
			if (log4j.isDebugEnabled()) {
				log4j.debug("UP or DOWN pressed, remembering current col="+lNavigationSpecialColumn);
			}
		}
		
		
		// call to super; perform action
		boolean b = super.processKeyBinding(ks, e, condition, pressed);

		
		// enter and shift-enter while editing: keep the selection on the edited cell
        if ((ks == KeyStroke.getKeyStroke( "ENTER") || ks == KeyStroke.getKeyStroke( "shift ENTER"))
        	 && ks.getKeyEventType() == KeyEvent.KEY_PRESSED
        	 && getEditorComponent() != null
        	) {
        	// The strokes are compared by identity, so this matches only the shared KeyStroke
        	// instances. changeSelection drops selection changes during an ENTER event, so the
        	// edited cell is selected directly here.
        	super.changeSelectionForced(getEditingRow(), getEditingColumn(), false, false);
        }

        
        // UP or DOWN: start editing the remembered column in the selected row
		if (lNavigationSpecialColumn >= 0) {
			if (log4j.isDebugEnabled()) {
				log4j.debug("UP or DOWN pressed, editing row="+getSelectedRow()+", col="+lNavigationSpecialColumn);
			}
			// Edits the remembered column in whatever row the UP or DOWN action has just selected.
			editCellAt(getSelectedRow(), lNavigationSpecialColumn);
		}

		return b;
	}
	
    /**
     * overruled
     * Create render component, and set error information if needed
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {

            // perform super method
            Component lComponent = super.prepareRenderer(renderer, row, col);

            // add error
            lComponent = setErrorInformation(lComponent, row, col);

            // done
            return lComponent;
    }
    public String getErrorMessageAt(int row, int column) {
        // View indexes are converted to model indexes before asking the model.
        return getModelForEdit().getErrorMessageAt(convertRowIndexToModel(row), convertColumnIndexToModel(column));
    }
    public String getWarnMessageAt(int row, int column) {
        return getModelForEdit().getWarnMessageAt(convertRowIndexToModel(row), convertColumnIndexToModel(column));
    }
    protected Component setErrorInformation(Component lComponent, int row, int col) {
            // support error information
            if (TableModelForEdit.class.isAssignableFrom(getModel().getClass()) && lComponent instanceof JComponent) {

                    // find any error
                    String lErrorText = getErrorMessageAt(row, col);
                    if (lErrorText != null) {
                            // A single panel serves every cell with an error. It is emptied before
                            // wrapping the current renderer component. An error takes precedence
                            // over a warning.
                            iErrorPanel.removeAll();
                            iErrorPanel.add(lComponent, BorderLayout.CENTER);
                            lComponent = iErrorPanel;
                            
                    // or warn
                    } else {
                            String lWarnText = getWarnMessageAt(row, col);
                            if (lWarnText != null) {
                                    iWarnPanel.removeAll();
                                    iWarnPanel.add(lComponent, BorderLayout.CENTER);
                                    lComponent = iWarnPanel;
                            }
                    }
            }
            return lComponent;
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        // find cell location
        Point p = event.getPoint();
        int lHitColumnIndex = this.columnAtPoint(p);
        int lHitRowIndex = this.rowAtPoint(p);

        // invalid?
        if (lHitColumnIndex < 0 || lHitColumnIndex >= this.getModel().getColumnCount()
         || lHitRowIndex < 0 || lHitRowIndex >= this.getModel().getRowCount()
        	) {
        	return null;
        }
        
        // see if there is a message
        String lText = getErrorMessageAt(lHitRowIndex, lHitColumnIndex);
                if (lText == null) lText = getWarnMessageAt(lHitRowIndex, lHitColumnIndex);

        // see if there is a tooltip
        if (lText == null) {
            // populate this information
            TableCellRenderer lTableCellRenderer = this.getCellRenderer(lHitRowIndex, lHitColumnIndex);
            // The renderer is prepared only to read its tooltip, with hasFocus passed as true.
            Component lComponent = lTableCellRenderer.getTableCellRendererComponent(this, this.getValueAt(lHitRowIndex, lHitColumnIndex), false /*isSelected*/, true /*hasFocus*/, lHitRowIndex, lHitColumnIndex);
            if (lComponent instanceof JComponent) {
            	JComponent lJComponent = (JComponent)lComponent;
            	lText = lJComponent.getToolTipText();
            }
        }
        return lText;
    }

	@Override
	public boolean editCellAt(int row, int column, java.util.EventObject e) {
		if (log4j.isDebugEnabled()) {
			log4j.debug("editCellAt, row="+row+", col="+column);
		}

		// set the height of the edited row if configured
		if (getEditedRowZoom() != 0) {
			// Set before super.editCellAt, so the editor is laid out in the taller row.
			super.setRowHeight(row, getEditedRowZoom());
		}
		
		// perform the real editCellAt
		boolean lSuccess = super.editCellAt(row, column, e);
		if (!lSuccess && getEditedRowZoom() != 0 && getEditingRow() != row) {
			super.setRowHeight(row, super.getRowHeight());
		}
		
		// give the editor component the focus
		if (lSuccess && getEditorComponent() != null && getSurrendersFocusOnKeystroke()) {
			getEditorComponent().requestFocus();
		}

		// fix the selected cells
		if (lSuccess) {
	        // fix the selection
	        // if needed fix the one above
			if (iLastKeyStroke != null) {
				if (row > 0) {
					super.changeSelectionForced(row-1, column, false, false);
				}
				// if needed fix the one below
				if (row < getRowCount() - 1) {
					super.changeSelectionForced(row+1, column, false, false);
				}
			}
			// now make sure the current one is selected
			if (getSelectedRow() != row) {
				super.changeSelectionForced(row, column, false, false);
			}
		}

		// make sure the editing component is visible
		scrollRectToVisible(getCellRect(row, column, true));

		if (log4j.isDebugEnabled()) {
			log4j.debug("editCellAt, row="+row+", col="+column+" / succes="+lSuccess);
		}
		return lSuccess;
	}

	/**
	 * overruled
	 */
	@Override
	public void editingCanceled(ChangeEvent e) {
		if (log4j.isDebugEnabled()) {
			log4j.debug("editingCanceled, source="+e.getSource());
		}

		// make sure the iFocusLostHandler does not behave funny
		if (iFocusLostHandler != null) iFocusLostHandler.iFocusedInTableComponent = null;
		iEnterWasPressedWeMustStopTheEdit = false;

		// grab the current row and column
		RowCol lRowCol = new RowCol(getEditingRow(), getEditingColumn());

		// restore the height of the edited row
		if (getEditedRowZoom() != 0) {
			// Resets the row to the table-wide row height, not to a height that was set for this
			// row before the edit.
			super.setRowHeight(lRowCol.row, super.getRowHeight());
		}

		// this is really what we are all about
		super.editingCanceled(e);
		
		// fix the selection
        super.changeSelectionForced(lRowCol.row, lRowCol.col, false, false);
	}

	/**
	 * overruled to support multiple 'behaviours'
	 * 1. move to the next editable cell after enter, or the previous one after shift enter
	 * 2. stay in the cell if it has an error and blocking on errors is set
	 * 3. add a new row when moving past the last row, if so configured
	 * 4. show the error in a dialog, if so configured
	 */
	@Override
	public void editingStopped(ChangeEvent e) {
		if (log4j.isDebugEnabled()) {
			log4j.debug("editingStopped, source="+e.getSource());
		}

		// make sure the iFocusLostHandler does not behave funny
		if (iFocusLostHandler != null) iFocusLostHandler.iFocusedInTableComponent = null;
		iEnterWasPressedWeMustStopTheEdit = false;

		// grab the current row and column
		RowCol lRowCol = new RowCol(getEditingRow(), getEditingColumn());

		// restore the height of the edited row
		if (getEditedRowZoom() != 0) {
			super.setRowHeight(lRowCol.row, super.getRowHeight());
		}

		// stop editing
		super.editingStopped(e);
		
		// fix the selection
		if (iLastKeyStroke != null) {
			super.changeSelectionForced(lRowCol.row, lRowCol.col, false, false);
		}

		// prior to determining the next cell, determine if an error occurred
		String lErrorMessage = getErrorMessageAt(lRowCol.row, lRowCol.col);

		// any key was pressed
		if (iLastKeyStroke != null) {

        	// determine the next cell to edit
        	RowCol lOldRowCol = new RowCol(lRowCol);
			// With blocking on and an error present, lRowCol stays unchanged, so the check below
			// starts editing the same cell again.
			if (!getBlockOnError() || lErrorMessage == null) {
				determineNextCell(lRowCol);
			}

			// now start editing the new cell, or the same cell again when there is an error
			if (!lOldRowCol.equals(lRowCol) || lErrorMessage != null) {
				if (!hasFocus()) {
					requestFocus();
				}
				editCellAt(lRowCol.row, lRowCol.col);
			}
		}
		
		// was there an error?
		if (lErrorMessage != null && getMessageOnError()) {
			if (log4j.isDebugEnabled()) {
				log4j.debug("showing error: "+lErrorMessage);
			}
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), lErrorMessage, iResourceBundle.getString("Error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Selection changes caused by the ENTER key are ignored
	 */
	@Override
	public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        AWTEvent currentEvent = EventQueue.getCurrentEvent();
        if (currentEvent instanceof KeyEvent) {
            KeyEvent ke = (KeyEvent)currentEvent;
            // Any selection change that arrives during an ENTER key event is dropped. Intended
            // selection changes elsewhere call changeSelectionForced directly.
            if (KeyStroke.getKeyStrokeForEvent(ke).getKeyCode() == KeyEvent.VK_ENTER) {
                return;
            }
        } 
        super.changeSelectionForced(rowIndex, columnIndex, toggle, extend);
	}
    protected void determineNextCell(RowCol pRowCol) {
        // Dispatches on the action name bound to the last stroke, so rebinding ENTER in the input
        // map changes the direction of movement.
        if ("selectPreviousColumnCell".equals( getInputMap().get(iLastKeyStroke))) {
            determineNextCellPrevious(pRowCol);
        }
        if ("selectNextColumnCell".equals( getInputMap().get(iLastKeyStroke))) {
            determineNextCellNext(pRowCol);
        }
    }
    /**
     * Moves left, wrapping to the last column of the row above. For example, with 3 columns, (3,0)
     * becomes (2,2).
     */
    protected void determineNextCellPrevious(RowCol rowCol) {
            // try to go to the left
        if (rowCol.col > 0) {
            rowCol.col--;
            // or we are at first col and have to go one row up
        } else {
            rowCol.row--;
            rowCol.col = super.getColumnCount() - 1;
        }

        // make sure the row exists
        makeSureRowIsValid(rowCol);

        // is the column editable?
        // if not, and there is a row, try again
        if (!super.isCellEditable(rowCol.row, rowCol.col) && super.getRowCount() != 0) {
            determineNextCellPrevious(rowCol);
        }
    }
    /**
     * Moves right, wrapping to column 0 of the next row. For example, with 3 columns, (2,2)
     * becomes (3,0). Non-editable cells are skipped by recursion. On an empty table the recursion
     * stops.
     */
    protected void determineNextCellNext(RowCol rowCol) {
            // try to go to the right
        if (rowCol.col < super.getColumnCount() - 1) {
            rowCol.col++;

            // or we are at last col and have to go one row down
        } else {
            rowCol.row++;
            rowCol.col = 0;
        }

        // make sure the row exists
        makeSureRowIsValid(rowCol);

        // is the column editable?
        // if not, and there is a row, try again
        if (!super.isCellEditable(rowCol.row, rowCol.col) && super.getRowCount() != 0) {
            determineNextCellNext(rowCol);
        }
    }
    protected void makeSureRowIsValid(RowCol rowCol) {

        // we went too far up
        // continue with the next cell
        if (rowCol.row < 0 && super.getRowCount() != 0) {
            determineNextCellNext(rowCol);
        }
        	
        // we went too far down
        if (rowCol.row >= super.getRowCount()) {
        	
			// if so configured, auto add a new row
			if (checkAutoAddNewRow()) {
				// Appends at the end, so the new last row index equals rowCol.row and the cell
				// becomes valid.
				getModelForEdit().addRowAt(super.getRowCount());
			}

			// still past the last row: go back to the previous cell
	        if (rowCol.row >= super.getRowCount() && super.getRowCount() != 0) {
				// Without an added row, stepping back returns the previous cell. For example, past
				// the last row of a 3-column table, (3,0) goes back to (2,2).
				determineNextCellPrevious(rowCol);
	        }
        }
    }
    public class RowCol {
	    public int row;
	    public int col;
	    public RowCol(RowCol rc) {
	        this(rc.row, rc.col);
	    }
	    public RowCol(int row, int col) {
	        this.row = row;
	        this.col = col;
	    }
	    /**
	     * Compares row and column only.
	     */
	    public boolean equals(RowCol rc) {
	        return row == rc.row && col == rc.col;
	    }
	    public String toString() {
	        return     super.toString()+
	                "["+
	                    "row="+row+","+
	                    "col="+col+
	                "]";
	    }
    }

	/**
	 * This is not possible
	 */
	@Override
	public void setColumnSelectionAllowed(boolean value) {
		// Passing false does nothing. The false value set in construct through super remains in
		// effect.
		if (value) {
			throw new IllegalArgumentException(this.getClass().getName()+" does not allow column selection");
		}
	}

	/**
	 * This is not possible
	 */
	@Override
	public void setCellSelectionEnabled(boolean value) {
		if (value) {
			throw new IllegalArgumentException(this.getClass().getName()+" does not allow cell selection");
		}
	}

    public void insertRow() {

    	// if disabled, don't do anything
    	if (!checkAllowInsertRows()) return;
        
    	// try
        try {
            // determine the insert position
            int lIdx = getSelectedRow();
            // Inserts at the first selected row, which pushes the selection down, or appends when
            // nothing is selected.
            if (lIdx < 0) lIdx = getRowCount();

            // create a new row
            getModelForEdit().addRowAt(lIdx);

            // select the new empty row
            changeSelection(lIdx, 0, false, false);
            
        } catch (RuntimeException e) {
            if (getShowValueExceptionsInDialog()) {
                    org.welrito.swing.JOptionPane.showErrorMessageDialog(SwingUtilities.getRoot(this), ExceptionUtil.determineDisplayableMessage(e));
            }
            // Rethrown after the optional dialog, so callers still see the failure.
            throw e;
        }
    }

    public void deleteSelectedRows() {

			// if disabled, don't do anything
			if (!checkAllowDeleteRows()) return;
			
        // try
        try {
            // get selected rows
            int[] lRows = getSelectedRows();

            // only if something is selected
            if (lRows.length > 0) {

                // confirm delete if configured
                boolean lOk = true;
                if (getAllowDeleteRowsConfirm()) {
                		lOk = (JOptionPane.showConfirmDialog( SwingUtilities.getRoot(this), iResourceBundle.getString( "DeleteRow"), iResourceBundle.getString( "Delete"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION);
                }
                if (lOk) {

                    // delete
                    try {
                        // in reverse order
                        int[] lRowIndexes = getSelectedRows();
                        for (int i = 0; i < lRowIndexes.length; i++) {
                            lRowIndexes[i] = convertRowIndexToModel(lRowIndexes[i]);
                        }
                        Arrays.sort(lRowIndexes);
                        // Deleting from the highest index down keeps the lower indexes valid. For
                        // example, with [2,5], row 5 goes first; if row 2 went first, old row 5
                        // would have shifted to 4.
                        for (int i = lRowIndexes.length - 1; i >= 0; i--) {
                            getModelForEdit().deleteRowAt(lRowIndexes[i]);
                        }

                        // select the next or previous row
                        int lIdx = lRows[0];
                        // The selection goes to the first deleted index, clamped to the new size.
                        // For example, 10 rows minus [8,9] leaves 8 rows and selects 7. An emptied
                        // table selects nothing.
                        if (lIdx >= getRowCount()) lIdx = getRowCount()-1;
                        if (lIdx < 0) lIdx = 0;
                        if (lIdx < getRowCount()) {
                            changeSelection(lIdx, 0, false, false);
                        }
                        
                    // problem while deleting
                    } catch (IllegalArgumentException e) {
                        log4j.error(ExceptionUtil.describe(e));
                        org.welrito.swing.JOptionPane.showErrorMessageDialog(SwingUtilities.getRoot(this), ExceptionUtil.determineDisplayableMessage(e));
                    }
                }
            }            

        } catch (RuntimeException e) {
            if (getShowValueExceptionsInDialog()) {
                org.welrito.swing.JOptionPane.showErrorMessageDialog(SwingUtilities.getRoot(this), ExceptionUtil.determineDisplayableMessage(e));
            }
            throw e;
        }
    }

    /**------------------------------------------------------------------------------------
	 * if set to true, any move down to a non-existing row will cause a new row to be added automatically.
	 * When set on an empty table, a first row is added.
	 * The default is 'false'
     */
    public void setAutoAddNewRow(boolean value) {
        iAutoAddNewRow = value;
        // Turning auto-add on for an empty table adds a first row immediately, but only when
        // inserts are allowed.
        if (checkAutoAddNewRow() && getModelForEdit() != null && getRowCount() == 0) {
        		getModelForEdit().addRowAt(getRowCount());
        }
    }
    public boolean getAutoAddNewRow() {
        return iAutoAddNewRow;
    }
    private boolean iAutoAddNewRow = false;
    public boolean checkAutoAddNewRow() {
    	// Auto-add also requires insertRows to be allowed and the table to be enabled and
    	// editable.
    	return getAutoAddNewRow() && checkAllowInsertRows();
    }

    /**
     * Row height used for the edited row, set to 0 to disable (default=0)
     */
    public void setEditedRowZoom(int value) {
            iEditedRowZoom = value;
    }
    public int getEditedRowZoom() {
            return iEditedRowZoom;
    }
    private int iEditedRowZoom = 0;

    public void setAllowInsertRows(boolean value) {
        iAllowInsertRows = value;
    }
    public boolean getAllowInsertRows() {
        return iAllowInsertRows;
    }
    private boolean iAllowInsertRows = true;
    public boolean checkAllowInsertRows() {
    	// Insert is refused when the table is disabled or not editable, whatever the flag says.
    	return getAllowInsertRows() && isEnabled() && isEditable();
    }

    public void setAllowDeleteRows(boolean value) {
        iAllowDeleteRows = value;
    }
    public boolean getAllowDeleteRows() {
        return iAllowDeleteRows;
    }
    private boolean iAllowDeleteRows = true;
    public boolean checkAllowDeleteRows() {
    	return getAllowDeleteRows() && isEnabled() && isEditable();
    }

    /**
     * Specifies if you need to confirm the delete or not
     */
    private boolean  iAllowDeleteRowsConfirm = true;
    public void setAllowDeleteRowsConfirm(boolean value) {
        iAllowDeleteRowsConfirm = value;
    }
    public boolean getAllowDeleteRowsConfirm() {
        return iAllowDeleteRowsConfirm;
    }


    /**
     * When set, the edit stays in a cell that has an error instead of moving to the next cell.
     * default=True
     */
    public void setBlockOnError(boolean value) {
            iBlockOnError = value;
    }
    public boolean getBlockOnError() {
            return iBlockOnError;
    }
    private boolean iBlockOnError = true;

    /**
     * When set a popup will be shown when the value is not correct (full error message style)
     * default=False
     */
    public void setMessageOnError(boolean value) {
            iMessageOnError = value;
    }
    public boolean getMessageOnError() {
            return iMessageOnError;
    }
    private boolean iMessageOnError = false;

    /**
     * forced cast
     */
    public TableModelForEdit getModelForEdit() {
        // Throws ClassCastException when the model is not a TableModelForEdit.
        return (TableModelForEdit) super.getModel();
    }
}
