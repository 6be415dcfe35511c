/*
 * Finds the workflow table configuration file by checking the configured path and then the system
 * temp directory. If neither exists, it copies the bundled default from the classpath into the
 * temp directory and returns that copy.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.workflow.util.ApplicationProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class WorkflowTableConfigHelper {

	private static final String PACKAGE_NAME = "com/sysavio/workflow/web/";
	private static final String TABLE_CONFIG_FILE_NAME = "table-config.xml";
	private static final String DEFAULT_TABLE_CONFIG_FILE = "default-table-config.xml";

	public static File getTableConfigFile() {
		Properties properties = null;
		try{
			properties = ApplicationProperties.getInstance();
		} catch(IOException e) {
			// A failure to load application properties is rethrown unchecked, so callers do not
			// have to declare IOException.
			throw new RuntimeException(e);
		}
		File file = new File(properties.getProperty("WorkflowApp.ConfigPath")+File.separator+TABLE_CONFIG_FILE_NAME);
		if( file.exists() ) return file;
		
		// This temp-directory file is also where the default is copied below, so later calls find
		// it here.
		file = new File( System.getProperty("java.io.tmpdir")+File.separator+TABLE_CONFIG_FILE_NAME);
		if( file.exists() ) return file;
		
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = WorkflowTableConfigHelper.class.getClassLoader().getResourceAsStream(PACKAGE_NAME+DEFAULT_TABLE_CONFIG_FILE);
		    fos = new FileOutputStream(file);
		    // The copy runs in 4096-byte chunks and stops when read returns 0 or -1.
		    byte[] buf = new byte[4096];
		    int read = 0;
		    while( (read=is.read(buf)) > 0 ) {
		    	fos.write(buf, 0, read);
		    }
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally	{
			// Close failures are swallowed, so the file is still returned.
			if( is != null ) {
				try {
					is.close();
				} catch (IOException e) {}
			}
			if( fos != null ) {
				try {
					fos.close();
				} catch (IOException e) {}
			}
		}
		return file;
	}
}
