/*
 * Declares the partner service contract, both serializable and a Service: lookups of a Partner by
 * numeric id, context id, name, provider id or lookup key; create, copy under a parent, update and
 * delete; searches scoped to the current user and filtered by PartnerType varargs; thumbnail reads
 * and updates; and parent-child hierarchy queries plus association changes driven by partner
 * names. Only deletePartner (DataOperationException) and getSourceOrSelfPartner (PMMException)
 * declare a checked exception; every other method declares none.
 */
package com.sysavio.watchpoint.pmm.partner;

import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerThumbnail;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.util.SearchCriteria;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface IPartnerManagement extends Service, Serializable {
	/**
	 * Constant value 3 shared by implementers and callers; no signature declared here refers to
	 * it.
	 */
	public static final int MAX_LEVEL = 3;

	Partner getPartner( long id );
	
	Partner getPartnerByContextId( long id );

	Partner getPartnerByName( String name );
	
	Partner getPartnerByProviderId( String pid );

	Partner getPartnerByLookupKey( String key );

	Partner createPartner( Partner record );

	/**
	 * The parent is a primitive long, so a caller cannot express a missing parent by passing null.
	 */
	Partner createPartnerCopy( Partner record, long parentId );

	Partner updatePartner( Partner record );
	
	boolean deletePartner( long id ) throws DataOperationException;

	/**
	 * Varargs types may be given as none, one or several; with none, the array arrives empty
	 * rather than null unless a caller passes null explicitly.
	 */
	List<Partner> getPartnersBySearchCriteriaForCurrentUser( SearchCriteria searchCriteria, PartnerType... types );

	List<Partner> getAllActivePartners();
	
	Partner getSourcePartner( String identifier );
	
	int getTotalActivePartnerCountForCurrentUser( PartnerType... types );
	
	int getNumberOfTenants();
	
	boolean isPartnerActive( long partnerId );
	
	boolean isPartnerTenant( long partnerId );
	
	PartnerThumbnail getPartnerThumbnail( long partnerId );
	
	Collection<PartnerThumbnail> getPartnerThumbnails( Collection<Long> partnerIds );
	
	PartnerThumbnail updatePartnerThumbnail( PartnerThumbnail thumbnail );
	
	List<Partner> getAllActivePartnersForCurrentUser();
	
	List<Partner> getAllActivePartnersForCurrentUserWithChildren();
	
	List<Partner> getAllActivePartnerDTOsForCurrentUser();
	
	/**
	 * @throws PMMException when no active source or self partner has the provider id.
	 */
	Partner getSourceOrSelfPartner( String sourceName ) throws PMMException;
	
	/**
	 * Takes a boxed Long, unlike most partner ids here, so null is a legal argument at the call
	 * site.
	 */
	int countPitchSchedules( Long partnerId );
	
	void updateServicePartner(Partner partner);
	
	List<Partner> findAllChildPartners(String name);
	
	List<Partner> findAllChildPartners(long partnerId);
	
	boolean hasChildPartners(long partnerId);
	
	List<Partner> findTopLevelPartners();	

	List<Partner> findDirectChildPartners(String name);
	
	List<Partner> findPartnersWithChildPartnersLevel(String name, int level);
	
	List<Partner> getTopLevelPartnersBySearchCriteriaForCurrentUser( SearchCriteria searchCriteria, PartnerType... type );
	
	int getTopLevelPartnersCountBySearchCriteriaForCurrentUser(SearchCriteria searchCriteria, PartnerType... types );
	
	/** @param parentContextId the context id of the parent partner */
	void disassociateChildrenPartners(String[] childPartnerNames, String parentContextId);
	
	List<Partner> searchTopLevelPartnersByName(String name);
	
	/** @param parentContextId the context id of the parent partner */
	void associateChildrenPartners(String[] childPartnerNames, String parentContextId);	

	List<Partner> getActiveTopPartnersForCurrentUser( SearchCriteria searchCriteria, PartnerType... types );

	List<Partner> getActiveTopPartnersForCurrentUserInSpecificList( SearchCriteria searchCriteria, List<Partner> topPartners, PartnerType... types );

	/**
	 * @return an error text when another partner already uses the provider id, else null.
	 */
	String checkDuplicateProviderIdPartner( String providerId, Long partnerId );

	/**
	 * @return true when two active partners have provider ids that differ only in case.
	 */
	boolean isPartnersDuplicatedInNameCaseInsensitive();
	
}
