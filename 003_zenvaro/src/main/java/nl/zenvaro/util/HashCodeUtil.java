/*
 * Chains field hashes: every overload multiplies the running value by 37 and adds the field's
 * hash, so each call's result is the seed of the next call. Example: hash(SEED, 5) gives 37 * 23 +
 * 5 = 856. Int overflow wraps around silently.
 */
package nl.zenvaro.util;

import java.util.Arrays;

/**
 * Builds hash codes field by field: start with SEED and pass the result of each hash on to the next.
 */
public class HashCodeUtil {
    public static final int SEED = 23;

    private static final int ODD_PRIME_NUMBER = 37;

    public static int hash(int pSeed, boolean pValue) {
        // false adds 0 and true adds 1.
        return firstTerm(pSeed) + (pValue ? 1 : 0);
    }

    public static int hash(int pSeed, char pValue) {
        return firstTerm(pSeed) + pValue;
    }

    public static int hash(int pSeed, int pValue) {
        return firstTerm(pSeed) + pValue;
    }

    public static int hash(int pSeed, long pValue) {
        // Long.hashCode XORs the high and low 32 bits.
        return firstTerm(pSeed) + Long.hashCode(pValue);
    }

    public static int hash(int pSeed, float pValue) {
        // Goes through the bit pattern, so 0.0f and -0.0f hash differently.
        return hash(pSeed, Float.floatToIntBits(pValue));
    }

    public static int hash(int pSeed, double pValue) {
        return hash(pSeed, Double.doubleToLongBits(pValue));
    }

    /** Null-safe; arrays are hashed by content */
    public static int hash(int pSeed, Object pValue) {
        // Wrapping the value in a one-element array makes deepHashCode give 31 plus the value's
        // hash, so null adds 31 and nested arrays are hashed by content.
        return firstTerm(pSeed) + Arrays.deepHashCode(new Object[] { pValue });
    }

    private static int firstTerm(int pSeed) {
        return ODD_PRIME_NUMBER * pSeed;
    }
}
