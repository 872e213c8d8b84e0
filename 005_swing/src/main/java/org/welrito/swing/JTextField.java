package org.welrito.swing;

import java.text.Format;

import javax.swing.SwingConstants;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;
import javax.swing.text.NumberFormatter;

import org.welrito.swing.format.DecimalFormatterInternational;

/**
 * A text field with a typed value; it also fires "visible" property changes.
 */
public class JTextField<T> extends JFormattedTextField {
	private static final long serialVersionUID = 1L;

	public JTextField() {
		super();
	}
	public JTextField(int columns) {
		super();
		setColumns(columns);
	}

	public static JTextField<String> createStringJTextField(int columns) {
		JTextField<String> lJTextField = new JTextField<String>(columns);
		DefaultFormatter lDefaultFormatter = new DefaultFormatter();
		lDefaultFormatter.setValueClass(String.class);
		lDefaultFormatter.setOverwriteMode(false);
		lJTextField.setFormatterFactory(new DefaultFormatterFactory(lDefaultFormatter));
		return lJTextField;
	}

	public static JTextField<Integer> createIntegerJTextField(int columns) {
		JTextField<Integer> lJTextField = new JTextField<Integer>(columns);
		lJTextField.setFormatterFactory(new JFormattedTextFieldUtils.SimpleIntegerFormatterFactory());
		lJTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		return lJTextField;
	}

	/** A fraction shown as percentage: 1.7 is 170% */
	public static JTextField<java.math.BigDecimal> createPercentJTextField(int columns) {
		JTextField<java.math.BigDecimal> lJTextField = new JTextField<java.math.BigDecimal>(columns);
		lJTextField.setFormatterFactory(new JFormattedTextFieldUtils.PercentFormatterFactory());
		lJTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		return lJTextField;
	}

	public static JTextField<Number> createNumberJTextField(int columns, Class<?> numberClass) {
		JTextField<Number> lJTextField = new JTextField<Number>(columns);
		NumberFormatter lNumberFormatter = new DecimalFormatterInternational();
		lNumberFormatter.setValueClass(numberClass);
		lJTextField.setFormatterFactory(new DefaultFormatterFactory(lNumberFormatter));
		lJTextField.setHorizontalAlignment(SwingConstants.RIGHT);
		return lJTextField;
	}

	public static JTextField<java.util.Date> createDateJTextField(int columns) {
		JTextField<java.util.Date> lJTextField = new JTextField<java.util.Date>(columns);
		lJTextField.setFormatterFactory(new DefaultFormatterFactory(new DateFormatter()));
		return lJTextField;
	}

	public static JTextField<java.util.GregorianCalendar> createGregorianCalendarJTextField(int columns) {
		JTextField<java.util.GregorianCalendar> lJTextField = new JTextField<java.util.GregorianCalendar>(columns);
		lJTextField.setFormatterFactory(new JFormattedTextFieldUtils.SimpleGregorianCalendarFormatterFactory());
		return lJTextField;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getValue() {
		return (T)super.getValue();
	}

	/** The Format of the field's formatter, or null */
	public Format getFormat() {
		return getFormatter() instanceof InternationalFormatter ? ((InternationalFormatter)getFormatter()).getFormat() : null;
	}

	@Override
	public void setVisible(boolean visible) {
		boolean lOld = isVisible();
		super.setVisible(visible);
		firePropertyChange("visible", lOld, visible);
	}
}
