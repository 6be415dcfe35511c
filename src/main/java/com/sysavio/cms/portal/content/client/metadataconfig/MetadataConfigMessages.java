package com.sysavio.cms.portal.content.client.metadataconfig;

import com.google.gwt.i18n.client.Messages;

/**
 * Messages of the standard-field tabs.
 */
public interface MetadataConfigMessages extends Messages {

	/**
	 * Shown after entries were deleted: the kind of entry (tab name) and the deleted keys
	 */
	String metadataDeleteMessage(String metadataType, String items);

	/**
	 * Shown after an entry was saved: the kind of entry (tab name) and its key
	 */
	String metadataCreateMessage(String metadataType, String item);
}
