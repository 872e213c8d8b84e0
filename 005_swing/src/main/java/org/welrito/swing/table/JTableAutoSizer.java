package org.welrito.swing.table;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.ThreadUtil;

import org.apache.log4j.Logger;

/**
 * JTableAutoSizer dynamically changes column widths. It's a table model listener that widens columns if there is content added to cells
 */

public class JTableAutoSizer {
  private static final long serialVersionUID = 1L;
  public static final String SOURCECODE_VERSION = "$Revision: 1.23 $";

  // ======================================================================
  // LOGGING
  // ======================================================================

  static Logger log4j = Logger.getLogger(JTableAutoSizer.class.getName());

  // ======================================================================
  // CONSTRUCTION
  // ======================================================================
  
  public JTableAutoSizer(final JTable jtable) {

    // check
    if (jtable.getModel() == null) {
      // Without a model there is nothing to listen to, so the table is left untouched.
      return;
    }
    
    // turn off automatic resizing
    jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    
    // width calculation
    final JTableHelper lJTableHelper = new JTableHelper(jtable);
    JTableHelper.setOptimalColumnWidth(jtable);

    // listen to model changes
    final JTable lJTable = jtable;
    jtable.getModel().addTableModelListener(new TableModelListener() {
      @Override
      public void tableChanged(final TableModelEvent e) {
        // this should run on the EDT
        if (!EventQueue.isDispatchThread()) {
          // Listeners run on the thread that fired the event; events from other threads are logged
          // and skipped, not resized later.
          log4j.warn("Trying to auto size the table in a non Swing thread\n" + ThreadUtil.getStackTrace());
          return;
        }
        
        // if we are editing, we should not resize the table, that would cancel the edit
        // we resize right after the editor is done
        if (lJTable.isEditing()) {
          if (log4j.isDebugEnabled()) log4j.debug("Table is editing, we would cancel that if we would resize now. Resize is delayed until the edit is finished.");
          // Events are queued rather than dropped so their widening still happens once the editor
          // is removed.
          iPendingEvents.add(e);
          return;
        }
        
        //  apply the event
        JTableAutoSizer.this.tableChanged(lJTable, lJTableHelper, e);
      }
    });
    
    // listen to the editor being removed
    // after that the pending events can be applied
    jtable.addPropertyChangeListener("tableCellEditor", new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        // A null new value means the editor was removed, so the edit is finished.
        if(evt.getNewValue() == null) {
          
          // remove pending
          List<TableModelEvent> lPendingEvents;
          // The queue is copied and cleared under its own lock so events added while the copy is
          // replayed wait for the next editor removal instead of being lost.
          synchronized(iPendingEvents) {
            lPendingEvents = new ArrayList<TableModelEvent>(iPendingEvents);
            iPendingEvents.clear();
          }
          
          // apply pending events
          for (TableModelEvent lTableModelEvent : lPendingEvents) {
            tableChanged(lJTable, lJTableHelper, lTableModelEvent);
          }
        }
      }
    });

  }
  List<TableModelEvent> iPendingEvents = Collections.synchronizedList(new ArrayList<TableModelEvent>());
  
  private void tableChanged(final JTable lJTable, final JTableHelper lJTableHelper, final TableModelEvent e) {
    try {
      
      // collect some values
      int lEditRowIdx = lJTable.getEditingRow();
      int lEditColIdx = lJTable.getEditingColumn();
      // Clamped to the model's current row count, so a last row beyond the end, such as the
      // MAX_VALUE an all-rows event carries, never walks past the existing rows; e.g. 40 rows
      // gives at most 39.
      int lLastRow = Math.min(e.getLastRow(), ((TableModel)e.getSource()).getRowCount() - 1);
      
      // if there are rows added
      if (e.getType() == TableModelEvent.INSERT) {
        // if ALL rows are new
        int lNumberOfRowsAffected = lLastRow - e.getFirstRow() + 1;
        // If the inserted range spans every row, one full pass over all rows replaces the
        // row-by-row widening.
        if (lNumberOfRowsAffected == lJTable.getRowCount()) {
          if (log4j.isDebugEnabled()) log4j.debug("INSERT: set width based on all rows");
          lJTableHelper.setOptimalColumnWidth();
        }
  
        // if SOME rows are new
        else {
          if (log4j.isDebugEnabled()) log4j.debug("INSERT: set width-if-larger based on rows " + e.getFirstRow() + " - " + lLastRow);
          // Widths only grow here, so shorter content never shrinks a column.
          for (int i = e.getFirstRow(); i <= lLastRow; i++) {
            lJTableHelper.setOptimalColumnWidthIfLargerBasedOnRow(i);
          }          
          
          // re-instantiate editor
          if (lEditRowIdx >= 0) {
            // Widening a column can stop the running edit, so the editor is reopened on the same
            // cell when a cell was being edited.
            lJTable.editCellAt(lEditRowIdx, lEditColIdx);
          }
        }
      }
      
      // if there are changed rows
      if (e.getType() == TableModelEvent.UPDATE) {
        if (log4j.isDebugEnabled()) log4j.debug("UPDATE: set width-if-larger based on rows " + e.getFirstRow() + " - " + lLastRow);
        for (int i = e.getFirstRow(); i <= lLastRow; i++) {
          lJTableHelper.setOptimalColumnWidthIfLargerBasedOnRow(i);
        }          
      }
    }
    
    // ignore any exception, only log it
    catch(Throwable t) {
      // A failure while sizing is logged and swallowed so it never reaches the model's other
      // listeners.
      log4j.warn("This exception has been ignored:\n" + ExceptionUtil.describe(t));
    }
  }

  /** Manually install the auto sizer */
  public static void install(final JTable table) {
    // The new instance stays reachable through the listeners it registers on the table and its
    // model.
    new JTableAutoSizer(table);
  }
}
