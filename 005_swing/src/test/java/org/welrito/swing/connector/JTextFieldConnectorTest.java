/*
 * Checks that the connector factory links a text field to a String property of a model. The field
 * starts with the property's value, and an edit is written back when focus is lost. A property
 * that is not a String is refused.
 */
package org.welrito.swing.connector;

import static org.junit.Assert.*;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

import org.junit.Test;

public class JTextFieldConnectorTest {

	@Test
	public void editIsWrittenBackOnFocusLost() {
		JTextField lJTextField = new JTextField();
		JTextFieldConnector.TestModel lModel = new JTextFieldConnector.TestModel();
		assertNotNull(ConnectorFactory.getInstance().connect(lJTextField, "name", lModel));
		assertEquals("the initial value of the property in the model", lJTextField.getText());

		lJTextField.setText("edited");
		// Calls the focus listeners directly, which triggers the connector's write-back without
		// real focus.
		for (FocusListener lFocusListener : lJTextField.getFocusListeners()) lFocusListener.focusLost(new FocusEvent(lJTextField, FocusEvent.FOCUS_LOST));
		assertEquals("edited", lModel.getName());
	}

	@Test(expected = ConnectorException.class)
	public void onlyStringProperties() {
		// The class property holds a Class, not a String, so the constructor throws
		// ConnectorException.
		new JTextFieldConnector(new JTextField(), "class", new Object());
	}
}
