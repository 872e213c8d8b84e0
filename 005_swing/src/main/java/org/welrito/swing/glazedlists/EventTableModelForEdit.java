/*
 * Adapts an EventList to a Swing table model that can insert and delete rows and report an error
 * or warning message per cell. Row operations go straight to the source list, and the
 * EventTableModel base reflects those list changes in the table. Subclasses supply new rows
 * through newEntity. Messages are stored per entity rather than per row index, in weak maps keyed
 * by the entity, so a message stays with its entity when rows move.
 */
package org.welrito.swing.glazedlists;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.swing.EventTableModel;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;
import org.welrito.swing.table.TableModelForEdit;

/*********************
 * Table model on an EventList that supports adding and deleting rows and per cell error and warning messages
 *********************/
public abstract class EventTableModelForEdit<T> extends EventTableModel<T> implements TableModelForEdit {
	
	// ------------------------------------------------------------------------
	// serialization
	// ------------------------------------------------------------------------
	private static final long serialVersionUID = 1L;
    public static final String SOURCECODE_VERSION = "$Revision: 1.4 $";
    static Logger log4j = Log4jUtil.createLogger();

    // ------------------------------------------------------------------------
    // Construction
    // ------------------------------------------------------------------------
    
    public EventTableModelForEdit(EventList<T> source, String[] propertyNames, String[] columnLabels, boolean[] writable) {
		super(source, propertyNames, columnLabels, writable);
	}

	public EventTableModelForEdit(EventList<T> source, TableFormat<? super T> tableFormat) {
		// The raw cast lets a format for any supertype of T be passed to the base constructor,
		// which otherwise expects a format for exactly T.
		super(source, (TableFormat) tableFormat);
	}
	
    // ------------------------------------------------------------------------
    // Delegation to the source
    // ------------------------------------------------------------------------

    public int addRowAt(int rowIndex) {
    	// rowIndex may run from 0 to the current size; outside that range the source list throws
    	// IndexOutOfBoundsException. The returned index is the row now holding the new entity.
    	source.add(rowIndex, newEntity());
    	return rowIndex;
    }
    public void deleteRowAt(int rowIndex) {
		source.remove(rowIndex);
    }
    
    // ------------------------------------------------------------------------
    // Error and warning messages per cell
    // ------------------------------------------------------------------------

    public String getErrorMessageAt(int row, int col) {
    	// A cell without a message returns null, but the lookup still stores an empty map for that
    	// entity. A row past the end of the source list throws.
    	return getErrors(source.get(row)).get(col);
    }
    public String getWarnMessageAt(int row, int col) {
    	return getWarnings(source.get(row)).get(col);
    }

    // ------------------------------------------------------------------------
    // Create a new entity
    // ------------------------------------------------------------------------
    
    abstract public T newEntity();
    
    // ------------------------------------------------------------------------
    // Error management 
    // ------------------------------------------------------------------------

    // per detail entity, per column a error message
    private Map<T,Map<Integer,String>> iErrors = new WeakHashMap();
    /**
     * Keys are matched by the entity's equals and hashCode, so equal entities share one set of
     * messages; an entry disappears once its entity is no longer strongly reachable.
     */
    private Map<Integer,String> getErrors(T detail) {
    	Map<Integer,String> lErrors = iErrors.get(detail);
    	if (lErrors == null) {
    		lErrors = new HashMap();
    		iErrors.put(detail, lErrors);
    	}
    	return lErrors;
    }
    /**
     * Returns the message the cell had before, or null; setErrorFor(e, 2, "x") makes
     * getErrorMessageAt on e's row and column 2 return "x".
     */
    public String setErrorFor(T entity, int columnIndex, String msg) {
    	return getErrors(entity).put(columnIndex, msg);
    }
    public String clearErrorFor(T entity, int columnIndex) {
    	return getErrors(entity).remove(columnIndex);
    }
    
    // ------------------------------------------------------------------------
    // Warning management 
    // ------------------------------------------------------------------------

    // per detail entity, per column a warning message
    private Map<T,Map<Integer,String>> iWarnings = new WeakHashMap();
    /**
     * Works like getErrors, on a separate map, so errors and warnings of one cell are independent.
     */
    private Map<Integer,String> getWarnings(T detail) {
    	Map<Integer,String> lWarnings = iWarnings.get(detail);
    	if (lWarnings == null) {
    		lWarnings = new HashMap();
    		iWarnings.put(detail, lWarnings);
    	}
    	return lWarnings;
    }
    public String setWarningFor(T entity, int columnIndex, String msg) {
    	return getWarnings(entity).put(columnIndex, msg);
    }
    public String clearWarningFor(T entity, int columnIndex) {
    	return getWarnings(entity).remove(columnIndex);
    }
    
    
}
