/*
 * Backs the scheduler job list page for a partner. getJobsForPartner reads the partner from the
 * container cache by the form's context id, asks the scheduler for the matching jobs and adds each
 * one to the form as a UIWOJob row. getJob adds a single row for the job the request names.
 * dissociateJobs detaches the selected job ids from the partner inside one JTA transaction, then
 * rebuilds the list through getJobsForPartner. The scheduler and cache service are looked up on
 * first use and kept in fields, so later requests reuse them.
 */
package com.sysavio.watchpoint.pmm.web.actions.job;

import com.ericsson.cms.scheduler.IWOScheduler;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.scheduler.entities.ScheduleRuleType;
import com.ericsson.cms.scheduler.entities.WOJob;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.web.formbeans.job.SchedulerJobListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.UIWOJob;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.util.List;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.Status;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

/**
 * Lists the scheduler jobs tied to the partner in context, shows one job, and dissociates the jobs
 * selected in the list.
 */
public class SchedulerJobListManagementAction extends DispatchAction {

    /**
     * Info message key, added only after every selected job was dissociated and the transaction
     * committed.
     */
    private static final String DELETE_SUCCESS = "job.delete.success";
    /**
     * Error message key; the exception's localized message fills its argument.
     */
    private static final String DISPLAY_ERRORS = "job.delete.errors";
    private static final String PARTNER_JOB_LIST = "list";
    private Logger logger = Logger.getLogger(SchedulerJobListManagementAction.class);

    private static final String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

    private ICacheService<IContainer> cacheService;

    private IWOScheduler woScheduler;

    public ActionForward getJobsForPartner(ActionMapping mapping, ActionForm form,
                                           HttpServletRequest request, HttpServletResponse response) throws Exception {

        SchedulerJobListForm listForm = (SchedulerJobListForm) form;
        long contextId = listForm.getContextId();
        // The container cached under the context id must be a Partner. Its id, name and type name
        // are copied onto the form for the view, and the id is used later when jobs are
        // dissociated.
        Partner partner = (Partner) getCacheService().get(contextId);
        listForm.setPartnerId(partner.getId());
        listForm.setPartnerName(partner.getName());
        listForm.setPartnerType(partner.getType().name());

        List<WOJob> lsJobs;
        // A SELF partner gets every schedule attached to its entity type, while any other partner
        // gets only the schedules attached to its own id.
        if (partner.getType() == PartnerType.SELF) {
            lsJobs = getWOScheduler().getSchedulesByAssociatedEntityType(partner.getType().name());
        } else {
            lsJobs = getWOScheduler().getSchedulesByAssociatedEntity(partner.getType().name(), partner.getId());
        }

        for (WOJob job : lsJobs) {
            listForm.add(convert(job));
        }

        return mapping.findForward(PARTNER_JOB_LIST);
    }

    /**
     * Shows the job whose id the request names ("id"), as a row of the job list.
     */
    public ActionForward getJob(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response) throws Exception {

        // A missing or non-numeric "id" parameter makes parseLong throw NumberFormatException. An
        // unknown id returns null and leaves the list empty.
        WOJob job = getWOScheduler().getSchedule(Long.parseLong(request.getParameter("id")));
        if (job != null) {
            ((SchedulerJobListForm) form).add(convert(job));
        }
        return mapping.findForward(PARTNER_JOB_LIST);
    }

    public ActionForward dissociateJobs(ActionMapping mapping, ActionForm form,
                                        HttpServletRequest request, HttpServletResponse response) throws Exception {

        SchedulerJobListForm jobListform = (SchedulerJobListForm) form;

        ActionMessages errorMessages = new ActionMessages();
        ActionMessages messages = new ActionMessages();

        // All dissociations share this transaction, so a failure on any job rolls back the ones
        // already done in the loop.
        TransactionManager tm = getTransactionManager();
        tm.begin();

        try {
            // With no job ids selected, the empty transaction still commits and the success
            // message is shown.
            if (jobListform.getJobIds() != null) {
                for (long jobId : jobListform.getJobIds()) {
                    getWOScheduler().dissociate(jobId, jobListform.getPartnerId());
                }
            }
            tm.commit();
            messages.add("infoMessages", new ActionMessage(DELETE_SUCCESS));

        } catch (Exception e) {
            // Rollback is attempted only while a transaction is still associated with the thread;
            // if commit already ended it, there is nothing left to roll back.
            if (tm.getStatus() != Status.STATUS_NO_TRANSACTION) {
                tm.rollback();
            }
            errorMessages.add("errorMessages", new ActionMessage(DISPLAY_ERRORS, e.getLocalizedMessage()));
            logger.error("Exception while deleting partner jobs(" + jobListform.getJobIds() + ")", e);
        }

        saveErrors(request, errorMessages);
        saveMessages(request, messages);

        // Rebuilds the list from the scheduler, so the view shows the state after the commit or
        // rollback.
        return getJobsForPartner(mapping, jobListform, request, response);
    }

    private IWOScheduler getWOScheduler() {
        if (woScheduler == null) {
            woScheduler = InjectionUtil.injectInstance("cms/WOScheduler/local", IWOScheduler.class);
        }
        return woScheduler;
    }

    private TransactionManager getTransactionManager() {
        try {
            // Looks up the container's transaction manager through JNDI and rethrows any naming
            // failure unchecked.
            return (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private UIWOJob convert(WOJob job) {
        UIWOJob uiWOJob = new UIWOJob();
        uiWOJob.setId(job.getId());
        uiWOJob.setJobId(job.getJobId());
        uiWOJob.setActive(job.isActive());
        uiWOJob.setName(job.getName());
        ScheduleRuleType ruleType = job.getRule().getType();
        uiWOJob.setRuleType(ruleType.name());
        uiWOJob.setRuleParams(convert(ruleType, job.getRule().getParams()));
        uiWOJob.setTemplate(job.getTemplateName());
        return uiWOJob;
    }

    /**
     * Copies rule parameter values, in order, into a string array. Index 0 is always read, so the
     * list must hold at least one element. For ON_DATE rules the first value is stored as
     * yyyy-MM-dd and is reformatted into the application's configured date format for display.
     * Every later value is copied unchanged.
     */
    private String[] convert(ScheduleRuleType ruleType, List<ScheduleRuleParameter> params) {
        String[] paramsStrArr = new String[params.size()];
        if (ScheduleRuleType.ON_DATE.equals(ruleType)) {
            String val = params.get(0).getValue();
            paramsStrArr[0] = GlobalDateFormatUtil.changeDateFormat(val, "yyyy-MM-dd", GlobalDateFormatUtil.getDateFormat());
            
        } else {
            paramsStrArr[0] = params.get(0).getValue();
        }
        for (int i = 1; i < params.size(); i++) {
            paramsStrArr[i] = params.get(i).getValue();
        }
        return paramsStrArr;
    }

    @SuppressWarnings("unchecked")
    private ICacheService<IContainer> getCacheService() {
        if (cacheService == null) {
            cacheService = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
        }
        return cacheService;
    }
}
