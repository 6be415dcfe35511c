/*
 * Declares the serializable service contract for records tying a partner to a user name: fetch,
 * create and delete PartnerUser records, list them by partner, user name, current user or title
 * id, and list the Partners of a user name or of the current user, each in a full and a
 * direct-only variant.
 */
package com.sysavio.watchpoint.pmm.partner;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.List;

public interface IPartnerUserManager extends Service, Serializable {

	PartnerUser get( Long id );

	PartnerUser create( PartnerUser record );

	boolean delete( Long id );
	
	boolean deleteUserForChildrenOnly( Long id );

	PartnerUser getByPartnerAndUserName( Long partnerId, String userName );

	List<PartnerUser> getByPartner( Long id );

	List<PartnerUser> getByUserName( String userName );

	List<PartnerUser> getByCurrentUser();

	List<PartnerUser> getUsersByTitleId( Long titleId );
	
	List<Partner> getPartnersByUserName( String userName );
	
	List<Partner> getDirectPartnersByUserName( String userName );

	List<Partner> getPartnersByCurrentUser();
	
	List<Partner> getDirectPartnersByCurrentUser();
	
	boolean isSelfPartnerUser(String partnerUser);
	
	boolean isSelfPartnerUser();
	
	List<PartnerUser> getAllUsersAssociatedWithPartner( Long id );
	
	List<PartnerUser> getSelfPartnerUsers();

}
