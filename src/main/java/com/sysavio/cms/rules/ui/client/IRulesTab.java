package com.sysavio.cms.rules.ui.client;

/**
 * interface an object must implement if it wants to know to refresh itself.
 */
public interface IRulesTab {
    public void refreshTab(String order);
}
