/*
 * Edits a list of beans in a table. The constructor matches each TableColumn's property name to a
 * bean property descriptor, and reads and writes go through that descriptor's getter and setter.
 * Error messages are stored per bean in an identity map, so they move with the bean when rows are
 * inserted or deleted. Every path to a row's bean goes through getBeanForRow, which registers the
 * model once on beans providing property changes; their events refresh the row later on the event
 * thread.
 */
package org.welrito.swing.table;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.PropertyChangeProvider;

/**
 * A table model over a list of beans, one column per bean property. A setter that throws leaves
 * its message as the cell's error instead; beans that fire property changes repaint their row.
 */
public abstract class BeanTableModelForEdit<T> extends AbstractTableModel implements TableModelForEdit {
	private static final long serialVersionUID = 1L;

	public BeanTableModelForEdit(Class<T> beanClass, TableColumn[] columns) {
		iColumns = columns;
		iPropertyDescriptors = new PropertyDescriptor[columns.length];
		try {
			// Every column must name an existing property: a column without a match makes the
			// constructor throw, naming the class and the property.
			for (PropertyDescriptor lPropertyDescriptor : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
				for (int i = 0; i < columns.length; i++) {
					if (lPropertyDescriptor.getName().equals(columns[i].getProperty())) iPropertyDescriptors[i] = lPropertyDescriptor;
				}
			}
		}
		catch (IntrospectionException e) {
			throw new IllegalArgumentException(e);
		}
		for (int i = 0; i < columns.length; i++) {
			if (iPropertyDescriptors[i] == null) throw new IllegalArgumentException(beanClass.getName() + " has no property " + columns[i].getProperty());
		}
	}
	private TableColumn[] iColumns;
	private PropertyDescriptor[] iPropertyDescriptors;

	/** The bean of a new row */
	protected abstract T createNewBean();

	/** The list of beans itself; fire a table event after changing it */
	public List<T> getData() {
		return iData;
	}
	private final List<T> iData = new ArrayList<T>();

	/** Also starts listening to the property changes of a bean not seen before */
	public T getBeanForRow(int row) {
		T lBean = iData.get(row);
		// The set's add returns false for a bean already listened to, so the listener is added
		// only once. The set holds its beans weakly, so a bean referenced nowhere else can drop
		// out of it.
		if (lBean instanceof PropertyChangeProvider && iListenedBeans.add(lBean)) {
			((PropertyChangeProvider)lBean).addPropertyChangeListener(iBeanListener);
		}
		return lBean;
	}

	public int getRowCount() {
		return iData.size();
	}

	public int getColumnCount() {
		return iColumns.length;
	}

	@Override
	public String getColumnName(int column) {
		return iColumns[column].getLabel();
	}

	/** The property's type, primitives boxed */
	@Override
	public Class<?> getColumnClass(int column) {
		Class<?> lClass = iPropertyDescriptors[column].getPropertyType();
		if (!lClass.isPrimitive()) return lClass;
		if (lClass == boolean.class) return Boolean.class;
		if (lClass == char.class) return Character.class;
		if (lClass == int.class) return Integer.class;
		if (lClass == long.class) return Long.class;
		if (lClass == double.class) return Double.class;
		if (lClass == float.class) return Float.class;
		if (lClass == short.class) return Short.class;
		// Byte is the only primitive left after the checks above, since a property type is never
		// void.
		return Byte.class;
	}

	public int findColumnByProperty(String property) {
		for (int i = 0; i < iColumns.length; i++) {
			if (iColumns[i].getProperty().equals(property)) return i;
		}
		return -1;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// The column must allow editing and the property must have a setter; setValueAt relies on
		// that write method.
		return iColumns[column].isEditable() && iPropertyDescriptors[column].getWriteMethod() != null;
	}

	public Object getValueAt(int row, int column) {
		try {
			return iPropertyDescriptors[column].getReadMethod().invoke(getBeanForRow(row));
		}
		catch (InvocationTargetException e) {
			// Rethrows with the getter's own exception as the cause, not the reflection wrapper.
			throw new IllegalStateException(e.getCause());
		}
		catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Writes through the column's hook; a failing setter leaves its message as the cell's error */
	@Override
	public void setValueAt(Object value, int row, int column) {
		try {
			// The column's setValue turns the edited value into what the setter takes; an
			// IllegalArgumentException thrown there is caught below, like a failing setter.
			Object lValue = iColumns[column].setValue(value);
			iPropertyDescriptors[column].getWriteMethod().invoke(getBeanForRow(row), lValue);
			// A successful write removes any earlier error of this cell.
			clearErrorMessageAt(row, column);
		}
		catch (InvocationTargetException e) {
			setErrorMessageAt(row, column, ExceptionUtil.determineDisplayableMessage(e.getCause()));
		}
		catch (IllegalAccessException | IllegalArgumentException e) {
			setErrorMessageAt(row, column, ExceptionUtil.determineDisplayableMessage(e));
		}
		// Fired in every case, so the cell repaints with either its new value or its error.
		fireTableCellUpdated(row, column);
	}

	// ------------------------------------------------------------------------
	// rows

	public int addRowAt(int row) {
		iData.add(row, createNewBean());
		fireTableRowsInserted(row, row);
		return row;
	}

	public void deleteRowAt(int row) {
		// remove returns the deleted bean, whose messages go with it; other beans keep theirs,
		// whatever their new row.
		iMessages.remove(iData.remove(row));
		fireTableRowsDeleted(row, row);
	}

	public void clear() {
		iData.clear();
		iMessages.clear();
		fireTableDataChanged();
	}

	// ------------------------------------------------------------------------
	// messages, kept per bean so they follow the row

	public String getErrorMessageAt(int row, int column) {
		// Also registers the property listener, through getBeanForRow.
		Map<Integer, String> lMessages = iMessages.get(getBeanForRow(row));
		return lMessages == null ? null : lMessages.get(column);
	}

	public void setErrorMessageAt(int row, int column, String message) {
		T lBean = getBeanForRow(row);
		synchronized (iMessages) {
			// Synchronized on the map, so another thread cannot come between this check and the
			// put.
			if (!iMessages.containsKey(lBean)) iMessages.put(lBean, Collections.synchronizedMap(new HashMap<Integer, String>()));
			iMessages.get(lBean).put(column, message);
		}
	}

	public void clearErrorMessageAt(int row, int column) {
		Map<Integer, String> lMessages = iMessages.get(getBeanForRow(row));
		if (lMessages != null) lMessages.remove(column);
	}
	/**
	 * Keys by identity, so two equal but distinct beans keep their own messages.
	 */
	private final Map<T, Map<Integer, String>> iMessages = Collections.synchronizedMap(new IdentityHashMap<T, Map<Integer, String>>());

	/** This model keeps no warnings */
	public String getWarnMessageAt(int row, int column) {
		return null;
	}

	// ------------------------------------------------------------------------
	// events

	public void fireTableCellUpdatedInvokeLater(final int row, final int column) {
		// For callers off the event thread: the update event is fired later, on that thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireTableCellUpdated(row, column);
			}
		});
	}

	private final Set<T> iListenedBeans = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<T, Boolean>()));

	private final PropertyChangeListener iBeanListener = new PropertyChangeListener() {
		public void propertyChange(final PropertyChangeEvent e) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Compares by identity, and refreshes every row that holds the source bean.
					for (int i = 0; i < iData.size(); i++) {
						if (iData.get(i) == e.getSource()) fireTableRowsUpdated(i, i);
					}
				}
			});
		}
	};
}
