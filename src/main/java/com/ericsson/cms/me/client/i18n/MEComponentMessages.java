package com.ericsson.cms.me.client.i18n;

import com.google.gwt.i18n.client.Messages;

/**
 * GWT generates the implementation through GWT.create from a properties file, using each method
 * name as the key. MEComponentMessagesWrapper passes those same names as string literals to the
 * bundle lookup, so renaming a method here also needs the matching literal changed there.
 * Otherwise the bundle lookup misses and only the compiled default is shown. Because this extends
 * Messages, the parameters are substituted into the generated text. The result becomes the
 * default, and the bundle receives the same arguments again for its own template.
 */
public interface MEComponentMessages extends Messages {
	
	
	  /**
     * Returns the String "deleteSubscriptionProfileConfirmation"
     * Are you sure you want to delete this Subscription Profile?
     * 
     * @return String
     */
    String deleteSubscriptionProfileConfirmation();
	
	  /**
     * Returns the String "noSubscriptionProfileSelected"
     * Please select a Subscription Profile to delete
     * 
     * @return String
     */
    String noSubscriptionProfileSelected();
	
	  /**
     * Returns the String "deleteSubscriptionProfileError"
     * Failure deleting one or more Subscription Profiles
     * 
     * @return String
     */
    String deleteSubscriptionProfileError();
	
	  /**
     * Returns the String "deleteSubscriptionProfileSucceeded"
     * Successfully deleted  Subscription Profile(s)
     * 
     * @return String
     */    
    String deleteSubscriptionProfileSucceeded();
	
	  /**
     * Returns the String "metadataDeconflictHeaderMessage"
     *  The following profile was used to deconflict metadata
     * 
     * @return String
     */
    String metadataDeconflictHeaderMessage();
	
	  /**
     * Returns the String "profilesNotResolveErrorMessage"
     * All profiles were not able to resolve the conflict.  Try adjusting search terms.
     * 
     * @return String
     */
    String profilesNotResolveErrorMessage();
	
	  /**
     * Returns the String "confirmSelectionMessage"
     * Please select a record first.
     * 
     * @return String
     */
    String confirmSelectionMessage();
	
	  /**
     * Returns the String "dontEnhanceMessage"
     * Are you sure you want to continue without enhancing this Title?
     * 
     * @return String
     */
    String dontEnhanceMessage();
	
	  /**
     * Returns the String "cancelSaveMessage"
     * Are you sure you want to cancel without saving your changes?
     * 
     * @return String
     */
    String cancelSaveMessage();
	
	  /**
     * Returns the String "errorSaveProfile"
     * The profile could not be saved because %s.  Please correct the error(s) and try again.
     * 
     * @return String
     */
    String errorSaveProfile();
	
	  /**
     * Returns the String "errors"
     * 1 error / %d errors.
     * @Arguments: size number of errors
     * @return String
     */
    String errors(int size);
	
	  /**
     * Returns the String "profileNameRequired"
     * Profile name required
     * 
     * @return String
     */
    String profileNameRequired();
	
	 /**
     * Returns the String "pluginNameRequired"
     * Plugin Name required
     * 
     * @return String
     */
    String pluginNameRequired();
	
	 /**
     * Returns the String "fieldRequiredInSearchFieldMapping"
     * %s field must be mapped in the search mapping section  
     * @arguments required field name
     * @return String
     */
    String fieldRequiredInSearchFieldMapping(String reqField);
	
	
	 /**
     * Returns the String "profileParmRequired"
     *  %s is required 
     * @arguments profile parm display name required field
     * @return String
     */
    String profileParmRequired(String parmDisplayName);
	
	 /**
     * Returns the String "parmShouldBeInteger"
     * %s should be an Integer  
     * @arguments profile parm display name required field
     * @return String
     */
    String parmShouldBeInteger(String parmDisplayName);
	
	 /**
     * Returns the String "maxResultRange"
     * %1$s should be in the range 0-%2$s 
     * @arguments profile parameter required field name
     * @arguments maximum lower bound
     * @return String
     */
    String maxResultRange(String parmDisplayName, int paramMaxresultLowerbound);
	
	 /**
     * Returns the String "minRankRange"
     * %1$s must be in the range %2$s to %3$s 
     * @arguments provide profile name and lower bound and upper bound
     * @return String
     */
    String minRankRange(String parmDisplayName, int paramMinrankLowerbound, int paramMinrankUpperbound);
	

	
	 /**
     * Returns the String "errorSaveProfileRecord"
     * Error saving profile %s 
     * arguments: profile name
     * @return String
     */
    String errorSaveProfileRecord(String name);
	
	 /**
     * Returns the String "errorGetProfileParms"
     * error getting profile parameters - %s 
     * arguments: error message
     * @return String
     */
    String errorGetProfileParms(String localizedMessage);

	 /**
     * Returns the String "selectAPlugin"
     *  select a plugin 
     * arguments: 
     * @return String
     */
	String selectAPlugin();
	
	 /**
     * Returns the String "profileUsedByRules"
     *  this profile is used by one or more search rules and cannot be deleted
     * arguments: 
     * @return String
     */
	String profileUsedByRules();
	
	 /**
     * Returns the String "criteriaFieldRequiredByPlugin"
     * %s field required by this plugin 
     * arguments: 
     * @return String
     */
	String criteriaFieldRequiredByPlugin(String name);

	 /**
     * Returns the String "errorGetEnhanceFields"
     * Error getting enhance fields - %s
     * arguments: error message 
     * @return String
     */
	String errorGetEnhanceFields(String localizedMessage);
	
	 /**
     * Returns the String "errorOops"
     * Oops - %s 
     * arguments: error message 
     * @return String
     */
	String errorOops(String localizedMessage);
	
	 /**
     * Returns the String "originalMetadata"
     *  Original Metadata
     * @return String
     */
	String originalMetadata();
	
	 /**
     * Returns the String "enhancementSearchResult"
     *  Enhancement Search Results
     * @return String
     */
	String enhancementSearchResult();
}
