package com.ericsson.cms.me.client.i18n;

import com.google.gwt.core.client.GWT;

/**
 * Looks up Metadata Enhancement messages in the message bundle, falling back to MEComponentMessages
 *
 */
 public class MEComponentMessagesWrapper {
	
	/**
     * Metadata Component i18n MEComponentMessages instance
     */
    private final MEComponentMessages meMessages = GWT.create(MEComponentMessages.class);
	
    /**
     * Returns the String "deleteSubscriptionProfileConfirmation"
     * Are you sure you want to delete this Subscription Profile?
     * 
     * @return String
     */
	public String deleteSubscriptionProfileConfirmation() {
		// The default text is built on every call, even when the bundle has the key and the
		// default is discarded. Without arguments this resolves to the two-argument overload.
		return MEMessageBundleUtil.getMELocalizedLabel("deleteSubscriptionProfileConfirmation", meMessages.deleteSubscriptionProfileConfirmation());
	}
	
	  /**
     * Returns the String "noSubscriptionProfileSelected"
     * Please select a Subscription Profile to delete
     * 
     * @return String
     */
	public String noSubscriptionProfileSelected() {
		return MEMessageBundleUtil.getMELocalizedLabel("noSubscriptionProfileSelected",meMessages.noSubscriptionProfileSelected());
	}
	
	  /**
     * Returns the String "deleteSubscriptionProfileError"
     * Failure deleting one or more Subscription Profiles
     * 
     * @return String
     */
	public String deleteSubscriptionProfileError() {
		return MEMessageBundleUtil.getMELocalizedLabel("deleteSubscriptionProfileError",meMessages.deleteSubscriptionProfileError());
	}
	
	  /**
     * Returns the String "deleteSubscriptionProfileSucceeded"
     * Successfully deleted  Subscription Profile(s)
     * 
     * @return String
     */    
	public String deleteSubscriptionProfileSucceeded() {
		return MEMessageBundleUtil.getMELocalizedLabel("deleteSubscriptionProfileSucceeded",meMessages.deleteSubscriptionProfileSucceeded());
	}
	
	  /**
     * Returns the String "metadataDeconflictHeaderMessage"
     *  The following profile was used to deconflict metadata
     * 
     * @return String
     */
	public String metadataDeconflictHeaderMessage() {
		return MEMessageBundleUtil.getMELocalizedLabel("metadataDeconflictHeaderMessage",meMessages.metadataDeconflictHeaderMessage());
	}
	
	  /**
     * Returns the String "profilesNotResolveErrorMessage"
     * All profiles were not able to resolve the conflict.  Try adjusting search terms.
     * 
     * @return String
     */
	public String profilesNotResolveErrorMessage() {
		return MEMessageBundleUtil.getMELocalizedLabel("profilesNotResolveErrorMessage",meMessages.profilesNotResolveErrorMessage());
	}
	
	  /**
     * Returns the String "confirmSelectionMessage"
     * Please select a record first.
     * 
     * @return String
     */
	public String confirmSelectionMessage() {
		return MEMessageBundleUtil.getMELocalizedLabel("confirmSelectionMessage",meMessages.confirmSelectionMessage());
	}
	
	  /**
     * Returns the String "dontEnhanceMessage"
     * Are you sure you want to continue without enhancing this Title?
     * 
     * @return String
     */
	public String dontEnhanceMessage() {
		return MEMessageBundleUtil.getMELocalizedLabel("dontEnhanceMessage",meMessages.dontEnhanceMessage());
	}
	
	  /**
     * Returns the String "cancelSaveMessage"
     * Are you sure you want to cancel without saving your changes?
     * 
     * @return String
     */
	public String cancelSaveMessage() {
		return MEMessageBundleUtil.getMELocalizedLabel("cancelSaveMessage",meMessages.cancelSaveMessage());
	}
	
	  /**
     * Returns the String "errorSaveProfile"
     * The profile could not be saved because %s.  Please correct the error(s) and try again.
     * 
     * @return String
     */
	public String errorSaveProfile() {
		return MEMessageBundleUtil.getMELocalizedLabel("errorSaveProfile",meMessages.errorSaveProfile());
	}
	
	
	  /**
     * Returns the String "profileNameRequired"
     * Profile name required
     * 
     * @return String
     */
	public String profileNameRequired() {
		return MEMessageBundleUtil.getMELocalizedLabel("profileNameRequired",meMessages.profileNameRequired());
	}
	
	 /**
     * Returns the String "pluginNameRequired"
     * Plugin Name required
     * 
     * @return String
     */
	public String pluginNameRequired() {
		return MEMessageBundleUtil.getMELocalizedLabel("pluginNameRequired",meMessages.pluginNameRequired());
	}
	
	 /**
     * Returns the String "fieldRequiredInSearchFieldMapping"
     * %s field must be mapped in the search mapping section  
     * @arguments required field name
     * @return String
     */
	public String fieldRequiredInSearchFieldMapping(String reqField) {
		// The argument is used twice. It is formatted into the GWT default, and it is passed again
		// so a bundle entry for this key can substitute it into its own template. Dropping the
		// trailing argument would leave a bundle template's placeholder unfilled while the default
		// still looked right.
		return MEMessageBundleUtil.getMELocalizedLabel("fieldRequiredInSearchFieldMapping",meMessages.fieldRequiredInSearchFieldMapping(reqField), reqField);
	}
	
	
	 /**
     * Returns the String "profileParmRequired"
     *  %s is required 
     * @arguments profile parm display name required field
     * @return String
     */
	public String profileParmRequired(String parmDisplayName) {
		// The same display name fills both the default and the bundle template. A null name
		// reaches both unchanged.
		return MEMessageBundleUtil.getMELocalizedLabel("profileParmRequired",meMessages.profileParmRequired(parmDisplayName), parmDisplayName);
	}
	
	 /**
     * Returns the String "parmShouldBeInteger"
     * %s should be an Integer  
     * @arguments profile parm display name required field
     * @return String
     */
	public String parmShouldBeInteger(String parmDisplayName) {
		return MEMessageBundleUtil.getMELocalizedLabel("parmShouldBeInteger",meMessages.parmShouldBeInteger(parmDisplayName), parmDisplayName);
	}
	
	 /**
     * Returns the String "maxResultRange"
     * %1$s should be in the range 0-%2$s 
     * @arguments profile parameter required field name
     * @arguments maximum lower bound
     * @return String
     */
	public String maxResultRange(String parmDisplayName,
            											int paramMaxresultLowerbound) {
		// The int is boxed for the varargs call. The argument order must match the placeholder
		// order of the bundle's template, the name first and the number second.
		return MEMessageBundleUtil.getMELocalizedLabel("maxResultRange",meMessages.maxResultRange(parmDisplayName, paramMaxresultLowerbound), parmDisplayName, paramMaxresultLowerbound);
	}
	
	 /**
     * Returns the String "minRankRange"
     * %1$s must be in the range %2$s to %3$s 
     * @arguments provide profile name and lower bound and upper bound
     * @return String
     */
	public String minRankRange(String parmDisplayName,
          									   int paramMinrankLowerbound,
          									   int paramMinrankUpperbound) {
		// Three arguments in the order name, lower bound, upper bound. Swapping the bounds here
		// would swap them in both the default and the bundle text.
		return MEMessageBundleUtil.getMELocalizedLabel("minRankRange",meMessages.minRankRange(parmDisplayName, paramMinrankLowerbound, paramMinrankUpperbound), parmDisplayName, paramMinrankLowerbound, paramMinrankUpperbound);
	}
	
	

	 /**
     * Returns the String "errorSaveProfileRecord"
     * Error saving profile %s 
     * arguments: profile name
     * @return String
     */
	public String errorSaveProfileRecord(String name) {
		// The profile name goes to both lookups, so both renderings name the same profile.
		return MEMessageBundleUtil.getMELocalizedLabel("errorSaveProfileRecord",meMessages.errorSaveProfileRecord(name), name);
	}
	

	 /**
     * Returns the String "errorGetProfileParms"
     * error getting profile parameters - %s
     * arguments: error message
     * @return String
     */
	public String errorGetProfileParms(String localizedMessage) {
		// Carries an error message text into the sentence. The bundle template and the default
		// both receive the identical string.
		return MEMessageBundleUtil.getMELocalizedLabel("errorGetProfileParms",meMessages.errorGetProfileParms(localizedMessage), localizedMessage);
	}
	
	
	 /**
     * Returns the String "selectAPlugin"
     *  select a plugin 
     * arguments: 
     * @return String
     */
	public String selectAPlugin() {
		return MEMessageBundleUtil.getMELocalizedLabel("selectAPlugin",meMessages.selectAPlugin());
	}
	

	 /**
     * Returns the String "profileUsedByRules"
     *  this profile is used by one or more search rules and cannot be deleted
     * arguments: 
     * @return String
     */
	public String profileUsedByRules() {
		return MEMessageBundleUtil.getMELocalizedLabel("profileUsedByRules",meMessages.profileUsedByRules());
	}
	
	 /**
     * Returns the String "criteriaFieldRequiredByPlugin"
     * %s field required by this plugin 
     * arguments: 
     * @return String
     */
	public String criteriaFieldRequiredByPlugin(String name) {
		return MEMessageBundleUtil.getMELocalizedLabel("criteriaFieldRequiredByPlugin",meMessages.criteriaFieldRequiredByPlugin(name), name);
	}
	

	 /**
     * Returns the String "errorGetEnhanceFields"
     * Error getting enhance fields - %s
     * arguments: error message 
     * @return String
     */
	public String errorGetEnhanceFields(String localizedMessage) {
		return MEMessageBundleUtil.getMELocalizedLabel("errorGetEnhanceFields",meMessages.errorGetEnhanceFields(localizedMessage), localizedMessage);
	}
	
	 /**
     * Returns the String "errorOops"
     * Oops - %s 
     * arguments: error message 
     * @return String
     */
	public String errorOops(String localizedMessage) {
		return MEMessageBundleUtil.getMELocalizedLabel("errorOops",meMessages.errorOops(localizedMessage), localizedMessage);
	}
	
	  /**
     * Returns the String "errors"
     * 1 error / %d errors.
     * @Arguments: size number of errors
     * @return String
     */
	public String errors(int size) {
		// The count is boxed to Integer for the bundle, while the GWT default receives the
		// primitive. Both see the same value, for example 3 for three errors.
		return MEMessageBundleUtil.getMELocalizedLabel("errors",meMessages.errors(size), size);
	}
	
	 /**
     * Returns the String "originalMetadata"
     *  Original Metadata
      * @return String
     */
	public String originalMetadata() {
		// A plain label with no arguments. A missing bundle key shows the compiled text unchanged.
		return MEMessageBundleUtil.getMELocalizedLabel("originalMetadata",meMessages.originalMetadata());
	}
	
	   /**
     * Returns the String "enhancementSearchResult"
     *  Enhancement Search Result
      * @return String
     */
	public String enhancementSearchResult() {
		return MEMessageBundleUtil.getMELocalizedLabel("enhancementSearchResult",meMessages.enhancementSearchResult());
	}
}
