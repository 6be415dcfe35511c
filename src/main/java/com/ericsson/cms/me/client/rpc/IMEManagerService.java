package com.ericsson.cms.me.client.rpc;

import com.ericsson.cms.me.client.model.SubscriptionProfileSearchResult;
import com.ericsson.cms.me.client.model.UiCacheResult;
import com.ericsson.cms.me.client.model.UiEnhancedField;
import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.ericsson.cms.me.client.model.UiTitle;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the GWT RPC service that uses {@link com.google.gwt.user.client.rpc.RemoteService} API.
 * 
 */
@RemoteServiceRelativePath("service/me/meManagerService")
public interface IMEManagerService extends RemoteService {
	
	/**
	 * get list of subscription profiles
	 * @return the subscription profiles and their total count
	 */
	public SubscriptionProfileSearchResult getSubscriptionProfileList() throws NeptuneException;
	/**
	 * Returns the Subscription Profile with the given id
	 * @param subscriptionProfileId Id of subscriptionProfile for which the call is made.
	 */
	public UiSubscriptionProfile getSubscriptionProfile(long subscriptionProfileId);
    /**
     * get the list of plugins available.
     * @return plugins The list of plugins which are deployed on Neptune.
     */
    public List<String> getPluginsList() throws NeptuneException;
    
    /**
     * get list of field enhancers for the specified plugin.
     * @param pluginName The name of the plugin for which the list of
     * field enhancers will be retrieved.
     * @return All field enhancers for the corresponding plugin.
     */
    public List<UiEnhancedField> getEnhancedFields(String pluginName);
    
    /**
     *This method will get the list of subscription Profiles. User sent params would be used to filter 
     *out the correct results
     *@param paramUserSentJson Json representation of the properties
     *@return list of subscription profiles.
     */
    public List<UiSubscriptionProfile> getProfilesToDeconflict(String paramUserSentJson);
    
    /**
     *This method will get the list of Conflicts to resolve.
     *@param uiCacheId cacheid for which the conflicts will be fetched.
     *@param prefnoCflctProfileId Id of the profile user has selected to use for resolving conflict.
     *@return the list of Conflicts
     *
     */
    public List<UiCacheResult> getConflictsToResolve(Long uiCacheId,String prefnoCflctProfileId);
    
    /**
     * Get the original title
     *@param titleId the UI titleId
     *@return the UI title
     * @throws NeptuneException
     */
    public UiTitle getOriginalTitle(String titleId) throws NeptuneException;
    
    /**
     * save profile to Neptune
     * @param newUiSubscriptionProfile the profile to be saved 
     * @return the profile that is saved in Neptune
     * @throws NeptuneException if neptune encounters an exception when attempt is made to save the UiSubscriptionProfile
     */
    public UiSubscriptionProfile saveSubscriptionProfile(UiSubscriptionProfile newUiSubscriptionProfile) throws NeptuneException;
    
    /**
     * Update cache result with status = SELECTED
     * @param prefProfName
     * @param preferedCaheId
     * @param nonPrefCacheId
     * @param offerId
     */
    public void updateCacheResultStatus(String prefProfName, Long preferedCaheId, Long nonPrefCacheId, String offerId);
    /**
     * check if the profile was resolved for specified cache
     * 
     * @param cacheId
     * @param prefProfId
     * 
     * @return true if no conflicts for profile and cache, false otherwise
     */
    public Boolean isProfileResolved(Long cacheId, String prefProfId);
    
    /**
     * check if the profile requires conflict resolution, true if profile NOT deleted, valid and 
     * preference / conflict priority assigned
     * 
     * @param profileId
     * @return true if profile ok for resolution, false otherwise
     */
    public Boolean requiresConflictResolution(String profileId);
    
    /**
	 * @param resultIds
	 * @param status
	 */
	public void updateCacheResultStatus(String resultIds, String status);
	/**
	 * Delete the provided subscription profile.
	 * @param profilesToEdit list uiSubscriptionProfiles to the deleted
	 * @return deleteStatus 
	 * @throws NeptuneException if neptune encounters an exception when attempt is made to delete the UiSubscriptionProfile(s)
	 */
	public Boolean deleteSubscriptionProfiles(List<UiSubscriptionProfile> profilesToEdit) throws NeptuneException;

	/**
	 * Returns a set, so each parameter name appears at most once. IMEManagerServiceAsync must have
	 * a matching method with an extra trailing AsyncCallback, or GWT RPC cannot pair the two
	 * interfaces.
	 */
	public Set<String> getProfilePluginParams(String pluginName);
	/**
	 * @return null if required property does not exist, else return required props
	 */
	public Map<String, String> getUIPropertiesMap();
}
