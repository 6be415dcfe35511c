/*
 * Command-line entry that converts a spec and its content class in two stages. After checking for
 * exactly four arguments and that both folders exist, it loads the XPath mappings first so that a
 * bad mapping file stops the run early. SpecConverter12 then converts the spec from the input
 * files. Next, the old spec is parsed, and ConvertCC12 receives it together with the converter's
 * new spec and properties. Each failure is logged and ends main normally rather than throwing.
 */
package com.sysavio.content.contentclass;

import com.ericsson.converter.spec.ConvertCC12;
import com.ericsson.converter.spec.OldSpec;
import com.ericsson.converter.spec.OldSpecParser12;
import com.sysavio.content.contentclass.util.XPathTranslator;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * CLI utility to convert a cablelabsvod11 spec and its content class.
 *
 * Use it as follows:
 * java -cp "./*" com.sysavio.content.contentclass.ConvertSpec12 <inputDir> <inputSpecFile> <inputPropertiesFile> <outputDir>
 *
 */
public class ConvertSpec12 {
    private static Logger logger = Logger.getLogger(ConvertSpec12.class);

    public static void main(String[] args) throws Exception {

        // Any other count prints usage and returns without an error.
        if (args.length != 4) {
            printHelp();
            return;
        }

        final String inputDir = args[0];
        final String inputSpecFilename = args[1];
        final String inputPropertiesFilename = args[2];
        final String outputDir = args[3];

        final File inDir = new File(inputDir);
        // Only existence is checked, not whether the path is a folder.
        if (!inDir.exists()) {
            logger.error("Input folder doesn't exist: " + inputDir);
            return;
        }

        final File outDir = new File(outputDir);
        if (!outDir.exists()) {
            logger.error("Output folder doesn't exist: " + outputDir);
            return;
        }

        logger.info("Starting spec converter with the following parameters:");
        logger.info("Input directory  : " + inputDir);
        logger.info("Spec file        : " + inputSpecFilename);
        logger.info("Properties file  : " + inputPropertiesFilename);
        logger.info("Output directory : " + outputDir);

        // Load the XPath mapping file
        try {
            // Called only to trigger loading the mappings; a failure here aborts before either
            // conversion stage runs.
            XPathTranslator.instance();
        } catch (Exception e) {
            logger.error("Could not load XPath mappings.", e);
            return;
        }

        SpecConverter12  specConverter;
        try {
            specConverter = new SpecConverter12(inputDir, outputDir);
            specConverter.run(inputSpecFilename, inputPropertiesFilename);
        } catch (Exception e) {
            logger.error("Could not convert spec.", e);
            // The content class stage depends on specConverter's results, so a spec failure skips
            // it.
            return;
        }

        try {
            OldSpecParser12 specParser = new OldSpecParser12();
            // The old spec is read from the same input folder and file the spec converter used.
            String oldSpecFilePath = new File(inputDir, inputSpecFilename).getAbsolutePath();
            OldSpec oldSpec = specParser.parse(oldSpecFilePath);

            ConvertCC12 convertCC = new ConvertCC12();
            convertCC.convert(oldSpec, specConverter.getNewSpec(), specConverter.getNewProperties());
        } catch (Exception e) {
            // Last step, so an error here is only logged.
            logger.error("Could not convert content class.", e);
        }
    }

    private static void printHelp() {
        System.out.println("Usage:");
        System.out.println("    ConvertSpec12 [<inputDir> <inputSpecFile> <inputPropertiesFile> <outputDir>]");
        System.out.println("where");
        System.out.println("    <inputDir>            - Input folder with definition.xml and properties files.");
        System.out.println("                            For example: /opt/sysavio/cms/plugins/content/com.sysavio.metadata.cablelabsvod11.ui/resources");
        System.out.println("    <inputSpecFile>       - Name of the specification file. Usually it is definition.xml");
        System.out.println("    <inputPropertiesFile> - Name of the properties file. Usually it is cablelabsvod11.properties");
        System.out.println("    <outputDir>           - Output folder");
        System.out.println("                            For example: /opt/sysavio/cms/plugins/content/com.sysavio.metadata.ecmf.ui/resources");
    }
}
