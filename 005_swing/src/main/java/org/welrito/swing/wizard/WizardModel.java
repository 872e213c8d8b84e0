/*
 * Contract between a wizard view and its data: step list edits, index lookups, navigation, finish
 * and exit status, plus listener registration so a view can follow each change as a WizardEvent.
 */
package org.welrito.swing.wizard;

/**
 * A wizard: an ordered list of steps of which one is current. Moving validates the step left and
 * prepares the step entered; both return error messages or null.
 */
public interface WizardModel {

	// steps

	public int getStepCount();

	public WizardStep getStep(int aIdx);

	public void addStep(WizardStep aWizardStep);

	public void addStep(int aIdx, WizardStep aWizardStep);

	public void removeStep(int aIdx);

	public void removeStep(WizardStep aWizardStep);

	public WizardStep getCurrentWizardStep();

	public int getIndexOfStep(WizardStep aWizardStep);

	// exit status: -1 not finished, 1 finished

	public int getExitStatus();

	public void setExitStatus(int aValue);

	// navigation

	public String[] showStep(int aIdx);

	public String[] gotoFirstStep();

	public String[] gotoPreviousStep();

	public String[] gotoNextStep();

	public String[] gotoLastStep();

	public String[] finish();

	public int getCurrentStep();

	// listener

	public void addWizardListener(WizardListener aListener);

	public void removeWizardListener(WizardListener aListener);
}
