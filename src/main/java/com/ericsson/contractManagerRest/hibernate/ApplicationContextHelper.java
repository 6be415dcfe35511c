package com.ericsson.contractManagerRest.hibernate;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Holds the Spring context of the contract manager REST service, read from class-path context
 * files. The context is read once, by the first helper built, and shared by the later ones.
 */
public class ApplicationContextHelper {

    private static ApplicationContext context;

    public ApplicationContextHelper(String[] contextConfigFiles) {
        synchronized (ApplicationContextHelper.class) {
            if (context == null) {
                context = new ClassPathXmlApplicationContext(contextConfigFiles);
            }
        }
    }

    /**
     * @return the bean of that name in the shared context
     * @throws IllegalStateException when no helper has read the context yet
     */
    public static Object getBean(String name) {
        synchronized (ApplicationContextHelper.class) {
            if (context == null) {
                throw new IllegalStateException("The contract manager Spring context is not loaded.");
            }
            return context.getBean(name);
        }
    }
}
