/*
 * Declares the partner service: looking up a partner by numeric id, context id, name, provider id,
 * lookup key or source id; creating, copying, updating and deleting partners; listing and counting
 * active partners for the current user; and reading or updating partner thumbnails. Because it
 * extends both Service and Serializable, every implementation is a workflow Service and must be
 * serializable.
 */
package com.sysavio.watchpoint.pmm.partner;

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

	Partner getPartner(long id);

	Partner getPartnerByContextId(long id);

	Partner getPartnerByName(String name);

	Partner getPartnerByProviderId(String providerId);

	Partner getPartnerByLookupKey(String lookupKey);

	Partner createPartner(Partner partner);

	Partner createPartnerCopy(Partner partner, long id);

	Partner updatePartner(Partner partner);

	/**
	 * This is the only method that declares a checked exception, so callers that delete a partner
	 * must catch or pass on DataOperationException.
	 */
	boolean deletePartner(long id) throws DataOperationException;

	/**
	 * The PartnerType varargs may be left empty, which lets callers skip the type argument
	 * entirely.
	 */
	List<Partner> getPartnersBySearchCriteriaForCurrentUser(SearchCriteria searchCriteria, PartnerType... type);

	List<Partner> getAllActivePartners();

	Partner getSourcePartner(String sourceId);

	int getTotalActivePartnerCountForCurrentUser(PartnerType... type);

	boolean isPartnerActive(long id);

	PartnerThumbnail getPartnerThumbnail(long id);

	Collection<PartnerThumbnail> getPartnerThumbnails(Collection<Long> ids);

	PartnerThumbnail updatePartnerThumbnail(final PartnerThumbnail thumbnail);

	List<Partner> getAllActivePartnersForCurrentUser();

	List<Partner> getAllActivePartnerDTOsForCurrentUser();

	Partner getSourceOrSelfPartner(String uuid);

	int countPitchSchedules(Long id);

	
}
