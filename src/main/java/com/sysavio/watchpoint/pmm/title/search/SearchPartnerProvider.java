package com.sysavio.watchpoint.pmm.title.search;

import java.util.ArrayList;
import java.util.List;

import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.partner.PartnerManager;
import com.sysavio.watchpoint.pmm.partner.PartnerUserManager;

/**
 * Gives the ids of the partners whose titles a user may search: the active partners linked to the
 * user with their children, or every active partner for a user of the self partner.
 */
public class SearchPartnerProvider {

    private SearchPartnerProvider() {
    }

    /**
     * @throws UnauthorizedUserException when the user is linked to no active partner
     */
    public static List<Long> getParnterIds(String userName) throws UnauthorizedUserException {
        IPartnerUserManager partnerUsers = PartnerUserManager.getInstance();
        List<Partner> partners = partnerUsers.isSelfPartnerUser(userName)
                ? PartnerManager.getInstance().getAllActivePartners()
                : partnerUsers.getPartnersByUserName(userName);
        if (partners == null || partners.isEmpty()) {
            throw new UnauthorizedUserException("User " + userName + " is associated with no partner");
        }
        List<Long> partnerIds = new ArrayList<Long>(partners.size());
        for (Partner partner : partners) {
            partnerIds.add(partner.getId());
        }
        return partnerIds;
    }
}
