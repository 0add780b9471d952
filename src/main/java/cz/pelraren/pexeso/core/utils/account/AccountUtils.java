package cz.pelraren.pexeso.core.utils.account;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Account helpers: user passwords are stored only as a SHA-256 hash (lower-case hex).
 */
public class AccountUtils {

    /** SHA-256 of the password as 64 lower-case hex digits; null for a null password. */
    public static String encryptPassword(String password) {
        if (password == null)
            return null;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16));
                sb.append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private AccountUtils() {
    }
}
