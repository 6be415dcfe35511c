/*
 * A Struts MappingDispatchAction in which each action mapping names the public method to run: show
 * one schedule, prepare the create page, save, toggle approval status, delete, or choose the
 * schedule list that fits a context id. Schedules are read through the general schedule service
 * and written through the distribution schedule service, and both are looked up from
 * ServiceRegistry when the action instance is created. Methods that change data return an
 * ActionRedirect to the "default" forward carrying spec, and scheduleId when the schedule still
 * exists, so the browser's next request is a fresh GET. getSchedule is the shared step that maps
 * form fields onto a new or existing DistributionSchedule.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.schedule.IDistSchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionRedirect;
import org.apache.struts.actions.MappingDispatchAction;

public class ScheduleAction extends MappingDispatchAction {
    private static final Logger logger = Logger.getLogger(ScheduleAction.class);
    /**
     * Name under which the container cache is looked up in the registry in
     * getSchedulesForContextId.
     */
    private static final String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
    
    /**
     * Prefix for the debug lines that log the schedule id being handled.
     */
    private static final String SCHEDULE_ID = "Schedule id ";
    private static final String DEFAULT = "default";

    /**
     * Resolved once per action instance, at construction, and reused by every request that
     * instance serves.
     */
    private ISchedulePersistenceService scheduleService = ServiceRegistry
            .getDefault().lookup(ISchedulePersistenceService.class);
    
    private IDistSchedulePersistenceService distScheduleService = ServiceRegistry
            .getDefault().lookup(IDistSchedulePersistenceService.class);
    
    public ActionForward get( ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response ) throws Exception {
        ScheduleForm form = (ScheduleForm) actionform;
        String id = form.getScheduleId();
        
        logger.debug(SCHEDULE_ID + id);
        
        // Long.parseLong throws NumberFormatException when scheduleId is null, blank or not
        // numeric, so the page is only reached with a valid id.
        Schedule schedule = scheduleService.get(Long.parseLong(id));
        
        ScheduleFormPopulator.populateScheduleForm(form);
        form.setSchedule(schedule);

        return mapping.findForward(DEFAULT);
    }

    public ActionForward showCreatePage( ActionMapping mapping, ActionForm actionform,
            HttpServletRequest request, HttpServletResponse response ) throws Exception {
        ScheduleForm form = (ScheduleForm) actionform;
        
        ScheduleFormPopulator.populateScheduleForm(form);
        
        // A destination is prefilled only when a non-blank context id was posted. The trimmed id
        // is parsed, the site owning that context is looked up, and its id, name and the context
        // id become the form's destination.
        if (form.getContextId() != null && !form.getContextId().trim().isEmpty()) 
        {
            long contextId = Long.parseLong(form.getContextId().trim()); 
            ISitePartnerManager sitePartnerManager = InjectionUtil.injectInstance("cms/SitePartnerManager/local",
                    ISitePartnerManager.class);
            Site site = sitePartnerManager.getSiteByContextId(contextId);
            // The site id passes through intValue before becoming a Long.
            form.setDestination(new PartnerBean(Long.valueOf(site.getId().intValue()), site.getName(), Long.valueOf(contextId)));
        }
        
        return mapping.findForward(DEFAULT);
    }
    
    public ActionForward save( ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response ) throws Exception {
        ScheduleForm form = (ScheduleForm) actionform;
        
        // getSchedule either loads and updates an existing schedule or builds a new one, and save
        // persists it. The id is read only after save; a null id at that point would throw
        // NullPointerException on toString.
        DistributionSchedule schedule = getSchedule(form);
        distScheduleService.save(schedule);
        form.setScheduleId(schedule.getId().toString());
        
        ActionRedirect redirect = new ActionRedirect(mapping.findForward(DEFAULT));
        redirect.addParameter("scheduleId", schedule.getId().toString());
        redirect.addParameter("spec", form.getSpec());

        return redirect;
    }
 
    public ActionForward changeStatus( ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response ) throws Exception {
        ScheduleForm form = (ScheduleForm) actionform;
        String id = form.getScheduleId();
        
        logger.debug(SCHEDULE_ID + id);
        
        DistributionSchedule schedule = distScheduleService.get(Long.parseLong(id));
        ScheduleStatus status = schedule.getStatus();
        ScheduleStatus newStatus;
        // Toggles approval. NEW or READY becomes APPROVED, and every other status, including
        // APPROVED or null, goes back to NEW.
        if (status == ScheduleStatus.NEW || status == ScheduleStatus.READY){
            newStatus = ScheduleStatus.APPROVED;
        } else {
            newStatus = ScheduleStatus.NEW;
        }
       
        // The change goes through the service by id instead of through the loaded object's
        // setters.
        distScheduleService.changeStatus(schedule.getId(), newStatus);        
        
        ActionRedirect redirect = new ActionRedirect(mapping.findForward(DEFAULT));
        redirect.addParameter("scheduleId", schedule.getId().toString());
        redirect.addParameter("spec", form.getSpec());

        return redirect;
    }
    
    public ActionForward delete( ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
            HttpServletResponse response ) throws Exception {
        ScheduleForm form = (ScheduleForm) actionform;
        String id = form.getScheduleId();
        
        logger.debug(SCHEDULE_ID + id);
        
        Schedule schedule = scheduleService.get(Long.parseLong(id));
        
        // The type decides the service: PLANNER is deleted through the general schedule service,
        // and PITCH is cast to DistributionSchedule and deleted through the distribution service,
        // where the cast throws ClassCastException if the loaded object is not of that type. Any
        // other type throws a RuntimeException and nothing is deleted.
        if(schedule.getType() == TitleListType.PLANNER) {            
            scheduleService.delete(schedule);
        } else if (schedule.getType() == TitleListType.PITCH) {
            distScheduleService.delete((DistributionSchedule) schedule);
        } else {
            throw new RuntimeException("The schedule is neither planner or schedule. It cannot be deleted via UI.");
        }
        
        // Only spec is passed on, because the schedule id no longer refers to a stored schedule.
        ActionRedirect redirect = new ActionRedirect(mapping.findForward(DEFAULT));       
        redirect.addParameter("spec", form.getSpec());

        return redirect;
    }

    public ActionForward getSchedulesForContextId( ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response ) throws Exception {
        ScheduleForm scheduleForm = (ScheduleForm) actionForm;
        String contextId = scheduleForm.getContextId();
        logger.debug("Context id --->" + contextId);
        // Unchecked cast; the registry entry under this name must be an ICacheService of
        // containers.
        ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault()
                .lookup(CONTAINER_CACHE_SERVICE_NAME);
        // new Long throws NumberFormatException for a null or non-numeric context id, and a null
        // container from the cache makes the next line throw NullPointerException.
        IContainer container = containerCache.get(new Long(contextId));
        ActionRedirect redirect = new ActionRedirect(actionMapping.findForward("default"));
        ContainerType containerType = container.getContainerType();
        // The "default" forward is used unless the container is a PARTNER, which redirects to
        // "partnerSchedules"; both carry spec and contextId.
        if (containerType == ContainerType.PARTNER) {
            redirect = new ActionRedirect(actionMapping.findForward("partnerSchedules"));
        } 
        redirect.addParameter("spec", scheduleForm.getSpec());
        redirect.addParameter("contextId", scheduleForm.getContextId());
        return redirect;
    }
    
    
    /**
     * A blank or missing source partner id becomes null, but the context id is required and
     * parseLong throws if it is missing. A non-blank schedule id loads the stored schedule and
     * overwrites its pitch date, context and source partner; otherwise a new DistributionSchedule
     * is built from the same three values.
     */
    private DistributionSchedule getSchedule(ScheduleForm form) throws Exception {
        // get values        
        Long sourcePartnerId = null;
        String sourcePartnerIdText = form.getSourcePartnerId();
        if(sourcePartnerIdText != null && sourcePartnerIdText.length() > 0 ) {
            sourcePartnerId = Long.parseLong(sourcePartnerIdText);
        }
        Long contextId = Long.parseLong(form.getContextId());
        Date date = form.getDateAsJavaDate();
        
        // Update the existing schedule or create a new one
        DistributionSchedule schedule;        
        if (form.getScheduleId() != null && form.getScheduleId().trim().length() > 0) {
            schedule = distScheduleService.get(Long.parseLong(form.getScheduleId()));
            schedule.setPitchDate(date);
            schedule.setContextID(contextId);
            schedule.setSourcePartnerID(sourcePartnerId);
        } else {
            schedule = new DistributionSchedule(sourcePartnerId, contextId, date);
        }
                
        return schedule;
    }
    

}
