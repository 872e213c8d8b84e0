/*
 * Tests three value model adapters. The first is a map-backed translation between stored keys and
 * shown values. The second is a wrapper that delivers change events on the event thread. The third
 * is a text field adapter that reports an edit as one text property change when focus leaves.
 */
package org.welrito.swing.binding;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTextField;

import org.junit.Test;

import com.jgoodies.binding.value.ValueHolder;

public class ValueModelsTest {

	@Test
	public void mappingValueModel() {
		Map<Integer, String> lMap = new HashMap<Integer, String>();
		lMap.put(1, "Yes");
		lMap.put(0, "No");
		ValueHolder lValueHolder = new ValueHolder(1);
		MappingValueModel lMappingValueModel = new MappingValueModel(lValueHolder, lMap);
		assertEquals("Yes", lMappingValueModel.getValue());
		// Setting a shown value looks up its key and writes the key to the wrapped model: No
		// becomes 0.
		lMappingValueModel.setValue("No");
		assertEquals(0, lValueHolder.getValue());
		try {
			// A value with no key is rejected, and the wrapped model keeps its last value.
			lMappingValueModel.setValue("Maybe");
			fail();
		}
		catch (IllegalArgumentException e) {
			assertEquals(0, lValueHolder.getValue());
		}
	}

	@Test
	public void listenersRunOnTheEventDispatchThread() {
		ValueModelSwingThreading lValueModel = new ValueModelSwingThreading(new ValueHolder("a"));
		List<Boolean> lOnEdt = new ArrayList<Boolean>();
		lValueModel.addValueChangeListener(e -> lOnEdt.add(EventQueue.isDispatchThread()));
		// The value is set from the test thread, yet the listener has already run on the event
		// thread by the time setValue returns, since the list is checked right after.
		lValueModel.setValue("b");
		assertEquals("[true]", lOnEdt.toString());
	}

	@Test
	public void focusLostFiresText() {
		JTextField lJTextField = new JTextField("a");
		JTextFieldFocusLostToTextPropertyChangeEvent lAdapter = new JTextFieldFocusLostToTextPropertyChangeEvent(lJTextField);
		List<PropertyChangeEvent> lEvents = new ArrayList<PropertyChangeEvent>();
		lAdapter.addPropertyChangeListener(lEvents::add);
		// Gaining focus captures the text a, which becomes the old value of the event fired when
		// focus is lost.
		lAdapter.focusGained(new FocusEvent(lJTextField, FocusEvent.FOCUS_GAINED));
		lJTextField.setText("ab");
		lAdapter.focusLost(new FocusEvent(lJTextField, FocusEvent.FOCUS_LOST));
		assertEquals("text", lEvents.get(0).getPropertyName());
		assertEquals("a", lEvents.get(0).getOldValue());
		assertEquals("ab", lEvents.get(0).getNewValue());
		assertSame(lJTextField, lEvents.get(0).getSource());
	}
}
