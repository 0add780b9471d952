package cz.pelraren.pexeso.core.utils.EETUtils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Computes the EET security codes from the taxpayer's key: PKP is the SHA-256/RSA signature of the
 * sale's plaintext (base64), BKP the SHA-1 of the PKP bytes written as five groups of eight hex
 * digits. It also signs the SOAP message.
 */
public class TokenMaker {

    private PrivateKey privateKey;
    private Certificate certificate;
    private byte[] pkpBytes;
    private String pkp;
    private String bkp;

    public TokenMaker() {
    }

    /**
     * Takes the key under alias (or the first key entry when alias is empty or unknown) and computes
     * PKP and BKP of the plaintext.
     */
    public void init(String alias, KeyStore keyStore, String password, String pkpPlaintext) throws Exception {
        if (keyStore == null)
            throw new IllegalArgumentException("no EET key store");
        char[] pwd = password == null ? new char[0] : password.toCharArray();
        String keyAlias = alias;
        if (keyAlias == null || keyAlias.isEmpty() || !keyStore.isKeyEntry(keyAlias)) {
            keyAlias = null;
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String a = aliases.nextElement();
                if (keyStore.isKeyEntry(a)) {
                    keyAlias = a;
                    break;
                }
            }
        }
        if (keyAlias == null)
            throw new IllegalArgumentException("no key in the EET key store");
        Key key = keyStore.getKey(keyAlias, pwd);
        if (!(key instanceof PrivateKey))
            throw new IllegalArgumentException("no private key under " + keyAlias);
        privateKey = (PrivateKey) key;
        certificate = keyStore.getCertificate(keyAlias);

        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey);
        signature.update(pkpPlaintext.getBytes(StandardCharsets.UTF_8));
        pkpBytes = signature.sign();
        pkp = Base64.encodeToString(pkpBytes, Base64.NO_WRAP);
        bkp = makeBkp(pkpBytes);
    }

    /** SHA-1 of the PKP bytes as 40 upper-case hex digits in groups of eight joined by '-'. */
    public static String makeBkp(byte[] pkpBytes) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(pkpBytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : hash)
            hex.append(String.format(Locale.US, "%02X", b));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 8) {
            if (i > 0)
                out.append('-');
            out.append(hex, i, i + 8);
        }
        return out.toString();
    }

    public static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isReady() {
        return privateKey != null && pkp != null;
    }

    public String getPkp() {
        return pkp;
    }

    public String getBkp() {
        return bkp;
    }

    /** Signs text with the key (SHA256withRSA), base64; null without a key. */
    public String signBase64(String text) {
        if (privateKey == null)
            return null;
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String getCertificateBase64() {
        try {
            return certificate == null ? "" : Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
