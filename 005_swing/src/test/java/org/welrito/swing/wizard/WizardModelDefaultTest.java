/*
 * Runs WizardModelDefault over three test steps whose validate returns the errors set on them. It
 * checks that leaving a step validates it first, that a move reports the old and new step to
 * listeners, that finish ends on the last step with an exit status, and that removing the current
 * last step moves the wizard back.
 */
package org.welrito.swing.wizard;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.junit.Test;

public class WizardModelDefaultTest {

	/**
	 * Every answer is fixed except iErrors, which validate returns; null means valid.
	 */
	static class Step implements WizardStep {
		String[] iErrors;
		public JComponent getComponent() { return null; }
		public String getName() { return "step"; }
		public String getShortName() { return "s"; }
		public boolean getAllowFinish() { return true; }
		public boolean getAllowPrevious() { return true; }
		public String[] prepare(WizardModel aWizardModel) { return null; }
		public String[] validate(WizardModel aWizardModel) { return iErrors; }
	}

	@Test
	public void stepsValidateOnLeaveAndFinish() {
		assertEquals(0, new WizardModelDefault().getStepCount());
		Step a = new Step(), b = new Step(), c = new Step();
		WizardModelDefault lWizard = new WizardModelDefault(new WizardStep[] {a, b, c});
		assertEquals(0, lWizard.getCurrentStep());
		List<WizardEvent> lEvents = new ArrayList<WizardEvent>();
		lWizard.addWizardListener(lEvents::add);

		a.iErrors = new String[] {"x"};
		// Step a's errors are returned and the wizard stays at step 0.
		assertArrayEquals(new String[] {"x"}, lWizard.gotoNextStep());
		assertEquals(0, lWizard.getCurrentStep());

		a.iErrors = null;
		assertNull(lWizard.gotoNextStep());
		assertEquals(1, lWizard.getCurrentStep());
		// The move is expected to fire an event of type 3 with a as the old step and b as the new
		// one.
		assertEquals(3, lEvents.get(0).getType());
		assertSame(a, lEvents.get(0).getOldStep());
		assertSame(b, lEvents.get(0).getNewStep());

		// With no errors, finish is expected to go to the last step, index 2, and set exit status
		// 1.
		assertNull(lWizard.finish());
		assertEquals(2, lWizard.getCurrentStep());
		assertEquals(1, lWizard.getExitStatus());

		// removing the current last step goes back to the new last one
		lWizard.removeStep(c);
		// Removing c, the current last step, is expected to make b, at index 1, current.
		assertEquals(1, lWizard.getCurrentStep());
		assertSame(b, lWizard.getCurrentWizardStep());
	}
}
