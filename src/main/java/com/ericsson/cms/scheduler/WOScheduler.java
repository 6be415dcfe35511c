/*
 * Stateless EJB that manages work-order schedules on top of the generic IScheduler. Each WOJob row
 * stores a template name, a priority, mapping parameters and the id of a Job. The Job owns the
 * name, rule, associated entities and active flag, which are copied onto the WOJob after every
 * load or save. IWOSchedulerClient implementations, found through ServiceLoader and chosen by the
 * associated entity type, supply filter and mapping parameters and association descriptions.
 * Workflow templates and their start variables come from the workflow API, and persistence uses
 * the current Hibernate session.
 */
package com.ericsson.cms.scheduler;

import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.TemplateVariable;
import com.ericsson.cms.scheduler.entities.WOJob;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Templates;
import com.sysavio.workflow.api.model.process.Template;
import com.sysavio.workflow.api.model.process.TemplateListResponse;
import com.sysavio.workflow.api.model.process.Variable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

@Stateless
@TransactionAttribute
public class WOScheduler implements IWOScheduler {

    private static final Logger logger = Logger.getLogger(WOScheduler.class);

    private static final String VAR_TITLEID = "titleId";
    private static final String VAR_PROVIDERID = "providerId";

    private static final int MAX_ASSOCIATION_DESCRIPTION_LENGTH = 2000;
    private static final int MAX_TEMPLATE_NUMBER = 1000;
    private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("schedule");

    @EJB
    private IScheduler scheduler;

    /**
     * A new ServiceLoader is created on each call, so the returned providers are fresh instances.
     */
    public List<IWOSchedulerClient> getAllClients() {
        List<IWOSchedulerClient> clients = new ArrayList<>();
        ServiceLoader<IWOSchedulerClient> loader = ServiceLoader.load(IWOSchedulerClient.class);
        final Iterator<IWOSchedulerClient> serviceIterator = loader.iterator();
        if (serviceIterator != null) {
            while (serviceIterator.hasNext()) {
                clients.add(serviceIterator.next());
            }
        }
        return clients;
    }

    @Override
    public IWOSchedulerClient getClientByName(final String name) {
        ServiceLoader<IWOSchedulerClient> loader = ServiceLoader.load(IWOSchedulerClient.class);
        final Iterator<IWOSchedulerClient> serviceIterator = loader.iterator();
        if (serviceIterator != null) {
            while (serviceIterator.hasNext()) {
                IWOSchedulerClient service = serviceIterator.next();
                // The first provider whose name matches wins. A missing client raises
                // SchedulerException, which makes callers like setAssociationDescription fail the
                // whole operation.
                if (service.getName().equals(name)) {
                    return service;
                }
            }
        }
        throw new SchedulerException("No workorder scheduler client found with name: " + name);
    }

    public List<Node> getParametersForFilter(String clientName) {
        IWOSchedulerClient client = getClientByName(clientName);
        List<Node> filterParams = client.getParametersForFilter();
        // A null from the client is normalised to an empty list.
        return filterParams != null ? filterParams : new ArrayList<>(0);
    }

    /**
     * Nodes come in a fixed order: the client's mapping parameters, then the title metadata tree
     * (only when associated with titles), then a "General" node holding "Job Execution Date".
     */
    public List<Node> getParametersForWorkOrderMapping(String clientName, boolean associatedWithTitles) {
        List<Node> allNodes = new ArrayList<>();
        IWOSchedulerClient client = getClientByName(clientName);
        List<Node> woParams = client.getParametersForWorkOrderMapping(associatedWithTitles);
        if (woParams != null) {
            allNodes.addAll(woParams);
        }
        if (associatedWithTitles) {
            allNodes.add(new TitleMetadataOptionProvider().getJobParameterMenuOptions());
        }
        Node general = new Node("General", messageUtil.getMessageValue("scheduleFieldSelector.General"));

        general.addChild(new Node("Job Execution Date", messageUtil.getMessageValue("scheduleFieldSelector.JobExecutionDate")));

        allNodes.add(general);

        return allNodes;
    }

    public List<String> getTemplates(boolean associatedWithTitles) {

        List<String> templateNames = new ArrayList<>();

        // A failed template fetch gives an empty sorted list, not an error, because
        // getTemplatesList logs and swallows the IOException.
        for (Template template : getTemplatesList(associatedWithTitles)) {
            templateNames.add(template.getName());
        }
        Collections.sort(templateNames);
        return templateNames;
    }

    private Collection<Template> getTemplatesList(boolean titleTemplatesOnly) {
        Collection<Template> templates = new ArrayList<>();
        // If the remote call fails, the empty collection created above is returned.
        try {
            templates = getTemplateList(titleTemplatesOnly);
        } catch (IOException e) {
            logger.warn("Failed to get templates", e);
        }
        return templates;
    }

    /**
     * Matches by name in the listing, then fetches the template again by id and returns that
     * result. If the fetch fails or finds nothing, later entries with the same name are tried. If
     * all attempts fail, or the listing was empty, a localized not-found SchedulerException is
     * thrown.
     */
    private Template getTemplate(String templateName, boolean associatedWithTitles) {
        for (Template template : getTemplatesList(associatedWithTitles)) {

            if (templateName.equals(template.getName())) {

                try {
                    template = getTemplate(template.getId());

                    if (template != null) {
                        return template;
                    }
                } catch (IOException e) {
                    logger.warn("Failed to get template: " + templateName, e);
                }

            }
        }
        throw new SchedulerException(messageUtil.getMessageValue("error.template.not.found", new Object[]{templateName}));
    }

    /**
     * Each workflow variable becomes a TemplateVariable. titleId is auto-mapped only for
     * title-associated jobs, but its presence removes providerId either way. The list is then
     * stably sorted with required variables first. Example: [providerId, note (optional), titleId
     * (required)] gives [titleId, note].
     */
    public List<TemplateVariable> getTemplateStartParamNames(String templateName, boolean associatedWithTitles) {
        List<TemplateVariable> templateVariables = new ArrayList<>();

        Template matchedTemplate = getTemplate(templateName, associatedWithTitles);
        boolean titleIdVariablePresent = false;

        for (Variable variable : matchedTemplate.getVariables()) {
            TemplateVariable templateVariable = new TemplateVariable(variable.getName(), variable.getDisplayname(), variable.getRequired());
            //auto map templateParam matching with the selected entities like titleId
            if (VAR_TITLEID.equals(variable.getName())) {
                titleIdVariablePresent = true;
                if (associatedWithTitles) {
                    templateVariable.setAutoMapped(true);
                }
            }
            templateVariables.add(templateVariable);
        }

        //if titleId parameter is present, remove the providerId param
        if (titleIdVariablePresent) {

            Iterator<TemplateVariable> iter = templateVariables.iterator();
            while (iter.hasNext()) {
                TemplateVariable tv = iter.next();
                if (tv.getName().equals(VAR_PROVIDERID)) {
                    iter.remove();
                }
            }
        }
        //sort template variables by required flag
        Collections.sort(templateVariables, (o1, o2) -> Boolean.compare(o2.isRequired(), o1.isRequired()));
        return templateVariables;
    }

    public WOJob getSchedule(long id) {
        WOJob woJob = get(id);
        fillWithJobInfo(woJob);
        return woJob;
    }

    /**
     * Checks the Job through the scheduler first; if that returns null, null is returned without
     * querying for a WOJob.
     */
    public WOJob getScheduleByJobId(long jobId) {
        WOJob woJob = null;
        Job job = scheduler.get(jobId);
        if (job != null) {
            woJob = getScheduleByJobIdInternal(jobId);
        }
        return woJob;
    }

    @Override
    public WOJob getScheduleByJobIdInternal(long jobId) {
        String queryStr = "from WOJob where jobId = :jobId";
        Query query = getSession().createQuery(queryStr);

        query.setParameter("jobId", jobId);

        // Returns null when no WOJob references the job; Hibernate throws if more than one row
        // matches.
        WOJob woJob = (WOJob) query.uniqueResult();

        if (woJob != null) {
            fillWithJobInfoInternal(woJob);
        }

        return woJob;
    }

    /**
     * Jobs with no WOJob row are skipped; each job costs a separate lookup.
     */
    public List<WOJob> getSchedulesByAssociatedEntityType(String entityType) {
        List<WOJob> woJobs = new ArrayList<>();
        List<Job> jobs = scheduler.getJobsByAssociatedEntityType(entityType);
        for (Job job : jobs) {
            WOJob woJob = getScheduleByJobId(job.getId());
            if (woJob != null) {
                woJobs.add(woJob);
            }
        }
        return woJobs;
    }

    public List<WOJob> getSchedulesByAssociatedEntity(String entityType, long entityId) {
        List<WOJob> woJobs = new ArrayList<>();
        List<Job> jobs = scheduler.getJobsByAssociatedEntity(entityType, entityId);
        for (Job job : jobs) {
            WOJob woJob = getScheduleByJobId(job.getId());
            if (woJob != null) {
                woJobs.add(woJob);
            }
        }
        return woJobs;
    }

    /**
     * A null id means create. On update, the stored WOJob must exist; its Job id is reused so the
     * scheduler updates that Job, and only template name, priority and mapping params are copied
     * onto the stored row. The association description is set before scheduling so it is saved
     * with the Job. A new WOJob is saved only after scheduler.schedule and takes its jobId from
     * the Job afterwards. Either way, the Job's values are copied back before returning.
     */
    public WOJob schedule(WOJob woJob) {
        boolean create = woJob.getId() == null;
        WOJob dbWOJob = null;
        Job job = new Job();
        if (!create) {
            dbWOJob = get(woJob.getId());
            job.setId(dbWOJob.getJobId());
            dbWOJob.setTemplateName(woJob.getTemplateName());
            dbWOJob.setPriority(woJob.getPriority());
            dbWOJob.setWoMappingParams(woJob.getWoMappingParams());
        }
        job.setRule(woJob.getRule());
        job.setName(woJob.getName());
        job.setAssociatedEntityType(woJob.getAssociatedEntityType());
        job.setAssociatedEntities(woJob.getAssociatedEntities());
        setAssociationDescription(job);
        job.setCallbackClass(WOSchedulerCallback.class);
        scheduler.schedule(job);
        if (create) {
            woJob.setJobId(job.getId());
            getSession().saveOrUpdate(woJob);
            copyJobPropertiesToWOJob(woJob, job);
            return woJob;
        } else {
            getSession().saveOrUpdate(dbWOJob);
            copyJobPropertiesToWOJob(dbWOJob, job);
            return dbWOJob;
        }
    }

    /**
     * Throws SchedulerException if the id is unknown; the flag lives only on the Job.
     */
    public void setScheduleActive(long woJobId, boolean active) {
        WOJob woJob = get(woJobId);
        scheduler.setActive(woJob.getJobId(), active);
    }

    public void setSchedulesActive(Set<Long> woJobIds, boolean active) {
        if (woJobIds != null) {
            // A null set or null ids are ignored; an unknown id throws and stops the remaining
            // updates.
            for (Long woJobId : woJobIds) {
                if (woJobId != null) {
                    setScheduleActive(woJobId, active);
                }
            }
        }
    }

    public void dissociate(long woJobId, long entityId) {
        WOJob woJob = getSchedule(woJobId);
        // Allowed when the type is "SELF" or the entity is among the associations. With more than
        // one association, only this one is removed and the description is recomputed on the
        // reloaded Job. Removing the last association deletes the whole schedule, e.g. {5, 7}
        // minus 5 keeps the job, but {5} minus 5 deletes it.
        if ("SELF".equals(woJob.getAssociatedEntityType()) || (woJob.getAssociatedEntities() != null && woJob.getAssociatedEntities().contains(entityId))) {
            if (woJob.getAssociatedEntities().size() > 1) {
                scheduler.dissociate(woJob.getJobId(), entityId);
                Job job = scheduler.get(woJob.getJobId());
                setAssociationDescription(job);
            } else {
                deleteSchedule(woJobId);
            }
        } else {
            throw new SchedulerException("The Schedule is not associated with the given entity");
        }
    }

    public void deleteSchedule(long id) {
        WOJob woJob = get(id);
        // Removes the WOJob row first, then the underlying Job through the scheduler.
        getSession().delete(woJob);
        scheduler.delete(woJob.getJobId());
    }

    public void deleteSchedules(Set<Long> woJobIds) {
        if (woJobIds != null) {
            for (Long woJobId : woJobIds) {
                if (woJobId != null) {
                    deleteSchedule(woJobId);
                }
            }
        }
    }

    @Override
    public List<String> getJobsWOJobParamValueUsage(String woJobParamValue) {
        // Returns distinct job names whose mapping parameters contain the value as a whole
        // element, joined through jobId. A longer parameter that merely contains the value does
        // not match. The custom field delete check calls this with its "$Title Metadata..."
        // reference.
        String queryStr = "select distinct job.name from WOJob wojob, com.ericsson.cms.scheduler.entities.Job job "
                + " where :wojobMapParamValue in elements(wojob.woMappingParams) "
                + "and wojob.jobId = job.id";
        logger.debug("queryStr: " + queryStr);
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("wojobMapParamValue", woJobParamValue);
        return query.list();
    }

    private WOJob get(long id) {
        // Throws SchedulerException instead of returning null, so callers never see a missing
        // WOJob.
        WOJob woJob = (WOJob) getSession().get(WOJob.class, id);
        if (woJob == null) {
            throw new SchedulerException("No workorder job found with id: " + id);
        }
        return woJob;
    }

    private void fillWithJobInfo(WOJob woJob) {
        Job job = scheduler.get(woJob.getJobId());
        copyJobPropertiesToWOJob(woJob, job);
    }

    private void fillWithJobInfoInternal(WOJob woJob) {
        Job job = scheduler.getInternal(woJob.getJobId());
        copyJobPropertiesToWOJob(woJob, job);
    }

    /**
     * Callers always see the Job's name, rule, associations and active flag, since the Job is
     * where schedule writes them.
     */
    private void copyJobPropertiesToWOJob(WOJob woJob, Job job) {
        woJob.setName(job.getName());
        woJob.setRule(job.getRule());
        woJob.setAssociatedEntityType(job.getAssociatedEntityType());
        woJob.setAssociatedEntities(job.getAssociatedEntities());
        woJob.setActive(job.isActive());
    }

    private void setAssociationDescription(Job job) {
        // The client is chosen by the job's associated entity type. The description is cut to 2000
        // characters, e.g. a 2500-character one keeps its first 2000. A null description leaves
        // the Job's field unchanged.
        IWOSchedulerClient woSchedulerClient = getClientByName(job.getAssociatedEntityType());
        List<Long> associatedEntityIds = new ArrayList<>();
        associatedEntityIds.addAll(job.getAssociatedEntities());
        String associationDescription = woSchedulerClient.getAssociationDescription(associatedEntityIds);
        if (associationDescription != null) {
            if (associationDescription.length() > MAX_ASSOCIATION_DESCRIPTION_LENGTH) {
                associationDescription = associationDescription.substring(0, MAX_ASSOCIATION_DESCRIPTION_LENGTH);
            }
            job.setAssociationDescription(associationDescription);
        }
    }

    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    private List<Template> getTemplateList(boolean titleTemplates) throws IOException {
        Templates request = request();
        if (titleTemplates) {
            // Title-only listings add a "titleId" filter. Both listings are capped at 1000
            // templates, so templates beyond that cannot be found by name.
            request.query().filter(VAR_TITLEID).count(MAX_TEMPLATE_NUMBER);
        } else {
            request.query().count(MAX_TEMPLATE_NUMBER);
        }
        return request.execute().getItems();
    }

    private Template getTemplate(String id) throws IOException {
        Templates request = request();
        request.query().id(id);
        TemplateListResponse response = request.execute();
        // Returns the first match, or null when the id query finds nothing.
        if (response.getItems().isEmpty()) {
            return null;
        } else {
            return response.getItems().get(0);
        }
    }

    private Templates request() {
        // A new API client is built for every request.
        return new API.Builder().build().templates();
    }

}
