/*
 * Static helpers that decide which partner IDs the current caller may access. They look up the
 * caller's partners through a partner user manager that is fetched on first use. Callers with no
 * principal, or the "services" principal, skip every partner check.
 */
package com.sysavio.cms.util;

import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.SecurityInfo;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PartnerUtils {

	private PartnerUtils() {
	}

	private static IPartnerUserManager partnerService = null;
	
	/**
	 * The first call looks up the manager by name and keeps it in the static field, and later
	 * calls reuse it.
	 */
	private static IPartnerUserManager getPartnerService() {
		 if ( partnerService == null) {
			 partnerService = InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);
		 }
		 return partnerService;
	}

	public static boolean checkAuthorization(Long partnerId) {
		
		if (isAuthByCert()) {
			return true;
		}

		List<Partner> partners = getPartnerService().getPartnersByCurrentUser();
		if (partners.isEmpty()) {
			return false;
		}
		for (Partner p: partners) {
			// A SELF partner grants access to any requested ID.
			if (p.getType().equals(PartnerType.SELF) || p.getId() == partnerId) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Get authorized partners without any requested partner IDs.
	 * @return Valid partner's ID list
	 * @throws UnauthorizedUserException
	 */
	public static List<Long> getAuthorizedPartnerIds() throws UnauthorizedUserException {
		return getAuthorizedPartnerIds(null);
	}
	
	public static List<Long> getAuthorizedPartnerIds(List<Long> requestPartnerIds) throws UnauthorizedUserException {		
		if (isAuthByCert()) {
			// A certificate caller gets an empty list whatever IDs were requested.
			return Collections.emptyList();
		}

		if (requestPartnerIds == null) {
			requestPartnerIds = Collections.emptyList();
		}

		List<Partner> partners = getPartnerService().getPartnersByCurrentUser();
		if (partners.isEmpty()) {
			throw new UnauthorizedUserException();
		}
		List<Long> partnerIds = new ArrayList<Long>();
		for (Partner p: partners) {
			// With a SELF partner, the request comes back unchanged, even if it is empty.
			if (p.getType().equals(PartnerType.SELF)) {
				// This means authorized partners are all
				return requestPartnerIds;
			}
			partnerIds.add(p.getId());
		}
		
		if (!requestPartnerIds.isEmpty()) {
			ArrayList<Long> localPartnerIds =  new ArrayList<Long>(requestPartnerIds);
			// The IDs left over are the requested ones the user lacks, e.g. a request of [1,2,3]
			// with partners [1,3] leaves [2].
			localPartnerIds.removeAll(partnerIds);
			// Found that some partners are unauthorized
			if (!localPartnerIds.isEmpty()) {
				StringBuilder message = new StringBuilder("You hava no permission to access these partners:[");
				for (Long id: localPartnerIds) {
					message.append(id).append(',');
				}
				// The list is non-empty here, so the text ends with a comma, and this swaps it for
				// "]", giving "...partners:[2]".
				message.setCharAt(message.length() -1, ']');
				throw new UnauthorizedUserException(message.toString());
			}
		}
		
		// An empty request means every partner ID the user holds.
		return requestPartnerIds.isEmpty() ? partnerIds: requestPartnerIds;
	}
	
	/**
	 * No caller principal, or the "services" principal, counts as certificate authentication.
	 */
	public static boolean isAuthByCert() {
		Principal principal = SecurityInfo.getCallerPrincipal();
		if (null != principal && !"services".equals(principal.getName())) {
			return false;
		}
		return true;
	}
}
