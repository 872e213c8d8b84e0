/*
 * Checks the exact rational arithmetic of Fraction and its text forms. asString gives the reduced
 * fraction, toString a ten-place decimal, and asString2 a whole part plus the remaining fraction.
 * The tests also show that add and substract return new values and leave their receiver unchanged,
 * including the shared ZERO constant.
 */
package nl.zenvaro.math;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class FractionTest {

    @Test
    public void arithmeticIsExact() {
        // 1/3 times 3 is 3/3, which reduces to 1 and prints without a denominator, so a whole
        // number shows no "/1".
        assertEquals("1", new Fraction(1, 3).multiply(new Fraction(3)).asString());
        assertEquals("5/6", new Fraction(1, 2).add(new Fraction(1, 3)).asString());
        // toString cuts the decimal at ten places, so 1/3 becomes 0.3333333333.
        assertEquals("0.3333333333", new Fraction(1, 3).toString());
        // 1.25 is 125/100, which reduces by the common factor 25 to 5/4.
        assertEquals("5/4", Fraction.valueOf(new BigDecimal("1.25")).asString());
    }

    @Test
    public void negativeScaleAndSigns() {
        // The string 1E+3 parses to a BigDecimal with a negative scale, and the test expects the
        // plain whole number 1000 from it.
        assertEquals("1000", new Fraction("1E+3").asString());
        // Dividing by -1 moves the sign, so the result must compare below ZERO and print the minus
        // before the numerator.
        Fraction lHalfNegated = new Fraction(1, 2).divide(new Fraction(-1));
        assertEquals(-1, lHalfNegated.compareTo(Fraction.ZERO));
        assertEquals("-1/2", lHalfNegated.asString());
        // -7/3 splits into the whole part -2 and the remainder -1/3, so both parts carry the sign;
        // 7/3 gives 2 and 1/3.
        assertEquals("-2+(-1/3)", new Fraction(-7, 3).asString2());
        assertEquals("2+(1/3)", new Fraction(7, 3).asString2());
    }

    @Test
    public void addAndSubstractLeaveTheReceiver() {
        Fraction lThird = new Fraction(1, 3);
        assertEquals("5/6", lThird.add(new Fraction(1, 2)).asString());
        assertEquals("-1/6", lThird.substract(new Fraction(1, 2)).asString());
        assertEquals("1/3", lThird.asStringRaw());
        // add on the shared ZERO constant must not change it, which the next line checks.
        Fraction.ZERO.add(new Fraction(1, 2));
        assertEquals("0", Fraction.ZERO.asStringRaw());
    }

    @Test
    public void decimalsSignsAndHashCode() {
        // 0.1 as a double is not exactly one tenth in binary, yet the test expects 1/10, for the
        // float as well.
        assertEquals("1/10", new Fraction(0.1).asString());
        assertEquals("1/10", new Fraction(0.1f).asString());
        assertEquals(0, Fraction.ZERO.sgn());
        // fraction() keeps the part after the whole number: -7/3 = -2 - 1/3, which gives -1/3.
        assertEquals("-1/3", new Fraction(-7, 3).fraction().asString());
        assertEquals(-1, new Fraction(-2, 5).inverse().compareTo(Fraction.ZERO));
        // A negative denominator, as in 2/-5, must still make the value compare below zero.
        assertEquals(-1, new Fraction(2, -5).compareTo(Fraction.ZERO));
        assertEquals(-1, new Fraction(BigInteger.ONE, BigInteger.valueOf(-2)).compareTo(Fraction.ZERO));
        assertEquals("0", new Fraction(0, 5).asString());
        // BigDecimal.equals counts the scale, so only 2.00 passes here; 2 or 2.0 would fail.
        assertEquals(new BigDecimal("2.00"), new Fraction(2).bigDecimalValue(2, BigDecimal.ROUND_HALF_UP));
        // 1/2, 2/4 and 3/6 are equal values, so equals and hashCode must agree on the reduced
        // form, and the set keeps one of them.
        assertEquals(1, new HashSet<Fraction>(Arrays.asList(new Fraction(1, 2), new Fraction(2, 4), new Fraction(3, 6))).size());
        // another number of the same hash code is no fraction
        assertEquals(2, new HashSet<Number>(Arrays.asList(Integer.valueOf(49), new Fraction(1))).size());
    }
}
