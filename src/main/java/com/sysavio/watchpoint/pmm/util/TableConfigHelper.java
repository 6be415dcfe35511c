/*
 * Builds the path of the PMM tables.xml from the product directory system property, without
 * checking that the file exists.
 */
package com.sysavio.watchpoint.pmm.util;

import java.io.File;

/**
 * Locates the table configuration of the PMM services:
 * ${com.sysavio.cms.product.dir}/conf/pmm/tables.xml.
 */
public final class TableConfigHelper {

    private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    private static final String FILE_NAME = "tables.xml";

    private TableConfigHelper() {
    }

    public static File getTableConfigFile() {
        // With the property unset, File treats conf as relative to the working directory.
        return new File(new File(new File(System.getProperty(PRODUCT_DIR), "conf"), "pmm"), FILE_NAME);
    }
}
