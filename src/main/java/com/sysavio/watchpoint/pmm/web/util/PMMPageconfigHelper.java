/*
 * Builds the pages.xml path from a system property on each call, without checking that the file
 * exists.
 */
package com.sysavio.watchpoint.pmm.web.util;

import java.io.File;

/**
 * Locates the search page configuration of the PMM pages:
 * ${com.sysavio.cms.product.dir}/conf/pmm/pages.xml.
 */
public final class PMMPageconfigHelper {

    private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    private static final String FILE_NAME = "pages.xml";

    private PMMPageconfigHelper() {
    }

    public static File getPageConfigFile() {
        // With the property unset, the null parent is ignored and the path is relative:
        // conf/pmm/pages.xml.
        return new File(new File(new File(System.getProperty(PRODUCT_DIR), "conf"), "pmm"), FILE_NAME);
    }
}
