/*
 * Shows a list of entities as read-only rows. The constructor picks the fields, and getValueAt
 * reads them straight from each entity by reflection. setEntities replaces the rows and, once
 * setTable has been called, refits the column widths. The TableSorter is built on this model, so a
 * table sorting through it gets its rows from here.
 */
package org.welrito.swing.jpa;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import nl.zenvaro.util.Internationalization;

import org.welrito.swing.table.JTableHelper;
import org.welrito.swing.table.TableSorter;

/**
 * The rows of a search result: one column per @Id or @Column field of the entity class and its superclasses (the
 * ids first), read by field reflection, read only. Sorting goes through its TableSorter.
 */
public class JpaEntitySearchResultTableModel<T>
extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    public JpaEntitySearchResultTableModel(Class<T> entityClass) {
        iEntityClass = entityClass;
        List<Field> lColumns = new ArrayList<Field>();
        // Walks from the class up through its superclasses, so within each group the subclass
        // fields come first. Ids go straight into iFields and the columns are appended afterwards,
        // which puts every id before any column.
        for (Class lClass = entityClass; lClass != null; lClass = lClass.getSuperclass()) {
            for (Field lField : lClass.getDeclaredFields()) {
                if (lField.isAnnotationPresent(Id.class)) iFields.add(lField);
                else if (lField.isAnnotationPresent(Column.class)) lColumns.add(lField);
            }
        }
        iFields.addAll(lColumns);
        // Lets getValueAt read private fields.
        for (Field lField : iFields) lField.setAccessible(true);
        iTableSorter = new TableSorter(this);
    }
    private final Class<T> iEntityClass;
    private final List<Field> iFields = new ArrayList<Field>();
    private final List<T> iEntities = new ArrayList<T>();
    private final TableSorter iTableSorter;
    private JTable iJTable = null;

    public TableSorter getTableSorter() {
        return iTableSorter;
    }

    /** the table whose columns are sized to new data */
    public void setTable(JTable table) {
        iJTable = table;
    }

    public void setEntities(List<T> entities) {
        iEntities.clear();
        // Copies the list, so later changes to the caller's list do not reach the table.
        iEntities.addAll(entities);
        fireTableDataChanged();
        // Widths are fitted after the change event, when the table already holds the new rows.
        if (iJTable != null) JTableHelper.setOptimalColumnWidth(iJTable);
    }

    public T getEntity(int row) {
        return iEntities.get(row);
    }

    public int getRowCount() {
        return iEntities.size();
    }

    public int getColumnCount() {
        return iFields.size();
    }

    @Override
    public String getColumnName(int column) {
        String lName = iFields.get(column).getName();
        // A field name with a translation for the entity class shows that translation, otherwise
        // the name itself.
        return Internationalization.get().translateExists(iEntityClass, lName) ? Internationalization.get().translate(iEntityClass, lName) : lName;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Boxes primitive types: an int field reports Integer.class, since the table's renderers
        // and editors work with objects.
        return MethodType.methodType(iFields.get(column).getType()).wrap().returnType();
    }

    public Object getValueAt(int row, int column) {
        try {
            return iFields.get(column).get(iEntities.get(row));
        }
        catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
