/*
 * Turns a template text with marker-delimited placeholders, such as %name% or %pw#type=password%,
 * into a form with one labelled text field per distinct placeholder, then puts the typed values
 * back into the text. Callers set the text, and optionally the marker, labels and defaults, then
 * call construct. construct runs extractPlaceholders to record names, optional types and matched
 * character ranges. resolve later replaces each recorded range with its field's content. The
 * static resolve shows the panel in a dialog and returns the resolved text once Ok is pressed.
 */
package org.welrito.swing;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import nl.zenvaro.util.GenericsUtil;
import nl.zenvaro.util.LinearMap;
import nl.zenvaro.util.StringUtil;

public class JPlaceholdersPanel extends JPanel {

	// text
	public String getText() { return iText; }
	public void setText(String pText) { iText = pText; }
	public JPlaceholdersPanel withText(String pText) { setText(pText); return this; }
	/**
	 * The template must be non-null before construct, because the matcher is created directly on
	 * it.
	 */
	private volatile String iText = null; 
	public static final String TEXT_PROPERTY_ID = "text";

	// marker
	public String getMarker() { return iMarker; }
	public void setMarker(String pMarker) { iMarker = pMarker; }
	public JPlaceholdersPanel withMarker(String pMarker) { setMarker(pMarker); return this; }
	/**
	 * The marker goes on both sides of a placeholder name and is only read when construct runs.
	 */
	private volatile String iMarker = "%"; 
	public static final String MARKER_PROPERTY_ID = "marker";

	// defaults
	public Map<String, String> getDefaults() { return iDefaults; }
	public void setDefaults(Map<String, String> pDefaults) { iDefaults = pDefaults; }
	public JPlaceholdersPanel withDefaults(Map<String, String> pDefaults) { setDefaults(pDefaults); return this; }
	/**
	 * Keys are bare placeholder names, without markers or any #type= suffix.
	 */
	private volatile Map<String, String> iDefaults = null; 
	public static final String DEFAULTS_PROPERTY_ID = "defaults";

	// labels
	public Map<String, String> getLabels() { return iLabels; }
	public void setLabels(Map<String, String> pLabels) { iLabels = pLabels; }
	public JPlaceholdersPanel withLabels(Map<String, String> pLabels) { setLabels(pLabels); return this; }
	/**
	 * A placeholder with no entry here is labelled with its own name.
	 */
	private volatile Map<String, String> iLabels = null; 
	public static final String LABELS_PROPERTY_ID = "labels";

	// =================================================================================================

	/** called as the last setter */
	public JPlaceholdersPanel construct() {

		// reset
		removeAll();
		// Clearing old components and fields lets construct be called again after the text or
		// marker changes.
		iPlaceholderToTextfield.clear();

		// runtime 
		extractPlaceholders();
		
		// make gui
		setLayout(MigLayoutUtils.newMigLayoutFillHor());
		Map<String, String> lDefaults = getDefaults();
		Map<String, String> lLabels = getLabels();
		for (String lPlaceholder : iPlaceholders) {
			
			// label
			String lLabel = lPlaceholder;
			if (lLabels != null && lLabels.containsKey(lLabel)) {
				lLabel = lLabels.get(lLabel);
			}
			add(new JLabel(lLabel), MigLayoutUtils.newCCLabel());
			
			// input
			javax.swing.JTextField lJTextField = null;
			String lType = iPlaceholderToType.get(lPlaceholder);
			// A type of password, in any letter case, gives a masked field; any other type, or
			// none, gives a plain string field.
			if ("password".equalsIgnoreCase(lType)) {
				lJTextField = new JPasswordField(20);
			} else {
				lJTextField = JTextField.createStringJTextField(20);
			}
			if (lDefaults != null && lDefaults.containsKey(lPlaceholder)) {
				lJTextField.setText(lDefaults.get(lPlaceholder));
			}
			add(lJTextField, MigLayoutUtils.newCCField().growX());
			// resolve looks fields up by name, so every occurrence of a repeated placeholder gets
			// the same value.
			iPlaceholderToTextfield.put(lPlaceholder, lJTextField);
			// we could add a tooltip here with type and than use a special JTextField
			
			MigLayoutUtils.wrap(this);
		}
		
		return this;
	}
	private Map<String, javax.swing.JTextField> iPlaceholderToTextfield = GenericsUtil.newHashMap();
	
	// =================================================================================================

	protected void extractPlaceholders() {
		List<String> lResult = GenericsUtil.newArrayList();
		Map<String, String> lPlaceholderToType = GenericsUtil.newHashMap();
		// Each key holds the start and end offsets of a full match, markers included, as the x and
		// y of a Point.
		Map<Point, String> lRangeToPlaceholder = new LinearMap();
		String lMarker = getMarker();
		// The marker is quoted, so regex metacharacters such as '$' or '*' match literally. A
		// placeholder consists of letters, digits, '_', '#' and '='.
		String lRegExp = Pattern.quote(lMarker)+"[a-zA-Z0-9_#=]+"+Pattern.quote(lMarker);
		iPattern = Pattern.compile(lRegExp);
		Matcher lMatcher = iPattern.matcher(getText());
		while (lMatcher.find()) {
			String lPlaceHolder = lMatcher.group();
			// With marker "%", the match "%pw#type=password%" becomes "pw#type=password"; the
			// split then gives the name "pw" and the type "password".
			lPlaceHolder = lPlaceHolder.substring(lMarker.length(), lPlaceHolder.length()-lMarker.length());
			String[] lParts = lPlaceHolder.split("#");
			lPlaceHolder = lParts[0];
			for (int i=1; i<lParts.length; i++) {
				// Only type= segments are used; for a repeated placeholder, a later type overrides
				// an earlier one.
				if (lParts[i].startsWith("type=")) {
					lPlaceholderToType.put(lPlaceHolder, lParts[i].substring("type=".length()));
				}
			}
			// Names keep first-occurrence order with no duplicates, and this order sets the order
			// of the form rows.
			if (!lResult.contains(lPlaceHolder)) {
				lResult.add(lPlaceHolder);
			}
			lRangeToPlaceholder.put(new Point(lMatcher.start(), lMatcher.end()), lPlaceHolder);
		}
		iPlaceholders = lResult;
		iPlaceholderToType = lPlaceholderToType;
		iRangeToPlaceholder = lRangeToPlaceholder;
	}
	private Pattern iPattern = null;
	private List<String> iPlaceholders = null;
	private Map<String, String> iPlaceholderToType = null;
	private Map<Point, String> iRangeToPlaceholder = null;

	// =================================================================================================

	// a class to be able to postProcess the user input to make it safe or add escape characters
	public static class Handler {
		/**
		 * Returns the value unchanged by default; a subclass can override this to escape each
		 * value before it is inserted.
		 */
		public String postProcess(String pValue) {
			return pValue;
		}
	}
	
	public String resolve(Handler pHandler) {
		String lText = getText();
		List<Point> lRanges = new ArrayList(iRangeToPlaceholder.keySet());
		// As long as the ranges come in match order, replacing from the last one backwards keeps
		// the earlier offsets valid while the text length changes.
		Collections.reverse(lRanges);
		for (Point lRange : lRanges) {
			String lPlaceholder = iRangeToPlaceholder.get(lRange);
			// construct must have run first, because it fills both the range map and the field
			// map.
			String lValue = iPlaceholderToTextfield.get(lPlaceholder).getText();
			if (pHandler != null) {
				lValue = pHandler.postProcess(lValue);
			}
			// Example: "Hi %name%!" has the range (3, 9); with "Bob" typed, the result is "Hi
			// Bob!".
			lText = StringUtil.replaceSubstring(lText, lRange.x, lRange.y, lValue);
		}
		return lText;
	}
	public String resolve() {	
		return resolve((Handler) null);
	}
	
	// and a nice static method
	public static String resolve(String pText) {	
		return resolve(null, "", pText, null, null, null);
	}
	public static String resolve(JComponent pParent, String pTitle, String pText, Map<String, String> pLabels, Map<String, String> pDefaults, final Handler pHandler) {	
		// The list carries the result out of the listener; if the dialog closes without Ok, it
		// stays empty and null is returned.
		final List<String> lResult = GenericsUtil.newArrayList();
		final JPlaceholdersPanel lJPlaceholdersPanel = new JPlaceholdersPanel().withText(pText).withLabels(pLabels).withDefaults(pDefaults).construct();
		final JDialog lJDialog = SwingUtilities.createJDialog(pParent == null ? null : javax.swing.SwingUtilities.windowForComponent(pParent), Dialog.ModalityType.DOCUMENT_MODAL);
		if (pTitle != null) {
			lJDialog.setTitle(pTitle);
		}
		new MigLayoutUtils();
		lJDialog.setLayout(MigLayoutUtils.newMigLayoutFill());
		lJDialog.add(lJPlaceholdersPanel, MigLayoutUtils.newCC().push().grow().wrap());
		javax.swing.JButton lOkButton = new javax.swing.JButton("Ok");
		lJDialog.add(lOkButton, MigLayoutUtils.newCC().alignX("right"));
		lOkButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				lResult.add(lJPlaceholdersPanel.resolve(pHandler));
				lJDialog.dispose();
				lJDialog.setVisible(false);
			}
		});
		lJDialog.getRootPane().setDefaultButton(lOkButton);
		lJDialog.pack();
		lJDialog.setLocationRelativeTo(null);
		// The result is read right after this call, so the dialog must be modal for this call to
		// wait until Ok is pressed.
		lJDialog.setVisible(true);	
		return lResult.size() == 0 ? null : lResult.get(0);
	}

}
