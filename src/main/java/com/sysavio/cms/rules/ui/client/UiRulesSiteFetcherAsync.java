/*
 * Callback form of UiRulesSiteFetcher; sites and MSOs arrive later, each through its own
 * AsyncCallback, as two independent calls.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.msooverride.UiMso;

import java.util.List;

public interface UiRulesSiteFetcherAsync {

    void getSites(AsyncCallback<List<UISite>> callback);

    void getMsos(AsyncCallback<List<UiMso>> callback);

}
