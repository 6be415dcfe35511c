package com.ericsson.neptune.security.util;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS socket factory for calls to the application's own HTTPS services. It trusts what the
 * JVM trusts (javax.net.ssl.trustStore and the default trust store).
 */
public final class SSLUtil {

    private static final SSLUtil instance = new SSLUtil();

    private SSLUtil() {
    }

    public static SSLUtil getInstance() {
        return instance;
    }

    public SSLSocketFactory getSslSocketFactory() {
        try {
            return SSLContext.getDefault().getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("No TLS context available", e);
        }
    }
}
