/*
 * Keeps partner-user links in step with user lifecycle events. On create, when the provider portal
 * license check returns false, the new user is linked to the first active partner of type SELF.
 * When the check returns true or throws, create does nothing. Before a user is deleted, every
 * partner-user record for that user name is removed; the delete and update events do nothing.
 */
package com.sysavio.cms.content_trafficking;

import com.sysavio.cms.content_trafficking.authorization.licensing.PlanningLicenseManager;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.usermgmt.service.IUserActionCallback;
import com.sysavio.neptune.usermgmt.service.UserActionException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import org.apache.log4j.Logger;

public class UserActionCallbackImpl implements IUserActionCallback {

    /**
     * Static, so one manager is shared by all instances, while pm is looked up for each instance.
     */
    private static final IPartnerUserManager partnerService = InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);

    IPartnerManagement pm = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    private Logger logger = Logger.getLogger(UserActionCallbackImpl.class);

    @Override
    public void onCreate(User createdUser) throws UserActionException {
        try {

            if (PlanningLicenseManager.getInstance().isProviderPortalLicensed()) {
                //if user management is licensed then allow user to create partner user
                return;
            }
        } catch (Exception ex) {
            logger.error("Error reading license", ex);
            // Any exception, not just license errors, ends the method without creating a link.
            return;//do not continue if license read error
        }

        // user management feature is not licensed so auto assign created user to self partner
        long selfPartnerId = -1;
        //select partner
        List<Partner> partners = pm.getAllActivePartners();
        for (int i = 0; i < partners.size(); i++) {
            Partner p = partners.get(i);
            // The first SELF partner in the order returned by getAllActivePartners wins.
            if (p.getType().equals(PartnerType.SELF)) {
                selfPartnerId = p.getId();
                break;
            }
        }

        //create partner user relation for self active partner
        PartnerUser pUser = new PartnerUser();
        pUser.setPartnerId(selfPartnerId);
        pUser.setUserName(createdUser.getUserName());
        partnerService.create(pUser);
    }

    @Override
    public void onDelete(User deletedUser) throws UserActionException {
    }

    @Override
    public void onBeforeDelete(User aboutToBeDeletedUser) throws UserActionException {
        // Runs while the user still exists; records are found by user name and each is deleted by
        // its own id.
        List<PartnerUser> pUsers = partnerService.getByUserName(aboutToBeDeletedUser.getUserName());

        for (int i = 0; i < pUsers.size(); i++) {
            partnerService.delete(pUsers.get(i).getId());
        }
    }

    @Override
    public void onUpdate(User updatedUser) throws UserActionException {
    }
}
