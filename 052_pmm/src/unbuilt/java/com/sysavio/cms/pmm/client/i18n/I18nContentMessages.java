/*
 * Builds alert texts with parameters. Each method formats a default from the GWT-generated
 * ContentMessages, then passes the key, that default and the same arguments to the "partner"
 * message util.
 */
package com.sysavio.cms.pmm.client.i18n;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

public class I18nContentMessages {
  private ContentMessages messages = (ContentMessages) GWT.create(ContentMessages.class);

  private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("partner");

  public String plannerAlert(String date, String partnerName, String titles) {
    String defValue = messages.plannerAlert(date, partnerName, titles);
    // The arguments go into the array in the same order as in the default call, so both lookups
    // receive matching values.
    return messageUtil.getMessage("plannerAlert", defValue, new Object [] {date, partnerName, titles});
  }

  public String pitchScheduleAlert(String siteName, String date, String titles) {
    String defValue = messages.pitchScheduleAlert(siteName, date, titles);
    return messageUtil.getMessage("pitchScheduleAlert", defValue, new Object [] {siteName, date, titles});
  }
}
