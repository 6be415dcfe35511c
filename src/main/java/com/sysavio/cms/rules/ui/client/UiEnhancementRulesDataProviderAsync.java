/*
 * Callback form of UiEnhancementRulesDataProvider; the date passed here becomes the date argument
 * of the server method.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionProfilesList;

import java.util.Date;

public interface UiEnhancementRulesDataProviderAsync {


    void getSubscritionProvides(Date lastUpdatedDate, AsyncCallback<UiSubscriptionProfilesList> callback);
    
}
