package nl.zenvaro.math;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class FractionTest {

    @Test
    public void arithmeticIsExact() {
        assertEquals("1", new Fraction(1, 3).multiply(new Fraction(3)).asString());
        assertEquals("5/6", new Fraction(1, 2).add(new Fraction(1, 3)).asString());
        assertEquals("0.3333333333", new Fraction(1, 3).toString());
        assertEquals("5/4", Fraction.valueOf(new BigDecimal("1.25")).asString());
    }
}
