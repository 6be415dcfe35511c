/*
 * Exposes a stateless EJB named PartnerUserManager that answers partner-user queries and changes
 * by forwarding each interface method, with its arguments unchanged, to the IPartnerUserManager
 * found in the default ServiceRegistry. Each method calls getService and returns that service's
 * result as is, so lookups, deletes and current-user checks are all decided by the registered
 * service. The proxy keeps no state between calls, so callers need no particular call order.
 */
package com.sysavio.cms.contentmgmt.ejb.partner;

import com.sysavio.cms.contentmgmt.ejb.ServiceProxy;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import javax.ejb.Stateless;

/**
 * Proxy for the partner user manager. Callers look it up as cms/PartnerUserManager/local.
 */
@Stateless(name = "PartnerUserManager")
public class PartnerUserManagerProxy extends ServiceProxy<IPartnerUserManager>implements IPartnerUserManager
{
	/**
	 * Fixed version id for serialization; leave it unchanged unless the serialized form has to
	 * change.
	 */
	private static final long serialVersionUID = 1L;
	
	@Override
	public PartnerUser get(final Long partnerUserId)
	{
		return getService().get(partnerUserId);
	}
	
	@Override
	public PartnerUser create(final PartnerUser partnerUser)
	{
		return getService().create(partnerUser);
	}
	
	@Override
	public boolean delete(final Long partnerUserId)
	{
		return getService().delete(partnerUserId);
	}
	
	/**
	 * Passes only the parent user id; which child records are removed and what the boolean means
	 * are decided by the registered service.
	 */
	@Override
	public boolean deleteUserForChildrenOnly(final Long parentPartnerUserId)
	{
		return getService().deleteUserForChildrenOnly(parentPartnerUserId);
	}
	
	@Override
	public PartnerUser getByPartnerAndUserName(final Long partnerId, final String userName)
	{
		return getService().getByPartnerAndUserName(partnerId, userName);
	}
	
	@Override
	public List<PartnerUser> getByPartner(final Long partnerId)
	{
		return getService().getByPartner(partnerId);
	}
	
	@Override
	public List<PartnerUser> getByUserName(final String userName)
	{
		return getService().getByUserName(userName);
	}
	
	/**
	 * Takes no argument, because this proxy resolves no caller identity; the service decides who
	 * the current user is.
	 */
	@Override
	public List<PartnerUser> getByCurrentUser()
	{
		return getService().getByCurrentUser();
	}
	
	@Override
	public List<PartnerUser> getUsersByTitleId(final Long titleId)
	{
		return getService().getUsersByTitleId(titleId);
	}
	
	@Override
	public List<Partner> getPartnersByUserName(final String userName)
	{
		return getService().getPartnersByUserName(userName);
	}
	
	@Override
	public List<Partner> getDirectPartnersByUserName(final String userName)
	{
		return getService().getDirectPartnersByUserName(userName);
	}
	
	@Override
	public List<Partner> getPartnersByCurrentUser()
	{
		return getService().getPartnersByCurrentUser();
	}
	
	@Override
	public List<Partner> getDirectPartnersByCurrentUser()
	{
		return getService().getDirectPartnersByCurrentUser();
	}
	
	@Override
	public boolean isSelfPartnerUser(final String userName)
	{
		return getService().isSelfPartnerUser(userName);
	}
	
	/**
	 * The no-argument overload is kept apart from the userName one, so both names forward to their
	 * matching service methods.
	 */
	@Override
	public boolean isSelfPartnerUser()
	{
		return getService().isSelfPartnerUser();
	}
	
	@Override
	public List<PartnerUser> getAllUsersAssociatedWithPartner(
	    final Long contextId)
	{
		return getService().getAllUsersAssociatedWithPartner(contextId);
	}

    @Override
    public List<PartnerUser> getSelfPartnerUsers() 
    {
        return getService().getSelfPartnerUsers();
    }
	
	/**
	 * Looks the service up in the default registry on every call and keeps nothing in a field, so
	 * the bean holds no state between invocations.
	 */
	@Override
	protected IPartnerUserManager getService()
	{
		return ServiceRegistry.getDefault().lookup(IPartnerUserManager.class);
	}
}
