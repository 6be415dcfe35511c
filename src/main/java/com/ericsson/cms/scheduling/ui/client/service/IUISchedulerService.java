package com.ericsson.cms.scheduling.ui.client.service;

import com.ericsson.cms.scheduling.ui.client.data.SchedulesListRow;
import com.ericsson.cms.scheduling.ui.client.data.UIExecutionRecord;
import com.ericsson.cms.scheduling.ui.client.data.UITemplateVariable;
import com.ericsson.cms.scheduling.ui.client.data.UIWOJob;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The path is relative to the GWT module base URL, and the server servlet must be mapped to the
 * same path. Every method here needs a twin in IUISchedulerServiceAsync, and all parameter and
 * return types must be GWT-serializable.
 */
@RemoteServiceRelativePath("service/scheduler/IUISchedulerService")
public interface IUISchedulerService extends RemoteService {

	/*****************************************************
	 * The getters and lookups for the information needed
	 *****************************************************/

	public UIWOJob getWOJob(long jobId);

	/**
	 * Unlike getWOJob, this variant declares NeptuneException, so callers must handle a checked
	 * failure for the same id.
	 */
	public UIWOJob getWOJobByJobId(long jobId) throws NeptuneException;

	public List<SchedulesListRow> getAllJobs();

	public List<UIWOJob> getSchedulesByAssociatedEntity(String entityType,
			long entityId);

	public Map<String, String> getAllEntityTypes();

	public Map<String, UiMetadataTree> getAllEntityTypeMapMetadataTree();

	public Map<Long, String> getEntitiesOfType(String entityType)
			throws NeptuneException;

	public List<String> getTemplates(boolean associatedWithTitles);

	public List<UITemplateVariable> getStartVariablesForTemplate(
			String template, boolean associatedWithTitles);

	public UiMetadataTree getRuleMetadataTree(String entityType);

	public UiMetadataTree getWOMappingMetadataTree(String entityType,
			boolean associatedWithTitles);

	/*****************************************************
	 * Save and edit schedules
	 *****************************************************/

	public UIWOJob save(UIWOJob job) throws NeptuneException;

	/**
	 * These operations take a Set, so an id listed twice is sent only once.
	 */
	public void delete(Set<Long> jobIds);

	public void dissociate(Set<Long> jobIds, long presentationObjectId);

	public void setActive(Set<Long> jobIds, boolean active);

	/*****************************************************
	 * Schedule execution
	 ****************************************************/

	public void runNow(Set<Long> jobIds);

	public List<UIExecutionRecord> getPastExecutions();

	public List<UIExecutionRecord> getFutureExecutions();

	public List<UIExecutionRecord> getNextNFutureExecutions(int numOfRecords);

	public void setFutureExecutionsEnabled(Set<UIExecutionRecord> records,
			boolean enabled);

	/**
	 * Checks whether the default self partner is associated.
	 * 
	 * @return true if associated, false otherwise
	 */
	public boolean isSelfPartnerAssociated();

	/**
	 * Checks whether the Job Name is already used.
	 * 
	 * @param jobName
	 * @return true if the job name is already used; false otherwise
	 */
	public boolean isJobNameAlreadyUsed(String jobName);

	/**
	 * Checks whether the every hour option from scheduler config is allowed
	 */
	public boolean getAllowOnlyHourFromConfig();

}
