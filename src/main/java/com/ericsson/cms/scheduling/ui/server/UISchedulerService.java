/*
 * Adapts the job scheduler and work-order scheduler back ends into the UI data objects used by the
 * scheduling screens. The two scheduler handles and the property map are fetched on first use and
 * cached in instance fields, so every method reaches them only through the private getters. Job
 * and execution listings pass each back-end Job through localizeJobInfo, which swaps
 * default-bundle name and description fragments for localized text. They then copy fields into
 * SchedulesListRow or UIExecutionRecord and look up the matching WOJob by job id for each entry.
 * Saving converts the UI job to a WOJob, schedules it and converts the result back, turning
 * validation failures into UiInvalidScheduleException.
 */
package com.ericsson.cms.scheduling.ui.server;

import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.IWOScheduler;
import com.ericsson.cms.scheduler.IWOSchedulerClient;
import com.ericsson.cms.scheduler.InvalidScheduleException;
import com.ericsson.cms.scheduler.Node;
import com.ericsson.cms.scheduler.ScheduleAssociatedEntityType;
import com.ericsson.cms.scheduler.ScheduleMessageBundle;
import com.ericsson.cms.scheduler.entities.FutureExecution;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.PastExecution;
import com.ericsson.cms.scheduler.entities.TemplateVariable;
import com.ericsson.cms.scheduler.entities.WOJob;
import com.ericsson.cms.scheduling.ui.client.common.UiInvalidScheduleException;
import com.ericsson.cms.scheduling.ui.client.data.SchedulesListRow;
import com.ericsson.cms.scheduling.ui.client.data.UIExecutionRecord;
import com.ericsson.cms.scheduling.ui.client.data.UITemplateVariable;
import com.ericsson.cms.scheduling.ui.client.data.UIWOJob;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService;
import com.ericsson.cms.scheduling.ui.server.util.UIPropertyReader;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.common.ServiceLoaderHelper;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.EJBTransactionRolledbackException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UISchedulerService implements IUISchedulerService, NeptuneRemoteService {

  /**
   * Property key for the window, in hours, used by getPastExecutions and getFutureExecutions; its
   * value must parse as an int.
   */
  private static final String        CONF_EXECUTIONS_NUMHOURS = "scheduler.executions.numHours";
  /**
   * Property key read by getAllowOnlyHourFromConfig; Boolean.valueOf yields true only for "true"
   * in any letter case, so a missing key gives false.
   */
  private static final String        CONF_ALLOW_ONLY_EVERY_N_HOURS = "scheduler.executions.isOnlyHour";
  private static final Logger        LOGGER = Logger.getLogger(UISchedulerService.class);
  
  /**
   * Null until getScheduler first runs, then reused for the life of this instance; woScheduler and
   * config follow the same pattern.
   */
  private IScheduler scheduler;
  private IWOScheduler woScheduler;
  private Map<String, String>        config;
  /**
   * Static and shared by all instances; resolves both error messages and the localized
   * replacements in localizeJobNameAndDiscription from the "schedule" bundle.
   */
  private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("schedule");

  @Override
  public String getRelativePath() {
    return "service/scheduler/IUISchedulerService";
  }
  
  @Override
  public Class<? extends UISchedulerService> getServiceImplementation() {
    return this.getClass();
  }
    
  @Override
  public List<SchedulesListRow> getAllJobs() {
	List<Job> jobs = getScheduler().getAllJobs();
	List<SchedulesListRow> rows = new ArrayList<SchedulesListRow>();
	if (jobs != null)
	{
      for (Job job : jobs) 
      {
    	// The localized copy holds only name and association description, so id, active flag, type
    	// and entities are read from the original job.
    	Job localizedJob = localizeJobInfo(job);
        SchedulesListRow row = new SchedulesListRow();
        row.setId(job.getId());
        row.setName(localizedJob.getName());
        row.setActive(job.isActive());
        row.setAssociatedEntityType(job.getAssociatedEntityType());
        row.setAssociatedEntities(getAsArray(job.getAssociatedEntities()));
        row.setAssociationDescription(localizedJob.getAssociationDescription());
        
        row.setScheduleInfo(new ScheduleConvertor().convertScheduleRule(job.getRule()));
        
        // One work-order lookup per job; a job with no WOJob leaves woJobId and templateName unset
        // on its row.
        WOJob woJob = getWOScheduler().getScheduleByJobId(job.getId());
        if (woJob != null)
        {
          row.setWoJobId(woJob.getId());
          row.setTemplateName(woJob.getTemplateName());
        }
        
        // Get history token
		String historyToken = ServiceLoaderHelper.getHistoryToken(job);
		row.setHistoryToken(historyToken);
        
        rows.add(row);
      }
	}
    return rows;
  }
  
  /**
   * A null collection gives an empty array; otherwise elements are unboxed in iteration order,
   * e.g. {3, 7} gives [3, 7].
   */
  private long[] getAsArray(Collection<Long> coll)
  {
	if (coll == null)
	{
	  return new long[0];
	}
	  
	long[] array = new long[coll.size()];
	int i = 0;
	for (Long item : coll)
	{
	  array[i++] = item;
	}
	return array;
  }
  
  @Override
  public List<UIWOJob> getSchedulesByAssociatedEntity(String entityType, long entityId) {
    List<UIWOJob> uiWOJobs = new ArrayList<UIWOJob>();
    // A null list from the back end gives an empty result; unlike getAllJobs, no localization is
    // applied here.
    List<WOJob> woJobs = getWOScheduler().getSchedulesByAssociatedEntity(entityType, entityId);
    if (woJobs != null) {
      for (WOJob woJob : woJobs) {
        UIWOJob uiWOJob = convert(woJob);
        uiWOJobs.add(uiWOJob);
      }
    }
    return uiWOJobs;
  }
  
  @Override
  public UIWOJob getWOJob(long id) 
  {
    WOJob woJob = getWOScheduler().getSchedule(id);
    return convert(woJob);
  }

  @Override
  public UIWOJob getWOJobByJobId(long jobId) throws NeptuneException
  {
    WOJob woJob;
    try {
      // Only the message text of a failure reaches the client; the exception type and stack are
      // not carried over.
      woJob = getWOScheduler().getScheduleByJobId(jobId);
    }
    catch (Exception e)
    {
      // Catch and unwrap nested EJB exceptions
      if (e instanceof EJBTransactionRolledbackException)
      {
        Throwable cause = ((EJBTransactionRolledbackException) e).getCause();
        if (cause != null)
        {
          throw new NeptuneException(cause.getMessage());
        }
      }
      
      throw new NeptuneException(e.getMessage());
    }
    // SchedulerView would show a null job as a new schedule's form, so an unknown id is an error.
    if (woJob == null)
    {
      throw new NeptuneException("No schedule with job id " + jobId);
    }
    return convert(woJob);
  }
  
  @Override
  public Map<String, String> getAllEntityTypes() 
  {
	// Keyed by client name with the display name as value; if two clients share a name, the later
	// one overwrites the earlier.
	Map<String, String> entityTypes = new HashMap<String, String>();
	for (IWOSchedulerClient client : getWOScheduler().getAllClients())
	{
      entityTypes.put(client.getName(), client.getDisplayName());
	}
	
    // Hide the SELF association from the UI if the user does not have a SELF partner entity associated with it
    boolean entityTypesHasSelfPartner = entityTypes.keySet().contains(PartnerType.SELF.name());
    if(entityTypesHasSelfPartner){
      // The partner lookup runs only when a SELF client exists, so other sessions make no
      // partner-service call.
      boolean hasSelfPartner = isSelfPartnerAssociated();
      if(!hasSelfPartner){
        entityTypes.remove(PartnerType.SELF.name());
      }
    }
	
	return entityTypes;
  }

  @Override
  public Map<java.lang.Long,java.lang.String> getEntitiesOfType(String entityType) throws NeptuneException
  {
	IWOSchedulerClient client = getWOScheduler().getClientByName(entityType);
	if (client == null)
	{
	  // The unknown name is passed as the message argument so the error names the type that was
	  // asked for.
	  throw new NeptuneException(messageUtil.getMessageValue("noWorkorderSchedulerClientFoundWithName", new Object[]{entityType}));
	}
	return client.getAllEntities();
  }
 
  @Override
  public List<String> getTemplates(boolean associatedWithTitles) {
    return getWOScheduler().getTemplates(associatedWithTitles);
  }
  
  @Override
  public List<UITemplateVariable> getStartVariablesForTemplate(String templateName, boolean associatedWithTitles) {
    List<TemplateVariable> templateVariables = getWOScheduler().getTemplateStartParamNames(templateName, associatedWithTitles);
    List<UITemplateVariable> uiTemplateVariables = new ArrayList<UITemplateVariable>();
    // Copies name, display name, required and auto-mapped flags one to one, keeping the back end's
    // order.
    for (TemplateVariable var : templateVariables) {
      uiTemplateVariables.add(new UITemplateVariable(var.getName(), var.getDisplayName(),var.isRequired(),var.isAutoMapped()));
    }
    return uiTemplateVariables;
  }
  
  @Override
  public UiMetadataTree getRuleMetadataTree(String entityType) 
  {
    List<Node> tree = getWOScheduler().getParametersForFilter(entityType);
    return new MetadataTreeConvertor().convertMetadataTree(tree);
  }
  
  @Override 
  public Map<String, UiMetadataTree> getAllEntityTypeMapMetadataTree() {
    // Calls getRuleMetadataTree once per entity type, and SELF is already filtered out by
    // getAllEntityTypes when no SELF partner exists. Keys come from a key set, so toMap never sees
    // a duplicate.
    return getAllEntityTypes().keySet().stream().collect(Collectors.toMap(k -> k, this::getRuleMetadataTree));
  }
  
  @Override
  public UiMetadataTree getWOMappingMetadataTree(String entityType, boolean associatedWithTitles) 
  {
      List<Node> tree = getWOScheduler().getParametersForWorkOrderMapping(entityType, associatedWithTitles);
      return new MetadataTreeConvertor().convertMetadataTree(tree);
  }
  
  @Override
  public void delete(Set<Long> woJobIds) {
	getWOScheduler().deleteSchedules(woJobIds);
  }

  @Override
  public void dissociate(Set<Long> woJobIds, long entityId) {
	// Issues one back-end dissociate call per schedule id, all against the same entity.
	for (Long woJobId : woJobIds)
	{
	  getWOScheduler().dissociate(woJobId, entityId);
	}
  }
  
  @Override
  public UIWOJob save(UIWOJob woJob) throws NeptuneException 
  {
    try
    {
      // The returned UIWOJob is built from what schedule returns, not from the caller's input, so
      // the client sees the stored state.
      WOJob scheduledWoJob = getWOScheduler().schedule(convert(woJob));
      return convert(scheduledWoJob);
    }
    catch (RuntimeException re)
    {
      // Only a rolled-back transaction whose cause is InvalidScheduleException is translated,
      // carrying its reasons; every other runtime exception is rethrown unchanged.
      if (re instanceof EJBTransactionRolledbackException)
      {
        Throwable cause = re.getCause();
        if (cause instanceof InvalidScheduleException)
        {
          InvalidScheduleException ise = (InvalidScheduleException) cause;
          throw new UiInvalidScheduleException(ise.getReasons());
        }
        else
        {
          throw re;
        }
      }
      else
      {
        throw re;
      }
    }
  }
  
  @Override
  public void setActive(Set<Long> woJobIds, boolean active) 
  {
    getWOScheduler().setSchedulesActive(woJobIds, active);
  }
  
  @Override
  public void runNow(Set<Long> jobIds)
  {
    // A null set is ignored; each id triggers its own runNow on the job scheduler, so the ids are
    // Job ids rather than WOJob ids.
    if (jobIds != null)
    {
      for (Long id : jobIds)
      {
        getScheduler().runNow(id);
      }
    }
  }

  @Override
  public List<UIExecutionRecord> getPastExecutions() 
  {
    List<UIExecutionRecord> uiExecRecords = new ArrayList<UIExecutionRecord>();
    // For example, a configured value of "24" asks the back end for the last 24 hours; a missing
    // key makes Integer.parseInt throw NumberFormatException.
    int numHours = getNumHoursFromConfig();    
    List<PastExecution> execRecords = getScheduler().getPastExecutions(numHours);
    if (execRecords != null) {
      for(PastExecution e : execRecords) {
        // The fixed pattern gives weekday, month, day, year and 12-hour time with an AM/PM marker,
        // in the locale supplied by LocalizedMessageUtil.
        uiExecRecords.add(convert(e, "EEE, MMM d, yyyy h:mm a"));
      }
    }
    return uiExecRecords;
  }

  @Override
  public List<UIExecutionRecord> getFutureExecutions() 
  {
    List<UIExecutionRecord> uiExecRecords = new ArrayList<UIExecutionRecord>();
    int numHours = getNumHoursFromConfig();
    List<FutureExecution> execRecords = getScheduler().getFutureExecutions(numHours);
    if (execRecords != null) {
      for (FutureExecution e : execRecords) {
        uiExecRecords.add(convert(e, "EEE, MMM d, yyyy h:mm a"));
      }
    }
    return uiExecRecords;
  }
  
  private int getNumHoursFromConfig() {
    // Read on every call, but getConfig caches the map, so a property change is not seen by this
    // instance after its first read.
    return Integer.parseInt(getConfig().get(CONF_EXECUTIONS_NUMHOURS));
  }
  
  @Override
  public List<UIExecutionRecord> getNextNFutureExecutions(final int count) 
  {
    LOGGER.debug("Getting Next N Future Executions, N = " + count);
    List<UIExecutionRecord> uiExecRecords = new ArrayList<UIExecutionRecord>();
    List<FutureExecution> execRecords = getScheduler().getNFutureExecutions(count);
    if (execRecords != null) {
      for (FutureExecution e : execRecords) {
        // No pattern is passed, so these records use GlobalDateFormatUtil's default date-time
        // format.
        uiExecRecords.add(convert(e));
      }
    }
    return uiExecRecords;
  }

  @Override
  public void setFutureExecutionsEnabled(Set<UIExecutionRecord> records, boolean enabled) 
  {
    // Each execution is identified by its job id together with its execution time, so two records
    // for the same job differ only by time.
    for (UIExecutionRecord uiExecutionRecord : records) {
      long jobId = uiExecutionRecord.getJobId();
      Date execDate = uiExecutionRecord.getExecutionTime();
      getScheduler().setFutureExecutionEnabled(jobId, execDate, enabled);
    }
  }
    
  @Override
  public boolean isSelfPartnerAssociated() {
	boolean isSelfPartnerAssociated = false;
	
    // Looked up through the service registry on every call; the loop stops at the first SELF
    // partner, and an empty collection gives false.
    IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    Collection<Partner> partners = partnerManager.getAllActivePartnerDTOsForCurrentUser();
    for (Partner partner : partners) {
      PartnerType partnerType = partner.getType();
      if(PartnerType.SELF.equals(partnerType))
      {
        isSelfPartnerAssociated = true;
        break;
      }
    }
    return isSelfPartnerAssociated;
  }
  
  @Override
  public boolean isJobNameAlreadyUsed(String jobName) {
	boolean isJobNameAlreadyUsed = true;
	
	// The name counts as used unless the back-end lookup returns null.
	Job job = getScheduler().getJobByJobName(jobName);
	if (job == null)
	{
	  isJobNameAlreadyUsed = false;
	}
  
    return isJobNameAlreadyUsed;
  }

  /**
   * Associated entities and mapping parameters are copied into new collections, with null becoming
   * empty, so the UI object never shares or holds a null collection from the back-end job.
   */
  private UIWOJob convert(WOJob job) 
  {
    UIWOJob uiJob = new UIWOJob();
    uiJob.setId(job.getId());
    uiJob.setJobId(job.getJobId());
    uiJob.setName(job.getName());
    uiJob.setAssociatedEntityType(job.getAssociatedEntityType());
    Set<Long> associatedEntities = new HashSet<Long>();
    if(job.getAssociatedEntities() != null){
      associatedEntities.addAll(job.getAssociatedEntities());
    }
    uiJob.setAssociatedEntities(associatedEntities);
    uiJob.setScheduleInfo(new ScheduleConvertor().convertScheduleRule(job.getRule()));
    uiJob.setTemplateName(job.getTemplateName());
    uiJob.setPriority(job.getPriority());
    Map<String, String> mappingParams = new HashMap<String, String>();
    if (job.getWoMappingParams() != null)
    {
      mappingParams.putAll(job.getWoMappingParams());
    }
    uiJob.setWoMappingParams(mappingParams);
    uiJob.setActive(job.isActive());
    return uiJob;
  }

  /**
   * Only the fields below are carried across; job id and active flag are not set, and the UI's
   * collections are passed through without copying.
   */
  private WOJob convert(UIWOJob uiJob) 
  {
    WOJob job = new WOJob();
    job.setId(uiJob.getId());
    job.setName(uiJob.getName());
    job.setAssociatedEntityType(uiJob.getAssociatedEntityType());
    job.setAssociatedEntities(uiJob.getAssociatedEntities());
    job.setRule(new ScheduleConvertor().convertScheduleInfo(uiJob.getScheduleInfo()));
    job.setTemplateName(uiJob.getTemplateName());
    job.setPriority(uiJob.getPriority());
    job.setWoMappingParams(uiJob.getWoMappingParams());
    return job;
  }
  
  private UIExecutionRecord convert(FutureExecution execRecord)
  {
    return convert(execRecord, null);
  }
  
  /**
   * A null or empty pattern selects the default date-time format; any other pattern is applied
   * with the localized locale.
   */
  private UIExecutionRecord convert(FutureExecution execRecord, String pattern)
  {
	UIExecutionRecord uiExecRecord = new UIExecutionRecord();
	
	// Localization yields display name and description only; the job id and entity type are read
	// from the unlocalized job.
	Job localizedJob = localizeJobInfo(execRecord.getJob());
	
	uiExecRecord.setJobId(execRecord.getJob().getId());
	uiExecRecord.setJobName(localizedJob.getName());
	uiExecRecord.setAssociatedEntityType(execRecord.getJob().getAssociatedEntityType());
	uiExecRecord.setAssociation(localizedJob.getAssociationDescription());
	uiExecRecord.setExecutionTime(execRecord.getExecutionTime());
	if (StringUtils.isEmpty(pattern))
	{
		uiExecRecord.setExecutionTimeString(GlobalDateFormatUtil.formatDateTime(execRecord.getExecutionTime()));
	}
	else
	{
		uiExecRecord.setExecutionTimeString(GlobalDateFormatUtil.formatDateTime(execRecord.getExecutionTime(), pattern, LocalizedMessageUtil.getLocale()));
	}
	uiExecRecord.setEnabled(execRecord.isEnabled());
	
	// One work-order lookup per record, so a long execution list makes as many back-end calls as
	// it has entries.
	WOJob woJob = getWOScheduler().getScheduleByJobId(execRecord.getJob().getId());
    if (woJob != null)
    {
      uiExecRecord.setWoJobId(woJob.getId());
    }
    
    // Get history token
    String historyToken = ServiceLoaderHelper.getHistoryToken(execRecord.getJob());
    uiExecRecord.setHistoryToken(historyToken);
	
	return uiExecRecord;
  }
  
  /**
   * Unlike the future-execution converter, this one always applies the given pattern, also records
   * the stale flag and does not set the associated entity type.
   */
  private UIExecutionRecord convert(PastExecution execRecord, String pattern) 
  {
    UIExecutionRecord uiExecRecord = new UIExecutionRecord();
    
    Job localizedJob = localizeJobInfo(execRecord.getJob());
    
    uiExecRecord.setJobId(execRecord.getJob().getId());
    uiExecRecord.setJobName(localizedJob.getName());
    uiExecRecord.setAssociation(localizedJob.getAssociationDescription());
    uiExecRecord.setExecutionTime(execRecord.getExecutionTime());
    uiExecRecord.setExecutionTimeString(GlobalDateFormatUtil.formatDateTime(execRecord.getExecutionTime(), pattern, LocalizedMessageUtil.getLocale()));
    uiExecRecord.setEnabled(execRecord.isEnabled());
    uiExecRecord.setStale(execRecord.isStale());
    WOJob woJob = getWOScheduler().getScheduleByJobId(execRecord.getJob().getId());
    if (woJob != null)
    {
      uiExecRecord.setWoJobId(woJob.getId());
    }
    
    // Get history token
    String historyToken = ServiceLoaderHelper.getHistoryToken(execRecord.getJob());
    uiExecRecord.setHistoryToken(historyToken);
    
    return uiExecRecord;
  }

  @Override
  public boolean getAllowOnlyHourFromConfig() {
    // Tells the client whether schedules may only be set to every N hours, per the configured
    // flag.
    return Boolean.valueOf(getConfig().get(CONF_ALLOW_ONLY_EVERY_N_HOURS));
  }
  
  private IScheduler getScheduler()
  {
    if (scheduler == null) {
      // Resolved once through injection and cached; later calls reuse the same handle.
      scheduler = InjectionUtil.injectInstance("cms/Scheduler/local", IScheduler.class);
    }
    return scheduler;
  }
  
  private IWOScheduler getWOScheduler()
  {
    if (woScheduler == null) {
      woScheduler = InjectionUtil.injectInstance("cms/WOScheduler/local", IWOScheduler.class);
    }
    return woScheduler;
  }
  
  private Map<String, String> getConfig()
  {
    if (config == null) {
      // Properties are read once per instance; the map is reused for every later lookup.
      config = new UIPropertyReader().getInfo();
    }
    return config;
  }
  
  private Job localizeJobInfo(Job job)
  {
	// An entity type with no matching enum value leaves the job untouched, so unknown types show
	// their stored text.
	ScheduleAssociatedEntityType entityType = ScheduleAssociatedEntityType.getByEntityType(job.getAssociatedEntityType());
	if (entityType == null)
	{
	  return job;
	}
	switch (entityType)
	{
      case RULESET:
        return localizeJobNameAndDiscription(job, "scheduleNamePrefix.ruleset", "scheduleDiscriptionPrefix.ruleset", null);
      case DISTRIBUTION_SCHEDULE:
        return localizeJobNameAndDiscription(job, "scheduleNamePrefix.DistributionSchedule", "scheduleDiscriptionPrefix.DistributionSchedule", null);
      // SELF, SOURCE and SITES jobs keep their stored name and have only their description prefix
      // localized.
      case SELF:
        return localizeJobNameAndDiscription(job, null, "scheduleDiscriptionPrefix.SELF", null);
      case SOURCE:
        return localizeJobNameAndDiscription(job, null, "scheduleDiscriptionPrefix.SOURCE", null);
      case SITES:
        return localizeJobNameAndDiscription(job, null, "scheduleDiscriptionPrefix.Sites", null);
      case SITETIMER:
        // Site timer jobs are the only case that also localizes a description suffix, in addition
        // to the name and description prefix.
        return localizeJobNameAndDiscription(job, "scheduleNamePrefix.sitetimer", "scheduleDiscriptionPrefix.sitetimer", "scheduleDiscriptionSuffix.sitetimer");
      case CMS_EMAIL_NOTIFICATION:
    	return localizeJobNameAndDiscription(job, "scheduleNamePrefix.CMEmailNotification_SCHEDULER", "scheduleDiscriptionPrefix.CMEmailNotification_SCHEDULER", null);
      default:
        return job;
	}
  }

  /**
   * Builds a new Job carrying only name and association description, so the original is never
   * modified; every other field stays at its default.
   */
  private Job localizeJobNameAndDiscription(Job job, String namePrefixKey,String discriptionPrefixKey, String discriptionSuffixKey)
  {
    Job jobNew = new Job();
	jobNew.setName(job.getName());
	jobNew.setAssociationDescription(job.getAssociationDescription());
	
    if (namePrefixKey != null)
    {
	  // Each occurrence of the default-bundle text is replaced by the localized text. For example,
	  // if the key's default is "X" and its localized value is "Y", the name "X nightly" becomes
	  // "Y nightly".
	  jobNew.setName(jobNew.getName().replace(ScheduleMessageBundle.getString(namePrefixKey), messageUtil.getMessageValue(namePrefixKey)));
	}
    if (discriptionPrefixKey != null)
    {
	  jobNew.setAssociationDescription(jobNew.getAssociationDescription().replace(ScheduleMessageBundle.getString(discriptionPrefixKey), messageUtil.getMessageValue(discriptionPrefixKey)));
    }
    if (discriptionSuffixKey != null)
    {
      // Runs after the prefix replacement, so both replacements act on the same description string
      // in turn.
      jobNew.setAssociationDescription(jobNew.getAssociationDescription().replace(ScheduleMessageBundle.getString(discriptionSuffixKey), messageUtil.getMessageValue(discriptionSuffixKey)));
    }
	return jobNew;
  }

}
