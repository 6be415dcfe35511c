/*
 * Lists the scheduler jobs tied to a partner and lets the user dissociate selected ones, with the
 * request's dispatch parameter choosing which public method runs. getJobsForPartner resolves the
 * partner from the container cache by the form's context id, queries the scheduler found over
 * JNDI, and fills the form with view copies of the jobs. dissociateJobs runs all dissociations in
 * one JTA transaction, records a success or error message, then calls getJobsForPartner to
 * redisplay the list.
 */
package com.sysavio.watchpoint.pmm.web.actions.job;

import com.ericsson.cms.scheduler.IWOScheduler;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.scheduler.entities.WOJob;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.web.formbeans.job.SchedulerJobListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.UIWOJob;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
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

public class SchedulerJobListManagementAction extends DispatchAction {
	private static final String DELETE_SUCCESS = "job.delete.success";
	private static final String DISPLAY_ERRORS = "job.delete.errors";
	private static String PARTNER_JOB_LIST = "list";
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
	
	private Logger logger = Logger.getLogger(SchedulerJobListManagementAction.class);
	
	public ActionForward getJobsForPartner(ActionMapping mapping,
			 ActionForm form, 
			 HttpServletRequest request,
			 HttpServletResponse response) throws Exception {
		
		SchedulerJobListForm listForm = (SchedulerJobListForm) form;
		long contextId = listForm.getContextId();
		
		@SuppressWarnings("unchecked")
		ICacheService<IContainer> containerCache = 
			(ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
		
		// The cached container is cast to Partner, so the context id must name a partner
		// container.
		Partner partner =(Partner) containerCache.get(contextId); 
		listForm.setPartnerId(partner.getId());
		listForm.setPartnerName(partner.getName());
		listForm.setPartnerType(partner.getType().name());
		
		List<WOJob> lsJobs;
		// A SELF partner gets every schedule for its type; any other partner gets only the
		// schedules bound to its own id.
		if(partner.getType() == PartnerType.SELF) {
			lsJobs = getWOScheduler().getSchedulesByAssociatedEntityType(partner.getType().name());
		} else {
			lsJobs = getWOScheduler().getSchedulesByAssociatedEntity(partner.getType().name(),partner.getId());			
		}
		
		for (WOJob job : lsJobs) {
			listForm.add(convert(job));
		}
		return mapping.findForward(PARTNER_JOB_LIST);
	}
	
	public ActionForward dissociateJobs(ActionMapping mapping, 
										ActionForm form, 
										HttpServletRequest request,
										HttpServletResponse response) throws Exception{
		
		SchedulerJobListForm jobListform = (SchedulerJobListForm) form;
		ActionMessages messages = new ActionMessages();
		TransactionManager tm = getTransactionManager();
		
		// All dissociations share one transaction, so a failure on any job undoes those already
		// done. With no ids chosen, the empty transaction still commits and the success message is
		// added.
		tm.begin();
		try{
			if(jobListform.getJobIds() != null){				
				for (long jobId : jobListform.getJobIds()) {
					getWOScheduler().dissociate(jobId, jobListform.getPartnerId());
				}
			} 
			tm.commit();
			messages.add("infoMessages", new ActionMessage(DELETE_SUCCESS));
		} catch(Exception e){
			// Rollback is attempted only while a transaction is still bound to the thread, since a
			// failed commit may already have ended it.
			if (tm.getStatus() != Status.STATUS_NO_TRANSACTION) {
				tm.rollback();
			}
			messages.add("errorMessages", new ActionMessage(DISPLAY_ERRORS, e.getLocalizedMessage()));
			logger.error("Exception while deleting partner jobs("+jobListform.getJobIds()+")", e);
		}
			
		saveErrors(request, messages);
		saveMessages(request, messages);
		// The list is rebuilt after the change, so the page shows the jobs as they stand after the
		// commit or rollback.
		return getJobsForPartner(mapping, jobListform, request, response);
	}
	
	private IWOScheduler getWOScheduler() {
		try{
			return (IWOScheduler)new InitialContext().lookup("/cms/WOScheduler/local");
		} catch(NamingException e) {
			throw new RuntimeException(e);
		}
	}
	private TransactionManager getTransactionManager(){
		try{
			return (TransactionManager)new InitialContext().lookup("java:TransactionManager");
	    } catch(Exception e){
	      throw new RuntimeException(e);
	    }
	 }

	private UIWOJob convert(WOJob job){
		UIWOJob uiWOJob = new UIWOJob();
		uiWOJob.setId(job.getId());
		uiWOJob.setJobId(job.getJobId());
		uiWOJob.setActive(job.isActive());
		uiWOJob.setName(job.getName());
		uiWOJob.setRuleType(job.getRule().getType().name());
		uiWOJob.setRuleParams(convert(job.getRule().getParams()));
		uiWOJob.setTemplate(job.getTemplateName());
		return uiWOJob;
	}

	/**
	 * Builds the rule's parameter values as an array indexed by position. With assertions enabled,
	 * each parameter's order must equal its position: orders 0 and 1 give {value0, value1}, while
	 * orders 1 and 0 fail the check.
	 */
	private String[] convert(List<ScheduleRuleParameter> params){
		assert params != null;
		String[] paramsStrArr = new String[params.size()];
		int i = 0;
		for (ScheduleRuleParameter param : params) {
			assert param.getOrder() == i;
			paramsStrArr[i++] = param.getValue();
		}
		return paramsStrArr;
	}
}
