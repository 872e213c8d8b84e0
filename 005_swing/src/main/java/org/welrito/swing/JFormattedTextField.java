package org.welrito.swing;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.Document;
import javax.swing.text.NumberFormatter;

import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;
import org.welrito.swing.format.DecimalFormatterInternational;
import org.welrito.swing.textfieldpopup.NumberTextfieldPopup;
import org.welrito.swing.textfieldpopup.StringTextfieldPopup;
import org.welrito.swing.textfieldpopup.TextfieldPopup;
import org.welrito.swing.textfieldpopup.TextfieldPopupUtil;

/**
 * This {@link javax.swing.JFormattedTextField} adds some functionality:
 * <ul>
 * <li>A {@link FocusInterpreter} and {@link UndoableTextFieldAdapter} are installed automatically</li>
 * <li>Registered popups can be opened for the value of the field</li>
 * </ul>
 * 
 * AUTOMATICALLY ADDED:
 * <ul>
 * <li>This field uses {@link FocusInterpreter} to solve the winfixit problem</li>
 * <li>This field uses {@link UndoableTextFieldAdapter} to add the undo functionality</li>
 * </ul>
 * 
 */
public class JFormattedTextField extends javax.swing.JFormattedTextField {
	private static final long serialVersionUID = 1L;
	static public final String SOURCECODE_VERSION = "$Revision: 1.21 $";
	static Logger log4j = Log4jUtil.createLogger();

	/**
	 * Every constructor calls construct() only after the superclass constructor returns. Until
	 * then the undo adapter is still null.
	 */
	public JFormattedTextField(Object value) {
		super(value);
		construct();
	}
	public JFormattedTextField(Format format) {
		super(format);
		construct();
	}
	public JFormattedTextField(AbstractFormatter formatter) {
		super(formatter);
		construct();
	}
	public JFormattedTextField(AbstractFormatterFactory factory) {
		super(factory);
		construct();
	}
	public JFormattedTextField(AbstractFormatterFactory factory, Object currentValue) {
		super(factory, currentValue);
		construct();
	}
	public JFormattedTextField() {
		construct();
	}
	
	/**
	 * The focus handling and undo adapter are set up per instance. The default popups go into the
	 * shared static list only once, for the first instance built.
	 */
	private void construct() {

		// handle winfixit problem
		iFocusInterpreterListener = new FocusInterpreter.FocusInterpreterListener() {
			@Override
			public void focusChanged(FocusInterpreter.FocusInterpreterEvent evt) {
				// state 0: focus lost
				if (evt.getState() == 0) {
					// fire text change event
					// if no text found, make it empty String
					String lOldText = iText;
					// iText holds the text seen at the last focus loss or setText call, so this
					// event reports the change since then.
					iText = getText();
					// Nulls are sent as "", so old and new compare as strings. When they are
					// equal, PropertyChangeSupport fires nothing, so a focus loss without an edit
					// stays silent.
					firePropertyChange(PROPERTY_TEXT, (lOldText == null?"":lOldText), (iText == null?"":iText));

					// select the whole text again, once the superclass has committed and reinstalled
					// its formatter, which puts the caret back at the start
					if (log4j.isDebugEnabled()) log4j.debug(JFormattedTextField.this.hashCode() + ": FocusInterpreter trigger selectAll because of lost focus");
					javax.swing.SwingUtilities.invokeLater(JFormattedTextField.this::selectAll);
				}
			}
		};
		iFocusInterpreter.addFocusListener(iFocusInterpreterListener);
		
		// handle undo problem
		iUndoableTextFieldAdapter = UndoableTextFieldAdapter.install(this);

		// install default popups for this type of field
		if (!iInitialized) {
			// The flag is set before registering, so later instances skip this block and add no
			// duplicates.
			iInitialized = true;
			registerPopup(new NumberTextfieldPopup());
			registerPopup(new StringTextfieldPopup());
		}
	}

	// **************************************************************
	// * Some default behavior implementations
	// **************************************************************
	
    // value/listener
	@Override
	public void setValue(Object value) {
		// A Number value with no formatter factory gets a DecimalFormatterInternational bound to
		// that value's class. It serves as default, display and edit formatter, so an Integer
		// parses back as an Integer. A factory that is already set is never replaced.
		if (value != null && getFormatterFactory() == null && value instanceof Number) {
			NumberFormatter lNumberFormatter = new DecimalFormatterInternational();
			lNumberFormatter.setValueClass(value.getClass());
			setFormatterFactory(new DefaultFormatterFactory(lNumberFormatter, lNumberFormatter, lNumberFormatter));
		}
		super.setValue(value);
	}
	
	// text property
	@Override
	public void setText(String value) {
		// change the property
	    String lOld = super.getText();
		super.setText(value);
		// iText is updated here too, so the next focus loss compares against the text set by code.
		iText = value;

		// select the whole text
		selectAll(); 

		// fire event
		firePropertyChange(PROPERTY_TEXT, lOld, value);

		// adjust undo handler
		if (iUndoableTextFieldAdapter != null) {
			// The adapter is null for any setText call made before construct() installs it.
			// Clearing keeps undo from stepping back into text that code has set.
			iUndoableTextFieldAdapter.clear();
		}
		
	}
	private String iText;
	public static final String PROPERTY_TEXT = "text";
	
	// **************************************************************
	// * Enhanced behavior
	// **************************************************************
	
	// select
	@Override
	public void selectAll() {
		// For left-aligned fields select from the end back to the start,
		// so the caret ends up at the start of the text
		if ((getHorizontalAlignment() != LEFT)
		&&  (getHorizontalAlignment() != LEADING)) {
		    super.selectAll();			
		}
		else {
			Document doc = getDocument();
			// Without a document there is nothing to select, and the caret is left alone.
			if (doc != null) {
				setCaretPosition(doc.getLength());
				moveCaretPosition(0);
			}
		}
	}
	
	// popup menu
	@Override
	protected void processMouseEvent(MouseEvent e) {
		// determine pressed count for crossing the MouseClick problem
		iMousePressedCnt = determineMousePressedCnt(e, iMousePressedCnt);
		// passthru
		super.processMouseEvent(e);
		// if in popup scope, open now!
		if (e.getID() == MouseEvent.MOUSE_CLICKED) {
			// This runs after the superclass has handled the click. The active popup is the one
			// found at the last paint.
			if (iActiveTextfieldPopup != null && 
				TextfieldPopupUtil.hasPopupCursor(this)) {
				showPopup();
			}
		}
	}	 
	int iMousePressedCnt = 0;
	/**
	 * The result is presses minus releases, so press, press, release gives 1. Other event ids
	 * return the count unchanged.
	 */
	static protected int determineMousePressedCnt(MouseEvent e, int mousePressedCnt) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			mousePressedCnt++;
		}
		if (e.getID() == MouseEvent.MOUSE_RELEASED) {
			mousePressedCnt--;
		}
		return mousePressedCnt;
	}
	/**
	 * The registry is static, so registering affects every field of this class. Duplicates are
	 * kept, and unregister removes only the first match.
	 */
	public static void registerPopup(TextfieldPopup p) {
		iPopups.add(p);
	}
	public static void unregisterPopup(TextfieldPopup p) {
		iPopups.remove(p);
	}
	private static List<TextfieldPopup> iPopups = new ArrayList<TextfieldPopup>();
	private static boolean iInitialized = false;
	
	public TextfieldPopup getTextfieldPopup() {
		return iTextfieldPopup;
	}
	/**
	 * An explicit popup takes precedence over the registry lookup in determineActivePopup.
	 */
	public void setTextfieldPopup(TextfieldPopup v) {
		iTextfieldPopup = v;
	}
	private TextfieldPopup iTextfieldPopup = null;
	
	public TextfieldPopup getActiveTextfieldPopup() {
		return iActiveTextfieldPopup;
	}
	private TextfieldPopup iActiveTextfieldPopup = null;
	
	/**
	 * The popup is resolved once, now. A later change of the value's class does not change it.
	 */
	public void setTextfieldPopupBasedOnClass(Class c) {
		setTextfieldPopup(determineTextfieldPopup(c));
	}
	/**
	 * A null value is looked up as String, so the string popup applies to empty fields.
	 */
	private void determineActivePopup() {
		// - check for explicit popup
		if (getTextfieldPopup() != null) {
			iActiveTextfieldPopup = getTextfieldPopup();
			return;
		}
		// - see if one of the registered popups accepts 
		iActiveTextfieldPopup = null;
		if (iPopups == null) return;
        iActiveTextfieldPopup = determineTextfieldPopup(getValue() == null ? String.class : getValue().getClass());
	}
	/**
	 * The first registered popup that accepts the class wins, so registration order sets
	 * precedence. Returns null when none accepts.
	 */
	private TextfieldPopup determineTextfieldPopup(Class c) {
		for (TextfieldPopup lPopup : iPopups) {
			if (lPopup.isPopupFor(c)) {
				return lPopup;
			}
		}
		return null;
	}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// The active popup is recomputed on every paint. Mouse and key handling act on the result
		// of the last repaint.
		determineActivePopup();
		if (iActiveTextfieldPopup != null) {
			TextfieldPopupUtil.paintPopupMarker(this, g);
		}
	}
	@Override
	public void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		if (iActiveTextfieldPopup != null) {
			TextfieldPopupUtil.setCursor(this, e);
		}
	}
	@Override
	public void processKeyEvent(KeyEvent e) {
		super.processKeyEvent(e);
		if (TextfieldPopupUtil.isPopupKeyEvent(this, e)) {
			if (iActiveTextfieldPopup != null) {
				showPopup();
			}
		}
	}
	protected void handlePopup(MouseEvent e) {
		if (e == null) return;
		if (e.getID() != MouseEvent.MOUSE_CLICKED) return;
		if (iActiveTextfieldPopup == null) return;
		if (TextfieldPopupUtil.hasPopupCursor(this) == false) return;
	}
	public void showPopup() {
		// With no value yet, the raw text goes to the popup. The result passes through setValue,
		// so a Number result may install the default number formatter.
		Object lValue = (getValue() == null?getText():getValue());
		try {
			setValue(TextfieldPopupUtil.showPopup(this, iActiveTextfieldPopup, lValue));
		}
		catch (RuntimeException t) {
			// failures of the popup are ignored
		}
	}
	
	// **************************************************************
	// * Helper classes to do the work
	// **************************************************************

	// listener
	private FocusInterpreter.FocusInterpreterListener iFocusInterpreterListener = null;
    // enable FocusInterpreter
    private final FocusInterpreter iFocusInterpreter = new FocusInterpreter(this);
    private UndoableTextFieldAdapter iUndoableTextFieldAdapter = null;

}
