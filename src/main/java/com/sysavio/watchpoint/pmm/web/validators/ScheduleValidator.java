package com.sysavio.watchpoint.pmm.web.validators;

import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.IScheduleValidator;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.conf.IRightsManager;
import com.sysavio.watchpoint.pmm.title.conf.specs.RightsManagerFactory;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleForm;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleFormPopulator;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.Field;
import org.apache.commons.validator.Validator;
import org.apache.commons.validator.ValidatorAction;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class ScheduleValidator {

	/** The logger. */
	private static final Logger logger = Logger.getLogger(ScheduleValidator.class);
	/** The message util for this class */
	private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("partner");
	
	/**
	 * Validates the pitch date and time of a distribution schedule, that the destination has no other
	 * schedule on that day, and that the schedule's titles are licensed.
	 *  @param obj The object to validate.
	 * @param action The current validator action.
	 * @param field The field to validate on the object.
	 * @param msgs The messages object which contains any validation errors found.
	 * @param validator The validator for the field.
	 * @param request The HTTP request.
	 * @return True if valid.
	 */
	public static boolean validatePitchDate(Object obj, ValidatorAction action, Field field, 
		ActionMessages msgs, Validator validator, HttpServletRequest request)
	{
		// Only save and modify requests are validated; every other request passes.
		if (!request.getRequestURI().endsWith("saveschedule.do") 
				&& !request.getRequestURI().endsWith("modifyschedule.do")) {
			return true;
		}
		ScheduleForm form = (ScheduleForm)obj;
		// Planner schedules skip the pitch, destination and license checks.
		if(form.getIsPlanner()) {
			return true;
		}
		//First Validate Schedule Date and Time
		if(form.getDate() == null || form.getDate().trim().length() == 0) {
			msgs.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("schedule.date.required"), false));
			logger.debug("Pitch date is required for a Distribution Schedule.");
			// Each exit after the planner check, including success, repopulates the form first.
			ScheduleFormPopulator.repopulateFormFields(form);
			return false;
		} else {
			if(form.getTime() == null || form.getTime().trim().length() == 0) {
				msgs.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("schedule.time.required"), false));
				logger.debug("Pitch time is required for a Distribution Schedule.");
				ScheduleFormPopulator.repopulateFormFields(form);
				return false;
			} else {
				Date pitchDate = null;
				try {
					// Only a parse failure is reported here; other exceptions from the conversion
					// propagate.
					pitchDate = form.getDateAsJavaDate();
				} catch (DateTimeParseException e) {
					msgs.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("schedule.date.format.invalid", 
									new Object[] {GlobalDateFormatUtil.getDateFormat()}), false));
					logger.debug("Schedule pitch date must be of the format: " + GlobalDateFormatUtil.getDateFormat()
						+ " hh:mm am/pm. Make sure the date and time provided, after adjusting for Daylight Savings, is valid.");
					ScheduleFormPopulator.repopulateFormFields(form);
					return false;
				}
				
				// This compares the full date and time, so a pitch earlier today is rejected too.
				if (pitchDate.before(new Date())) {
					msgs.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue(
							"schedule.date.should.future"), false));
					logger.debug("Schedule pitch date should be in the future.");
					ScheduleFormPopulator.repopulateFormFields(form);
					return false;
				}
				
				
				//Validate Destination
				if (form.getContextId() != null && !form.getContextId().isEmpty()) {
				
					// This parse is outside the try below, so a non-numeric destination id throws
					// instead of failing validation.
					long contextId = Long.parseLong(form.getContextId());
					long scheduleId = 0;
					try {
						if (form.getScheduleId() != null && form.getScheduleId().trim().length() != 0) {
							scheduleId = Long.parseLong(form.getScheduleId());
						}
						// The time is dropped so the search matches any schedule on the same day,
						// not the same instant.
						Date pitchDateWithoutTime = getDateWithoutTime(pitchDate);
						if (schedulePresent(scheduleId, contextId, pitchDateWithoutTime)) {
							msgs.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue(
									"schedule.date.existed", new Object[] {form.getDate()}), false));
							logger.debug("This destination already has distribution schedule for " + form.getDate() + 
									". Only one distribution schedule can be associated with a destination on a particular day.");
							ScheduleFormPopulator.repopulateFormFields(form);
							return false;
						}
					} catch (RuntimeException e) {
						logger.error("Unable to check for an existing distribution schedule on " + form.getDate() + ".", e);
						throw e;
					}
				}
				
				//Validate Title License
				try {
					validateTitleLicense(form, pitchDate);

				} catch (ValidationException ve) {
					List<ValidationMessage> validationMessages = ve.getValidationMessages();
					
					for (ValidationMessage message : validationMessages) {
						String key = message.getCode();
						// The resource flag is false, so the exception message text built in
						// validateTitleLicense is shown as literal text, not looked up as a key.
						ActionMessage actionMessage = new ActionMessage(key, false);
						// License errors are filed under a fixed property name rather than the
						// field key.
						msgs.add("Schedule Validation", actionMessage);
					}

					ScheduleFormPopulator.repopulateFormFields(form);

					return false;
					
				}
				
				ScheduleFormPopulator.repopulateFormFields(form);
				return true;
			}
		}
	}
	
	/**
	 * Validates title license for the schedule (modify case only)
	 * @param form The schedule form bean.
	 * @param pitchDate The pitch date for the schedule.
	 */
	private static void validateTitleLicense(ScheduleForm form, Date pitchDate)
	{
		// Titles are only checked when modifying; a new schedule has no id and no titles yet.
		if (form.getScheduleId() == null || form.getScheduleId().trim().length() == 0) {
			return;
		}
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ISchedulePersistenceService service = registry.lookup(ISchedulePersistenceService.class);
		DistributionSchedule schedule = (DistributionSchedule)service.get(Long.parseLong(form.getScheduleId()));
		if (schedule.getTitles().isEmpty()) {
			return;
		}
		// The new pitch date is applied to the loaded schedule so a whole-schedule license check
		// sees the date being submitted, not the stored one.
		schedule.setPitchDate(pitchDate);
		
		List<Long> titleIds = new ArrayList<Long>();
		for (Title t : schedule.getTitles()) {		
			titleIds.add(t.getId());
		}
		
		ITitleService titleService = ServiceRegistry.getDefault().lookup(ITitleService.class);
		// Loaded titles are swapped for their complete versions before the rights check. A title
		// missing from the returned collection stays as it was loaded.
		Collection<Title> completeTitles = titleService.getCompleteTitles(titleIds);
		for (Title t : completeTitles) {
			for (Title st : schedule.getTitles()) {
				if (st.getId().equals(t.getId())) {
					// Removing and adding while iterating is only allowed because the loop breaks
					// right after. Another pass of the for-each would throw
					// ConcurrentModificationException.
					schedule.getTitles().remove(st);
					schedule.getTitles().add(t);
					break;
				}
			}
		}

		IRightsManager rm = RightsManagerFactory.getRightsManager();
		for (Title title : schedule.getTitles()) {
			// With no rights manager, no title is checked and the schedule passes.
			if (rm != null) {
				try {
					if (rm instanceof IScheduleValidator) {
						//the whole schedule is checked for licensing
						((IScheduleValidator)rm).isLicensed(title, schedule);
					} else {
						//only the pitch date is checked
						rm.isLicensed(title, pitchDate);
					}
				} catch (ScheduleRuntimeException ex) {
					List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
					messages.add(new ValidationMessage(ex.getMessage()));
					// The first unlicensed title stops the check, so at most one message is
					// reported.
					throw new ValidationException(messages);
				}
			}
		}
	}
	
	/**
	 * Checks if a pitch date / destination combo is already present
	 * @param scheduleId The id of the schedule being modified, or 0 for a new schedule
	 * @param contextId The destination id
	 * @param pitchDate The pitch date without time
	 * @return If on the pitch date the context is already associated with another schedule
	 */
	private static boolean schedulePresent(long scheduleId, long contextId, Date pitchDate)
	{
		IScheduleSearchService searchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
		Collection<DistributionSchedule> pitchSchedules = searchService.getPitchSchedulesByPitchDate(contextId, pitchDate);
		// A new schedule (id 0) conflicts with any schedule found for that destination and day.
		if (scheduleId == 0 && !pitchSchedules.isEmpty()) {
			return true;
		} else if (scheduleId != 0 && !pitchSchedules.isEmpty()) {
			// When modifying, only the first schedule returned is compared, and it is a conflict
			// only if it is not the schedule being modified.
			Iterator <DistributionSchedule> iter = pitchSchedules.iterator();
			if (iter.hasNext()) {
				if (iter.next().getId() != scheduleId) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Removes the time information from the provided date.
	 */
	private static Date getDateWithoutTime(Date date) {
		Calendar cal = Calendar.getInstance();
	    cal.setTime(date);
	    resetTime(cal);
	    return cal.getTime();
	}

	/**
	 * Helper method to remove time information but maintaining the date.
	 */
	private static void resetTime(Calendar c) {
		// Calendar.HOUR is the 12-hour field, so AM_PM must also be cleared below. Otherwise a 3
		// pm time would become 12 pm (noon) rather than midnight.
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.AM_PM, 0);
	}
	
	/**
	 * Validates that a destination is selected.
	 * 
	 * @param obj The object to validate.
	 * @param action The current validator action.
	 * @param field The field to validate on the object.
	 * @param msgs The messages object which contains any validation errors found.
	 * @param validator The validator for the field.
	 * @param request The HTTP request.

	 * @return True if valid.
	 */
	public static boolean validateDestination(Object obj, ValidatorAction action, Field field, 
		ActionMessages msgs, Validator validator, HttpServletRequest request)
	{
		
		// Only presence of a destination is checked here; conflicts are checked in
		// validatePitchDate.
		boolean isValid = true;
		if (!request.getRequestURI().endsWith("saveschedule.do") 
				&& !request.getRequestURI().endsWith("modifyschedule.do")) {
			return true;
		}
		ScheduleForm form = (ScheduleForm)obj;
		if(form.getIsPlanner()) {
			return true;
		}
		if (form.getContextId() == null || form.getContextId().isEmpty()) {
			msgs.add(field.getKey(), new ActionMessage(messageUtil.getMessageValue("schedule.destination.required"), false));
			isValid = false;
		}
		
		return isValid;
	}
		

}
