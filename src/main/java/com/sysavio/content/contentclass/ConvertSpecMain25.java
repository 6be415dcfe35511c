package com.sysavio.content.contentclass;

/**
 * CLI utility to convert definition_2.5.xml spec to definition.xml.
 * input spec file definition_2.5.xml is located in input folder.
 *
 * input properties file is located in input folder and named 'ecmf.properties'.
 *
 * output spec file definition.xml is created in output folder.
 *
 */
public class ConvertSpecMain25 {
	public static void main(String[] args) throws Exception {
		String inputDir = "/opt/sysavio/cms/plugins/content/com.sysavio.metadata.ecmf.ui/resources";
		String outputDir = "out";

		// No arguments keeps both defaults. Exactly two arguments replace both. Any other count
		// prints usage.
		if (args.length != 0) {
			if (args.length != 2) {
				printHelp();
				return;
			}

			inputDir = args[0];
			outputDir = args[1];
		}

		// The file names are fixed. Only the two folders can change.
		new SpecConverter(inputDir, outputDir, SpecConverter.TargetVersion.V_25).run("definition_2.5.xml", "definition.xml", "ecmf.properties");
	}

	private static void printHelp() {
		System.out.println("Usage:");
		System.out.println("    ConvertSpecMain25 [<inputDir> <outputDir>]");
		System.out.println("where");
		System.out.println("    <inputDir> - Input folder with definition.xml and properties files.");
		System.out.println("        Default value is: " + "/opt/sysavio/cms/plugins/content/com.sysavio.metadata.ecmf.ui/resources");
		System.out.println("    <outputDir> - output folder, e.g. /home/cms/out.");
		System.out.println("        Default value is 'out'");
	}
}
