package cz.pelraren.pexeso.core.utils.EETUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * Opens the taxpayer's EET certificate (a PKCS#12 file chosen in the EET settings).
 */
public class KeyStoreMaker {

    /**
     * Loads the PKCS#12 file at path with the password; null when there is no file or it cannot be
     * read with that password.
     */
    public static KeyStore init(String path, String password) {
        if (path == null || path.isEmpty())
            return null;
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password == null ? new char[0] : password.toCharArray());
            return keyStore;
        } catch (Exception e) {
            return null;
        }
    }
}
