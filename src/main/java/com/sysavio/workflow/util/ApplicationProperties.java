package com.sysavio.workflow.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The workflow application's settings: the file conf/workflow/service.properties under the
 * directory named by the system property {@value #PRODUCT_DIR}. It is read once, on first use.
 */
public final class ApplicationProperties extends Properties {

    private static final long serialVersionUID = 1L;

    public static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    private static final String FILE = "conf" + File.separator + "workflow" + File.separator + "service.properties";

    private static ApplicationProperties instance;

    private ApplicationProperties() {
    }

    /**
     * @throws IOException when the file cannot be read
     */
    public static synchronized ApplicationProperties getInstance() throws IOException {
        if (instance == null) {
            String productDir = System.getProperty(PRODUCT_DIR);
            if (productDir == null) {
                throw new IOException("The system property " + PRODUCT_DIR + " is not set");
            }
            ApplicationProperties properties = new ApplicationProperties();
            InputStream in = new FileInputStream(new File(productDir, FILE));
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            instance = properties;
        }
        return instance;
    }
}
