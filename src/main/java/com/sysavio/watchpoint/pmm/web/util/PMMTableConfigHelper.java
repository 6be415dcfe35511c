/*
 * Builds the tables.xml path from the product directory property anew on each call; the file may
 * be absent.
 */
package com.sysavio.watchpoint.pmm.web.util;

import java.io.File;

/**
 * Locates the table configuration of the PMM pages:
 * ${com.sysavio.cms.product.dir}/conf/pmm/tables.xml.
 */
public final class PMMTableConfigHelper {

    private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    private static final String FILE_NAME = "tables.xml";

    private PMMTableConfigHelper() {
    }

    public static File getTableConfigFile() {
        // If the property is unset, the path is the relative conf/pmm/tables.xml.
        return new File(new File(new File(System.getProperty(PRODUCT_DIR), "conf"), "pmm"), FILE_NAME);
    }
}
