/*
 * Command-line tool that moves custom autofill providers out of a spec file and its properties
 * file into the database. main checks the four arguments and the input files, then parses the
 * providers from the spec, with display names looked up in the properties. It saves them through
 * AutofillProviderService, and then writes copies of both files without the providers into the
 * output folder under the same file names. The database save comes before either file is written,
 * so a failure there writes neither file.
 */
package com.ericsson.converter.autofill;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ConvertAutofillProviders {

	private static Logger logger = Logger.getLogger(ConvertAutofillProviders.class);

	//
	// args: <inputDir> <outputDir> <inputSpecFile> <inputPropertiesFile>
	//
	public static void main(String[] args) throws Exception {

		// With any other argument count only the usage text is printed, and nothing is read or
		// written.
		if (args.length != 4) {
			printHelp();
			return;
		}

		//
		// Initiate parameters
		//
		String inputDir = args[0];
		String outputDir = args[1];
		String inputSpecFileName = args[2];
		String inputPropsFileName = args[3];

		// A missing input folder or input file is logged and ends the run normally, without an
		// exception.
		if (new File(inputDir).exists() == false) {
			logger.error("Input folder doesn't exist: " + inputDir);
			return;
		}
		
		logger.info("Starting autofill provider converter with the following parameters:");
		logger.info("Input directory  : " + inputDir);
		logger.info("Output directory : " + outputDir);
		logger.info("Spec file        : " + inputSpecFileName);
		logger.info("Properties file  : " + inputPropsFileName);
		
		try {

			File inputSpecFile = new File(inputDir, inputSpecFileName);
			if (inputSpecFile.exists() == false) {
				logger.error("Spec file doesn't exist: " + inputSpecFile.getAbsolutePath());
				return;
			}

			File inputPropsFile = new File(inputDir, inputPropsFileName);
			if (inputPropsFile.exists() == false) {
				logger.error("Properties file doesn't exist: " + inputPropsFile.getAbsolutePath());
				return;
			}

			File outputDirFile = new File(outputDir);
			// Creates the output folder with any missing parents; an existing folder is left as it
			// is.
			outputDirFile.mkdirs();
			
			File outputSpecFile = new File(outputDirFile, inputSpecFileName);
			File outputPropsFile = new File(outputDirFile, inputPropsFileName);

			//
			// Read Autofill Providers
			//
			List<AutofillProvider> providers = new SpecParser(inputSpecFile, inputPropsFile).parse();
			
			//
			// Store providers in the database
			//
			AutofillProviderService providerService = new AutofillProviderService();
			providerService.save(providers);
			
			//
			// Remove custom autofill providers tag in the spec file
			//
			removeFromSpec(inputSpecFile, outputSpecFile);

			//
			// Remove custom autofill providers in the properties file
			//
			removeFromProps(inputPropsFile, outputPropsFile, providers);

		} catch (Exception ex) {
			// Every failure after the file checks is logged here and not rethrown, so the process
			// still ends normally.
			logger.error("Could not convert autofill providers.", ex);
		}

	}

	private static void removeFromSpec(File inputSpecFile, File outputSpecFile) throws Exception {

		logger.info("Removing autofill providers from " + inputSpecFile.getAbsolutePath());
		AutofillProviderRemover.removeFromSpec(inputSpecFile, outputSpecFile);
		logger.info("Wrote new spec to " + outputSpecFile.getAbsolutePath());
		
	}

	/**
	 * The output properties hold the input's entries minus each provider's key. Properties.store
	 * writes them in no fixed order with a timestamp comment, and comments from the input are not
	 * kept.
	 */
	private static void removeFromProps(File inputPropsFile, File outputPropsFile, List<AutofillProvider> providers) throws Exception {

		logger.info("Removing autofill providers from " + inputPropsFile.getAbsolutePath());
		
		//
		// remove properties
		//
		Properties props = new Properties();
		Reader reader = new FileReader(inputPropsFile);
		try {
			props.load(reader);
		} finally {
			reader.close();
		}

		for (AutofillProvider provider : providers) {
			props.remove(provider.key);
		}
		
		//
		// save properties
		//
		Writer writer = new FileWriter(outputPropsFile);
		try {
			props.store(writer, null);
		} finally {
			writer.close();
		}

		logger.info("Wrote new properties to " + outputPropsFile.getAbsolutePath());

	}

	private static void printHelp() {

		System.out.println("Usage:");
		System.out.println("    ConvertAutofillProviders <inputDir> <outputDir> <inputSpecFile> <inputPropertiesFile>");
		System.out.println("where");
		System.out.println("    <inputDir>            - Input folder with definition.xml and properties files.");
		System.out.println("                            For example: /opt/sysavio/cms/plugins/content/com.sysavio.metadata.cablelabsvod11.ui/resources");
		System.out.println("    <outputDir>           - Output folder for new definition.xml");
		System.out.println("    <inputSpecFile>       - Name of the specification file. Usually it is definition.xml");
		System.out.println("    <inputPropertiesFile> - Name of the properties file. Usually it is ecmf.properties");

	}

}
