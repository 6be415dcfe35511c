/*
 * Picks a spec path, either the first argument trimmed or a fixed default, and runs an options
 * handler on it. OptionsHandler12 is used when the path ends with the cablelabsvod11 resources
 * suffix, otherwise OptionsHandler. Only the first argument is read; "--help" or "-help" prints
 * usage instead.
 */
package com.sysavio.content.contentclass;

import java.io.File;

/**
 * This is the entry point for importing options from the deployment spec to the database
 */
public class ImportOptionsMain {
	private static final String DEFAULT_SPEC_FILE_PATH =
						"/opt/sysavio/cms/plugins/content/com.sysavio.metadata.ecmf.ui/resources/definition.xml";
	/**
	 * Built with the platform separator, so the suffix match fails for paths written with the
	 * other separator style.
	 */
	private static final String CMS_VERSION_12_SPEC_FILE_PATH_SUFFIX =
						"com.sysavio.metadata.cablelabsvod11.ui" + File.separator + "resources" + File.separator + "definition.xml";

	public static void main(String []args) throws Exception {
		String specPath = DEFAULT_SPEC_FILE_PATH;
		if(args.length > 0) {
			if(args[0].equals("--help") || args[0].equals("-help")) {
				System.out.println("Usage:");
				System.out.println("    ImportOptionsMain [<specPath>]");
				System.out.println("where");
				System.out.println("    <specPath> - path to a spec (definition.xml). Parameter is optional.");
				System.out.println("        Default file name is: " + DEFAULT_SPEC_FILE_PATH);
				return;
			}

			specPath = args[0].trim();
		}

		System.out.println("Using spec file: " + specPath);

		// The default handler is built first and is replaced when the suffix matches.
		OptionsHandler handler = new OptionsHandler(specPath);
		if(specPath.endsWith(CMS_VERSION_12_SPEC_FILE_PATH_SUFFIX)) {
			handler = new OptionsHandler12(specPath);
		}
		handler.run();
	}
}
