/*
 * Shared permission rules for the partner scheduler clients: viewing needs PARTNER_VIEW, creating,
 * activating, inactivating, enabling or disabling execution and deleting need PARTNER_MODIFY, and
 * any other action is allowed. Subclasses supply only the name.
 */
package com.sysavio.cms.pmm.client;

import com.ericsson.cms.scheduling.ui.client.Action;
import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;

public abstract class PartnerUISchedulerClient implements IUISchedulerClient {

    @Override
    public boolean isUserAuthorized(Action action) {
        switch (action) {
            case VIEW:
                return PermissionManager.isAuthorized(PermissionManager.PARTNER_VIEW);
            case CREATE:
            case ACTIVATE:
            case INACTIVATE:
            case ENABLE_EXECUTION:
            case DISABLE_EXECUTION:
            case DELETE:
                return PermissionManager.isAuthorized(PermissionManager.PARTNER_MODIFY);
            default:
                return true;
        }
    }

}
