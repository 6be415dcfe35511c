package com.ericsson.cms.me.client.i18n;

import com.google.gwt.core.client.GWT;

/**
 * Looks up Metadata Enhancement labels in the message bundle, falling back to MEConstants
 *
 */
 public class MEConstantsWrapper {
	
	/**
     * Metadata Component i18n MEConstants instance
     */
    private final MEConstants meConstants = GWT.create(MEConstants.class);
	
    
    /**
	 * Returns the String "menuItemEnhancement"
	 * 
	 * @return String Menu Item Content Group's name menu item
	 */
    public String menuItemEnhancement() {
		// This label passes through two lookups. The "me" group is checked first here.
		// MetadataEnhancementComponent then passes the result as the fallback to
		// MessageBundleUtil.getMenuItemLabel under the same key.
		return MEMessageBundleUtil.getMELocalizedLabel("menuItemEnhancement", meConstants.menuItemEnhancement());
	}
    
    /**
	 * Returns the String "componentDisplayName"
	 * 
	 * @return String Component Display Name
	 */
	public String componentDisplayName() {
		// The generated default is computed before the lookup on every call, whether or not the
		// bundle overrides it.
		return MEMessageBundleUtil.getMELocalizedLabel("componentDisplayName", meConstants.componentDisplayName());
	}
	
	/**
	 * Returns the String "subscriptionProfileSubMenuDisplayName"
	 * 
	 * @return String Subscription Profile sub-menu
	 */
	public String subscriptionProfileSubMenuDisplayName() {
		return MEMessageBundleUtil.getMELocalizedLabel("subscriptionProfileSubMenuDisplayName", meConstants.subscriptionProfileSubMenuDisplayName());
	}
	
	/**
	 * Returns the String "resolveConflictSubMenuDisplayName"
	 * 
	 * @return String Resolve Conflict Display Name
	 */
	public String resolveConflictSubMenuDisplayName() {
		return MEMessageBundleUtil.getMELocalizedLabel("resolveConflictSubMenuDisplayName", meConstants.resolveConflictSubMenuDisplayName());
	}
	
	/**
	 * Returns the String "contentGroupName"
	 * 
	 * @return String Content group name
	 */
	public String contentGroupName() {
		// Used as the fallback for the content group's menu label, so it is shown only when the
		// menu lookup for "contentGroupName" has no entry.
		return MEMessageBundleUtil.getMELocalizedLabel("contentGroupName", meConstants.contentGroupName());
	}
	
	/**
	 * Returns the String "subscriptionProfileTabHeader"
	 * 
	 * @return String Subscription Profile Tab Header
	 */
	public String subscriptionProfileTabHeader() {
		return MEMessageBundleUtil.getMELocalizedLabel("subscriptionProfileTabHeader", meConstants.subscriptionProfileTabHeader());
	}

	/**
	 * Returns the String "profileId"
	 * 
	 * @return String Profile ID
	 */
	public String profileId() {
		return MEMessageBundleUtil.getMELocalizedLabel("profileId", meConstants.profileId());
	}
	
	/**
	 * Returns the String "profileName"
	 * 
	 * @return String Profile Name
	 */
	public String profileName() {
		return MEMessageBundleUtil.getMELocalizedLabel("profileName", meConstants.profileName());
	}
	
	/**
	 * Returns the String "pluginName"
	 * 
	 * @return String Plugin Name
	 */
	public String pluginName() {
		return MEMessageBundleUtil.getMELocalizedLabel("pluginName", meConstants.pluginName());
	}
	
	/**
	 * Returns the String "identifierCriteria"
	 * 
	 * @return String Identifier Criteria
	 */
	public String identifierCriteria() {
		return MEMessageBundleUtil.getMELocalizedLabel("identifierCriteria", meConstants.identifierCriteria());
	}

	/**
	 * Returns the String "enhancementFields"
	 * 
	 * @return String Enhancement Fields
	 */
	public String enhancementFields() {
		return MEMessageBundleUtil.getMELocalizedLabel("enhancementFields", meConstants.enhancementFields());
	}
	
	/**
	 * Returns the String "profileParameters"
	 * 
	 * @return String Profile Parameters
	 */
	public String profileParameters() {
		return MEMessageBundleUtil.getMELocalizedLabel("profileParameters", meConstants.profileParameters());
	}
	
	/**
	 * Returns the String "providerField"
	 * 
	 * @return String Provider Field
	 */
	public String providerField() {
		return MEMessageBundleUtil.getMELocalizedLabel("providerField", meConstants.providerField());
	}	
	
	/**
	 * Returns the String "cmsField"
	 * 
	 * @return String CMS Field
	 */
	public String cmsField() {
		return MEMessageBundleUtil.getMELocalizedLabel("cmsField", meConstants.cmsField());
	}
	
	/**
	 * Returns the String "providerFieldName"
	 * 
	 * @return String Provider Field Name
	 */
	public String providerFieldName() {
		return MEMessageBundleUtil.getMELocalizedLabel("providerFieldName", meConstants.providerFieldName());
	}
	
	/**
	 * Returns the String "connection"
	 * 
	 * @return String Connection
	 */
	public String connection() {
		return MEMessageBundleUtil.getMELocalizedLabel("connection", meConstants.connection());
	}
	
	/**
	 * Returns the String "subscriptionProfileListViewHeader"
	 * 
	 * @return String Subscription Profile List Header
	 */
	public String subscriptionProfileListViewHeader() {
		return MEMessageBundleUtil.getMELocalizedLabel("subscriptionProfileListViewHeader", meConstants.subscriptionProfileListViewHeader());
	}
	
	/**
	 * Returns the String "saveButton"
	 * 
	 * @return String Save button label
	 */
	public String saveButton() {
		return MEMessageBundleUtil.getMELocalizedLabel("saveButton", meConstants.saveButton());
	}
	
	/**
	 * Returns the String "deleteButton"
	 * 
	 * @return String Delete button label
	 */
	public String deleteButton() {
		return MEMessageBundleUtil.getMELocalizedLabel("deleteButton", meConstants.deleteButton());
	}
	
	/**
	 * Returns the String "cancelButton"
	 * 
	 * @return String Cancel button label
	 */
	public String cancelButton() {
		return MEMessageBundleUtil.getMELocalizedLabel("cancelButton", meConstants.cancelButton());
	}
	
	/**
	 * Returns the String "saveProfileConfirmMessage"
	 * 
	 * @return String Confirmation message on Save for new/edit profile
	 */
	public String saveProfileConfirmMessage() {
		return MEMessageBundleUtil.getMELocalizedLabel("saveProfileConfirmMessage", meConstants.saveProfileConfirmMessage());
	}
	
	/**
	 * Returns the String "saveProfileSuccessMessage"
	 * 
	 * @return String Successful message on Save for new/edit profile
	 */
	public String saveProfileSuccessMessage(String profileName) {
		// The profile name is substituted into the GWT default and also passed to the bundle, so
		// an override template can place it wherever its own text needs.
		return MEMessageBundleUtil.getMELocalizedLabel("saveProfileSuccessMessage", meConstants.saveProfileSuccessMessage(profileName), profileName);
	}
	
	/**
	 * Returns the String "deleteProfileConfirmMessage"
	 * 
	 * @return String Confirmation message on Delete for delete profile
	 */
	public String deleteProfileConfirmMessage(String profileName) {
		// Same pattern as the save message. A confirmation for one profile shows that profile's
		// name from either source.
		return MEMessageBundleUtil.getMELocalizedLabel("deleteProfileConfirmMessage", meConstants.deleteProfileConfirmMessage(profileName), profileName);
	}
	
	/**
	 * Returns the String "deleteProfileSuccessMessage"
	 * 
	 * @return String Successful message on Delete for delete profile
	 */
	public String deleteProfileSuccessMessage() {
		return MEMessageBundleUtil.getMELocalizedLabel("deleteProfileSuccessMessage", meConstants.deleteProfileSuccessMessage());
	}
	
	/**
	 * Returns the String "cancelProfileConfirmMessage"
	 * 
	 * @return String Confirmation message on Cancel for new/edit profile
	 */
	public String cancelProfileConfirmMessage() {
		return MEMessageBundleUtil.getMELocalizedLabel("cancelProfileConfirmMessage", meConstants.cancelProfileConfirmMessage());
	}
	
	/**
	 * Returns the String "cancelProfileSuccessMessage"
	 * 
	 * @return String Cancel successful message on Cancel for new/edit profile
	 */
	public String cancelProfileSuccessMessage() {
		return MEMessageBundleUtil.getMELocalizedLabel("cancelProfileSuccessMessage", meConstants.cancelProfileSuccessMessage());
	}

	/**
	 * Returns the String "assetType"
	 * 
	 * @return String Asset Type table header column
	 */
	public String assetType() {
		return MEMessageBundleUtil.getMELocalizedLabel("assetType", meConstants.assetType());
	}
	
	/**
	 * Returns the String "thirdPartyId"
	 * 
	 * @return String Third Party ID table header column
	 */
	public String thirdPartyId() {
		return MEMessageBundleUtil.getMELocalizedLabel("thirdPartyId", meConstants.thirdPartyId());
	}
	
	/**
	 * Returns the String "thumbnail"
	 * 
	 * @return String Thumbnail table header column
	 */
	public String thumbnail() {
		return MEMessageBundleUtil.getMELocalizedLabel("thumbnail", meConstants.thumbnail());
	}
	
	/**
	 * Returns the String "name"
	 * 
	 * @return String Name table header column
	 */
	public String name() {
		return MEMessageBundleUtil.getMELocalizedLabel("name", meConstants.name());
	}
	
	/**
	 * Returns the String "year"
	 * 
	 * @return String Year table header column
	 */
	public String year() {
		return MEMessageBundleUtil.getMELocalizedLabel("year", meConstants.year());
	}
	
	/**
	 * Returns the String "type"
	 * 
	 * @return String Type table header column
	 */
	public String type() {
		return MEMessageBundleUtil.getMELocalizedLabel("type", meConstants.type());
	}
	
	/**
	 * Returns the String "actors"
	 * 
	 * @return String Actors table header column
	 */
	public String actors() {
		return MEMessageBundleUtil.getMELocalizedLabel("actors", meConstants.actors());
	}
	
	/**
	 * Returns the String "ranking"
	 * 
	 * @return String Ranking table header column
	 */
	public String ranking() {
		return MEMessageBundleUtil.getMELocalizedLabel("ranking", meConstants.ranking());
	}

	 /**
	 * Returns the String "deConflictIgnoreButton"
	 * 
	 * @return String Ignore Record button
	 */
	public String deConflictIgnoreButton() {
		return MEMessageBundleUtil.getMELocalizedLabel("deConflictIgnoreButton", meConstants.deConflictIgnoreButton());
	}
	
	 /**
	 * Returns the String "deConflictConfirmSelectionButton"
	 * 
	 * @return String Confirm Selection button
	 */
	public String deConflictConfirmSelectionButton() {
		return MEMessageBundleUtil.getMELocalizedLabel("deConflictConfirmSelectionButton", meConstants.deConflictConfirmSelectionButton());
	}
	
	 /**
	 * Returns the String "deConflictPreviewEnhancementButton"
	 * 
	 * @return String Preview Enhancement button
	 */
	public String deConflictPreviewEnhancementButton() {
		return MEMessageBundleUtil.getMELocalizedLabel("deConflictPreviewEnhancementButton", meConstants.deConflictPreviewEnhancementButton());
	}
	
	 /**
	 * Returns the String "deConflictDontEnahanceButton"
	 * 
	 * @return String Don't Enhance button
	 */
	public String deConflictDontEnahanceButton() {
		// The key literal must match the MEConstants method name character for character,
		// including its spelling. Correcting only one side would silently fall back to the
		// default.
		return MEMessageBundleUtil.getMELocalizedLabel("deConflictDontEnahanceButton", meConstants.deConflictDontEnahanceButton());
	}
	
	 /**
	 * Returns the String "deConflictContinueButton"
	 * 
	 * @return String Continue button
	 */
	public String deConflictContinueButton() {
		return MEMessageBundleUtil.getMELocalizedLabel("deConflictContinueButton", meConstants.deConflictContinueButton());
	}
	
	
	 /**
	 * Returns the String "deConflictCancelButton"
	 * 
	 * @return String Cancel button
	 */
	public String deConflictCancelButton() {
		return MEMessageBundleUtil.getMELocalizedLabel("deConflictCancelButton", meConstants.deConflictCancelButton());
	}
	
	
	 /**
	 * Returns the String "deConflictSaveSelectionButton"
	 * 
	 * @return String Save Selection button
	 */
	public String deConflictSaveSelectionButton() {
		return MEMessageBundleUtil.getMELocalizedLabel("deConflictSaveSelectionButton", meConstants.deConflictSaveSelectionButton());
	}
	
	
	 /**
	 * Returns the String "deConflictYes"
	 * 
	 * @return String Dialog Yes label
	 */
	public String deConflictYes() {
		return MEMessageBundleUtil.getMELocalizedLabel("deConflictYes", meConstants.deConflictYes());
	}
	
	
	 /**
	 * Returns the String "deConflictNo"
	 * 
	 * @return String Dialog No label
	 */
	public String deConflictNo() {
		return MEMessageBundleUtil.getMELocalizedLabel("deConflictNo", meConstants.deConflictNo());
	}
	
	/**
	 * Returns the String "emptyFieldMessage"
	 * 
	 * @return String Empty Field Message
	 */
	public String emptyFieldMessage() {
		return MEMessageBundleUtil.getMELocalizedLabel("emptyFieldMessage", meConstants.emptyFieldMessage());
	}
	
	/**
	 * Returns the String "select"
	 * 
	 * @return String Select
	 */
	public String select() {
		return MEMessageBundleUtil.getMELocalizedLabel("select", meConstants.select());
	}	
	
	/**
	 * Returns the String "newProfileHeading"
	 * 
	 * @return String Add new subscription profile heading
	 */
	public String newProfileHeading() {
		return MEMessageBundleUtil.getMELocalizedLabel("newProfileHeading", meConstants.newProfileHeading());
	}
	
	/**
	 * Returns the String "forceConflictResolution"
	 * 
	 * @return String Apply this profile as a fixed rule
	 */
	public String forceConflictResolution() {
		return MEMessageBundleUtil.getMELocalizedLabel("forceConflictResolution", meConstants.forceConflictResolution());
	}	
	
	/**
	 * Returns the String "paramPage"
	 * 
	 * @return String Page
	 */
	public String paramPage() {
		return MEMessageBundleUtil.getMELocalizedLabel("paramPage", meConstants.paramPage());
	}
	
	/**
	 * Returns the String "paramPageLimit"
	 * 
	 * @return String Page Limit
	 */
	public String paramPageLimit() {
		return MEMessageBundleUtil.getMELocalizedLabel("paramPageLimit", meConstants.paramPageLimit());
	}
	
	/**
	 * Returns the String "minRank"
	 * 
	 * @return String Minimum Rank
	 */
	public String minRank() {
		return MEMessageBundleUtil.getMELocalizedLabel("minRank", meConstants.minRank());
	}
	
	/**
	 * Returns the String "maxResults"
	 * 
	 * @return String Max Results
	 */
	public String maxResults() {
		return MEMessageBundleUtil.getMELocalizedLabel("maxResults", meConstants.maxResults());
	}	

	/**
	 * Returns the String "fieldsInUseByRuleMsg"
	 * 
	 * @return String Field is in use by rule(s)
	 */
	public String fieldsInUseByRuleMsg(String fieldName) {
		// The field name reaches both the default and the bundle template. A template without a
		// placeholder simply ignores it.
		return MEMessageBundleUtil.getMELocalizedLabel("fieldsInUseByRuleMsg", meConstants.fieldsInUseByRuleMsg(fieldName), fieldName);
	}	

	/**
	 * Returns the String "deConflictIntroduction"
	 * 
	 * @return String
	 */
	public String deConflictIntroduction() {
		// A long sentence with no arguments. It resolves to the two-argument overload, so no
		// formatting is applied to a bundle entry.
		return MEMessageBundleUtil.getMELocalizedLabel("deConflictIntroduction", meConstants.deConflictIntroduction());
	}	
}
