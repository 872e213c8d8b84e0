/*
 * Converts values between database columns and Fraction attributes for an EclipseLink mapping.
 * Reading accepts the boxed integer and floating types or BigDecimal and builds a Fraction with
 * the matching Fraction.valueOf overload. Writing turns a Fraction into a BigDecimal through
 * bigDecimalValue, and null passes through unchanged in both directions.
 */
package nl.zenvaro.util.jpa;

import java.math.BigDecimal;

import nl.zenvaro.math.Fraction;

import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * Converts a {@link Fraction} to a {@link BigDecimal} the other way around.
 * No scaling or such is applied. 
 */
public class FractionToBigDecimalConverter implements Converter 
  {

  //------------------------------------------------------
  // data value => object-value
  //------------------------------------------------------
  
	@Override
	public Object convertDataValueToObjectValue(Object object,
			                                        Session session) 
	  {
		// A null column value yields a null Fraction before any type test.
		if (object == null) 
		  {
			return null;
		  }

    // The types are tested in turn; the first match picks the Fraction.valueOf overload for that
    // type, so a Long column goes to valueOf(Long).
    if (object instanceof Short)
      {
      return Fraction.valueOf((Short)object);
      }

		if (object instanceof Integer)
		  {
			return Fraction.valueOf((Integer)object);
		  }

    if (object instanceof Long)
      {
      return Fraction.valueOf((Long)object);
      }

    if (object instanceof Float)
      {
      return Fraction.valueOf((Float)object);
      }

    if (object instanceof Double)
      {
      return Fraction.valueOf((Double)object);
      }

    if (object instanceof BigDecimal)
      {
      return Fraction.valueOf((BigDecimal)object);
      }

		// Any other type, such as a String, is rejected with its value and class name.
		throw new IllegalArgumentException("FractionToBigDecimalConverter cannot convert to Fraction: "
				                              + object
				                              + " / "
				                              + (object == null 
				                                   ? "" 
				                                   : object.getClass().getName()));
	  }

  //------------------------------------------------------
  // object-value => data-value
  //------------------------------------------------------
	
	@Override
	public Object convertObjectValueToDataValue(Object object,
				                                      Session session) 
		{
		// A non-Fraction attribute value fails this cast with a ClassCastException.
		Fraction lFraction = (Fraction) object;
		return lFraction==null?null:lFraction.bigDecimalValue();
		}

	@Override
	public void initialize(DatabaseMapping object,Session session) 
		{
		// no implementation required.
		}

	@Override
	public boolean isMutable() 
		{
		// Returning false tells EclipseLink that converted values are not changed in place.
		return false;
		}
}
