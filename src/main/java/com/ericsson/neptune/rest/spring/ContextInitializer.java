package com.ericsson.neptune.rest.spring;

import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.ResourcePropertySource;

/**
 * adds the neptune.properties file from the neptune configuration directory to the environment of the context.
 */
public class ContextInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    private static Logger logger = Logger.getLogger(ContextInitializer.class);

    /**
     * it reads the neptune properties file via ResourcePropertySource and adds it as the first property source of the
     * environment, so its properties take precedence over the other sources.
     * <p/>
     * if the file cannot be read, a warning is logged.
     */
    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        // a missing or unreadable file surfaces as an IOException, so the context still starts,
        // only without these properties.
        try {
            // the initializer runs before the context is refreshed, so these properties are
            // already visible when bean definitions and placeholders are resolved.
            applicationContext.getEnvironment().getPropertySources()
                    .addFirst(new ResourcePropertySource(new FileSystemResource(new File(UserConfigurationFactory.getNeptuneConfigurationDirectory(), "neptune.properties"))));
        } catch (IOException e) {
            logger.warn("cannot access file[neptune.properties], will use default Internal user mode, error " + e.getLocalizedMessage());
        }
    }

}
