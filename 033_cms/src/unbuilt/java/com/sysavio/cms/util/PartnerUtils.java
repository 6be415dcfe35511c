/*
 * Works out which partners the current user may access, from the partner list that an injected
 * partner-user manager returns for that user. The boolean check answers for a single partner id.
 * getAuthorizedPartnerIds checks a requested id list and throws UnauthorizedUserException when the
 * user has no partners or asks for ids outside their own. A partner of type SELF grants
 * unrestricted access in both paths.
 */
package com.sysavio.cms.util;

import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PartnerUtils {

	/**
	 * Resolved once when the class loads and shared by every call.
	 */
	private static final IPartnerUserManager partnerService = (IPartnerUserManager) InjectionUtil.injectInstance("PartnerServices/PartnerUserManager", IPartnerUserManager.class);
	
	public static boolean checkAuthorization(Long partnerId) {
		List<Partner> partners = partnerService.getPartnersByCurrentUser();
		// A user with no partners is denied outright.
		if(partners.size() == 0)
			return false;
		for(Partner p:partners) {
			if(p.getType().equals(PartnerType.SELF) || p.getId() == partnerId) {
				return true;
			}
		}
		return false;
	}
	
	public static List<Long> getAuthorizedPartnerIds() throws UnauthorizedUserException {
		return getAuthorizedPartnerIds(null);
	}
	
	public static List<Long> getAuthorizedPartnerIds(List<Long> requestPartnerIds) throws UnauthorizedUserException {
		if(requestPartnerIds == null) {
			requestPartnerIds = Collections.emptyList();
		}
		
		List<Partner> partners = partnerService.getPartnersByCurrentUser();
		if(partners.size() == 0)
			throw new UnauthorizedUserException();
		List<Long> partnerIds = new ArrayList<Long>();
		for(Partner p:partners) {
			// A SELF partner returns the request unchanged, even an empty one, without checking
			// any ids.
			if(p.getType().equals(PartnerType.SELF)) {
				return requestPartnerIds;
			}
			partnerIds.add(p.getId());
		}
		
		if(!requestPartnerIds.isEmpty()) {
			//user has no permission to access the partner.
			List<Long> localPartnerIds = new ArrayList<Long>(requestPartnerIds);
			// Whatever survives removal is unauthorised. For example, a request of [1,5] against
			// the user's [1,2] leaves [5], giving "...:[5]".
			localPartnerIds.removeAll(partnerIds);
			if(!localPartnerIds.isEmpty()) {
				StringBuilder message = new StringBuilder("You hava no permission to access these partners:[");
				for(Long id : localPartnerIds) {
					message.append(id).append(',');
				}
				// The list is non-empty here, so the last character is the trailing comma, which
				// becomes the closing bracket.
				message.setCharAt(message.length() - 1, ']');
				throw new UnauthorizedUserException(message.toString());
			}
		}
		// An empty request yields all of the user's partner ids; otherwise the fully validated
		// request is returned.
		return requestPartnerIds.isEmpty() ? partnerIds : requestPartnerIds;
	}
}
