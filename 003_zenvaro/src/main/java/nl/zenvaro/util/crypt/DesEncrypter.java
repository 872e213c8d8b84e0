/*
 * Decrypts Base64 text with password-based DES. The constructor derives the key from the pass
 * phrase with a fixed salt and iteration count and sets up one Cipher in decrypt mode. decrypt
 * then reuses that Cipher for every call.
 */
package nl.zenvaro.util.crypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Decrypts Base64 text that was encrypted with DES under a pass phrase (PBEWithMD5AndDES).
 */
public class DesEncrypter {
    private static final String ALGORITHM = "PBEWithMD5AndDES";
    /**
     * The salt and the iteration count must match the ones used to encrypt, or decryption fails or
     * gives unreadable text.
     */
    private static final byte[] SALT = { (byte) 0xA9, (byte) 0x9B, (byte) 0xC8, (byte) 0x32, (byte) 0x56, (byte) 0x35, (byte) 0xE3, (byte) 0x03 };
    private static final int ITERATION_COUNT = 19;

    /**
     * One Cipher serves every decrypt call, and a Cipher must not be used by two threads at once.
     */
    private final Cipher iDecipher;

    public DesEncrypter(String pPassPhrase) {
        try {
            SecretKey lKey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(pPassPhrase.toCharArray()));
            iDecipher = Cipher.getInstance(ALGORITHM);
            iDecipher.init(Cipher.DECRYPT_MODE, lKey, new PBEParameterSpec(SALT, ITERATION_COUNT));
        }
        catch (GeneralSecurityException e) {
            // An unavailable algorithm or key spec turns into an unchecked exception when the
            // object is built.
            throw new IllegalStateException(e);
        }
    }

    /** The plain text; a wrong pass phrase or bad input throws an IllegalArgumentException */
    public String decrypt(String pEncrypted) {
        try {
            // The text is trimmed before Base64 decoding, and invalid Base64 throws
            // IllegalArgumentException from the decoder. doFinal leaves the cipher ready for the
            // next call.
            return new String(iDecipher.doFinal(Base64.getDecoder().decode(pEncrypted.trim())), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException e) {
            // A padding or block size error, which is what a wrong pass phrase usually gives, is
            // rethrown with its message.
            throw new IllegalArgumentException("Cannot decrypt: " + e.getMessage(), e);
        }
    }
}
