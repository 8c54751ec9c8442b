/*
 * Hashes bytes with MD5 into a fixed-length string of 32 hex digits.
 */
package unnamed;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes for cache keys.
 */
public class HashUtils {

    /** The MD5 of the bytes, as 32 lower-case hex digits. */
    public static String hash(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            // Signum 1 makes BigInteger read the digest as positive, and %032x puts back the
            // leading zeros it drops, so a digest starting with byte 0x0a still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
