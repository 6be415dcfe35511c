package com.ericsson.cms.me.client.rpc;

import com.ericsson.cms.me.client.model.SubscriptionProfileSearchResult;
import com.ericsson.cms.me.client.model.UiCacheResult;
import com.ericsson.cms.me.client.model.UiEnhancedField;
import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.ericsson.cms.me.client.model.UiTitle;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Asynchronous counterpart of {@link IMEManagerService}.
 */
public interface IMEManagerServiceAsync {
	/**
	 * Each method mirrors one in IMEManagerService, with the return type moved into the final
	 * AsyncCallback. The call returns at once, and the result or failure reaches the callback's
	 * onSuccess or onFailure. Names and parameter order must stay in step with the synchronous
	 * interface.
	 */
	public void getSubscriptionProfileList(AsyncCallback<SubscriptionProfileSearchResult> callback);
	/**
	 * Returns the Subscription Profile with the given id
	 * @param subscriptionProfileId Id of the subscription profile to retrieve.
	 */
	public void getSubscriptionProfile(long subscriptionProfileId, AsyncCallback<UiSubscriptionProfile> callback);
    /**
     * get the list of plugins which are deployed in Neptune.
     * @param callback The callback to retrieve the list of plugins which are deployed on Neptune.
     */
    public void getPluginsList(AsyncCallback<List<String>> callback);
    
    /**
     * gets the list of field enhancers for a given plugin.
     * @param pluginName The name of the plugin for which the list
     * of field enhancers will be retrieved.
     * @param callback The callback to get the list of all field
     * enhancers for a given plugin.
     */
    public void getEnhancedFields(String pluginName, AsyncCallback<List<UiEnhancedField>> callback);
    /**
     * Retrieves the list of Subscription Profiles.
     * The user sent properties will be filtered out from server side, here we will just pass on
     * to corresponding web service.
     * @param paramUserSentJson JSON Object which has user's input which will be passed to web service
     * so that web service can filter them back.
     * @param callback The callback to retrieve the list of Subscription Profiles corresponding to the user's
     * input.
     */
    public void getProfilesToDeconflict(String paramUserSentJson,AsyncCallback<List<UiSubscriptionProfile>> callback);
   
    /**
     * This method will get the list of Conflicts to resolve.
     *@param uiCacheId cacheid for which the conflicts will be fetched.
     *@param prefnoCflctProfileId Id of the profile user has selected to use for resolving conflict.
     *@param callback AsyncCallBack to be used to pass the result back.
     *
     */
    public void getConflictsToResolve(Long uiCacheId,String prefnoCflctProfileId,AsyncCallback<List<UiCacheResult>> callback);
    /**
     *This method will get the UiTitle.
     *@param titleId Id of the title for which the title info is needed  .
     *@param callback AsyncCallBack.
     */
    public void getOriginalTitle(String titleId, AsyncCallback<UiTitle> callback);
    /**
     *This method will save the UI Profile to Neptune.
     *@param newUiSubscriptionProfile profile to be saved in Neptune.
     *@param callback AsyncCallBack.
     */
    public void saveSubscriptionProfile(UiSubscriptionProfile newUiSubscriptionProfile, AsyncCallback<UiSubscriptionProfile> callback);
    
    /**
     * Update cache result with status = SELECTED
     * @param prefProfId
     * @param preferedCaheId
     * @param nonPrefCacheId
     * @param offerId
     * @param callback 
     */
    public void updateCacheResultStatus(String prefProfId, Long preferedCaheId, Long nonPrefCacheId, String offerId,AsyncCallback<Void> callback);

    /**
     * check if the profile was resolved for specified cache
     * 
     * @param cacheId 
     * @param prefProfId the selected preferred profile id
     * @param callback receives true if no conflicts for profile and cache, false otherwise
     */
    public void isProfileResolved(Long cacheId, String prefProfId, AsyncCallback<Boolean> callback);    

    /**
     * check if the profile requires conflict resolution
     * 
     * @param profileId
     * @param callback receives true if profile ok for resolution, false otherwise
     */
    public void requiresConflictResolution(String profileId, AsyncCallback<Boolean> callback);
        
	/**
	 * @param resultIds
	 * @param status
	 * @param callback
	 */
	public void updateCacheResultStatus(String resultIds, String status, AsyncCallback<Void> callback);

	/**
	 * Delete the provided subscription profile.
	 * @param profilesToEdit list uiSubscriptionProfiles to the deleted
	 * @param callback receives the delete status
	 */
	public void deleteSubscriptionProfiles(List<UiSubscriptionProfile> profilesToEdit,AsyncCallback<Boolean> callback);
	
    /**
     * Retrieves the ProfilePluginParams based on the pluginName parameter
     * @param callback
     */
    public void getProfilePluginParams(String pluginName,AsyncCallback<Set<String>> callback);

	/**
	 * @param callback receives the required props, null if required property does not exist
	 */
	public void getUIPropertiesMap(AsyncCallback<Map<String, String>> callback);
}
