package com.ericsson.converter.cc;

import org.apache.log4j.Logger;

/**
 * Holds the spec path and properties path passed in by UpdateCCOptionsMain.
 */
public class UpdateCCOptions {

	private static Logger logger = Logger.getLogger(UpdateCCOptions.class);
	
	private String specPath;
	private String propsPath;

	public UpdateCCOptions(String specPath, String propsPath) {
		this.specPath = specPath;
		this.propsPath = propsPath;
	}

	public void run() {
	}

	
}
