/*
 * GWT RPC contract that fetches the UISite list and the UiMso list for the rules screens; either
 * call may fail with NeptuneException, which reaches the async callback's onFailure.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.msooverride.UiMso;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/rules/uiRulesSiteFetcher")
public interface UiRulesSiteFetcher extends RemoteService{
    public List<UISite> getSites() throws NeptuneException;
    public List<UiMso> getMsos() throws NeptuneException;
}
