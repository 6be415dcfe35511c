/*
 * Adds titles to a schedule in one transactional EJB call, limited to callers in the
 * Schedules_Create role. It looks up the schedule and title services from the ServiceRegistry and
 * loads the schedule and the complete titles. It skips titles already in the schedule and checks
 * each new title's license against the schedule date. Finally it adds the remaining titles and
 * saves the schedule.
 */
package com.sysavio.cms.content_trafficking.ejb;

import com.sysavio.cms.content_trafficking.schedule.IScheduleManager;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.ScheduleValidationCode;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.conf.IRightsManager;
import com.sysavio.watchpoint.pmm.title.conf.specs.RightsManagerFactory;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.apache.log4j.Logger;

@Stateless
public class ScheduleManager implements IScheduleManager {
	
	private static final Logger logger = Logger.getLogger(ScheduleManager.class);
	
	@RolesAllowed("Schedules_Create")
	@TransactionAttribute
	public void addTitlesToSchedule(long scheduleId, List<Long> titleIds)
	{
		// This may be null, in which case the license check below is skipped and every new title
		// is accepted.
		IRightsManager rm = RightsManagerFactory.getRightsManager(); 
		
		ISchedulePersistenceService scheduleService = (ISchedulePersistenceService) ServiceRegistry.getDefault().lookup(ISchedulePersistenceService.class);
		Schedule schedule = scheduleService.get(scheduleId);
		
		ITitleService titleService = (ITitleService) ServiceRegistry.getDefault().lookup(ITitleService.class);
		Collection<Title> titlesToAdd = titleService.getCompleteTitles(titleIds);
		
		List<Title> titles = new ArrayList<Title>();
		
		for (Title title : titlesToAdd)
		{
			// Titles already in the schedule are logged and skipped rather than treated as errors,
			// so repeating an id does no harm.
			if (schedule.getTitle(title.getId()) != null)
			{
				logger.warn("Title [" + title.getId() + "] already belongs to schedule " + schedule);
			}
			else
			{
				if (rm != null && !rm.isLicensed(title, schedule.getDate()))
				{
					List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
					messages.add(new ValidationMessage(ScheduleValidationCode.NOT_LICENSED.toString()));
					// The first unlicensed title ends the whole call before addTitles runs, so
					// none of the requested titles are added, including licensed ones earlier in
					// the list.
					throw new ValidationException("Title is not licensed", messages);
				}
				
				titles.add(title);
			}
		}
		
		schedule.addTitles(titles);
		scheduleService.save(schedule);
	}

}
