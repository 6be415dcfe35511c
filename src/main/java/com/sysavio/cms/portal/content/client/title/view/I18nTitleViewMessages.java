/*
 * Supplies the title view with its display texts. Each method reads the compiled-in default from
 * TitleViewMessages and passes it, together with a key, to UILocalizedMessageUtil, whose answer is
 * returned.
 */
package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

/**
 * Localized title view messages: each message comes from {@link TitleViewMessages} unless the
 * user has customized it in the "content" message group.
 */
public class I18nTitleViewMessages {

    /**
     * GWT.create builds the messages implementation through deferred binding, once for each
     * instance of this class.
     */
    private TitleViewMessages messages = (TitleViewMessages) GWT.create(TitleViewMessages.class);
    /**
     * Every lookup made by this class names the "content" group.
     */
    private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("content");

    /**
     * Each key is a string literal equal to the method name, so renaming a method leaves its key
     * unchanged and stored customizations still match.
     */
    public String distDependencyTimeout() {
        String defVal = messages.distDependencyTimeout();
        return messageUtil.getMessage("distDependencyTimeout", defVal);
    }

    public String distSystemCrash() {
        String defVal = messages.distSystemCrash();
        return messageUtil.getMessage("distSystemCrash", defVal);
    }

    public String distributionSitesTableNameColumn() {
        String defVal = messages.distributionSitesTableNameColumn();
        return messageUtil.getMessage("distributionSitesTableNameColumn", defVal);
    }

    public String distributionSitesTableStatusColumn() {
        String defVal = messages.distributionSitesTableStatusColumn();
        return messageUtil.getMessage("distributionSitesTableStatusColumn", defVal);
    }

    public String distributionSitesTableTitleIdColumn() {
        String defVal = messages.distributionSitesTableTitleIdColumn();
        return messageUtil.getMessage("distributionSitesTableTitleIdColumn", defVal);
    }

    public String distributionTimeout() {
        String defVal = messages.distributionTimeout();
        return messageUtil.getMessage("distributionTimeout", defVal);
    }

    public String distLimitExceeded() {
        String defVal = messages.distLimitExceeded();
        return messageUtil.getMessage("distLimitExceeded", defVal);
    }

    /**
     * The default is fetched again on every call, so each call makes two lookups, first the
     * default and then the group message.
     */
    public String historyErrorMoreThanTwoRevisions() {
        String defVal = messages.historyErrorMoreThanTwoRevisions();
        return messageUtil.getMessage("historyErrorMoreThanTwoRevisions", defVal);
    }

    public String historyErrorLessThanTwoRevisions() {
        String defVal = messages.historyErrorLessThanTwoRevisions();
        return messageUtil.getMessage("historyErrorLessThanTwoRevisions", defVal);
    }


}
