/*
 * Resolves MSO override labels by reading a text from the GWT-generated messages object and
 * passing it, with a lookup key, to messageUtil.getMessage.
 */
package com.sysavio.cms.portal.ui.title.client.msooverrides;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

public class I18nMSOOverridesConstants{

    private MSOOverridesConstants messages;

    private UILocalizedMessageUtil messageUtil;

    public I18nMSOOverridesConstants(){
        messages = GWT.create(MSOOverridesConstants.class);
        messageUtil = new UILocalizedMessageUtil("content");
    }
    
    public String noMSOs() {
    String defVal= messages.noMSOs();
        return messageUtil.getMessage("noMSOs", defVal);
    }
    
    /**
     * methodKey is used both to read messages and as the messageUtil key, and nothing here catches
     * a failure from messages.getString.
     */
    public String getString(String methodKey) {
        String defVal= messages.getString(methodKey);
        return messageUtil.getMessage(methodKey,defVal);
    }
    
    
}
