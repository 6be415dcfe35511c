/*
 * Command line tool that exports rule sets from the rules service to an XML file, or imports rule
 * sets from such a file into it. main parses and checks the options, stores the server URL in a
 * static field and hands over to processAction, which either writes the body of one export request
 * to the file or calls saveRuleSets. An import first rewrites old field paths into an upgraded
 * copy of the file, then unmarshals and sorts the rule sets. For each rule set it may query the
 * target by UUID and ask on the console whether to overwrite, then marshals it and posts it
 * through a RuleSetTask. The static fields serverURL, rulesToImport and startTime are shared
 * state; serverURL must be set before any request method runs.
 */
package com.sysavio.cms.services.client;

import com.mediakind.neptune.common.http.ResponseEntity;
import com.sysavio.cms.data.RuleSetToSave;
import com.sysavio.cms.data.RuleSetsListing;
import com.sysavio.marvin.udt.TreRuleSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.Console;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command line client to import and export rule sets through the rules service.
 */
public class RulesServiceClient {
	private static final Logger logger = LoggerFactory.getLogger(RulesServiceClient.class.getName());
	
	public static final String PROGRAM_SHORT_NAME = "csc";
	public static final String PROGRAM_VERSION_NUMBER = "1.0";
	
	public static final String ACTION_IMPORT = "import";
	public static final String ACTION_EXPORT = "export";
	
	public static final String DEFAULT_RULE_SETS_EXPORT_FILE_NAME_PREFIX = "RuleSets";
	public static final String DEFAULT_RULE_SETS_EXPORT_FILE_NAME_EXTENSION = "xml";
	
	/**
	 * The export timestamp follows this pattern, so default export names sort in time order down
	 * to the millisecond.
	 */
	public static final String DEFAULT_DATE_TIME_FORMAT_STRING = "yyyyMMdd.HHmmss.SSS";
	public static final DateFormat DEFAULT_DATE_TIME_FORMAT = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT_STRING);
	
	/**
	 * Matches a whole string of digits with an optional leading minus; isNumeric uses it to filter
	 * rule set ids before Integer.parseInt.
	 */
	public static final Pattern pattern;
	
	static {
		pattern = Pattern.compile("-?[0-9]+");
	}
    
    public static final String DEFAULT_SERVICES_PATH_PREFIX = "/services";
    
    public static final String UPGRADE_SUFFIX = "Upgraded";
    public static final String UPGRADE_MESSAGE = "Need Upgrading some rules. Generating Upgraded Rules File: ";
    
	private static final String OPTION_ACTION = "action";
	private static final String OPTION_USERNAME = "username";
	private static final String OPTION_PASSWORD = "password";
	private static final String OPTION_SERVER_URL = "serverURL";
	private static final String OPTION_RULESET_IDS = "ruleSetIds";
	private static final String OPTION_USE_ENABLE_FLAG = "useEnabledFlag";
	
	/**
	 * Count of rule sets still to be saved in the current import. saveRuleSets sets it to the
	 * number loaded and each RuleSetTask.importRuleSet lowers it by one; the completion time is
	 * logged when it reaches zero.
	 */
	private static int rulesToImport = 0;
	
	/**
	 * Set at the start of main, so the completion time logged after the last save covers argument
	 * parsing, loading and every request.
	 */
	private static long startTime = 0;

	/**
	 * Base URL every request path is appended to. It is null until main reads it from the options,
	 * so the request methods only work after main has set it.
	 */
	private static String serverURL;

    /**
     * This is the relative URI to use: for ruleset save
     */
    private static final String SERVICES_PATH_RULESET_SAVE  = "/rulesservice/saveRuleSet";
	
    /**
     * This is the relative URI to use: for rulesets export
     */
    private static final String SERVICES_PATH_RULESETS_EXPORT  = "/rulesservice/getRuleSets";

   /**
    * This is the relative URI to use: for ruleset by uuid
    */
   private static final String SERVICES_PATH_RULESETS_UUID  = "/rulesservice/getRuleSetsByUuid";

   /**
    * This is the relative URI to reload the in memory rules cache.
    */
   private static final String SERVICES_PATH_RELOAD_CACHE  = "/rulesservice/reloadCache";

	/**
	 * @param args command line arguments
	 */
	public static void main(String[] args) {

		// Recorded before parsing so the total import time covers the whole run.
		startTime = System.currentTimeMillis();
        
		CommandLineParser parser = new GnuParser();
		Options options = createOptions();
		
		List<Integer> ruleSetIds = new ArrayList<Integer>();

		boolean reloadCache = false;
		boolean badInputs = false;
		boolean ignoreInvalidSchedule = false;
		
		try {
			
		    // Every raw argument is logged with passwords hidden. Both forms are masked: with
		    // "-password secret", the flag is logged and the next argument "secret" is logged as
		    // stars; with "--password=secret", the argument itself starts with "password=" once
		    // its dashes are stripped, so it is masked.
		    boolean maskNextArg = false;
		    for (String arg: args){
		        String argName = arg.replaceFirst("^-+", "");
		        boolean isPasswordArg = maskNextArg || (arg.startsWith("-") && argName.startsWith(OPTION_PASSWORD + "="));
		        logger.info("arg : {}", isPasswordArg ? "********" : arg);
		        // Arms the mask for the next argument only when this argument is exactly the
		        // password flag, so a value given in the same argument does not hide the one after
		        // it.
		        maskNextArg = arg.startsWith("-") && argName.equals(OPTION_PASSWORD);
		    }
		    
			// GnuParser accepts the option names defined in createOptions; an unknown option makes
			// it throw, and the outer catch logs the exception and ends the run.
			CommandLine commandLine = parser.parse(options, args);

            Option[] optionsArray = commandLine.getOptions();
            int numOptions = optionsArray.length;
            // Help is printed when no option is given or help is requested, but processing below
            // still continues with whatever options were parsed.
            if ((numOptions < 1) || commandLine.hasOption("help") ||
            		commandLine.hasOption("usage")) {
                HelpFormatter formatter = new HelpFormatter();
                formatter.printHelp(PROGRAM_SHORT_NAME, options );        	
            }
            
            if (commandLine.hasOption("version")) {
                logger.info("csc : " + PROGRAM_VERSION_NUMBER);
            }

            if (commandLine.hasOption(OPTION_ACTION)) {
            	String action = commandLine.getOptionValue(OPTION_ACTION);
                logger.info("action : {}", action);

                if (isValidAction(action)){

                	String userName = commandLine.getOptionValue(OPTION_USERNAME);
                	String password = commandLine.getOptionValue(OPTION_PASSWORD);
                	String fileName = commandLine.getOptionValue("file");
                	// Without a serverURL option, requests go to the default base URL given here,
                	// which matches the option description.
                	serverURL = commandLine.getOptionValue(OPTION_SERVER_URL, "https://app:8443");
                	String[] strRuleSetIds = commandLine.getOptionValues(OPTION_RULESET_IDS);

                	boolean overwrite = commandLine.hasOption("overwrite");
					boolean useEnabled = commandLine.hasOption(OPTION_USE_ENABLE_FLAG);
					
					if(logger.isDebugEnabled()) {
                		 logger.debug(OPTION_USERNAME + " : {}", userName);
						 logger.debug(OPTION_PASSWORD + " : {}", password == null ? null : "********");
                		 logger.debug("file" + " : {}", fileName);
                		 logger.debug(OPTION_SERVER_URL + " : {}", serverURL);
                		 logger.debug(OPTION_RULESET_IDS + " : {}", Arrays.toString(strRuleSetIds));
                		 logger.debug("overwrite" + " : {}", overwrite);
                    }

                	// A missing file name is only an error for import; export falls back to a
                	// timestamped name in the working directory.
                	if (fileName == null){
                		if (ACTION_EXPORT.equalsIgnoreCase(action)){
                			// Supply the default file name for export. If the file name is not supplied for import,
                			// we can't do much!
                			fileName = getDefaultRuleSetsExportFileName();
                		}
                		else {
                            logger.error("For 'import' action, a rule sets 'file' is required.");
                            badInputs = true;
                		}
                	}
                	
                	// Each id is checked against the integer pattern, and ids that fail are logged
                	// and dropped rather than ending the run. A digit string outside the int range
                	// still passes the pattern, so Integer.parseInt throws NumberFormatException
                	// and the outer catch ends the run.
                	if (strRuleSetIds != null && strRuleSetIds.length >= 1){
                    	for (String strRuleSetId: strRuleSetIds){
                    		if (isNumeric(strRuleSetId)){
                    			ruleSetIds.add(Integer.parseInt(strRuleSetId));
                    		}
                    		else{
                    			String msg = "RuleSet Id needs to be an integer. " + strRuleSetId + " would be ignored.";
                				logger.warn(msg);
                    		}
                    	}
                	}
                	else {
                		// For export, at least one rule_set_id is required.
                		if (ACTION_EXPORT.equalsIgnoreCase(action)){
                            logger.error("For 'export' action, one or more rule sets Ids are required.");
                            badInputs = true;
                		}
                	}
                    
                    // Every input problem found above is collected in badInputs, so all of them
                    // are logged before help is printed once, and no request is sent.
                    if (!badInputs){
                		
                		String actionMsg = "csc " + PROGRAM_VERSION_NUMBER + " : Processing action=" + action + " with file=" + fileName;
                		logger.info(actionMsg);

                		processAction(action, userName, password, fileName, 
                				overwrite, ruleSetIds, useEnabled, reloadCache, ignoreInvalidSchedule);
                	}
                	else{
                        HelpFormatter formatter = new HelpFormatter();
                        formatter.printHelp(PROGRAM_SHORT_NAME, options );
                	}
                }
            }
            
		} catch(Exception exp) {
			logger.error("Exception occurred: ", exp);
		}

	}

	/**
	 * 
	 * @param action
	 * @param userName
	 * @param password
	 * @param fileName
	 * @param overwrite
	 * @param ruleSetIds
	 */
	private static void processAction(String action, String userName, String password, String fileName,
			boolean overwrite, List<Integer> ruleSetIds, boolean useEnabled, boolean reloadCache, boolean ignoreInvalidSchedule) {

		try{
			// The cache reload request goes out before either action, so an export or import sees
			// the reloaded cache.
			if(reloadCache) {
				logger.info("Reloading Cache");
				reloadCache(userName, password);
				logger.info("Reloading Cache Finished");
			}
			// Action names are compared without regard to case, matching isValidAction, so
			// "EXPORT" and "export" take the same path.
			if (ACTION_EXPORT.equalsIgnoreCase(action)){
			    if (!ruleSetIds.isEmpty()) {
				    logger.info("===> start export ...");	
					// The export file is written as UTF-8 and any existing file with that name is
					// replaced. exportRuleSets closes the writer after writing the body.
					PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName, StandardCharsets.UTF_8)));
					exportRuleSets(userName, password, ruleSetIds, out);
					logger.info("===> end export ...");
			    }
			    else{
			    	logger.info("===> No rule set ids provided for export. Nothing will be exported ...");
			    }
			}
			else if (ACTION_IMPORT.equalsIgnoreCase(action)){
				// Import reads the file, and may write an upgraded copy beside it, inside
				// saveRuleSets; this method only sends the flags on.
				saveRuleSets(userName, password, fileName, overwrite, useEnabled, ignoreInvalidSchedule);
			}
		}
		catch(Exception e){
			logger.error(String.format("Exception occurred processing action=%s with fileName=%s", action, fileName), e);
		}
	}

    private static void reloadCache(String userName, String password) throws IOException {
        // Posts with no body to the reload path; the status code alone is passed to
        // AuthUtils.handleResponse.
        String uri = serverURL + DEFAULT_SERVICES_PATH_PREFIX + SERVICES_PATH_RELOAD_CACHE;
        int responseCode = HttpUtil.post(userName, password, uri).getStatusCode();
        AuthUtils.handleResponse(responseCode);
    }

    /**
     *
     * @param userName
     * @param password
     * @param uuid
     * @throws JAXBException 
     * @throws IOException 
     */
    private static RuleSetsListing getRuleSetsByUuid(String userName, String password, String uuid) throws IOException, JAXBException {

        String uri = serverURL + DEFAULT_SERVICES_PATH_PREFIX + SERVICES_PATH_RULESETS_UUID;

        // The UUID is sent as the single form field "uuid". The response body is expected to be a
        // rule sets listing in XML.
        HashMap<String, String> post = new HashMap<String, String>(1);
        post.put("uuid", uuid);

        ResponseEntity response = HttpUtil.postForm(userName, password ,uri, post);
        AuthUtils.handleResponse(response.getStatusCode());

	    // The body is converted with UTF-8 before unmarshalling.
	    InputStream is = new ByteArrayInputStream(response.getBody().getBytes(StandardCharsets.UTF_8));

	    // The body string is turned back into UTF-8 bytes and unmarshalled into the same
	    // RuleSetsListing type an import file is read into.
	    JAXBContext jc = JAXBContext.newInstance(RuleSetsListing.class);
	    Unmarshaller u = jc.createUnmarshaller();
	    
	    return (RuleSetsListing)u.unmarshal(is);
    }
    
    /**
     * 
     * @param userName
     * @param password
     * @param ruleSetIds
     * @param out
     * @throws IOException
     */
    private static void exportRuleSets(String userName, String password, List<Integer> ruleSetIds, PrintWriter out) throws IOException{

    	logger.info("Exporting rulesets, please wait... ");
    	
        String uri = serverURL + DEFAULT_SERVICES_PATH_PREFIX + SERVICES_PATH_RULESETS_EXPORT;

        HashMap<String, String> post = new HashMap<String, String>(1);
        // Ids are sent as one comma-joined form field, so ids 3, 7 and 12 become "3,7,12".
        post.put("ruleSetIds", StringUtils.join(ruleSetIds, ','));

        ResponseEntity response = HttpUtil.postForm(userName, password ,uri, post);
        AuthUtils.handleResponse(response.getStatusCode());

        // The service's response body is written to the file unchanged, so the exported file is
        // whatever XML the service returned.
        out.print(response.getBody());
        out.close();
    }
    
    /**
     * 
     * @param userName
     * @param password
     * @param fileName
     * @param defaultOverwrite
     * @param useEnabled
     * @param ignoreInvalidSchedule
     */
    public static void saveRuleSets(String userName, String password, String fileName, 
    		boolean defaultOverwrite, boolean useEnabled, boolean ignoreInvalidSchedule){
    	
    	logger.info("Saving ruleSets from fileName = {}", fileName);
    	RuleSetsListing ruleSetsListing;
    	List<TreRuleSet> ruleSets = null;
    	
    	try{
    		// Loading reads the upgraded copy when upgradeFields wrote one, and the original file
    		// otherwise.
    		fileName = upgradeFields(fileName);
    		JAXBContext jc = JAXBContext.newInstance(RuleSetsListing.class);
        	Unmarshaller u = jc.createUnmarshaller();
        	// Any failure in reading, upgrading or unmarshalling leaves ruleSets null; the check
        	// below then ends the import without any request to the server.
        	ruleSetsListing = (RuleSetsListing)u.unmarshal(new File(fileName));
        	ruleSets = ruleSetsListing.getRuleSets();
            int numRuleSetsLoaded = ruleSets.size();
            logger.info("Loaded {} rule sets from file : {}", numRuleSetsLoaded, fileName);
    		
            // Sorting with OrderBasedComparator makes the save requests go out in the comparator's
            // order, not file order. If sorting alone throws, ruleSets is already set and the
            // import goes on in file order.
            OrderBasedComparator orderBasedComparator = new OrderBasedComparator();
            ruleSets.sort(orderBasedComparator);
    	}
    	catch(Exception e){
    		logger.error("Exception occured loading or ordering rule sets : ", e);
    	}
    	if (ruleSets == null) {
    		return;
    	}
        
    	// The progress counter starts at the total loaded, including rule sets that are later
    	// skipped.
    	rulesToImport = ruleSets.size();
    	int iRuleSet = 0;
    	
    	for (TreRuleSet treRuleSet: ruleSets){

    		Integer ruleSetId = treRuleSet.getRuleSetId();
    		// The command line flag replaces whatever the file held for this field on every rule
    		// set.
    		treRuleSet.setIgnoreInvalidSchedule(ignoreInvalidSchedule);
    		
    		// Incremented before any skip, so the index passed to RuleSetTask is the rule set's
    		// 1-based position in the sorted list, skipped ones included.
    		iRuleSet++;
    		
    		try{
    			
    			logger.info("Got ruleSet with Id : {}", ruleSetId);
    			boolean skipImport = false;

    			// With the overwrite option the UUID lookup is skipped entirely and every rule set
    			// is sent with overwrite set. Without it, overwrite is decided per rule set below.
    			boolean overwrite = defaultOverwrite;
    			
    			// 'overwrite' is valid for UUID case only...
    			if (!overwrite){
					// Query the target system for rule sets with the same UUID.

					// Get the UUID for this ruleSetId
					UUID uuid = treRuleSet.getUuid();

					// A rule set without a UUID skips the lookup and is sent with overwrite set.
					if (uuid != null){
	    				RuleSetsListing ruleSetsListingByUuid = getRuleSetsByUuid(userName, password, uuid.toString());

						List<TreRuleSet> ruleSetsByUuid = ruleSetsListingByUuid.getRuleSets();

	        			int numRuleSets = ruleSetsByUuid.size();
	        			logger.debug("Got numRuleSets = {} by UUID : {} in target system...", numRuleSets, uuid);

	        			// Only the first match's enabled flag is checked. Cases: no match sends
	        			// with overwrite set; one disabled match asks the user; several matches
	        			// with the first disabled are skipped; a first match that is enabled skips
	        			// the rule set whatever the count.
	        			if (numRuleSets == 0 || !ruleSetsByUuid.get(0).getEnabled()) {
	        				// Several rule sets sharing one UUID on the target make the overwrite
	        				// ambiguous, so the rule set is not saved.
	        				if (numRuleSets > 1) {
	        					logger.warn("Got more than 1 RuleSets by UUID : {} from importing ruleSetId : {} in target system." +
	        							" Check target system.", uuid, ruleSetId);
	        					logger.warn("Skipping RuleSet import...");

	        					skipImport = true;
	        				}
	        				else if (numRuleSets == 1) {

	        					logger.info("Found 1 RuleSet by UUID : {} from importing ruleSetId : {} in target system.", uuid, ruleSetId);

	        					// System.console() is null when there is no interactive terminal,
	        					// for example with redirected input; then the rule set is skipped
	        					// instead of blocking or guessing an answer.
	        					Console console = System.console();

	        					if (console == null) {
	        						logger.error("No console. Cannot read user inputs. Hence skipping import of this ruleSet...");
	        						continue;
	        					}
	        					
	        					String overwriteYN = console.readLine("RuleSet with UUID : " + uuid + " already exists in target system. Overwrite (Y/N): ");
	        					boolean userConfirmedOverwrite = false;
	
	        					// Only "y" or "Y", with surrounding spaces ignored, confirms. An
	        					// empty line, any other text, or end of input (null) counts as a
	        					// refusal.
	        					if (overwriteYN != null && ("Y".equalsIgnoreCase(overwriteYN.trim()))) {
	        						logger.info("RuleSet with UUID : {} would be overwritten in the target system.", uuid);
	        						userConfirmedOverwrite = true;
	        					}
	
	        					if (userConfirmedOverwrite == false) {
	        						logger.info("User did not confirm ovewrite RuleSet with UUID : {} in the target system. Skipping this RuleSet...", uuid);
	        						continue;
	        					}
	        					else {
	        						// The confirmed answer only sets overwrite for this rule set;
	        						// the next one starts again from the command line value.
	        						overwrite = true;
	        					}
	        				}
	        				else {
	        					logger.info("No Rule Sets found with importing RuleSet's UUID : {}. Setting overwrite to true and import...", uuid);
	        					// No rule set on the target has this UUID, so the save is sent
	        					// with overwrite set.
	        					overwrite = true;
	        				}
	        			}
	        			else {
	        				logger.info("Cannot overwrite RuleSet [{}] because it's currently enabled.", uuid);
	        				continue;
	        			}
					}
					else {
						// This ruleSet does not have a UUID.
						overwrite = true;
					}
    			}

        		// Without the useEnabledFlag option every imported rule set is saved disabled,
        		// whatever its file says.
        		if (!useEnabled){
        			treRuleSet.setEnabled(false);
        		}

				if (!skipImport) {

					RuleSetToSave ruleSetToSave = new RuleSetToSave();

					ruleSetToSave.setRuleSet(treRuleSet);
					ruleSetToSave.setOverwrite(overwrite);

					// Total is the loaded count, so progress reads like "3 of 10" even when some
					// earlier rule sets were skipped.
					RuleSetTask task = new RuleSetTask(ruleSetToSave, iRuleSet, ruleSets.size());
					task.importRuleSet(userName, password);
				}
    		}
    		catch(Exception e){
    			logger.error(String.format("Exception occured importing rule set with Id : %s", ruleSetId), e);
    		}
    	}
    }
	
	/**
	 * 
	 * @param action
	 * @return true for the import and export actions
	 */
	private static boolean isValidAction(String action){
		
		boolean isValidAction = false;

		// equalsIgnoreCase returns false for null, so a missing action value is rejected without
		// an exception.
		if (ACTION_IMPORT.equalsIgnoreCase(action) || ACTION_EXPORT.equalsIgnoreCase(action)){
			isValidAction = true;
		}

		return isValidAction;
	}
	
	/**
	 * Creates the command line options
	 * 
	 * @return the command line options
	 */
	private static Options createOptions() {

		Options options = new Options();

		Option optionHelp = new Option("h", "help", false, "print usages");
		Option optionVersion = new Option("version", "print the version information and exist");

        // OptionBuilder keeps its settings in static state, and create consumes and resets them;
        // each group of builder calls must come directly before its own create call.
        OptionBuilder.withArgName("[import | export]");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("import/export action");
        Option optionAction = OptionBuilder.create(OPTION_ACTION);

        OptionBuilder.withArgName("file");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Import/export file path");
        Option optionFile = OptionBuilder.create("file");
	    
        OptionBuilder.withArgName("serverURL");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("Server Host URL, optional parameter, default is https://app:8443");
        Option optionServerURL = OptionBuilder.create(OPTION_SERVER_URL);

        OptionBuilder.withArgName(OPTION_USERNAME);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("User Name, optional parameter, if not specify will using authentication certificate by default");
        Option optionUserName = OptionBuilder.create(OPTION_USERNAME);

		OptionBuilder.withArgName(OPTION_PASSWORD);
		OptionBuilder.hasArg();
		OptionBuilder.withDescription("Password, optional parameter, if not specify will using authentication certificate by default");
		Option optionPassword = OptionBuilder.create(OPTION_PASSWORD);

		OptionBuilder.withArgName(OPTION_USE_ENABLE_FLAG);
		OptionBuilder.hasArg(false);
		OptionBuilder.withDescription("When this option is used the rule sets will be imported using the enabled status within the rule set xml."
				+ "  When this option is not present the rule sets will be set to disabled upon import.");
		Option optionUseEnabledFlag = OptionBuilder.create(OPTION_USE_ENABLE_FLAG);
		
		// overwrite is applicable only for import action.
		OptionBuilder.hasArg(false);
        // The overwrite option takes no value; its presence alone sets it, despite the true/false
        // wording.
        OptionBuilder.withDescription("Overwrite (true/false) when the Rule Set with same UUID already exists in the system");
        Option optionOverwrite = OptionBuilder.create("overwrite");

        OptionBuilder.withArgName(OPTION_RULESET_IDS);
        // hasArgs lets ruleSetIds take several values, so "-ruleSetIds 3 7 12" yields three
        // strings for main to check.
        OptionBuilder.hasArgs();
        OptionBuilder.withDescription("One or more RuleSet Ids separated by spaces");
        Option ruleSetIds = OptionBuilder.create(OPTION_RULESET_IDS);
        
		options.addOption(optionHelp);
		options.addOption(optionVersion);
		options.addOption(optionAction);
		options.addOption(optionOverwrite);
		options.addOption(optionFile);
		options.addOption(optionServerURL);
		options.addOption(optionUserName);
		options.addOption(optionPassword);
		options.addOption(ruleSetIds);
		options.addOption(optionUseEnabledFlag);

		return options;
	}
	
	/**
	 * 
	 * @return the timestamped default export file name
	 */
	private static String getDefaultRuleSetsExportFileName(){
		
		String defaultRuleSetsExportFileName = DEFAULT_RULE_SETS_EXPORT_FILE_NAME_PREFIX;
		
		Date now = new Date();
		// The name has the form RuleSets.<timestamp>.xml, with the timestamp in
		// yyyyMMdd.HHmmss.SSS form.
		String datePartString = DEFAULT_DATE_TIME_FORMAT.format(now);
		
		defaultRuleSetsExportFileName = defaultRuleSetsExportFileName + 
				"." + datePartString + "." + DEFAULT_RULE_SETS_EXPORT_FILE_NAME_EXTENSION;
		
		return defaultRuleSetsExportFileName;
	}
	
	/**
	 * Rewrites old field paths to their current form. The result is written to an upgraded
	 * file when any path changed, otherwise nothing is written.
	 * 
	 * @param filename
	 * @return the name of the file to load
	 * @throws IOException
	 */
	private static String upgradeFields(String filename) throws IOException {
		String resultFile = filename;
		boolean needsUpgrade = false;
		String line;
	    // The whole file is read into memory with each line checked for exact old-path elements;
	    // an element split across lines or written with other spacing is not matched.
	    File xmlFile = new File(filename);
	    StringBuilder sb = new StringBuilder();
	    
	    try (BufferedReader br = new BufferedReader(new FileReader(xmlFile, StandardCharsets.UTF_8))) {
	    
	        while ((line = br.readLine()) != null) {
	        	
	        	// Each pattern includes the full opening and closing tag, so it cannot match a
	        	// path that is already upgraded or a longer path. For example
	        	// "<value>/Fields/Avail</value>" does not match "<value>/Fields/Avail/Id</value>",
	        	// and running over an upgraded file again changes nothing.
	        	if(line.contains("<fieldLeft>/Fields/OSVOD/AssociationId</fieldLeft>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<fieldLeft>/Fields/OSVOD/AssociationId</fieldLeft>", "<fieldLeft>/Fields/OSVOD/AssociationIds/AssociationId</fieldLeft>");
				}
	        	if(line.contains("<value>/Fields/OSVOD/AssociationId</value>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<value>/Fields/OSVOD/AssociationId</value>", "<value>/Fields/OSVOD/AssociationIds/AssociationId</value>");
				}
				if(line.contains("<fieldLeft>/Fields/OSVOD/ViewingWindow</fieldLeft>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<fieldLeft>/Fields/OSVOD/ViewingWindow</fieldLeft>", "<fieldLeft>/Fields/OSVOD/ViewingWindows/ViewingWindow</fieldLeft>");
				}
				if(line.contains("<value>/Fields/OSVOD/ViewingWindow</value>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<value>/Fields/OSVOD/ViewingWindow</value>", "<value>/Fields/OSVOD/ViewingWindows/ViewingWindow</value>");
				}
	        	if(line.contains("<fieldLeft>/Fields/Avail</fieldLeft>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<fieldLeft>/Fields/Avail</fieldLeft>", "<fieldLeft>/Fields/Avails/Avail</fieldLeft>");
				}
	        	if(line.contains("<value>/Fields/Avail</value>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<value>/Fields/Avail</value>", "<value>/Fields/Avails/Avail</value>");
				}
				if(line.contains("<fieldLeft>/Fields/Avail/TimeCodeOne</fieldLeft>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<fieldLeft>/Fields/Avail/TimeCodeOne</fieldLeft>", "<fieldLeft>/Fields/Avails/Avail/TimeCodeOne</fieldLeft>");
				}
	        	if(line.contains("<value>/Fields/Avail/TimeCodeOne</value>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<value>/Fields/Avail/TimeCodeOne</value>", "<value>/Fields/Avails/Avail/TimeCodeOne</value>");
				}
				if(line.contains("<fieldLeft>/Fields/Avail/TimeCodeTwo</fieldLeft>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<fieldLeft>/Fields/Avail/TimeCodeTwo</fieldLeft>", "<fieldLeft>/Fields/Avails/Avail/TimeCodeTwo</fieldLeft>");
				}
	        	if(line.contains("<value>/Fields/Avail/TimeCodeTwo</value>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<value>/Fields/Avail/TimeCodeTwo</value>", "<value>/Fields/Avails/Avail/TimeCodeTwo</value>");
				}
				if(line.contains("<fieldLeft>/Fields/Avail/TimeCodeThree</fieldLeft>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<fieldLeft>/Fields/Avail/TimeCodeThree</fieldLeft>", "<fieldLeft>/Fields/Avails/Avail/TimeCodeThree</fieldLeft>");
				}
	        	if(line.contains("<value>/Fields/Avail/TimeCodeThree</value>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<value>/Fields/Avail/TimeCodeThree</value>", "<value>/Fields/Avails/Avail/TimeCodeThree</value>");
				}
	            if(line.contains("<fieldLeft>/Fields/Avail/TimeCodeFour</fieldLeft>")) {
	                needsUpgrade = true;
	                line = line.replace("<fieldLeft>/Fields/Avail/TimeCodeFour</fieldLeft>", "<fieldLeft>/Fields/Avails/Avail/TimeCodeFour</fieldLeft>");
	            }
	            if(line.contains("<value>/Fields/Avail/TimeCodeFour</value>")) {
	                needsUpgrade = true;
	                line = line.replace("<value>/Fields/Avail/TimeCodeFour</value>", "<value>/Fields/Avails/Avail/TimeCodeFour</value>");
	            }
				if(line.contains("<fieldLeft>/Fields/Avail/Id</fieldLeft>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<fieldLeft>/Fields/Avail/Id</fieldLeft>", "<fieldLeft>/Fields/Avails/Avail/Id</fieldLeft>");
				}
	        	if(line.contains("<value>/Fields/Avail/Id</value>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<value>/Fields/Avail/Id</value>", "<value>/Fields/Avails/Avail/Id</value>");
				}
				if(line.contains("<fieldLeft>/Fields/Avail/Scope</fieldLeft>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<fieldLeft>/Fields/Avail/Scope</fieldLeft>", "<fieldLeft>/Fields/Avails/Avail/Scope</fieldLeft>");
				}
	        	if(line.contains("<value>/Fields/Avail/Scope</value>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<value>/Fields/Avail/Scope</value>", "<value>/Fields/Avails/Avail/Scope</value>");
				}
				if(line.contains("<fieldLeft>/Fields/Avail/Type</fieldLeft>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<fieldLeft>/Fields/Avail/Type</fieldLeft>", "<fieldLeft>/Fields/Avails/Avail/Type</fieldLeft>");
				}
	        	if(line.contains("<value>/Fields/Avail/Type</value>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<value>/Fields/Avail/Type</value>", "<value>/Fields/Avails/Avail/Type</value>");
				}
				if(line.contains("<fieldLeft>/Fields/Avail/Position</fieldLeft>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<fieldLeft>/Fields/Avail/Position</fieldLeft>", "<fieldLeft>/Fields/Avails/Avail/Position</fieldLeft>");
				}
	        	if(line.contains("<value>/Fields/Avail/Position</value>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<value>/Fields/Avail/Position</value>", "<value>/Fields/Avails/Avail/Position</value>");
				}
				if(line.contains("<fieldLeft>/Fields/Language/@value</fieldLeft>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<fieldLeft>/Fields/Language/@value</fieldLeft>", "<fieldLeft>/Fields/Languages/Language/@value</fieldLeft>");
				}
	        	if(line.contains("<value>/Fields/Language/@value</value>")) {
	        		needsUpgrade = true;
	        		line = line.replace("<value>/Fields/Language/@value</value>", "<value>/Fields/Languages/Language/@value</value>");
				}
				// Lines are appended with a line separator, so the written file holds the input's
				// lines with the replacements applied.
				sb.append(line).append(System.lineSeparator());
	        }
	        
	        // When no line changed, resultFile stays the input name and no file is written.
	        if(needsUpgrade) {

	        	String upgradedRulesFileName = getUpgradedRulesFileName(filename);
	        	logger.info(UPGRADE_MESSAGE + upgradedRulesFileName);
	        	
			    // The upgraded copy goes beside the input, for example rules.xml becomes
			    // rules.Upgraded.xml; an existing file with that name is replaced.
			    xmlFile = new File(upgradedRulesFileName);
			    resultFile = upgradedRulesFileName;
			    
	        }
		    
		    // This write happens only with an upgrade. Without one, the input is left as it was.
		    if (needsUpgrade) {
		        // Written as UTF-8, matching how the input was read.
		        try (BufferedWriter bw = new BufferedWriter(new FileWriter(xmlFile, StandardCharsets.UTF_8))) {
		            bw.write(sb.toString());
		        }
		    }
	    }
		
	    return resultFile;
	}
	
	/**
	 * Returns the file name with the upgraded suffix inserted before the ".xml" extension,
	 * or the same file name if it has no such extension.
	 * <p>
	 * 
	 * @param fileName
	 * @return upgradedRulesFileName
	 */
	private static String getUpgradedRulesFileName(String fileName) {

		String upgradedRulesFileName = fileName;
				
		if (fileName != null){
		    String extension = ".xml";
			// The match is case sensitive and uses the last ".xml". "rules.xml" becomes
			// "rules.Upgraded.xml", while "rules.XML", "rules.txt" and a bare ".xml" (index 0) are
			// returned unchanged.
			int indexOfDotXML = fileName.lastIndexOf(extension);

			if (indexOfDotXML > 0){
				String fileNamePreExtension = fileName.substring(0, indexOfDotXML);
				
				upgradedRulesFileName = fileNamePreExtension + "." + UPGRADE_SUFFIX + extension;			
			}
		}

		return upgradedRulesFileName;
	}
	
	
	/**
	 * 
	 * @param str
	 * @return true if str is an optionally negative integer
	 */
	private static boolean isNumeric(String str) {
		// matches requires the whole string to fit: "12" and "-3" pass, while "+3", "1.5" and "
		// 12" fail.
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}
	

	
	/**
	 * Saves a single rule set and tracks the import progress.
	 */
	static class RuleSetTask {

		/**
		 * Carries the rule set and its overwrite flag, as marshalled into the request body.
		 */
		private RuleSetToSave ruleSetToSave;
		private int index ;
     	private int totalRuleSets;
     	
		/**
		 * index is the 1-based position and totalRuleSets the loaded count, both used only in the
		 * progress message.
		 */
		public RuleSetTask(RuleSetToSave ruleSetToSave, int index, int totalRuleSets) {
			this.ruleSetToSave = ruleSetToSave;
			this.index = index;
			this.totalRuleSets = totalRuleSets;
		}
		
		/**
		 * Saves one rule set and logs its duration. It always lowers the shared counter, even when
		 * the save throws, so a failed save does not stop the completion message. Calls must come
		 * one at a time, because the counter is a plain static int.
		 */
		public void importRuleSet(String userName, String password) {
			logger.info("Saving Rule Set with Id : " + ruleSetToSave.getRuleSet().getRuleSetId() 
					+ " UUID : " + ruleSetToSave.getRuleSet().getUuid()
					+ " overwrite : " + ruleSetToSave.isOverwrite()
					+ " - ignoreSchedule: " + ruleSetToSave.getRuleSet().isIgnoreInvalidSchedule());

			long ruleStartTime = System.currentTimeMillis();

			// Unboxed outside the try, so a null id throws to the caller, where saveRuleSets'
			// per-rule-set catch logs it.
			int ruleSetId = ruleSetToSave.getRuleSet().getRuleSetId();
			try {
				saveRuleSet(userName, password, ruleSetToSave);
			
				// Remaining is logged as the counter minus one because the decrement comes after
				// this line; with 3 rule sets the first save logs "1 of 3" and "Remaining
				// RuleSets: 2".
				logger.info("Done saving ruleSet " + index + " of " + totalRuleSets + ". Duration: " +
						(System.currentTimeMillis()-ruleStartTime) + " MS. Remaining RuleSets: " + (rulesToImport-1));
	        } 
	        catch (Exception e) {
	        	logger.error("Exception occured importing rule set with Id : " + ruleSetId + " : " + e, e);
	        }
			
			rulesToImport--;
			
			if (rulesToImport == 0){
				// Elapsed milliseconds are split into whole seconds and the remainder, so 12345 ms
				// is printed as "12.345".
				long seconds = (System.currentTimeMillis()-startTime)/1000;
				long remain = (System.currentTimeMillis()-startTime)%1000;
				logger.info("===> end import. Completed in [" + String.format("%d.%03d", seconds, remain) + "] seconds. ");
			}

		}

		private void saveRuleSet(String userName, String password, RuleSetToSave ruleSetToSave) throws IOException, JAXBException {

			// The rule set and overwrite flag are marshalled to XML and posted as a UTF-8 body to
			// the save path.
			String uri = serverURL + DEFAULT_SERVICES_PATH_PREFIX + SERVICES_PATH_RULESET_SAVE;

			StringWriter strWriter = new StringWriter();
			JAXBContext jc = JAXBContext.newInstance(RuleSetToSave.class);
			Marshaller m = jc.createMarshaller();
			m.marshal(ruleSetToSave, strWriter);

			ResponseEntity response = HttpUtil.postString(userName, password, uri, strWriter.toString(), "application/xml; charset=utf-8");
			// A 403 is only logged and the method returns normally, so a permission refusal counts
			// as done and the import goes on with the next rule set.
			if (response.getStatusCode() == 403) {
				logger.error("Skipping saving Rule Set with Id : " + ruleSetToSave.getRuleSet().getRuleSetId()
						+ " UUID : " + ruleSetToSave.getRuleSet().getUuid() + " since the user has insufficient permissions. ");
			}
			else {
				// Any other status is passed to AuthUtils.handleResponse together with the body as
				// UTF-8 bytes.
				AuthUtils.handleResponse(response.getStatusCode(), new ByteArrayInputStream(response.getBody().getBytes(StandardCharsets.UTF_8)), false);
			}

		}
		
	}

    
}
