package com.ericsson.neptune.http;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds the HTTP request that the current thread serves, for code that the request reaches
 * without it (EJBs, Spring beans).
 */
public final class ThreadLocalRequestStore {

    private static final ThreadLocalRequestStore instance = new ThreadLocalRequestStore();

    private final ThreadLocal<HttpServletRequest> store = new ThreadLocal<HttpServletRequest>();

    private ThreadLocalRequestStore() {
    }

    public static ThreadLocalRequestStore getInstance() {
        return instance;
    }

    /**
     * @return the holder of the request of the current thread
     */
    public ThreadLocal<HttpServletRequest> getStore() {
        return store;
    }
}
