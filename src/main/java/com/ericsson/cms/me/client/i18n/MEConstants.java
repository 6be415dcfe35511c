package com.ericsson.cms.me.client.i18n;

import com.google.gwt.i18n.client.Messages;

/**
 * This extends Messages rather than Constants, so methods that take a parameter, such as
 * saveProfileSuccessMessage, return the text with that argument substituted. Each method name is
 * its property key. MEConstantsWrapper repeats every name as a string literal, including
 * deConflictDontEnahanceButton exactly as spelled. A method and its literal have to change
 * together, or the bundle lookup misses and the compiled default is shown instead.
 */
public interface MEConstants extends Messages {

	/**
	 * Returns the String "menuItemEnhancement"
	 * 
	 * @return String Menu Item Content Group's name menu item
	 */
	String menuItemEnhancement();
	
	/**
	 * Returns the String "componentDisplayName"
	 * 
	 * @return String Component Display Name
	 */
	String componentDisplayName();
	
	/**
	 * Returns the String "subscriptionProfileSubMenuDisplayName"
	 * 
	 * @return String Subscription Profile sub-menu
	 */
	String subscriptionProfileSubMenuDisplayName();
	
	/**
	 * Returns the String "resolveConflictSubMenuDisplayName"
	 * 
	 * @return String Resolve Conflict Display Name
	 */
	String resolveConflictSubMenuDisplayName();
	
	/**
	 * Returns the String "contentGroupName"
	 * 
	 * @return String Content group name
	 */
	String contentGroupName();
	
	/**
	 * Returns the String "subscriptionProfileTabHeader"
	 * 
	 * @return String Subscription Profile Tab Header
	 */
	String subscriptionProfileTabHeader();

	/**
	 * Returns the String "profileId"
	 * 
	 * @return String Profile ID
	 */
	String profileId();
	
	/**
	 * Returns the String "profileName"
	 * 
	 * @return String Profile Name
	 */
	String profileName();	

	/**
	 * Returns the String "pluginName"
	 * 
	 * @return String Plugin Name
	 */
	String pluginName();
	
	/**
	 * Returns the String "identifierCriteria"
	 * 
	 * @return String Identifier Criteria
	 */
	String identifierCriteria();

	/**
	 * Returns the String "enhancementFields"
	 * 
	 * @return String Enhancement Fields
	 */
	String enhancementFields();
	
	/**
	 * Returns the String "profileParameters"
	 * 
	 * @return String Profile Parameters
	 */
	String profileParameters();

	/**
	 * Returns the String "providerField"
	 * 
	 * @return String Provider Field
	 */
	String providerField();	
	
	/**
	 * Returns the String "cmsField"
	 * 
	 * @return String CMS Field
	 */
	String cmsField();
	
	/**
	 * Returns the String "providerFieldName"
	 * 
	 * @return String Provider Field Name
	 */
	String providerFieldName();
	
	/**
	 * Returns the String "connection"
	 * 
	 * @return String Connection
	 */
	String connection();
	
	/**
	 * Returns the String "subscriptionProfileListViewHeader"
	 * 
	 * @return String Subscription Profile List Header
	 */
	String subscriptionProfileListViewHeader();
	
	/**
	 * Returns the String "saveButton"
	 * 
	 * @return String Save button label
	 */
	String saveButton();
	
	/**
	 * Returns the String "deleteButton"
	 * 
	 * @return String Delete button label
	 */
	String deleteButton();
	
	/**
	 * Returns the String "cancelButton"
	 * 
	 * @return String Cancel button label
	 */
	String cancelButton();
	
	/**
	 * Returns the String "saveProfileConfirmMessage"
	 * 
	 * @return String Confirmation message on Save for new/edit profile
	 */
	String saveProfileConfirmMessage();
	
	/**
	 * Returns the String "saveProfileSuccessMessage"
	 * 
	 * @return String Successful message on Save for new/edit profile
	 */
	String saveProfileSuccessMessage(String profileName);
	
	/**
	 * Returns the String "deleteProfileConfirmMessage"
	 * 
	 * @return String Confirmation message on Delete for delete profile
	 */
	String deleteProfileConfirmMessage(String profileName);
	
	/**
	 * Returns the String "deleteProfileSuccessMessage"
	 * 
	 * @return String Successful message on Delete for delete profile
	 */
	String deleteProfileSuccessMessage();
	
	/**
	 * Returns the String "cancelProfileConfirmMessage"
	 * 
	 * @return String Confirmation message on Cancel for new/edit profile
	 */
	String cancelProfileConfirmMessage();
	
	/**
	 * Returns the String "cancelProfileSuccessMessage"
	 * 
	 * @return String Cancel successful message on Cancel for new/edit profile
	 */
	String cancelProfileSuccessMessage();

	/**
	 * Returns the String "assetType"
	 * 
	 * @return String Asset Type table header column
	 */
	String assetType();
	
	/**
	 * Returns the String "thirdPartyId"
	 * 
	 * @return String Third Party ID table header column
	 */
	String thirdPartyId();
	
	/**
	 * Returns the String "thumbnail"
	 * 
	 * @return String Thumbnail table header column
	 */
	String thumbnail();
	
	/**
	 * Returns the String "name"
	 * 
	 * @return String Name table header column
	 */
	String name();
	
	/**
	 * Returns the String "year"
	 * 
	 * @return String Year table header column
	 */
	String year();
	
	/**
	 * Returns the String "type"
	 * 
	 * @return String Type table header column
	 */
	String type();
	
	/**
	 * Returns the String "actors"
	 * 
	 * @return String Actors table header column
	 */
	String actors();
	
	/**
	 * Returns the String "ranking"
	 * 
	 * @return String Ranking table header column
	 */
	String ranking();
	/**
	 * Returns the String "deConflictIgnoreButton"
	 * 
	 * @return String Ignore Record button
	 */
	String deConflictIgnoreButton();
	
	/**
	 * Returns the String "deConflictConfirmSelectionButton"
	 * 
	 * @return String Confirm Selection button
	 */
	String deConflictConfirmSelectionButton();
	
	/**
	 * Returns the String "deConflictPreviewEnhancementButton"
	 * 
	 * @return String Preview Enhancement button
	 */
	String deConflictPreviewEnhancementButton();
	
	/**
	 * Returns the String "deConflictDontEnahanceButton"
	 * 
	 * @return String Don't Enhance button
	 */
	String deConflictDontEnahanceButton();
	
	/**
	 * Returns the String "deConflictContinueButton"
	 * 
	 * @return String Continue button
	 */
	String deConflictContinueButton();
	
	/**
	 * Returns the String "deConflictCancelButton"
	 * 
	 * @return String Cancel button
	 */
	String deConflictCancelButton();
	
	/**
	 * Returns the String "deConflictSaveSelectionButton"
	 * 
	 * @return String Save Selection button
	 */
	String deConflictSaveSelectionButton();
	
	/**
	 * Returns the String "deConflictYes"
	 * 
	 * @return String Dialog Yes label
	 */
	String deConflictYes();
	
	/**
	 * Returns the String "deConflictNo"
	 * 
	 * @return String Dialog No label
	 */
	String deConflictNo();
	
	/**
	 * Returns the String "emptyFieldMessage"
	 * 
	 * @return String Empty Field Message
	 */
	String emptyFieldMessage();
	
	/**
	 * Returns the String "select"
	 * 
	 * @return String Select
	 */
	String select();

	/**
	 * Returns the String "newProfileHeading"
	 * 
	 * @return String Add new subscription profile heading
	 */
	String newProfileHeading();
	
	/**
	 * Returns the String "forceConflictResolution"
	 * 
	 * @return String Apply this profile as a fixed rule
	 */
	String forceConflictResolution();	
	
	/**
	 * Returns the String "paramPage"
	 * 
	 * @return String Page
	 */
	String paramPage();
	
	/**
	 * Returns the String "paramPageLimit"
	 * 
	 * @return String Page Limit
	 */
	String paramPageLimit();
	
	/**
	 * Returns the String "minRank"
	 * 
	 * @return String Minimum Rank
	 */
	String minRank();	

	/**
	 * Returns the String "maxResults"
	 * 
	 * @return String Max Results
	 */
	String maxResults();

	/**
	 * Returns the String "fieldsInUseByRuleMsg"
	 * 
	 * @return String Field is in use by rule(s)
	 */
	String fieldsInUseByRuleMsg(String fieldName);
		
	/**
	 * Returns the String "deConflictIntroduction"
	 * 
	 * @return String Multiple results found for the ID number supplied. Enhance Profiles were used to search for this metadata but were unable to yield a single result. Please select a record to use for the enhancement from the results displayed. Then to submit an enhancement profile select "Preview Enhancement" or "Continue" to select to complete the enhancement with this record at a later time.
	 */
	String deConflictIntroduction();
}
