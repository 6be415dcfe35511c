/*
 * holds the spring application context in a static field once spring calls setApplicationContext,
 * so static getBean calls can look up beans by id.
 */
package com.ericsson.neptune.rest.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * tool class to hold the spring application context for any purpose
 */
public class ApplicationContextUtil implements ApplicationContextAware {

    /**
     * null until spring injects the context, so getBean called earlier throws a
     * NullPointerException.
     */
    private static ApplicationContext ac;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        ac = context;
    }

    public static Object getBean(String id) {
        return ac.getBean(id);
    }

    public static <T> T getBean(String id, Class<T> type) {
        return ac.getBean(id, type);
    }

}
