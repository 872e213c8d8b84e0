/*
 * One wizard page, supplying its component, names and navigation flags, plus checks the model runs
 * when entering or leaving it.
 */
package org.welrito.swing.wizard;

import javax.swing.JComponent;

public interface WizardStep {
	
	public JComponent getComponent();

	public String getName();

	public String getShortName();

	// navigation
	
	public boolean getAllowFinish();

	public boolean getAllowPrevious();

	/**
	 * Returning non-null messages here or from validate makes WizardModelDefault.showStep cancel
	 * the step change.
	 */
	public String[] prepare(WizardModel aWizardModel);

	public String[] validate(WizardModel aWizardModel);

}
