/*
 * ButtonGroup whose "value" property is the action command of the selected button, or null when
 * none is selected. Adding a button also hooks a shared item listener, so a click that selects it
 * re-reads the value and fires the property change. setValue selects buttons by action command and
 * fires as well.
 */
package org.welrito.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * A button group with a bound property "value": the action command of the selected button.
 */
public class JButtonGroup extends ButtonGroup {
	private static final long serialVersionUID = 1L;

	public List<AbstractButton> getButtons() {
		return Collections.list(getElements());
	}

	@Override
	public void add(AbstractButton aButton) {
		super.add(aButton);
		aButton.addItemListener(iItemListener);
	}
	@Override
	public void remove(AbstractButton aButton) {
		super.remove(aButton);
		aButton.removeItemListener(iItemListener);
	}
	private final ItemListener iItemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			// Only selections count; the deselection of the previous button would otherwise fire a
			// change with a stale value.
			if (e.getStateChange() == ItemEvent.SELECTED) fireValue();
		}
	};

	public Object getValue() {
		for (AbstractButton lButton : getButtons()) {
			if (lButton.isSelected()) return lButton.getActionCommand();
		}
		return null;
	}
	public void setValue(Object aValue) {
		if (aValue == null) clearSelection();
		for (AbstractButton lButton : getButtons()) {
			// The value is matched as text: setValue(3) selects the button whose command is "3". A
			// value that matches no button leaves the selection as it was.
			if (lButton.getActionCommand().equals(String.valueOf(aValue))) lButton.setSelected(true);
		}
		// An item listener may already have fired for this change. PropertyChangeSupport skips the
		// second event because iValue then already equals the new value.
		fireValue();
	}
	private void fireValue() {
		Object lOld = iValue;
		iValue = getValue();
		iPropertyChangeSupport.firePropertyChange(PROPERTY_VALUE, lOld, iValue);
	}
	/**
	 * The value that was last fired, used as the old value of the next event.
	 */
	private Object iValue = null;
	public static final String PROPERTY_VALUE = "value";

	private final PropertyChangeSupport iPropertyChangeSupport = new PropertyChangeSupport(this);
	public void addPropertyChangeListener(PropertyChangeListener aListener) { iPropertyChangeSupport.addPropertyChangeListener(aListener); }
	public void removePropertyChangeListener(PropertyChangeListener aListener) { iPropertyChangeSupport.removePropertyChangeListener(aListener); }
	public void addPropertyChangeListener(String aName, PropertyChangeListener aListener) { iPropertyChangeSupport.addPropertyChangeListener(aName, aListener); }
	public void removePropertyChangeListener(String aName, PropertyChangeListener aListener) { iPropertyChangeSupport.removePropertyChangeListener(aName, aListener); }
}
