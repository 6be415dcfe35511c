/*
 * A stateless EJB adds a batch of titles to one schedule inside a container transaction. It loads
 * the schedule and complete titles through the service registry and skips titles the schedule
 * already holds. It runs the rights manager's license check on each remaining title, then adds the
 * survivors in one call and saves. A ScheduleRuntimeException from any check propagates, so
 * addTitles and save are not reached for that call.
 */
package com.sysavio.cms.content_trafficking.ejb;

import com.sysavio.cms.content_trafficking.schedule.IScheduleManager;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.IScheduleValidator;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.conf.IRightsManager;
import com.sysavio.watchpoint.pmm.title.conf.specs.RightsManagerFactory;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.apache.log4j.Logger;

@Stateless
public class ScheduleManager implements IScheduleManager
{
	private static final Logger logger = Logger.getLogger(ScheduleManager.class);
	
	@Override
	@TransactionAttribute
	public void addTitlesToSchedule(long scheduleId, List<Long> titleIds)
	{
		// May be null, in which case titles are added with no license check.
		IRightsManager rm = RightsManagerFactory.getRightsManager();
		
		ISchedulePersistenceService scheduleService = ServiceRegistry.getDefault().lookup(ISchedulePersistenceService.class);
		
		Schedule schedule = scheduleService.get(scheduleId);
		
		ITitleService titleService = ServiceRegistry.getDefault().lookup(ITitleService.class);
		 
		Collection<Title> titlesToAdd = titleService.getCompleteTitles(titleIds);
		
		List<Title> titles = new ArrayList<Title>();
		
		for (Title title : titlesToAdd)
		{
			// Titles need to not already belong to it
			if (schedule.getTitle(title.getId()) != null)
			{
				// A duplicate is only logged and skipped; it does not fail the batch.
				logger.warn("Title [" + title.getId() + "] already belongs to schedule " + schedule);
				continue;
			}
			
			try
			{
				// Make sure that the title is licensed for them
				if (rm != null)
				{
					// A rights manager that is also an IScheduleValidator checks against the whole
					// schedule; otherwise only the schedule's date is passed.
					if (rm instanceof IScheduleValidator)
					{
						IScheduleValidator scheduleValidator = (IScheduleValidator) rm;
						// The check works only by throwing ScheduleRuntimeException, which is
						// rethrown below.
						scheduleValidator.isLicensed(title, schedule);
					}
					else
					{
						rm.isLicensed(title, schedule.getDate());
					}
				}
			}
			catch (ScheduleRuntimeException ex)
			{
				// do not add unlicensed title to schedule and throw exception
				throw ex;
			}
			
			titles.add(title);
		}
		
		// Titles are added only after every one has passed its check, so one failing title leaves
		// the schedule unchanged.
		schedule.addTitles(titles);
		
		scheduleService.save(schedule);
	}	
}
