/*
 * Static shortcuts for error and info messages, and yes/no or yes/no/cancel questions, that fold
 * closing the dialog into a regular answer.
 */
package org.welrito.swing;

import java.awt.Component;

/**
 * JOptionPane with short forms of the common modal dialogs.
 */
public class JOptionPane extends javax.swing.JOptionPane {
	private static final long serialVersionUID = 1L;

	public static void showErrorMessageDialog(Component parent, String message) {
		// The title is a fixed English word and not localised.
		showMessageDialog(parent, message, "Error", ERROR_MESSAGE);
	}

	public static void showInfoMessageDialog(Component parent, String message) {
		showMessageDialog(parent, message, "Info", INFORMATION_MESSAGE);
	}

	/** YES_OPTION or NO_OPTION; closing the dialog counts as NO_OPTION */
	public static int showYNDialog(Component parent, String message, String title) {
		int lAnswer = showConfirmDialog(parent, message, title, YES_NO_OPTION, QUESTION_MESSAGE);
		// Any answer other than yes, including CLOSED_OPTION, is reported as NO_OPTION.
		return lAnswer == YES_OPTION ? YES_OPTION : NO_OPTION;
	}

	/** YES_OPTION, NO_OPTION or CANCEL_OPTION; closing the dialog counts as CANCEL_OPTION */
	public static int showYNCDialog(Component parent, String message, String title) {
		int lAnswer = showConfirmDialog(parent, message, title, YES_NO_CANCEL_OPTION, QUESTION_MESSAGE);
		// YES_OPTION, NO_OPTION and CANCEL_OPTION pass through unchanged; only CLOSED_OPTION is
		// mapped to cancel.
		return lAnswer == CLOSED_OPTION ? CANCEL_OPTION : lAnswer;
	}
}
