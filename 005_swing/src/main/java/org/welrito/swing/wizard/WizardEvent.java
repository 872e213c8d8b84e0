/*
 * Immutable record of one wizard change, built by the model and handed to listeners: the source is
 * the model, the int type code picks the kind of change, and the old and new steps frame it.
 */
package org.welrito.swing.wizard;

import java.util.EventObject;

/**
 * A change of a wizard: type 1 step added, 2 step removed, 3 current step changed.
 */
public class WizardEvent
extends EventObject {
	private static final long serialVersionUID = 1L;

	public WizardEvent(int aType, WizardModel aSource, WizardStep aOldStep, WizardStep aNewStep) {
		super(aSource);
		iType = aType;
		iOldStep = aOldStep;
		iNewStep = aNewStep;
	}
	private final int iType;
	private final WizardStep iOldStep;
	private final WizardStep iNewStep;

	public int getType() {
		return iType;
	}

	public WizardStep getOldStep() {
		return iOldStep;
	}

	public WizardStep getNewStep() {
		return iNewStep;
	}
}
