package com.sysavio.cms.ui.workflow.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class to provide a method to get the location of the table-config.xml
 * file required by the workflow components to configure their tables/lists.
 *
 */
public class WorkflowTableConfigHelper {
    private static final String PACKAGE_NAME =
            "com/sysavio/workflow/web/";
    private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    private static final String WFS_CONFIG_PATH = "conf/workflow";
    private static final String TABLE_CONFIG_FILE_NAME = "table-config.xml";
    private static final String DEFAULT_TABLE_CONFIG_FILE =
            "default-table-config.xml";

    /**
     * Searches for a table-config.xml file in the following order:
     * 1 - Looks in the Neptune Product Directory in conf/workflow
     * 2 - Looks in the Temp directory
     * 3 - Looks in the jar of the workflow web components
     *
     * @return the table config file.
     */
    public static File getTableConfigFile() {
        // Check the product directory
        File file =
                new File(System.getProperty(PRODUCT_DIR) + File.separator
                        + WFS_CONFIG_PATH + File.separator
                        + TABLE_CONFIG_FILE_NAME);
        // The product directory copy takes priority. If the property is unset the path begins with
        // "null" and is simply not found.
        if (file.exists()) {
            return file;
        }

        // Checked the Temp directory
        file =
                new File(System.getProperty("java.io.tmpdir") + File.separator
                        + TABLE_CONFIG_FILE_NAME);
        // A temp copy left by an earlier call is reused, so the bundled default is extracted only
        // once.
        if (file.exists()) {
            return file;
        }

        // If not already existing in the temp directory copy the default config
        // file to that location.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is =
                    WorkflowTableConfigHelper.class.getClassLoader()
                            .getResourceAsStream(
                                    PACKAGE_NAME + DEFAULT_TABLE_CONFIG_FILE);
            // The bundled default is written into the temp directory, and that copy is the one
            // returned.
            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024 * 4];
            int read = 0;
            // Copies in 4 KB chunks until read returns -1 at end of stream.
            while ((read = is.read(buf)) > 0) {
                fos.write(buf, 0, read);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // Each stream is closed separately and close failures are ignored, so a failure on one
            // still lets the other close.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Can ignore
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // Can ignore
                }
            }
        }
        return file;
    }
}
