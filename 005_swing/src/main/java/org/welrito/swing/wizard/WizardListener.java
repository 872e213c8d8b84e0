/*
 * Single callback through which a wizard model reports each change as a WizardEvent.
 */
package org.welrito.swing.wizard;

import java.util.EventListener;

/**
 * Told when a step is added or removed, or the current step changes.
 */
public interface WizardListener
extends EventListener {

	public void wizardChanged(WizardEvent aEvent);
}
