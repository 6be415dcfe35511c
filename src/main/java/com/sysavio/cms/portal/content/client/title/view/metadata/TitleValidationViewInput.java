/*
 * Holds a heading and two message lists for a validation view and derives counts from them. There
 * are no add methods, so callers fill the lists through the live lists the getters return. clear()
 * empties both lists and drops the heading. Title messages are counted by their type, while every
 * asset message counts as an error.
 */
package com.sysavio.cms.portal.content.client.title.view.metadata;

import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessage;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleValidationMessageType;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;

import java.util.ArrayList;
import java.util.List;

public class TitleValidationViewInput {
	private String headingMessage;
	private List<UITitleValidationMessage> titleValidationMessages = new ArrayList<UITitleValidationMessage>();
	private List<AssetValidationMessage> assetValidationMessages = new ArrayList<AssetValidationMessage>();

	public String getHeadingMessage() {
		return headingMessage;
	}
	public void setHeadingMessage(String headingMessage) {
		this.headingMessage = headingMessage;
	}
	public List<UITitleValidationMessage> getTitleValidationMessages() {
		return titleValidationMessages;
	}
	public List<AssetValidationMessage> getAssetValidationMessages() {
		return assetValidationMessages;
	}
	
	public void clear() {
		titleValidationMessages.clear();
		assetValidationMessages.clear();
		headingMessage = null;
	}
	
	public boolean hasValidationMessages() {
		return titleValidationMessages.size() > 0 || assetValidationMessages.size() > 0;
	}
	
	public int getMessageCount() {
		return titleValidationMessages.size() + assetValidationMessages.size();
	}
	
	/**
	 * Example: 2 title errors, 1 title warning and 3 asset messages give 5 errors and 1 warning,
	 * while getMessageCount() returns 6.
	 */
	public int getErrorMessageCount() {
		int count = getMessageCount(UITitleValidationMessageType.Error);
		
		// Note: indicate all asset-related validation failures as ERRORS
		count += assetValidationMessages.size();

		return count;
	}
	
	public int getWarningMessageCount() {
		return getMessageCount(UITitleValidationMessageType.Warning);
	}
	
	public int getInformationMessageCount() {
		return getMessageCount(UITitleValidationMessageType.Information);
	}
	
	/**
	 * equals is called on the requested type, so a message whose type is null is skipped rather
	 * than causing an exception.
	 */
	private int getMessageCount(UITitleValidationMessageType messageType) {
		int count = 0;
		for (UITitleValidationMessage message : titleValidationMessages) {
			if (messageType.equals(message.getMessageType())) {
				count++;
			}
		}
		
		return count;
	}
}
