/*
 * Outer holder of ValueWrapper, which pairs a value with the text shown for it; only the value
 * counts for equality.
 */
package org.welrito.swing.table;

import java.util.Objects;

/**
 * Holder of ValueWrapper: a value shown to the user under another text (a key with its description).
 */
public class TableModelValueWrapper {

	/** A value with the text to display; equal when the values are */
	public static class ValueWrapper {
		public ValueWrapper(Object pValue, Object pDisplay) {
			iValue = pValue;
			iDisplay = pDisplay;
		}
		private final Object iValue;
		private final Object iDisplay;

		public Object getValue() {
			return iValue;
		}

		@Override
		public String toString() {
			// A null display text shows as an empty string, not as "null".
			return iDisplay == null ? "" : iDisplay.toString();
		}

		@Override
		public boolean equals(Object pOther) {
			// Equality and hash use only the value, so two wrappers of the same key with different
			// texts are equal; hashCode is 0 for a null value, matching Objects.equals.
			return pOther instanceof ValueWrapper && Objects.equals(iValue, ((ValueWrapper)pOther).iValue);
		}

		@Override
		public int hashCode() {
			return iValue == null ? 0 : iValue.hashCode();
		}
	}
}
