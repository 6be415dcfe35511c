/*
 * Command-line entry point that parses options with Apache Commons CLI and runs an import or an
 * export against a content-class service. main builds the option set, handles help and version,
 * and dispatches on the action value to doImport or doExport. Each of those copies option values
 * into instance fields, validates them, builds a ContentClassServiceProxy and hands off to
 * CCImport or CCExport. The static options field must be set by createOptions before exitWithHelp
 * runs, because printing the usage reads it. Every validation failure ends the process with status
 * 1.
 */
package com.sysavio.cms.services.client;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentClassServiceClient {

  private static final Logger logger = LoggerFactory.getLogger(ContentClassServiceClient.class);
  
  public static final String PROGRAM_SHORT_NAME = "com.sysavio.cms.services.client.ContentClassServiceClient";
  public static final String PROGRAM_VERSION_NUMBER = "1.0";
  public static final String ACTION_IMPORT = "import";
  public static final String ACTION_EXPORT = "export";

  public static final String DEFAULT_DATE_TIME_FORMAT_STRING = "yyyyMMdd.HHmmss.SSS";
  public static final DateFormat DEFAULT_DATE_TIME_FORMAT = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT_STRING);

  // client parameters

  private String userName = null;
  private String password = null;
  private String contentClassIds = null;
  private String file = null;
  private String serverURL = null;
  private String partner = null;
  
  /**
   * This field is static so that the static exitWithHelp can print the usage; it stays null until
   * main assigns it.
   */
  private static Options options;

	public static void main(String[] args) {
		options = createOptions();
		
		CommandLineParser parser = new GnuParser();
		CommandLine commandLine = null;

		try {
			commandLine = parser.parse(options, args);
		} catch (Exception ex) {
			System.err.println(ex.getLocalizedMessage());
			// exitWithHelp calls System.exit, so commandLine is never null after this block.
			exitWithHelp();
		}
		
		Option[] optionsArray = commandLine.getOptions();
		// Running with no recognised options at all prints the usage and exits with status 1.
		if (optionsArray.length == 0 || commandLine.hasOption("help")) {
			exitWithHelp();
		}

		if (commandLine.hasOption("version")) {
			System.out.println(PROGRAM_SHORT_NAME + " : " + PROGRAM_VERSION_NUMBER);
			System.exit(0);
		}
		
		if (commandLine.hasOption("action")) {
			String action = commandLine.getOptionValue("action");
			
			// The action is matched ignoring case, so "EXPORT" selects export too.
			if (ACTION_IMPORT.equalsIgnoreCase(action)) {
				ContentClassServiceClient client = new ContentClassServiceClient();
				client.doImport(commandLine);
			} else if (ACTION_EXPORT.equalsIgnoreCase(action)) {
				ContentClassServiceClient client = new ContentClassServiceClient();
				client.doExport(commandLine);
			} else {
				System.out.println("Invalid action: " + action);
				exitWithHelp();
			}
		} else {
			System.out.println("Missing action parameter");
			exitWithHelp();
		}
	}	

	private void doImport(CommandLine commandLine) {
		this.userName = commandLine.getOptionValue("username");
		this.password = commandLine.getOptionValue("password");
		this.serverURL = commandLine.getOptionValue("serverURL");
		this.file = commandLine.getOptionValue("file");
		this.partner = commandLine.getOptionValue("partner");
		// Validation may end the process, and it also writes defaults for the server URL and
		// partner into the fields used below.
		validateImportParameters();

		ContentClassServiceProxy proxy = null;
		
		try {
			// Any failure while building the proxy is logged as an authentication error and ends
			// the process with status 1.
			proxy = new ContentClassServiceProxy(serverURL, userName, password);
		} catch (Exception ex) {
			logger.error("Authentication error.", ex);
			System.exit(1);
		}
		
		CCImport.handleImport(proxy, file, this.partner);
	}

	private void doExport(CommandLine commandLine) {
		this.userName = commandLine.getOptionValue("username");
		this.password = commandLine.getOptionValue("password");
		this.serverURL = commandLine.getOptionValue("serverURL");
		this.contentClassIds = commandLine.getOptionValue("contentClassIds");
		this.file = commandLine.getOptionValue("file");
		this.partner = commandLine.getOptionValue("partner");
		validateExportParameters();
		
		ContentClassServiceProxy proxy = null;
		
		try {
			proxy = new ContentClassServiceProxy(serverURL, userName, password);	
			// The value "all", in any case, is replaced by the server's full id list with its
			// first and last characters removed, so a reply such as "[a, b]" becomes "a, b", which
			// CCExport's tokenizer then splits.
			if (this.contentClassIds.equalsIgnoreCase("all")) {
				String allIds = proxy.getAllContentClassIds();
				this.contentClassIds = allIds.substring(1, allIds.length() - 1);
			}
		} catch (Exception ex) {
			logger.error("Authentication error.", ex);
			System.exit(1);
		}
		
		// At this point partner is either null or "ignore"; null means partners are exported along
		// with the content classes.
		CCExport.handleExport(proxy, this.contentClassIds, this.file, this.partner);
	}
	
	private void validateImportParameters() {
	    if (this.serverURL == null)
	    {
	      // Import falls back to a built-in server URL, whereas export refuses to run without one.
	      this.serverURL = "https://app:8443";
	    }

	    if (this.file == null)
	    {
	      System.err.println("Missing required parameter 'file'");
	      exitWithHelp();
	    }

	    // For import, the partner option defaults to "updateExisting"; any given value must be one
	    // of three modes, compared ignoring case.
	    if (this.partner == null){
	    	this.partner = "updateExisting";
	    } else if (!this.partner.equalsIgnoreCase("ignore") && 
	    		!this.partner.equalsIgnoreCase("updateExisting") &&
	    		!this.partner.equalsIgnoreCase("createAndUpdate")) {
	    			System.err.println("Invalid partner option: " + this.partner);
	    	    	exitWithHelp();	    		
	    }
	}

	private void validateExportParameters() {
		if (this.serverURL == null)
		{
			System.err.println("Missing required parameter 'serverURL'");
			exitWithHelp();
		}

		if (this.file == null)
		{
			System.err.println("Missing required parameter 'file'");
			exitWithHelp();
		}

		if (this.contentClassIds == null)
		{
			System.err.println("Missing required parameter 'contentClassIds'.");
			exitWithHelp();
		}

		// Export accepts only "ignore" or no partner option at all; every other value prints the
		// usage and exits.
		if (this.partner != null && !this.partner.equalsIgnoreCase("ignore")) {
			System.err.println("The 'partner' option can only be used with 'ignore' value during export command.");
			exitWithHelp();
		}
	}

  private static void exitWithHelp() {

    HelpFormatter formatter = new HelpFormatter();
    // The usage is printed from the static options field, so createOptions must already have run.
    formatter.printHelp(PROGRAM_SHORT_NAME, options);
    System.exit(1);
  }
  
  private static Options createOptions() {

    Options options = new Options();

    // create the options

    Option optionHelp = new Option("h", "help", false, "print usages");

    // The two-argument constructor makes a flag that takes no value.
    Option optionVersion = new Option("version", "print the version information and exist");

    // OptionBuilder holds its settings in static state that create() uses and then resets, so each
    // group of calls must end with its own create before the next option is started.
    OptionBuilder.withArgName("[import | export]");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("import/export action");
    Option optionAction = OptionBuilder.create("action");

    OptionBuilder.withArgName("file");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("Import/export file path");
    Option optionFile = OptionBuilder.create("file");

    OptionBuilder.withArgName("serverURL");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("Server Host URL, e.g., https://localhost:8443");
    Option optionServerURL = OptionBuilder.create("serverURL");

    OptionBuilder.withArgName("username");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("User Name");
    Option optionUserName = OptionBuilder.create("username");

    OptionBuilder.withArgName("password");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("Password");
    Option optionPassword = OptionBuilder.create("password");

    OptionBuilder.withArgName("contentClassIds | ALL");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("A list of Content Class Ids separated by ','");
    Option optionContentClassIds = OptionBuilder.create("contentClassIds");
    
    OptionBuilder.withArgName("partner");
    OptionBuilder.hasArg();
    OptionBuilder.withDescription("The partner option accepts the following values: 'ignore'(Import/Export), "
    		+ "'updateExisting' (Import) and 'createAndUpdate'(Import)");
    // The partner option is registered under the name "partner", which is the name doImport and
    // doExport read.
    Option optionProvider = OptionBuilder.create("partner");
    
    // add the options to the list

    options.addOption(optionHelp);
    options.addOption(optionVersion);
    options.addOption(optionAction);
    options.addOption(optionFile);
    options.addOption(optionServerURL);
    options.addOption(optionUserName);
    options.addOption(optionPassword);
    options.addOption(optionContentClassIds);
    options.addOption(optionProvider);

    return options;
  }

}
