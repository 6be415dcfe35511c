/*
 * Callback form of UiLicenseDataProvider; a result with needsUpdate false comes from the
 * no-argument constructor and carries no tree or date, so callers check that flag first.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.rules.ui.client.licenseassignment.UiLicense;

import java.util.Date;
import java.util.List;

public interface UiLicenseDataProviderAsync {

    void getContractField(Date lastUpdatedDate, AsyncCallback<LicensingDataProviderResults> callback);
    void getAvailableLicenses(AsyncCallback<List <UiLicense>> callback);

}
