/*
 * GWT RPC contract returning a UiSubscriptionProfilesList for a given date; the async twin must
 * repeat the method name getSubscritionProvides exactly as spelled.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionProfilesList;

import java.util.Date;

@RemoteServiceRelativePath("service/rules/uiEnhancementRulesDataProvider")
public interface UiEnhancementRulesDataProvider extends RemoteService{

    UiSubscriptionProfilesList getSubscritionProvides(Date date);
}
