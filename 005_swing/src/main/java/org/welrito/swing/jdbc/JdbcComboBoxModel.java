/*
 * Runs the query once, in the constructor, and adds one ValueWrapper per row. The statement and
 * result set are closed before the constructor returns. wrap maps a value back to its item, so a
 * selection can be set by value.
 */
package org.welrito.swing.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;

import org.welrito.swing.table.TableModelValueWrapper.ValueWrapper;

/**
 * A combo box model filled by a query: each row becomes an item with the value of its first column, shown as its
 * second column (or the value, when there is one column).
 */
public class JdbcComboBoxModel
extends DefaultComboBoxModel {
	private static final long serialVersionUID = 1L;

	public JdbcComboBoxModel(Connection pConnection, String pSql, Object... pParameters) throws SQLException {
		try (PreparedStatement lPreparedStatement = pConnection.prepareStatement(pSql)) {
			// JDBC parameters count from 1, so pParameters[0] binds the first question mark.
			for (int i = 0; i < pParameters.length; i++) lPreparedStatement.setObject(i + 1, pParameters[i]);
			try (ResultSet lResultSet = lPreparedStatement.executeQuery()) {
				boolean lHasDisplay = lResultSet.getMetaData().getColumnCount() > 1;
				while (lResultSet.next()) {
					addElement(new ValueWrapper(lResultSet.getObject(1), lResultSet.getObject(lHasDisplay ? 2 : 1)));
				}
			}
		}
	}

	/** The item of the value; null for null, a new item showing the value when the model has none */
	public Object wrap(Object pValue) {
		if (pValue == null) return null;
		// Compares with equals, so a value of another type, such as an Integer against a Long,
		// finds nothing and gets a new item.
		for (int i = 0; i < getSize(); i++) {
			if (pValue.equals(((ValueWrapper)getElementAt(i)).getValue())) return getElementAt(i);
		}
		return new ValueWrapper(pValue, pValue);
	}
}
