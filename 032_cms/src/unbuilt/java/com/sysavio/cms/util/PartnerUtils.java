package com.sysavio.cms.util;

import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Class PartnerUtils.
 */
public class PartnerUtils {

    /**
     * Looked up on first use in getPartnerService and kept for later calls.
     */
    private static IPartnerUserManager partnerService;

    private PartnerUtils() {}

    /**
     * Gets the partner service.
     *
     * @return the partner service
     */
    private static IPartnerUserManager getPartnerService() {
        if (partnerService == null) {
            partnerService = (IPartnerUserManager)InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);
        }
        return partnerService;

    }

    /**
     * Check authorization.
     *
     * @param partnerId the partner id
     * @return true, if successful
     */
    public static boolean checkAuthorization(Long partnerId) {
        // A SELF partner grants access to any partner id. Otherwise the id must match one of the
        // user's partners. A user with no partners gets false.
        List<Partner> partners = getPartnerService().getPartnersByCurrentUser();

        if (partners.isEmpty()) {
            return false;
        }

        for (Partner p : partners) {
            if (p.getType().equals(PartnerType.SELF) || p.getId() == partnerId.longValue()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the authorized partner ids.
     *
     * @return the authorized partner ids
     * @throws UnauthorizedUserException the unauthorized user exception
     */
    public static List<Long> getAuthorizedPartnerIds() throws UnauthorizedUserException {
        return getAuthorizedPartnerIds(null);
    }

    /**
     * Calculate the authorization partner Ids by given request partner Ids.
     * Returns the authorized partner Ids of the current user if no request ids are given.
     *
     * @param requestPartnerIds the request partner ids
     * @return list of authorization partner Ids
     * @throws UnauthorizedUserException if no partner is accessible or some requested partner is not accessible
     */
    public static List<Long> getAuthorizedPartnerIds(List<Long> requestPartnerIds) throws UnauthorizedUserException {
        
        // Null is handled like an empty list, which means "all accessible partners".
        if (requestPartnerIds == null) {
            requestPartnerIds = Collections.emptyList();
        }
        
        List<Partner> partners = getPartnerService().getPartnersByCurrentUser();

        if (partners.isEmpty()) {
            throw new UnauthorizedUserException();
        }

        List<Long> partnerIds = new ArrayList<Long>();
        for (Partner p : partners) {
            // A SELF partner skips the check and returns the request ids unchanged, so an empty
            // request gives an empty list here, not the partner list.
            if (p.getType().equals(PartnerType.SELF)) {
                return requestPartnerIds;
            }
            partnerIds.add(Long.valueOf(p.getId()));
        }
        
        if (!requestPartnerIds.isEmpty()) {
            //check if the given ids is allowed to be visible for this user
            ArrayList<Long> localPartnerIds = new ArrayList<Long>(requestPartnerIds);
            // The remaining ids are requested but not held. For example, a request of [3, 7]
            // against partners [3, 5] leaves [7] and throws "...partners:[7]".
            localPartnerIds.removeAll(partnerIds);
            if (!localPartnerIds.isEmpty()) {
                //exists some id are not allowed to be visible for this user
                StringBuilder message = new StringBuilder("You hava no permission to access these partners:[");
                for(Long id : localPartnerIds) {
                    message.append(id).append(',');
                }
                // Replaces the trailing comma with the closing bracket. The list is non-empty
                // here, so a comma is always present.
                message.setCharAt(message.length() - 1, ']');
                throw new UnauthorizedUserException(message.toString());
            }
        }
        
        // With no request ids, the user's own partner ids are returned.
        return requestPartnerIds.isEmpty() ? partnerIds : requestPartnerIds ;
    }

}
