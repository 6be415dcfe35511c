package com.ericsson.cms.service.api.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Loads the key and trust stores of the API clients' TLS connections.
 */
public final class SSLUtil {

    /** The standard JSSE property that holds the key store password. */
    private static final String STORE_PASSWORD_PROPERTY = "javax.net.ssl.keyStorePassword";

    private SSLUtil() {
    }

    /** The password of the stores, from the JVM's key store password setting. */
    public static String getStorePassword() {
        String password = System.getProperty(STORE_PASSWORD_PROPERTY);
        if (password == null) {
            throw new IllegalStateException("No key store password set (" + STORE_PASSWORD_PROPERTY + ")");
        }
        return password;
    }

    /** The JKS store in the file, opened with the store password. */
    public static KeyStore getKeyStore(String path) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, getStorePassword().toCharArray());
        }
        return keyStore;
    }
}
