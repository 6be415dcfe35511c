package com.ericsson.cms.me.service;

import java.util.Collection;
import java.util.List;

import javax.ejb.Local;

import com.ericsson.cms.me.client.model.UiCacheResult;
import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * Metadata enhancement requests (cms/MEManager/local): the candidates that the plug-ins of
 * subscription profiles find for a title, kept under a request key until the request is deleted.
 */
@Local
public interface IMEManagerLocal {

	/**
	 * Searches the plug-ins of the profiles for candidates matching the title and keeps them under
	 * the request key.
	 *
	 * @return whether some profile found more than one candidate, so that the user must choose
	 */
	Boolean searchEnhancement(Collection<Long> subscriptionProfileIds, Title title, String requestKey)
			throws MetadataEnhancementException;

	/** Forgets the candidates kept under the request key. */
	void deleteRequest(String requestKey);

	List<UiSubscriptionProfile> getProfiles();

	/** The profile, or null. */
	UiSubscriptionProfile getProfile(long profileId);

	/** Creates (no id) or updates the profile with its fields; answers it with its id. */
	UiSubscriptionProfile saveProfile(UiSubscriptionProfile profile);

	void deleteProfiles(Collection<Long> profileIds);

	/** The profiles of the request that found several candidates and are not resolved yet. */
	List<UiSubscriptionProfile> getProfilesToDeconflict(String requestKey);

	/** The candidates of the profile in the request, best first. */
	List<UiCacheResult> getCacheResults(Long profileId, String requestKey);

	/**
	 * Sets the status of the profile's candidates in the request: SELECTED selects the given one
	 * (the others become AVAILABLE); AVAILABLE or IGNORED applies to all of them.
	 */
	void updateCacheResultStatus(String requestKey, Long profileId, Long selectedResultId, String status);

	/** Sets the status of the given candidates. */
	void updateCacheResultStatus(Collection<Long> resultIds, String status);

	/** Whether the profile's candidates in the request are selected or ignored. */
	boolean isProfileResolved(Long profileId, String requestKey);

	/** Whether the profile's conflicts must be resolved before a title is saved. */
	boolean requiresConflictResolution(Long profileId);
}
