/*
 * Wraps ContentMessages for callers that want a possibly overridden text. Each method first
 * formats the compiled-in message with its arguments. It then calls
 * UILocalizedMessageUtil.getMessage with the method's key string, that text as the default and the
 * same arguments, and returns the result. The util is bound to the one bundle name chosen at
 * construction.
 */
package com.sysavio.cms.portal.content.client.i18n;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

/**
 * Localized messages access class: each message comes from {@link ContentMessages} unless the
 * user has customized it in the given message group (by default "content").
 */
public class I18nContentMessages {

    /**
     * Made with GWT.create, so it yields the ContentMessages implementation of the compiled
     * locale; each wrapper instance creates its own.
     */
    private ContentMessages messages = (ContentMessages) GWT.create(ContentMessages.class);
    private UILocalizedMessageUtil messageUtil;

    public I18nContentMessages() {
        // With no argument the wrapper uses the "content" bundle name.
        this("content");
    }

    public I18nContentMessages(String bundleName) {
        // One util per wrapper, bound to this bundle name for the wrapper's lifetime.
        this.messageUtil = new UILocalizedMessageUtil(bundleName);
    }

    public String exportLimit(int exportLimit) {
        // The default text is formatted before the lookup, even if the util then returns another
        // text. The key literal must equal the ContentMessages method name, because nothing checks
        // the string at compile time.
        String defVal = messages.exportLimit(exportLimit);
        return messageUtil.getMessage("exportLimit", defVal, exportLimit);
    }

    public String labelAvailableContentClassList() {
        String defVal = messages.labelAvailableContentClassList();
        // A message without parameters passes only its key and default text.
        return messageUtil.getMessage("labelAvailableContentClassList", defVal);
    }

    public String labelNumberOfTitlesFound(Integer numOfTitles) {
        // The same Integer goes both into the default text and to the util, so a custom text
        // receives the value the default was formatted with.
        String defVal = messages.labelNumberOfTitlesFound(numOfTitles);
        return messageUtil.getMessage("labelNumberOfTitlesFound", defVal, numOfTitles);
    }

    public String labelSelectedContentClassList() {
        String defVal = messages.labelSelectedContentClassList();
        return messageUtil.getMessage("labelSelectedContentClassList", defVal);
    }

    public String columnContentClass() {
        String defVal = messages.columnContentClass();
        return messageUtil.getMessage("columnContentClass", defVal);
    }

    public String confirmationMessage(String message) {
        String defVal = messages.confirmationMessage(message);
        return messageUtil.getMessage("confirmationMessage", defVal, message);
    }

    public String errorServiceNotFound(String serviceType) {
        String defVal = messages.errorServiceNotFound(serviceType);
        return messageUtil.getMessage("errorServiceNotFound", defVal, serviceType);
    }

    public String exceedMaxTitlesError() {
        String defVal = messages.exceedMaxTitlesError();
        return messageUtil.getMessage("exceedMaxTitlesError", defVal);
    }

    public String exportAllTitlesConfirmationMessage() {
        String defVal = messages.exportAllTitlesConfirmationMessage();
        return messageUtil.getMessage("exportAllTitlesConfirmationMessage", defVal);
    }

    public String labelSiteName() {
        String defVal = messages.labelSiteName();
        return messageUtil.getMessage("labelSiteName", defVal);
    }

    public String noRecordsFound(int count) {
        String defVal = messages.noRecordsFound(count);
        return messageUtil.getMessage("noRecordsFound", defVal, count);
    }

    public String targetConfirmMessageWithSiteDependency(String selectedSite) {
        String defVal = messages.targetConfirmMessageWithSiteDependency(selectedSite);
        return messageUtil.getMessage("targetConfirmMessageWithSiteDependency", defVal, selectedSite);
    }

    public String targetToFailedSitesFailure(String size) {
        String defVal = messages.targetToFailedSitesFailure(size);
        return messageUtil.getMessage("targetToFailedSitesFailure", defVal, size);
    }

    public String targetToFailedSitesTargetedMessage(String size) {
        String defVal = messages.targetToFailedSitesTargetedMessage(size);
        return messageUtil.getMessage("targetToFailedSitesTargetedMessage", defVal, size);
    }

    public String targetToFailedSitesUntargetedMessage(String size) {
        String defVal = messages.targetToFailedSitesUntargetedMessage(size);
        return messageUtil.getMessage("targetToFailedSitesUntargetedMessage", defVal, size);
    }

    public String notifySucceedAddReferenced(String titleName) {
        String defVal = messages.notifySucceedAddReferenced(titleName);
        return messageUtil.getMessage("notifySucceedAddReferenced", defVal, titleName);
    }

    public String errorFailedToInitAssetTableDataProvider(String reason) {
        String defVal = messages.errorFailedToInitAssetTableDataProvider(reason);
        return messageUtil.getMessage("errorFailedToInitAssetTableDataProvider", defVal, reason);
    }

    public String matchingRecordCount(int count) {
        String defVal = messages.matchingRecordCount(count);
        // As in every method here, arguments reach the util in the order of the message's
        // parameters, which its placeholders follow.
        return messageUtil.getMessage("matchingRecordCount", defVal, count);
    }
}
