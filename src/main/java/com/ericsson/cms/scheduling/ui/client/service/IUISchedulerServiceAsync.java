/*
 * Declares the asynchronous counterpart of IUISchedulerService that GWT client code calls. Each
 * method takes the same parameters as its synchronous twin plus an AsyncCallback typed with that
 * method's result, and returns at once. The result arrives later through the callback's onSuccess,
 * or through onFailure when the call fails or the server throws, for example a NeptuneException
 * from getWOJobByJobId or save. Server methods returning void take AsyncCallback<Void>, and
 * boolean results arrive boxed as Boolean.
 */
package com.ericsson.cms.scheduling.ui.client.service;

import com.ericsson.cms.scheduling.ui.client.data.SchedulesListRow;
import com.ericsson.cms.scheduling.ui.client.data.UIExecutionRecord;
import com.ericsson.cms.scheduling.ui.client.data.UITemplateVariable;
import com.ericsson.cms.scheduling.ui.client.data.UIWOJob;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Method names, parameter types and their order must match IUISchedulerService one for one, with
 * the callback last, or GWT rejects the pair when it builds the client proxy.
 */
public interface IUISchedulerServiceAsync {
    
    /*****************************************************
     * The getters and lookups for the information needed
     *****************************************************/
    
    void getWOJob(long jobId,AsyncCallback<UIWOJob> asyncCallback);
    void getWOJobByJobId(long jobId,AsyncCallback<UIWOJob> asyncCallback);
    
    void getAllJobs(AsyncCallback<List<SchedulesListRow>> asyncCallback);
    void getSchedulesByAssociatedEntity(String entityType,long entityId,AsyncCallback<List<UIWOJob>> asyncCallback);

    void getAllEntityTypes(AsyncCallback<Map<String, String>> asyncCallback);
    void getAllEntityTypeMapMetadataTree(AsyncCallback<Map<String, UiMetadataTree>> asyncCallback);

    void getEntitiesOfType(String entityType, AsyncCallback<Map<Long, String>> asyncCallback);
    void getTemplates(boolean associatedWithTitles,AsyncCallback<List<String>> asyncCallback);
    void getStartVariablesForTemplate(String template, boolean associatedWithTitles,AsyncCallback<List<UITemplateVariable>> asyncCallback);
    void getRuleMetadataTree(String entityType,AsyncCallback<UiMetadataTree> asyncCallback);
    void getWOMappingMetadataTree(String entityType, boolean associatedWithTitles,AsyncCallback<UiMetadataTree> asyncCallback);

    /*****************************************************
     * Save and edit schedules
     *****************************************************/

    void save(UIWOJob job,AsyncCallback<UIWOJob> asyncCallback);
    /**
     * Void callbacks receive null on success, so they only signal that the server finished or
     * failed.
     */
    void delete(Set<Long> jobIds,AsyncCallback<Void> asyncCallback);
    void dissociate(Set<Long> jobIds, long presentationObjectId,AsyncCallback<Void> asyncCallback);
    void setActive(Set<Long> jobIds, boolean active,AsyncCallback<Void> asyncCallback);

    /*****************************************************
     * Schedule execution
     ****************************************************/

    void runNow(Set<Long> jobIds,AsyncCallback<Void> asyncCallback);
    void getPastExecutions(AsyncCallback<List<UIExecutionRecord>> asyncCallback);
    void getFutureExecutions(AsyncCallback<List<UIExecutionRecord>> asyncCallback);
	/**
	 * numOfRecords goes to the server unchanged, so any limit or check on it happens there.
	 */
	void getNextNFutureExecutions(int numOfRecords,AsyncCallback<List<UIExecutionRecord>> asyncCallback);
    void setFutureExecutionsEnabled(Set<UIExecutionRecord> records, boolean enabled,AsyncCallback<Void> asyncCallback);
    void isSelfPartnerAssociated(AsyncCallback<Boolean> asyncCallback);
    void isJobNameAlreadyUsed(String jobName, AsyncCallback<Boolean> asyncCallback);
    void getAllowOnlyHourFromConfig(AsyncCallback<Boolean> asyncCallback);
    
}
