/*
 * GWT RPC contract for license data: the available licenses, and contract field data wrapped in
 * LicensingDataProviderResults, whose needsUpdate flag tells whether its tree and date were set.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.rules.ui.client.licenseassignment.UiLicense;

import java.util.Date;
import java.util.List;

@RemoteServiceRelativePath("service/rules/uiLicenseDataProvider")
public interface UiLicenseDataProvider extends RemoteService {
    public LicensingDataProviderResults getContractField(Date lastUpdateDate);
    public List <UiLicense> getAvailableLicenses();
}
