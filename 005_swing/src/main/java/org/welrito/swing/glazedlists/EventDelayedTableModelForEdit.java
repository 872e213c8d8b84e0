package org.welrito.swing.glazedlists;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.gui.WritableTableFormat;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import nl.zenvaro.util.Log4jUtil;
import nl.zenvaro.util.ObjectUtil;

import org.apache.log4j.Logger;

/**
 * Holds at most one new entity outside the source list while it is being edited, and shows it as
 * one extra last row.
 */
public abstract class EventDelayedTableModelForEdit<T> extends EventTableModelForEdit<T> implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
    public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";
    static Logger log4j = Log4jUtil.createLogger();

    // ------------------------------------------------------------------------
    // Construction
    // ------------------------------------------------------------------------
	
	public EventDelayedTableModelForEdit(EventList<T> source, String[] propertyNames, String[] columnLabels, boolean[] writable) {
		super(source, propertyNames, columnLabels, writable);
	}
	public EventDelayedTableModelForEdit(EventList<T> source, TableFormat<? super T> tableFormat) {
		super(source, tableFormat);
	}
	
    /***************************************************************************************************
     * Delayed NEW detail code
     **************************************************************************************************/

    protected T iDelayedEntity = null;
    /**
     * With 3 source rows and a delayed entity the table shows 4 rows, and the delayed entity is
     * row 3 (source.size()).
     */
    public int getRowCount() {
        // allow additional row for the entity to add
        int lRowCount = super.getRowCount();
        return lRowCount + (iDelayedEntity == null ? 0 : 1);
    }
    // when value must be returned, return it directly for detail entity which is always this extra newly added detail line
    public Object getValueAt(int row, int column) { 
        
    	// default operation
        if (iDelayedEntity == null || row != source.size()) {
        	// Rows below source.size() are always read from the source list.
        	return super.getValueAt(row, column);
        }

        // not regular row -> delayed edit detail
        return getTableFormat().getColumnValue(iDelayedEntity, column); 
    } 
    /**
     * On the delayed row the table format must be a WritableTableFormat, or the cast throws
     * ClassCastException.
     */
    public void setValueAt(Object editedValue, int row, int column) { 
        
    	// default operation
    	if (iDelayedEntity == null || row != source.size()) {
        	super.setValueAt(editedValue, row, column);
        	return;
        }

        // not regular row -> delayed edit detail
    	((WritableTableFormat)getTableFormat()).setColumnValue(iDelayedEntity, editedValue, column); 
    }

    // the pending row is not in the source list: its table format tells whether it is editable, and it has no messages
    @Override
    public boolean isCellEditable(int row, int column) {
        if (iDelayedEntity == null || row != source.size()) return super.isCellEditable(row, column);
        return getTableFormat() instanceof WritableTableFormat && ((WritableTableFormat)getTableFormat()).isEditable(iDelayedEntity, column);
    }
    @Override
    public String getErrorMessageAt(int row, int col) {
        return iDelayedEntity != null && row == source.size() ? null : super.getErrorMessageAt(row, col);
    }
    @Override
    public String getWarnMessageAt(int row, int col) {
        return iDelayedEntity != null && row == source.size() ? null : super.getWarnMessageAt(row, col);
    }

    // when a row is added for an entity that accepts PropertyChangeListeners, it is not added to the model yet but held as delayed entity while it is being edited
    @Override
    public int addRowAt(int rowIndex) {
    	// Only one delayed entity exists at a time. While one is pending, this creates nothing and
    	// returns its row.
    	if (iDelayedEntity == null) {

    		// create a new entity
    		T lNewEntity = newEntity();
    		
			// if the entity accepts PropertyChangeEvents, a change event is used to accept this entity
			if (ObjectUtil.hasMethod(lNewEntity, "addPropertyChangeListener", new Class[] {PropertyChangeListener.class})) {
				ObjectUtil.callMethod(lNewEntity, "addPropertyChangeListener", new Class[] {PropertyChangeListener.class}, new Object[] {this});
				iDelayedEntity = lNewEntity;
				fireTableRowsInserted(source.size(), source.size());
			}
			
			// if not then the entity has to be added to the model
			else {
	    		// Entities without addPropertyChangeListener go straight into the source list, as
	    		// in the base class.
	    		source.add(rowIndex, lNewEntity);
	    	}
	    }
    	// The delayed entity is always shown as the last row.
    	return iDelayedEntity == null ? rowIndex : source.size();
    }
    @Override
    public void deleteRowAt(int rowIndex) {
        // Deleting row source.size() while a delayed entity exists discards that entity and leaves
        // the source list untouched.
        if (iDelayedEntity == null || rowIndex != source.size()) {
        	super.deleteRowAt(rowIndex);
        	
        } else {
        	ObjectUtil.callMethod(iDelayedEntity, "removePropertyChangeListener", new Class[] {PropertyChangeListener.class}, new Object[] {this});
        	iDelayedEntity = null;
        	fireTableRowsDeleted(source.size(), source.size());
        }
    }
    
	public void propertyChange(PropertyChangeEvent evt) {
    	// The first property change of the delayed entity accepts it.
    	acceptDelayedEntityIfIdenticalTo((T)evt.getSource());
    }
	public void acceptDelayedEntityIfIdenticalTo(T delayedEntity) {
		// Identity comparison, so events from an entity that was already accepted or discarded do
		// nothing.
		if (delayedEntity == iDelayedEntity) { // only accept when it is the current delayed entity
	    	acceptDelayedEntity();
		}
	}
	public void acceptDelayedEntity() {
    	// Nothing to do when no entity is pending.
    	if (iDelayedEntity == null) return;

		// stop listening to the entity
		ObjectUtil.callMethod(iDelayedEntity, "removePropertyChangeListener", new Class[] {PropertyChangeListener.class}, new Object[] {this});

    	// The hook runs while iDelayedEntity is still set. The default hook adds the entity to the
    	// source list.
    	delayedEntityIsAccepted(iDelayedEntity);
    	iDelayedEntity = null;
    	// the extra row goes; an entity the hook added is a row of the source list now
    	fireTableRowsDeleted(source.size(), source.size());
    }
    protected void delayedEntityIsAccepted(T detailEntity) {
    	// subclass hook; by default the entity becomes a row of the source list
    	source.add(detailEntity);
    }

}
