/*
 * Lists the configurable field types. Each carries a fallback label and three flags: whether it is
 * generic, and whether its table has paging and sorting. getDisplayName returns the localized
 * label from a message bundle shared by all constants. Because keys are ordinals, reordering or
 * inserting constants changes the key of every later one.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.configurablefield;

import com.ericsson.cms.contractmgmt.client.I18nContractComponentMessages;
import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * This is the set of fields that can be configured.
 * 
 * The key of each field equals its ordinal.
 */
public enum ConfigurableFieldTypeEnum implements IsSerializable {
	
	/**
	 * Flags are isGeneric, hasPageFeature and hasSortFeature; for example, Platform has all three
	 * set, Device only paging and sorting, and Currency none.
	 */
	ContractType("Contract Type", true, false, false), 
	DealType("Deal Type", true, false, false), 
	LicenseType("License Type", true, false, false), 
	Platform("Platform", true, true, true), 
	Device("Device", false, true, true), 
	DeliveryMethod("Delivery Method", true, false, false), 
	MediaType("Media Type", true, false, false),
	Ownership("Ownership", true, false, false),
	MetaFormat("Meta Format", true, false, false),
	Currency("Currency", false, false, false),
	Frequency("Frequency", true, false, false),
	Language("Language", true, false, false),
	ContentProvider("Content Provider", false, false, false),
    ;

	/**
	 * Static and created lazily on the first getDisplayName call, then shared by every constant.
	 */
	private static I18nContractComponentMessages messages;
	private String displayName;
	private boolean isGeneric;
	private boolean hasPageFeature;
	private boolean hasSortFeature;

	private ConfigurableFieldTypeEnum(String displayName, boolean isGeneric, boolean hasPageFeature, boolean hasSortFeature) {
		this.displayName = displayName;
		this.isGeneric = isGeneric;
		this.hasPageFeature = hasPageFeature;
		this.hasSortFeature = hasSortFeature;
	}
	
	public String getDisplayName() {
		if (messages == null) {
			messages = new I18nContractComponentMessages();
		}
		// The constructor label is kept as a fallback; every current constant has a case below, so
		// a localized message is returned for each.
		String displayName = this.displayName;
		switch (this) {
		case ContractType:
			displayName = messages.contractTypeDisplayName();
			break;
		case DealType:
			displayName = messages.dealTypeDisplayName();
			break;
		case LicenseType:
			displayName = messages.licenseTypeDisplayName();
			break;
		case Platform:
			displayName = messages.platformDisplayName();
			break;
		case Device:
			displayName = messages.deviceDisplayName();
			break;
		case DeliveryMethod:
			displayName = messages.deliveryMethodTypeDisplayName();
			break;
		case MediaType:
			displayName = messages.mediaTypeDisplayName();
			break;
		case Ownership:
			displayName = messages.ownershipDisplayName();
			break;
		case MetaFormat:
			displayName = messages.metaFormatDisplayName();
			break;
		case Currency:
			displayName = messages.currencyDisplayName();
			break;
		case Frequency:
			displayName = messages.frequencyTypeDisplayName();
			break;
		case Language:
			displayName = messages.languageTypeDisplayName();
			break;
		case ContentProvider:
			displayName = messages.contentProviderDisplayName();
			break;
		}
		return displayName;
	}
	public boolean isGeneric() {
		return this.isGeneric;
	}

	public boolean hasPageFeature() {
		return this.hasPageFeature;
	}

	public boolean hasSortFeature() {
		return this.hasSortFeature;
	}

}
