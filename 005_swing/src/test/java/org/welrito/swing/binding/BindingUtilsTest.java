/*
 * Checks two-way binding between value models and Swing fields. A ValueHolder is bound to a typed
 * text field, and the fluent bind(...).to(...) form records the bean class and the property name.
 * A combo box is filled from a JDBC query, and its selection is kept in step with a value model
 * holding the id column.
 */
package org.welrito.swing.binding;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.welrito.swing.JTextField;
import org.welrito.swing.jdbc.JdbcComboBoxModel;
import org.welrito.swing.table.Person;

import com.jgoodies.binding.beans.BeanAdapter;

import com.jgoodies.binding.value.ValueHolder;

public class BindingUtilsTest {

	@Test
	public void valueModelAndTextField() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ValueHolder lValueHolder = new ValueHolder("x");
			JTextField<String> lJTextField = JTextField.createStringJTextField(10);
			// Binding copies the model value into the field at once, and later field changes are
			// written back to the model.
			BindingUtils.bind(lValueHolder, lJTextField);
			assertEquals("x", lJTextField.getValue());
			lJTextField.setValue("y");
			assertEquals("y", lValueHolder.getValue());

			// the fluent form keeps the binding info too
			JTextField<String> lName = JTextField.createStringJTextField(10);
			BindingUtils.bind(new BeanAdapter<Person>(new Person("a", 1)), "name").to(lName);
			assertEquals(Person.class, BindingUtils.getBindingInfo(lName).boundToClass);
			assertEquals("name", BindingUtils.getBindingInfo(lName).boundToPropertyName);
		});
	}

	@Test
	public void jdbcComboboxShowsTheLabelOfTheValue() throws Exception {
		// An in-memory H2 database lives as long as this connection, which the try block closes at
		// the end.
		try (Connection lConnection = DriverManager.getConnection("jdbc:h2:mem:binding")) {
			try (Statement lStatement = lConnection.createStatement()) {
				lStatement.execute("create table answer (id int, label varchar(10))");
				lStatement.execute("insert into answer values (1, 'yes'), (0, 'no')");
			}
			JComboBox lJComboBox = new JComboBox(new JdbcComboBoxModel(lConnection, "select id, label from answer order by id"));
			ValueHolder lValueHolder = new ValueHolder(1);
			SwingUtilities.invokeAndWait(() -> {
				// The model holds 1, so the combo box selects the row with id 1 and shows its
				// label, yes.
				BindingUtils.bindJdbcComboboxToValueModel(lJComboBox, lValueHolder, false);
				assertEquals("yes", lJComboBox.getSelectedItem().toString());
				// Rows are ordered by id, so index 0 is the row with id 0 and the model receives
				// 0.
				lJComboBox.setSelectedIndex(0);
				assertEquals(0, lValueHolder.getValue());
				// a value that is not in the list is shown too
				lValueHolder.setValue(2);
				assertEquals("2", lJComboBox.getSelectedItem().toString());
			});
		}
	}
}
