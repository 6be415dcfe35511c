package com.sysavio.neptune.usermgmt.external;

import java.io.File;

/**
 * Chooses how users sign in (against the user table, or an external directory). Each factory
 * class names a Spring file "&lt;factory class name&gt;.xml" on the class path that defines the
 * user beans of that mode; neptune.properties in the configuration folder names the factory.
 */
public abstract class UserConfigurationFactory {

    /**
     * The system property that names the configuration folder.
     */
    public static final String CONFIG_DIR_PROPERTY = "neptune.config.dir";

    /**
     * The system property that names the folder the product is installed in; the configuration
     * folder is its "conf" folder unless neptune.config.dir is set.
     */
    public static final String PRODUCT_DIR_PROPERTY = "com.sysavio.cms.product.dir";

    protected UserConfigurationFactory() {
    }

    /**
     * @return the configuration folder of the application
     */
    public static File getNeptuneConfigurationDirectory() {
        String dir = System.getProperty(CONFIG_DIR_PROPERTY);
        if (dir != null && !dir.trim().isEmpty()) {
            return new File(dir.trim());
        }
        String productDir = System.getProperty(PRODUCT_DIR_PROPERTY, "/opt/sysavio/cms");
        return new File(productDir, "conf");
    }
}
