package nl.zenvaro.math;

import java.math.BigDecimal;
import java.math.BigInteger;

import nl.zenvaro.util.Log4jUtil;
import nl.zenvaro.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * Fraction class which maintains an integer and a divider. Purpose is to avoid
 * calculation errors for divide operations (e.g. 1/3*3=1). For this class you
 * can say a * b / a = b. This is not possible using double, float and
 * BigDecimal.
 * 
 */
public class Fraction
		extends Number
		implements Comparable, Cloneable {

	// MEMBERS
	// -------------------------------------------------------------------------

	private static final long serialVersionUID = 1L;
	private static final Logger log4j = Log4jUtil.createLogger();

	/**
	 * return numerator
	 * 
	 * @return value
	 */
	public BigInteger getValue() {
		return this.iValue;
	} // getValue

	/**
	 * return numerator
	 * 
	 * @return value
	 */
	public BigInteger getNumerator() {
		return this.iValue;
	} // getNumerator

	/** value */
	private volatile BigInteger iValue = null;

	/**
	 * return divider
	 * 
	 * @return divider
	 */
	public BigInteger getDivider() {
		return this.iDivider;
	} // getDivider

	/**
	 * return divider
	 * 
	 * @return divider
	 */
	public BigInteger getDenominator() {
		return this.iDivider;
	} // getDenominator

	/** divider */
	private volatile BigInteger iDivider = null;

	/** minus one */
	private static final BigInteger cOneNegative = BigInteger.valueOf(-1L);

	/** static representation of Fraction.ZERO */
	public static final Fraction ZERO = new Fraction(0);
	/** static representation of Fraction.ONE */
	public static final Fraction ONE = new Fraction(1);

	// CONSTRUCTORS
	// -------------------------------------------------------------------------

	/**
	 * Fraction constructor
	 */
	public Fraction() {
		this.iValue = BigInteger.ZERO;
		this.iDivider = BigInteger.ONE;
	} // Fraction

	/**
	 * Fraction constructor
	 * 
	 * @param value
	 *            int value
	 */
	public Fraction(int value) {
		this.iValue = BigInteger.valueOf(value);
		this.iDivider = BigInteger.ONE;
	} // Fraction

	/**
	 * Fraction constructor
	 * 
	 * @param value
	 *            long value
	 */
	public Fraction(long value) {
		this.iValue = BigInteger.valueOf(value);
		this.iDivider = BigInteger.ONE;
	} // Fraction

	/**
	 * Fraction constructor
	 * 
	 * @param value
	 *            bigdecimal
	 */
	public Fraction(BigDecimal value) {
		// The divider is ten to the power of the scale, so 1.25 (unscaled 125, scale 2) becomes
		// 125/100. The result is not reduced. A negative scale (1E+3) is made 0 first.
		value = value.scale() < 0 ? value.setScale(0) : value;
		BigDecimal lDivider = new BigDecimal("1" + StringUtil.repeat("0", value.scale()));
		this.iValue = value.unscaledValue();
		this.iDivider = lDivider.unscaledValue();
		// This check is kept like the other constructors, although 10 to the power of the scale is
		// never 0.
		if (BigInteger.ZERO.equals(this.iDivider)) {
			throw new ArithmeticException("Divide by zero");
		} // if
	} // Fraction

	/**
	 * Fraction constructor
	 * 
	 * @param value
	 *            biginteger
	 */
	public Fraction(BigInteger value) {
		this.iValue = value;
		this.iDivider = BigInteger.ONE;
	} // Fraction

	/**
	 * Fraction constructor
	 * 
	 * @param value
	 *            double value
	 */
	public Fraction(double value) {
		// BigDecimal.valueOf takes the decimal text of the double, so 0.1 becomes 1/10.
		this(BigDecimal.valueOf(value));
	} // Fraction

	/**
	 * Fraction constructor
	 * 
	 * @param value
	 *            float value
	 */
	public Fraction(float value) {
		this(new BigDecimal(Float.toString(value)));
	} // Fraction

	/**
	 * Fraction constructor
	 * 
	 * @param value
	 *            string
	 */
	public Fraction(String value) {
		// The string is parsed by BigDecimal, so "0.50" becomes 50/100 and a malformed string
		// throws NumberFormatException.
		this(new BigDecimal(value));
	} // Fraction

	/**
	 * Fraction constructor
	 * 
	 * @param value
	 *            int value
	 * @param divider
	 *            int divider
	 */
	public Fraction(int value, int divider) {
		this.iValue = BigInteger.valueOf(divider < 0 ? -(long) value : value);
		this.iDivider = BigInteger.valueOf(Math.abs((long) divider));
		if (BigInteger.ZERO.equals(this.iDivider)) {
			throw new ArithmeticException("Divide by zero");
		} // if
	} // Fraction

	/**
	 * Fraction constructor
	 * 
	 * @param value
	 *            biginteger value
	 * @param divider
	 *            biginteger divider
	 */
	public Fraction(BigInteger value, BigInteger divider) {
		// A negative divider moves its sign to the value, since compareTo needs a positive divider.
		this.iValue = divider.signum() < 0 ? value.negate() : value;
		this.iDivider = divider.abs();
		if (BigInteger.ZERO.equals(this.iDivider)) {
			throw new ArithmeticException("Divide by zero");
		} // if
	} // Fraction

	/**
	 * Fraction constructor
	 * 
	 * @param f
	 *            Fraction value
	 */
	public Fraction(Fraction f) {
		// The fields are copied as they are, without reducing them.
		this.iValue = f.getValue();
		this.iDivider = f.getDivider();
	} // Fraction

	// CALCULATION METHODS
	// -------------------------------------------------------------------------

	/**
	 * add another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction add(Fraction other) {
		Fraction lAnyNumber = this.shallowClone();
		BigInteger lOtherValue = other.iValue;
		// Cross-multiplication is skipped when both dividers are 1. Otherwise the common divider
		// is the product and it is not reduced, so 1/2+1/3 becomes 3/6+2/6 = 5/6.
		if (!BigInteger.ONE.equals(this.iDivider) || !BigInteger.ONE.equals(other.iDivider)) {
			lOtherValue = lOtherValue.multiply(this.iDivider);
			lAnyNumber.iValue = this.iValue.multiply(other.iDivider);
			lAnyNumber.iDivider = this.iDivider.multiply(other.iDivider);
		} // if
		lAnyNumber.iValue = lAnyNumber.iValue.add(lOtherValue);
		return lAnyNumber;
	} // add

	/**
	 * add another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction add(BigInteger other) {
		return this.add(Fraction.valueOf(other));
	} // add

	/**
	 * add another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction add(BigDecimal other) {
		return this.add(Fraction.valueOf(other));
	} // add

	/**
	 * substract another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction substract(Fraction other) {
		Fraction lAnyNumber = this.shallowClone();
		BigInteger lOtherValue = other.iValue;
		// The parts are brought to a common divider the same way as in add, so 1/2-1/3 becomes
		// 3/6-2/6 = 1/6.
		if (!BigInteger.ONE.equals(this.iDivider) || !BigInteger.ONE.equals(other.iDivider)) {
			lOtherValue = lOtherValue.multiply(this.iDivider);
			lAnyNumber.iValue = this.iValue.multiply(other.iDivider);
			lAnyNumber.iDivider = this.iDivider.multiply(other.iDivider);
		} // if
		lAnyNumber.iValue = lAnyNumber.iValue.subtract(lOtherValue);
		return lAnyNumber;
	} // substract

	/**
	 * substract another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction substract(BigInteger other) {
		return this.substract(Fraction.valueOf(other));
	} // substract

	/**
	 * substract another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction substract(BigDecimal other) {
		return this.substract(Fraction.valueOf(other));
	} // substract

	/**
	 * substract another number
	 * 
	 * @param an
	 *            number
	 * @return resulting number
	 */
	public Fraction sub(Fraction an) {
		return this.substract(an);
	} // sub

	/**
	 * substract another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction sub(BigInteger other) {
		return this.sub(Fraction.valueOf(other));
	} // sub

	/**
	 * substract another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction sub(BigDecimal other) {
		return this.sub(Fraction.valueOf(other));
	} // sub

	/**
	 * multiply another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction multiply(Fraction other) {
		Fraction lAnyNumber = this.shallowClone();
		// The product is not reduced, so 2/3*3/4 gives 6/12. Use asString to see it reduced.
		lAnyNumber.iValue = this.iValue.multiply(other.iValue);
		lAnyNumber.iDivider = this.iDivider.multiply(other.iDivider);
		return lAnyNumber;
	} // multiply

	/**
	 * multiply another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction multiply(BigInteger other) {
		return this.multiply(Fraction.valueOf(other));
	} // multiply

	/**
	 * multiply another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction multiply(BigDecimal other) {
		return this.multiply(Fraction.valueOf(other));
	} // multiply

	/**
	 * multiply another number
	 * 
	 * @param an
	 *            number
	 * @return resulting number
	 */
	public Fraction mul(Fraction an) {
		return this.multiply(an);
	} // mul

	/**
	 * multiply another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction mul(BigInteger other) {
		return this.mul(Fraction.valueOf(other));
	} // mul

	/**
	 * multiply another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction mul(BigDecimal other) {
		return this.mul(Fraction.valueOf(other));
	} // mul

	/**
	 * divide by another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction divide(Fraction other) {
		Fraction lAnyNumber = this.shallowClone();
		// Dividing multiplies by the inverse: 1/2 divided by 3/4 gives 4/6. When the other value
		// is zero the divider becomes 0 here, and the later conversion methods then throw. A
		// negative other moves its sign to the value, since compareTo needs a positive divider.
		lAnyNumber.iValue = this.iValue.multiply(other.iDivider).multiply(other.iValue.signum() < 0 ? cOneNegative : BigInteger.ONE);
		lAnyNumber.iDivider = this.iDivider.multiply(other.iValue.abs());
		return lAnyNumber;
	} // divide

	/**
	 * divide by another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction divide(BigInteger other) {
		return this.divide(Fraction.valueOf(other));
	} // divide

	/**
	 * divide by another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction divide(BigDecimal other) {
		return this.divide(Fraction.valueOf(other));
	} // divide

	/**
	 * divide by another number
	 * 
	 * @param an
	 *            number
	 * @return resulting number
	 */
	public Fraction div(Fraction an) {
		return this.divide(an);
	} // div

	/**
	 * divide by another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction div(BigInteger other) {
		return this.div(Fraction.valueOf(other));
	} // div

	/**
	 * divide by another number
	 * 
	 * @param other
	 *            number
	 * @return resulting number
	 */
	public Fraction div(BigDecimal other) {
		return this.div(Fraction.valueOf(other));
	} // div

	/**
	 * power
	 * 
	 * @param exponent
	 *            exponent
	 * @return resulting number
	 */
	public Fraction power(int exponent) {
		Fraction lAnyNumber = this.shallowClone();
		// BigInteger.pow throws ArithmeticException for a negative exponent. An exponent of 0
		// gives 1/1.
		lAnyNumber.iValue = this.iValue.pow(exponent);
		lAnyNumber.iDivider = this.iDivider.pow(exponent);
		return lAnyNumber;
	} // power

	/**
	 * power
	 * 
	 * @param an
	 *            exponent
	 * @return resulting number
	 */
	public Fraction pow(int an) {
		return this.power(an);
	} // pow

	/**
	 * absolute value
	 * 
	 * @return resulting number
	 */
	public Fraction abs() {
		Fraction lAnyNumber = this.shallowClone();
		// The signs of both parts are dropped, so -1/-2 becomes 1/2.
		lAnyNumber.iValue = this.iValue.abs();
		lAnyNumber.iDivider = this.iDivider.abs();
		return lAnyNumber;
	} // abs

	/**
	 * sign (returns 1, 0 or -1)
	 * 
	 * @return int
	 */
	public int sgn() {
		// only positive if integer and divider are both positive or both negative
		int lSgnInt = this.iValue.compareTo(BigInteger.ZERO);
		int lSgnDiv = this.iDivider.compareTo(BigInteger.ZERO);
		if (lSgnInt == 0) {
			return 0;
		}
		if (lSgnInt > 0 && lSgnDiv > 0) {
			return 1;
		}
		if (lSgnInt < 0 && lSgnDiv < 0) {
			return 1;
		}
		return -1;
	} // sgn

	/**
	 * negate this number. Minus becomes plus, and the other way around
	 * 
	 * @return resulting number
	 */
	public Fraction negate() {
		Fraction lAnyNumber = this.shallowClone();
		// Only the value changes sign, so the divider keeps its sign: 1/-2 becomes -1/-2.
		lAnyNumber.iValue = this.iValue.negate();
		lAnyNumber.iDivider = this.iDivider;
		return lAnyNumber;
	} // negate

	/**
	 * negate this number. Minus becomes plus, and the other way around
	 * 
	 * @return resulting number
	 */
	public Fraction neg() {
		return this.negate();
	} // neg

	/**
	 * integer part of number
	 * 
	 * @return resulting number
	 */
	public Fraction integer() {
		Fraction lAnyNumber = this.shallowClone();
		// This truncates toward zero, so the integer part of -7/3 is -2.
		lAnyNumber.iValue = this.iValue.divide(this.iDivider);
		lAnyNumber.iDivider = BigInteger.ONE;
		return lAnyNumber;
	} // integer

	/**
	 * Fraction part of number
	 * 
	 * @return resulting number
	 */
	public Fraction fraction() {
		Fraction lAnyNumber = this.shallowClone();
		// The remainder keeps the sign of the value, so the fraction part of -7/3 is -1/3 and
		// integer() plus fraction() gives the number back.
		lAnyNumber.iValue = this.iValue.remainder(this.iDivider);
		lAnyNumber.iDivider = this.iDivider;
		return lAnyNumber;
	} // fraction

	/**
	 * bitwise not of the value, the divider is kept
	 * 
	 * @return resulting number
	 */
	public Fraction not() {
		Fraction lAnyNumber = this.shallowClone();
		// The bitwise not of v is -v-1, so 1/2 becomes -2/2.
		lAnyNumber.iValue = this.iValue.not();
		lAnyNumber.iDivider = this.iDivider;
		return lAnyNumber;
	} // not

	/**
	 * inverse value, 1 / value
	 * 
	 * @return resulting number
	 */
	public Fraction inverse() {
		Fraction lAnyNumber = this.shallowClone();
		// The parts are swapped without the zero check of the constructor, so the inverse of 0/1
		// has divider 0. The sign stays on the value.
		lAnyNumber.iValue = this.iValue.signum() < 0 ? this.iDivider.negate() : this.iDivider;
		lAnyNumber.iDivider = this.iValue.abs();
		return lAnyNumber;
	} // inverse

	/**
	 * fractionalize
	 * 
	 * @param precision
	 *            precision required
	 */
	public void fractionalize(int precision) {
		throw new RuntimeException("not yet implemented");
	} // fractionalize

	// CLONE METHODS
	// -------------------------------------------------------------------------

	/**
	 * returns a copy
	 * 
	 * @return Object
	 */
	@Override
	public Object clone() {
		return this.shallowClone();
	} // clone

	/**
	 * clone Fraction
	 * 
	 * @return Fraction
	 */
	public Fraction shallowClone() {
		// This goes through the two-argument constructor, so a zero divider is rejected here. The
		// BigInteger parts are shared with the result.
		return new Fraction(this.iValue, this.iDivider);
	} // shallowClone

	// PRIVATE METHODS
	// -------------------------------------------------------------------------

	/**
	 * reduce the value and divider to a minimal reach of the divider.
	 */
	private void simplify() {
		// A zero value returns early with divider 1, so 0/5 becomes 0.
		if (this.iValue.equals(BigInteger.ZERO)) {
			this.iDivider = BigInteger.ONE;
			return;
		} // if
		if (this.iDivider.equals(BigInteger.ZERO)) {
			return;
		} // if
		// The original parts are kept only for the debug line below.
		BigInteger lValue = this.iValue;
		BigInteger lDivider = this.iDivider;
		if (BigInteger.ONE.equals(this.iDivider)) {
			return;
		} // if
		// Both parts are divided by their gcd, so 6/8 has gcd 2 and becomes 3/4.
		BigInteger lGCD = this.iValue.gcd(this.iDivider);
		if (lGCD.compareTo(BigInteger.ONE) > 0) {
			this.iValue = this.iValue.divide(lGCD);
			this.iDivider = this.iDivider.divide(lGCD);
			if (log4j.isDebugEnabled()) {
				log4j.debug(lValue + "/" + lDivider + "   ->   gdc=" + lGCD + "   ->   " + this.iValue + "/" + this.iDivider);
			} // if
		} // if
	} // simplify

	// COMPARE METHODS
	// -------------------------------------------------------------------------

	/**
	 * is this number zero
	 */
	public boolean isZero() {
		return this.iValue.equals(BigInteger.ZERO);
	} // isZero

	/**
	 * equals another number. Note that big decimals 5 and 5.0 are equal for
	 * this method.
	 * 
	 * @param an
	 *            number
	 * @return bool
	 */
	@Override
	public boolean equals(Object an) {
		// Equality is by value, not by fields, so 1/2 equals 2/4; no other class is equal.
		return an instanceof Fraction && this.compareTo(an) == 0;
	} // equals

	/**
	 * hash code of the reduced value, so that equal fractions give the same hash code
	 * 
	 * @return int
	 */
	@Override
	public int hashCode() {
		return this.shallowClone().asString().hashCode();
	} // hashCode

	/**
	 * compare to other fraction
	 * 
	 * @param o
	 *            object
	 * @return int
	 */
	@Override
	public int compareTo(Object o) {
		// Null sorts below every fraction, so equals(null) returns false.
		if (o == null) {
			return 1;
		}
		// Any argument that is not a Fraction throws ClassCastException here.
		Fraction lOther = (Fraction) o;
		// Cross-multiplying compares without a common divider. For example, 1/3 against 2/6 gives
		// 1*6=6 and 2*3=6, so the result is 0.
		BigInteger lThisValue = this.iValue.multiply(lOther.iDivider);
		BigInteger lOtherValue = lOther.iValue.multiply(this.iDivider);
		return lThisValue.compareTo(lOtherValue);
	} // compareTo

	// CONVERSION METHODS
	// -------------------------------------------------------------------------

	/**
	 * convert this object to java string format
	 * 
	 * @return string where 1/3 = 0.3333333333 for the value
	 */
	@Override
	public String toString() {
		// Zero returns early, so the zero-stripping loop never sees a value with only zeros.
		if(this.isZero())
			return "0";
		// The decimal form is rounded to 10 places, so 1/3 shows as 0.3333333333. The trailing
		// zeros of 1/2 ("0.5000000000") are removed below, giving "0.5".
		String s = this.bigDecimalValue().toString();
		if(s.indexOf(".")>=0) {
			int i = s.length();
			while(s.charAt(i-1)=='0') i--;
			s = s.substring(0, i);
		} // if
		// This drops a dot left behind after the zeros are stripped, so 4/2 goes from
		// "2.0000000000" to "2." and then to "2".
		if(StringUtil.right(s, 1).equals("."))
			s = s.substring(0, s.length()-1);
		return s;
	} // toString

	/**
	 * get the raw string format
	 * 
	 * @return raw string
	 */
	public String asStringRaw() {
		// A divider of 1 is left out, which gives "5" rather than "5/1".
		String s = this.iValue + (BigInteger.ONE.equals(this.iDivider) ? "" : "/" + this.iDivider);
		if (log4j.isDebugEnabled()) {
			log4j.debug("asString=" + s);
		} // if
		return s;
	} // asStringRaw

	/**
	 * get the simplified string format
	 * 
	 * @return simplified string
	 */
	public String asString() {
		// simplify rewrites this instance's own fields, so the fraction stays reduced after the
		// call.
		this.simplify();
		return this.asStringRaw();
	} // asString

	/**
	 * get the simplified string format with the whole part separated
	 * 
	 * @return simplified string
	 */
	public String asString2() {
		// This also reduces this instance before the whole part is split off.
		this.simplify();
		// For 7/3 the whole part is 2 and the remainder is 1, which gives "2+(1/3)"; the remainder
		// keeps the sign of the value, so -7/3 gives "-2+(-1/3)".
		BigInteger lWhole = this.iValue.divide(this.iDivider);
		BigInteger lValue = this.iValue.remainder(this.iDivider);
		String s = (BigInteger.ZERO.equals(lWhole) ? "" : lWhole + "+(") + lValue + (BigInteger.ONE.equals(this.iDivider) ? "" : "/" + this.iDivider)
				+ (BigInteger.ZERO.equals(lWhole) ? "" : ")");
		if (log4j.isDebugEnabled()) {
			log4j.debug("asString2=" + s);
		} // if
		return s;
	} // asString2

	/**
	 * return big decimal value
	 * 
	 * @param scale
	 *            scale
	 * @param rounding
	 *            rounding
	 * @return big decimal
	 */
	public BigDecimal bigDecimalValue(int scale, int rounding) {
		// A whole number is returned with the given scale.
		if (BigInteger.ONE.equals(this.iDivider)) {
			return new BigDecimal(this.iValue).setScale(scale, rounding);
		} // if
		// Non-terminating quotients are rounded to the given scale. A zero divider makes the
		// BigDecimal division throw ArithmeticException.
		return new BigDecimal(this.iValue).divide(new BigDecimal(this.iDivider), scale, rounding);
	} // bigDecimalValue

	/**
	 * return big decimal value
	 * 
	 * @return big decimal
	 */
	public BigDecimal bigDecimalValue() {
		return this.bigDecimalValue(10, BigDecimal.ROUND_HALF_UP);
	} // bigDecimalValue

	/**
	 * get big integer value
	 * 
	 * @return bigint
	 */
	public BigInteger bigIntegerValue() {
		// The value is first rounded to 10 places and then truncated toward zero, so 7/3 gives 2.
		return this.bigDecimalValue().toBigInteger();
	} // bigIntegerValue

	/**
	 * get big integer value
	 * 
	 * @return bigint
	 */
	public BigInteger bigIntegerValueExact() {
		// This throws ArithmeticException when the value rounded to 10 places still has a nonzero
		// fraction, for example 1/3.
		return this.bigDecimalValue().toBigIntegerExact();
	} // bigIntegerValueExact

	/**
	 * get double value
	 * 
	 * @return double
	 */
	@Override
	public double doubleValue() {
		if (BigInteger.ONE.equals(this.iDivider)) {
			return this.iValue.doubleValue();
		} // if
		// Each part is converted to double on its own, so very large parts can become infinite or
		// lose precision before the division.
		return this.iValue.doubleValue() / this.iDivider.doubleValue();
	} // doubleValue

	/**
	 * get float value
	 * 
	 * @return float
	 */
	@Override
	public float floatValue() {
		if (BigInteger.ONE.equals(this.iDivider)) {
			return this.iValue.floatValue();
		} // if
		return this.iValue.floatValue() / this.iDivider.floatValue();
	} // floatValue

	/**
	 * get int value
	 * 
	 * @return int
	 */
	@Override
	public int intValue() {
		if (BigInteger.ONE.equals(this.iDivider)) {
			return this.iValue.intValue();
		} // if
		// BigInteger.divide truncates toward zero, so 7/3 gives 2 and -7/3 gives -2.
		return this.iValue.divide(this.iDivider).intValue();
	} // intValue

	/**
	 * get long value
	 * 
	 * @return long
	 */
	@Override
	public long longValue() {
		if (BigInteger.ONE.equals(this.iDivider)) {
			return this.iValue.longValue();
		} // if
		// This truncates toward zero in the same way as intValue.
		return this.iValue.divide(this.iDivider).longValue();
	} // longValue

	// STATIC CONVERSION METHODS
	// -------------------------------------------------------------------------

	/**
	 * return null safe Fraction
	 * 
	 * @param value
	 *            string
	 * @return Fraction
	 */
	public static Fraction valueOf(String value) {
		if (value == null) {
			return null;
		} // if
		return new Fraction(value);
	} // valueOf

	/**
	 * return null safe Fraction
	 * 
	 * @param value
	 *            bigdecimal
	 * @return Fraction
	 */
	public static Fraction valueOf(BigDecimal value) {
		if (value == null) {
			return null;
		} // if
		return new Fraction(value);
	} // valueOf

	/**
	 * return null safe Fraction
	 * 
	 * @param value
	 *            biginteger
	 * @return Fraction
	 */
	public static Fraction valueOf(BigInteger value) {
		if (value == null) {
			return null;
		} // if
		return new Fraction(value);
	} // valueOf

	/**
	 * return null safe Fraction
	 * 
	 * @param value
	 *            short
	 * @return Fraction
	 */
	public static Fraction valueOf(Short value) {
		if (value == null) {
			return null;
		} // if
		return new Fraction(value.intValue());
	} // valueOf

	/**
	 * return null safe Fraction
	 * 
	 * @param value
	 *            integer
	 * @return Fraction
	 */
	public static Fraction valueOf(Integer value) {
		if (value == null) {
			return null;
		} // if
		return new Fraction(value.intValue());
	} // valueOf

	/**
	 * return null safe Fraction
	 * 
	 * @param value
	 *            long
	 * @return Fraction
	 */
	public static Fraction valueOf(Long value) {
		if (value == null) {
			return null;
		} // if
		return new Fraction(value.longValue());
	} // valueOf

	/**
	 * return null safe Fraction
	 * 
	 * @param value
	 *            double
	 * @return Fraction
	 */
	public static Fraction valueOf(Double value) {
		if (value == null) {
			return null;
		} // if
		return new Fraction(value.doubleValue());
	} // valueOf

	/**
	 * return null safe Fraction
	 * 
	 * @param value
	 *            float
	 * @return Fraction
	 */
	public static Fraction valueOf(Float value) {
		if (value == null) {
			return null;
		} // if
		return new Fraction(value.floatValue());
	} // valueOf

} // Fraction
