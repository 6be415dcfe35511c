/*
 * Handles schedule requests in Struts, where each action mapping names which public method runs:
 * load one schedule into the form, prepare the create page, save, toggle status, delete, or pick a
 * partner or service schedule page for a context. Schedules are read and written through a
 * persistence service looked up once per action instance. Save, status change and delete end in a
 * redirect carrying spec, and all but delete also carry scheduleId.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.web.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionRedirect;
import org.apache.struts.actions.MappingDispatchAction;

public class ScheduleAction extends MappingDispatchAction
{
    private static final Logger logger = Logger.getLogger(ScheduleAction.class);
    private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
    /**
     * Looked up when the action is created; every request method shares this one service instance.
     */
    private ISchedulePersistenceService service = (ISchedulePersistenceService)ServiceRegistry.getDefault().lookup(ISchedulePersistenceService.class);

    public ActionForward get(ActionMapping mapping,
                             ActionForm actionform,
                             HttpServletRequest request,
                             HttpServletResponse response)
    throws Exception
    {
        ScheduleForm form = (ScheduleForm)actionform;

        String id = form.getScheduleId();

        logger.debug("Schedule id " + id);

        // The id arrives as form text; a null or non-numeric id makes Long.parseLong throw
        // NumberFormatException.
        Schedule schedule = (Schedule)service.get(Long.parseLong(id));
        
        // The same populator prepares the create page, which sets no schedule on the form.
        ScheduleFormPopulator.populateScheduleForm(form);
        form.setSchedule(schedule);
        
        return mapping.findForward("default");
    }
    
    public ActionForward showCreatePage(ActionMapping mapping,
            ActionForm actionform,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        ScheduleForm form = (ScheduleForm)actionform;
        ScheduleFormPopulator.populateScheduleForm(form);
        return mapping.findForward("default");
    }

    public ActionForward save(ActionMapping mapping,
                              ActionForm actionform,
                              HttpServletRequest request,
                              HttpServletResponse response)
    throws Exception
    {
        ScheduleForm form = (ScheduleForm)actionform;
        // A blank scheduleId yields a new DistributionSchedule; otherwise the stored one is
        // updated (see getSchedule).
        Schedule schedule = getSchedule(form);

        service.save(schedule);
        // getId() must be non-null after save, or toString throws NullPointerException here and in
        // the redirect below.
        form.setScheduleId(schedule.getId().toString());
        
        // Redirecting rather than forwarding means a browser refresh reloads the page instead of
        // posting the save again.
        ActionRedirect actionRedirect = new ActionRedirect(mapping.findForward("default"));
        actionRedirect.addParameter("scheduleId", schedule.getId().toString());
        actionRedirect.addParameter("spec", form.getSpec());
        
        return actionRedirect;
    }
    
    public ActionForward changeStatus(ActionMapping mapping,
            ActionForm actionform,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
    {
        ScheduleForm form = (ScheduleForm)actionform;

        String id = form.getScheduleId();

        logger.debug("Schedule id " + id);

        Schedule schedule = (Schedule)service.get(Long.parseLong(id));

        // Planners are rejected before any change is made, so their status is never toggled here.
        if (schedule instanceof Planner)
        {
            throw new RuntimeException("Cannot change status of planner " + schedule);
        }
        
        ScheduleStatus status = schedule.getStatus();
        // Toggle: NEW or READY becomes APPROVED, and any other status, APPROVED included, goes
        // back to NEW. A READY schedule pressed twice ends as NEW.
        if (status == ScheduleStatus.NEW ||
            status == ScheduleStatus.READY)
        {
            schedule.setStatus(ScheduleStatus.APPROVED);
        }
        else
        {
            schedule.setStatus(ScheduleStatus.NEW);
        }
        service.save(schedule);
        
        ActionRedirect actionRedirect = new ActionRedirect(mapping.findForward("default"));
        actionRedirect.addParameter("scheduleId", schedule.getId().toString());
        actionRedirect.addParameter("spec", form.getSpec());
        
        return actionRedirect;
    }
    
    
    public ActionForward delete(ActionMapping mapping,
            ActionForm actionform,
            HttpServletRequest request,
            HttpServletResponse response)
    throws Exception
    {
        ScheduleForm form = (ScheduleForm)actionform;

        String id = form.getScheduleId();

        logger.debug("Schedule id " + id);

        // Loaded first so the service is handed the entity itself; the redirect drops scheduleId
        // because the schedule no longer exists.
        Schedule schedule = (Schedule)service.get(Long.parseLong(id));

        service.delete(schedule);
        
        ActionRedirect actionRedirect = new ActionRedirect(mapping.findForward("default"));
        actionRedirect.addParameter("spec", form.getSpec());
        
        return actionRedirect;
    }

    /**
     * Method to direct to either service/partner schedule page based on context id type
     * @param actionMapping
     * @param actionForm
     * @param request
     * @param response
     * @return the redirect to the schedule page for the container type
     * @throws Exception
     */
    public ActionForward getSchedulesForContextId(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {
        ScheduleForm scheduleForm = (ScheduleForm)actionForm;

        String contextId = scheduleForm.getContextId();

        logger.debug("Context id --->" + contextId);

        //lets get the entity 
        ICacheService<IContainer> containerCache = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
        // A null or non-numeric contextId makes new Long throw NumberFormatException; a null cache
        // result makes getContainerType below throw.
        IContainer container = containerCache.get(new Long(contextId));

        // Stays in use when the container type is neither PARTNER nor SERVICE.
        ActionRedirect actionRedirect = new ActionRedirect(actionMapping.findForward("default"));
        
        ContainerType containerType = container.getContainerType();
        
        // based on the type of the container redirect to the corresponding jsp page
        if (containerType == ContainerType.PARTNER)
        {
            actionRedirect = new ActionRedirect(actionMapping.findForward("partnerSchedules"));
        }
        else if (containerType == ContainerType.SERVICE)
        {
            actionRedirect = new ActionRedirect(actionMapping.findForward("serviceSchedules"));
        }
        
        actionRedirect.addParameter("spec", scheduleForm.getSpec());
        actionRedirect.addParameter("contextId", scheduleForm.getContextId());
        return actionRedirect;
    }

    /**
     * @param form
     * @return the existing schedule updated from the form, or a new schedule
     * @throws Exception
     */
    private Schedule getSchedule(ScheduleForm form) throws Exception
    {
        // Stays null when the form has no source partner, so the schedule is built without one.
        Long sourcePartnerId = null;
        
        String tmp = form.getSourcePartnerId();
        
        if (tmp != null && tmp.length() > 0)
        {
            sourcePartnerId = Long.parseLong(tmp);
        }
        
        // Unlike the partner id, the context id is required; a blank value throws
        // NumberFormatException.
        Long contextId = Long.parseLong(form.getContextId());
        
        // The pattern comes from the UI resource bundle key dateFormat; a date typed in another
        // pattern makes parse throw ParseException.
        String format = CommonUtils.getApplicationUIResourceBundle().getString("dateFormat");
        SimpleDateFormat tform = new SimpleDateFormat(format);
        Date date = tform.parse(form.getDate());
        
        DistributionSchedule schedule = null;
        
        // A non-blank scheduleId means edit: the stored schedule is loaded and its pitch date,
        // context and source partner are overwritten. The cast expects that stored schedule to be
        // a DistributionSchedule.
        if (form.getScheduleId() != null && form.getScheduleId().trim().length() > 0)
        {
            schedule = (DistributionSchedule)service.get(Long.parseLong(form.getScheduleId()));
            schedule.setPitchDate(date);
            schedule.setContextID(contextId);
            schedule.setSourcePartnerID(sourcePartnerId);
        }
        else
        {
            // A blank scheduleId builds a new schedule from the same three values; it is not saved
            // here, only returned to the caller.
            schedule = new DistributionSchedule(sourcePartnerId, contextId, date);            
        }
        
        return schedule;
    }
    
}
