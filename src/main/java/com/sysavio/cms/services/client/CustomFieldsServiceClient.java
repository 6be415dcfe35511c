/*
 * Command-line tool that exports custom fields from a server into an XML file, or imports them
 * from such a file. main parses the options built by createOptions and checks the action with
 * isValidAction. It then stores the server URL in the static serverURL field and hands off to
 * processAction, which dispatches to doExport or doImport. Both of those build their URI from
 * serverURL, so main must set it before they run. Requests go through HttpUtil, and a failed read
 * or request inside doImport or doExport terminates the JVM with status 1 instead of returning.
 */
package com.sysavio.cms.services.client;

import com.mediakind.neptune.common.http.ResponseEntity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomFieldsServiceClient {
    private static final Logger logger = LoggerFactory.getLogger(CustomFieldsServiceClient.class.getName());

    public static final String ACTION_IMPORT = "import";
    public static final String ACTION_EXPORT = "export";

    public static final String PROGRAM_SHORT_NAME = "customfields";
    public static final String PROGRAM_VERSION_NUMBER = "1.0";

    public static final String DEFAULT_DATE_TIME_FORMAT_STRING = "yyyyMMdd.HHmmss.SSS";
    /**
     * The pattern is year, month and day, then a dot, then hours, minutes and seconds, then a dot
     * and milliseconds. It is used only to timestamp the default export file name.
     */
    public static final DateFormat DEFAULT_DATE_TIME_FORMAT = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT_STRING);

    public static final String DEFAULT_SERVICES_PATH_PREFIX = "/services";

    private static final String DEFAULT_CUSTOM_FIELDS_EXPORT_FILE_NAME_PREFIX = "CustomFields";
    private static final String CUSTOM_FIELDS_EXPORT_FILE_NAME_EXTENSION = "xml";
    private static final String OPTION_ACTION = "action";
    private static final String OPTION_USERNAME = "username";
    private static final String OPTION_PASSWORD = "password";
    private static final String OPTION_SERVER_URL = "serverURL";
    
    private static String serverURL;
    
    private static final String EXPORT_PATH = "/resteasy/customfieldsservice/customfieldsexport";
    private static final String IMPORT_PATH = "/resteasy/customfieldsservice/customfieldsimport";

    CustomFieldsServiceClient() {
    }

    public static void main(String[] args) {
        CommandLineParser parser = new GnuParser();

        Options options = createOptions();
        try {
            CommandLine commandLine = parser.parse(options, args);

            Option[] optionsArray = commandLine.getOptions();
            int numOptions = optionsArray.length;

            // Help is printed when no option is given or when -h is given, but execution carries
            // on, so help combined with -action still runs the action.
            if ((numOptions < 1) || (commandLine.hasOption("help")) || (commandLine.hasOption("usage"))) {
                HelpFormatter formatter = new HelpFormatter();
                formatter.printHelp(PROGRAM_SHORT_NAME, options);
            }

            if (commandLine.hasOption("version")) {
                logger.info("{} : {}", PROGRAM_SHORT_NAME, PROGRAM_VERSION_NUMBER);
            }

            if (commandLine.hasOption(OPTION_ACTION)) {
                String action = commandLine.getOptionValue(OPTION_ACTION);

                logger.info("action : {}", action);

                // The check is case-insensitive, so "EXPORT" passes here and is matched the same
                // way again in processAction.
                if (isValidAction(action)) {

                    String userName = commandLine.getOptionValue(OPTION_USERNAME);
                    String password = commandLine.getOptionValue(OPTION_PASSWORD);
                    String fileName = commandLine.getOptionValue("file");
                    serverURL = commandLine.getOptionValue(OPTION_SERVER_URL, "https://app:8443");
                    
                    logger.debug("username : {}", userName);
                    // The password itself is never logged: a given value shows as asterisks, and
                    // an absent one shows as null.
                    logger.debug("password : {}", password == null ? null : "******");
                    logger.debug("fileName : {}", fileName);
                    logger.debug("serverURL : {}", serverURL);
                    
                    // Only export has a fallback: without -file it writes to a generated
                    // timestamped name in the working directory.
                    if (fileName == null) {
                        if (ACTION_EXPORT.equalsIgnoreCase(action)) {
                            fileName = getDefaultCustomFieldsExportFileName();
                        } else {
                            logger.error("For 'import' action, a custom fields 'file' is required.");
                        }
                    }

                    String actionMsg = PROGRAM_SHORT_NAME + " " + PROGRAM_VERSION_NUMBER + " : " + "Processing action="
                            + action + " with file=" + fileName;
                    logger.info(actionMsg);

                    processAction(action, userName, password, fileName);

                }
            }
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }

    }

    /**
     * Either import or export custom fields, depending on the action passed in.
     * 
     * @param fileName
     */
    private static void processAction(String action, String userName, String password, String fileName) {
        try {
            if (ACTION_EXPORT.equalsIgnoreCase(action)) {
                logger.info("===> start export ...");
                // The writer is opened before the request is sent, so the output file is created
                // even when the export fails. A path that cannot be opened raises
                // FileNotFoundException, which is handled just below.
                PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName, StandardCharsets.UTF_8)));
                doExport(userName, password, out);
                logger.info("===> end export ...");
            } else if (ACTION_IMPORT.equalsIgnoreCase(action)) {
                logger.info("===> start import ...");
                doImport(userName, password, fileName);
                logger.info("===> end import...");
            }
        } catch (FileNotFoundException fileNotFoundException) {
            // Reached when the export file cannot be created or opened; import read failures are
            // handled inside doImport instead.
            logger.error("File is not available {}", fileName);
        } catch (Exception e) {
            logger.error(String.format("Exception occurred processing action=%s with fileName=%s", action, fileName),
                    e);
        }

    }

    /**
     * Import the custom fields found in the given file name. The custom fields are in XML format created from an
     * export action.
     * 
     * @param fileName
     */
    private static void doImport(String userName, String password, String fileName) {
        logger.info("Saving custom fields from fileName = {}", fileName);

        // The whole file is read into memory as UTF-8 and posted as a single request body.
        String body = "";
        // Read the file contents
        try {
            try (InputStream is = FileUtils.openInputStream(new File(fileName))) {
                body = IOUtils.toString(is, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            logger.error(e.getMessage());
            // An unreadable import file or a failed import request ends the JVM with status 1.
            System.exit(1);
        }

        String uri = serverURL + DEFAULT_SERVICES_PATH_PREFIX + IMPORT_PATH;
		try {
			// Sent with the XML UTF-8 content type. HttpUtil applies the credentials only when
			// both are non-blank, so omitting either one sends the request without them.
			ResponseEntity response = HttpUtil.postString(userName, password, uri, body, HttpUtil.APPLICATION_XML);
			// The server's reply is logged before the status is handed on, so its message is
			// visible in the log whatever the outcome.
			logger.info(response.getBody());
			AuthUtils.handleResponse(response.getStatusCode());
		} catch (IOException e) {
            logger.error("One more fields/groups failed to import. Please Check logs for more details.", e);
            System.exit(1);
		}

        logger.info("Done importing custom fields from fileName = {}", fileName);
    }

    /**
     * Export the custom fields. Fetch them from the server and write them to the given writer in XML format.
     * 
     * @param out
     */
    private static void doExport(String userName, String password, PrintWriter out) {
        try {
            String uri = serverURL + DEFAULT_SERVICES_PATH_PREFIX + EXPORT_PATH;
            ResponseEntity response = HttpUtil.post(userName, password, uri);
            // The status goes to AuthUtils before anything is printed, so the body is written to
            // the file only after handleResponse returns.
            AuthUtils.handleResponse(response.getStatusCode());
            out.print(response.getBody());
            // Closing flushes the buffered writer; without it the exported XML could stay in the
            // buffer and never reach the file.
            out.close();
        } catch (Exception e) {
            logger.error("Exception occured marshaling custom fields to XML : ", e);
            System.exit(1);
        }
    }

    private static String getDefaultCustomFieldsExportFileName() {
        String defaultCustomFieldsExportFileName = DEFAULT_CUSTOM_FIELDS_EXPORT_FILE_NAME_PREFIX;

        // Add the datetime part (.'DEFAULT_DATE_TIME_FORMAT')
        Date now = new Date();
        String datePartString = DEFAULT_DATE_TIME_FORMAT.format(now);
        // The result has the form CustomFields.yyyyMMdd.HHmmss.SSS.xml, so exports run at
        // different milliseconds get distinct names.
        defaultCustomFieldsExportFileName = defaultCustomFieldsExportFileName + "." + datePartString + "."
                + CUSTOM_FIELDS_EXPORT_FILE_NAME_EXTENSION;

        return defaultCustomFieldsExportFileName;
    }

    /*
     * Setup commandline options
     * 
     * @return
     */
    private static Options createOptions() {
        Options options = new Options();

        Option optionHelp = new Option("h", "help", false, "print this message");
        // This constructor creates a flag that takes no argument, registered under the name
        // "version".
        Option optionVersion = new Option("version", "print the version information and exist");

        // OptionBuilder keeps its settings in static state, which each create call consumes; the
        // annotation silences the warning about calling static methods through the chained
        // instance.
        @SuppressWarnings("static-access")
        Option optionAction = OptionBuilder.withArgName("[import | export]").hasArg()
                .withDescription("import/export action").create(OPTION_ACTION);
        @SuppressWarnings("static-access")
        Option optionFile = OptionBuilder.withArgName("file").hasArg().withDescription("Import/export file path")
                .create("file");
        @SuppressWarnings("static-access")
        Option optionServerURL = OptionBuilder.withArgName(OPTION_SERVER_URL).hasArg()
            .withDescription("Server Host URL, optional parameter, default is https://app:8443")
            .create(OPTION_SERVER_URL);
        @SuppressWarnings("static-access")
        Option optionUserName = OptionBuilder.withArgName(OPTION_USERNAME).hasArg()
                .withDescription("User Name, optional parameter, if not specify will using authentication certificate by default")
                .create(OPTION_USERNAME);
        @SuppressWarnings("static-access")
        Option optionPassword = OptionBuilder.withArgName(OPTION_PASSWORD).hasArg()
                .withDescription("Password, optional parameter, if not specify will using authentication certificate by default")
                .create(OPTION_PASSWORD);

        // Options are registered under these names, and main's hasOption and getOptionValue calls
        // look them up by the same strings.
        options.addOption(optionHelp);
        options.addOption(optionVersion);
        options.addOption(optionAction);
        options.addOption(optionFile);
        options.addOption(optionServerURL);
        options.addOption(optionUserName);
        options.addOption(optionPassword);

        return options;
    }

    /**
     * Only supports import and export as a valid actions at this time.
     * 
     * @param action
     * @return
     */
    private static boolean isValidAction(String action) {
        boolean isValidAction = false;

        // A null action yields false, because equalsIgnoreCase returns false for a null argument.
        if (ACTION_IMPORT.equalsIgnoreCase(action) || ACTION_EXPORT.equalsIgnoreCase(action)) {
            isValidAction = true;
        }

        return isValidAction;
    }

}
