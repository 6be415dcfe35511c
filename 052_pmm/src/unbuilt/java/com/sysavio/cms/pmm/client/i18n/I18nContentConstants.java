/*
 * Supplies partner-screen text. Each accessor first takes a compile-time default from the
 * GWT-generated ContentConstants. It then passes that default and a string key to a
 * UILocalizedMessageUtil built with "partner" and returns what that lookup yields. Both fields are
 * created once per instance and shared by every accessor, and no call order is needed.
 */
package com.sysavio.cms.pmm.client.i18n;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

public class I18nContentConstants {
  /**
   * GWT.create uses deferred binding to pick the generated implementation for the compiled locale,
   * which is where each default text comes from.
   */
  private ContentConstants messages = GWT.create(ContentConstants.class);

  private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("partner");

  /**
   * Every accessor follows this pattern. The key literal equals the method name, so a rename has
   * to change both to keep the two lookups on the same key.
   */
  public String addTitlesServiceName() {
    String defVal = messages.addTitlesServiceName();
    return messageUtil.getMessage("addTitlesServiceName",defVal);
  }

  public String addTitlesServiceDescription() {
    String defVal = messages.addTitlesServiceDescription();
    return messageUtil.getMessage("addTitlesServiceDescription",defVal);
  }

  public String addTitlesServiceSuccess0() {
    String defVal = messages.addTitlesServiceSuccess0();
    return messageUtil.getMessage("addTitlesServiceSuccess0",defVal);
  }

  public String addTitlesServiceSuccess1() {
    String defVal = messages.addTitlesServiceSuccess1();
    return messageUtil.getMessage("addTitlesServiceSuccess1",defVal);
  }

  public String addTitlesServiceScheduleFailure() {
    String defVal = messages.addTitlesServiceScheduleFailure();
    return messageUtil.getMessage("addTitlesServiceScheduleFailure",defVal);
  }

  public String scheduleRequiredFailure() {
    String defVal = messages.scheduleRequiredFailure();
    return messageUtil.getMessage("scheduleRequiredFailure",defVal);
  }
  
  /**
   * Upper-case accessors use the same pattern, and their keys are passed exactly as written,
   * underscores included.
   */
  public String VAL_SCHEDULE_003() {
    String defVal = messages.VAL_SCHEDULE_003();
    return messageUtil.getMessage("VAL_SCHEDULE_003",defVal);
  }

  public String INACTIVE_TITLE() {
    String defVal = messages.INACTIVE_TITLE();
    return messageUtil.getMessage("INACTIVE_TITLE",defVal);
  }

  public String alertsTitle() {
    String defVal = messages.alertsTitle();
    return messageUtil.getMessage("alertsTitle",defVal);
  }

  public String alertsNoData() {
    String defVal = messages.alertsNoData();
    return messageUtil.getMessage("alertsNoData",defVal);
  }

  public String componentDisplayName() {
    String defVal = messages.componentDisplayName();
    return messageUtil.getMessage("componentDisplayName",defVal);
  }

  public String menuItemPartners() {
    String defVal = messages.menuItemPartners();;
    return messageUtil.getMessage("menuItemPartners", defVal);
  }

  public String menuItemPartnersView() {
    String defVal = messages.menuItemPartnersView();
    return messageUtil.getMessage("menuItemPartnersView", defVal);
  }

  public String menuItemPartnersSchedule() {
    String defVal = messages.menuItemPartnersSchedule();
    return messageUtil.getMessage("menuItemPartnersSchedule", defVal);
  }

  /**
   * Takes the key at run time instead of a fixed method, and uses the same key string for both the
   * default and the util lookup.
   */
  public String getString(String key) {
    String defVal = messages.getString(key);
    return messageUtil.getMessage(key, defVal);
  }
}
