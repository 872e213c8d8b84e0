package org.welrito.swing.wizard;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class WizardModelDefault 
extends JPanel 
implements WizardModel {

	// construction
	
	public WizardModelDefault() {
		construct(null);
	}
	public WizardModelDefault(WizardStep[] aSteps) {
		construct(aSteps);
	}
	private void construct(WizardStep[] aSteps) {
		if (aSteps != null)
			for(int i=0; i<aSteps.length; i++)
				addStep(aSteps[i]);
		// No step is current yet, so this first display neither validates nor prepares.
		if (getStepCount() > 0)
			showStep(0);
	}
	
	// steps
	
	@Override
	public int getStepCount() {
		return iSteps.size();
	}

	// utility methods to handle the WizardSteps contained in this wizard
	@Override
	public WizardStep getStep(int aIdx) {
		return (WizardStep) iSteps.get(aIdx);
	}
	@Override
	public void addStep(WizardStep aWizardStep) {
		addStep(iSteps.size(), aWizardStep);
	}
	@Override
	public void addStep(int aIdx, WizardStep aWizardStep) {
		iSteps.add(aIdx, aWizardStep);
		
		// inform listeners
		fireWizardListenerEvent(new WizardEvent(1, this, null, aWizardStep));
	}
	@Override
	public void removeStep(int aIdx) {
		removeStep((WizardStep)iSteps.get(aIdx));
	}
	@Override
	public void removeStep(WizardStep aWizardStep) {
		iSteps.remove(aWizardStep);
		
		// inform listeners
		fireWizardListenerEvent(new WizardEvent(2, this, aWizardStep, null));

		// the current step may have been removed, so move back into range
		if (iSteps.isEmpty())
			iCurrentIdx = -1;
		else if (iCurrentIdx >= iSteps.size())
			showStep(iSteps.size()-1);
	}
	@Override
	public WizardStep getCurrentWizardStep() {
		return (WizardStep) iSteps.get(iCurrentIdx);
	}
	@Override
	public int getIndexOfStep(WizardStep aWizardStep) {
		for(int i=0; i<iSteps.size(); i++) {
			// Compares by identity, unlike removeStep(WizardStep), which uses List.remove and so
			// goes by equals.
			if (iSteps.get(i) == aWizardStep)
				return i;
		}
		return -1;
	}

	// steps storage
	
	private List iSteps = new ArrayList();
	
	// exit status
	
	@Override
	public int getExitStatus() {
		return iExitStatus;
	}
	@Override
	public void setExitStatus(int aValue) {
		iExitStatus = aValue;
	}
	private int iExitStatus = -1;
	
	// the current step is refered to by an index
	
	@Override
	public String[] showStep(int aIdx) {
		// check index validity
		if ((aIdx < 0) || (aIdx >= iSteps.size()))
			throw new IllegalArgumentException("To-be-shown step is out of range (0 <= " + aIdx + " < " + iSteps.size() + ")");
		
		// get the to-be-left wizard step
		WizardStep lOldWizardStep = (iCurrentIdx < 0 || iCurrentIdx >= iSteps.size() ? null : (WizardStep)iSteps.get(iCurrentIdx));
		
		// see if the to-be-left WizardStep will allow the transition
		if (lOldWizardStep != null) {
			// Leaving the last step skips validation, so moving back from it is never blocked
			// here.
			if (iCurrentIdx < iSteps.size()-1) { // only validate if the current step is not the last step
				String lErrorMessages[] = lOldWizardStep.validate(this);
				if (lErrorMessages != null)
					return lErrorMessages;
			}
		}
		
		// get the to-be-displayed wizard step
		WizardStep lNewWizardStep = (aIdx < 0 ? null : (WizardStep)iSteps.get(aIdx));
		// Reset before prepare runs, so a failed prepare still leaves the exit status at -1, while
		// a failed validate returns earlier and keeps the old value.
		setExitStatus(-1);
		
		// see if the to-be-entered WizardStep wants to tweak the wizard
		if (lNewWizardStep != null) {
			// The first step is never prepared, so returning to it with gotoPreviousStep or
			// gotoFirstStep also skips prepare.
			if (aIdx > 0) { // only prepare if this is not the first
				String lErrorMessages[] = lNewWizardStep.prepare(this);
				if (lErrorMessages != null)
					return lErrorMessages;
				// Only a successful move onto the last step sets the exit status to 1.
				if (aIdx == iSteps.size()-1)
					setExitStatus(lErrorMessages != null ? 0 : 1);
			}
		}

		// handle this
		iCurrentIdx = aIdx;
		
		// inform listeners
		fireWizardListenerEvent(new WizardEvent(3, this, lOldWizardStep, lNewWizardStep));
		
		// no errors
		return null;
	}
	@Override
	public String[] gotoFirstStep() {
		return showStep(0);
	}
	@Override
	public String[] gotoPreviousStep() {
		// At the first step this asks for index -1 and throws IllegalArgumentException;
		// gotoNextStep does the same past the last step.
		return showStep(iCurrentIdx-1);
	}
	@Override
	public String[] gotoNextStep() {
		return showStep(iCurrentIdx+1);
	}
	@Override
	public String[] gotoLastStep() {
		return showStep(iSteps.size()-1);
	}
	/** iterate all steps until there is an error */
	@Override
	public String[] finish() {
		// Each successful gotoNextStep raises iCurrentIdx by one, so the loop ends either on the
		// last step or at the first error, staying on the step reached so far.
		while (iCurrentIdx < iSteps.size()-1) {
			String[] lMessages = gotoNextStep();
			if (lMessages != null)
				return lMessages;
		}
		return null;
	}
	@Override
	public int getCurrentStep() {
		return iCurrentIdx;
	}
	private int iCurrentIdx = -1;
	
	// listener

	@Override
	public void addWizardListener(WizardListener aListener) {
		WizardListeners.add(aListener);
	}
	@Override
	public void removeWizardListener(WizardListener aListener) {
		WizardListeners.remove(aListener);
	}
	protected void fireWizardListenerEvent(WizardEvent aEvent) {
		for(int i=0; i<WizardListeners.size(); i++) {
			((WizardListener) WizardListeners.get(i)).wizardChanged(aEvent);
		}
	}
	private List WizardListeners = new ArrayList();
}
