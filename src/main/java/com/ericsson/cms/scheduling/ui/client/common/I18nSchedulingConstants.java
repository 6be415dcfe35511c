package com.ericsson.cms.scheduling.ui.client.common;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

import java.util.MissingResourceException;

/**
 * Client-side lookup of every text the scheduling screens show. Each accessor takes the text
 * compiled into SchedulingConstants and hands it, together with a key, to UILocalizedMessageUtil,
 * whose result is what callers get. The key is always the accessor's own name, so a new accessor
 * should reuse its method name as the key to stay consistent with the rest.
 */
public class I18nSchedulingConstants {

	/**
	 * GWT.create resolves SchedulingConstants through deferred binding, so these defaults are
	 * fixed when the client is compiled, per locale. Each new instance of this class makes its own
	 * call here.
	 */
	private SchedulingConstants messages = GWT.create(SchedulingConstants.class);
	/**
	 * Every lookup in this class goes through this one instance, with "schedule" as its
	 * constructor argument. Changing that argument changes where every key below is looked up.
	 */
	private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("schedule");

	/**
	 * The accessors without their own doc comment follow the same two steps as the rest. The
	 * compiled text is fetched first and then passed as the default for the key named after the
	 * method.
	 */
	public String componentName() {
		String defVal = messages.componentName();
		return messageUtil.getMessage("componentName", defVal);
	}

	public String menuItemScheduler() {
		String defVal = messages.menuItemScheduler();
		return messageUtil.getMessage("menuItemScheduler", defVal);
	}

	public String menuItemSchedulerView() {
		String defVal = messages.menuItemSchedulerView();
		return messageUtil.getMessage("menuItemSchedulerView", defVal);
	}

	public String menuItemSchedulerExecutions() {
		String defVal = messages.menuItemSchedulerExecutions();
		return messageUtil.getMessage("menuItemSchedulerExecutions", defVal);
	}

	public String onLabel() {
		String defVal = messages.onLabel();
		return messageUtil.getMessage("onLabel", defVal);
	}
	
	public String atLabel() {
		String defVal = messages.atLabel();
		return messageUtil.getMessage("atLabel", defVal);
	}
	
	public String everyLabel() {
		String defVal = messages.everyLabel();
		return messageUtil.getMessage("everyLabel", defVal);
	}
	
	public String daysAtLabel() {
		String defVal = messages.daysAtLabel();
		return messageUtil.getMessage("daysAtLabel", defVal);
	}
	
	public String everyLabel2() {
		String defVal = messages.everyLabel2();
		return messageUtil.getMessage("everyLabel2", defVal);
	}
	
	public String weeksAtLabel() {
		String defVal = messages.weeksAtLabel();
		return messageUtil.getMessage("weeksAtLabel", defVal);
	}
	
	public String daysLabel() {
		String defVal = messages.daysLabel();
		return messageUtil.getMessage("daysLabel", defVal);
	}

	/**
	 * @return localized message for "Start Date"
	 */
	public String startDateLabel() {
		String defVal = messages.startDateLabel();
		return messageUtil.getMessage("startDateLabel", defVal);
	}

	/**
	 * @return localized message for "End Date"
	 */
	public String endDateLabel() {
		String defVal = messages.endDateLabel();
		return messageUtil.getMessage("endDateLabel", defVal);
	}

	/**
	 * @return Error message displayed when the user selects a start date that is in the past
	 *         (i.e., earlier than the current date)
	 */
	public String startDateCannotBeInThePast() {
		String defVal = messages.startDateCannotBeInThePast();
		return messageUtil.getMessage("startDateCannotBeInThePast", defVal);
	}

	/**
	 * @return Error message displayed when the user selects an end date that is in the past
	 *         (i.e., earlier than the current date)
	 */
	public String endDateCannotBeInThePast() {
		String defVal = messages.endDateCannotBeInThePast();
		return messageUtil.getMessage("endDateCannotBeInThePast", defVal);
	}

	/**
	 * @return Error message displayed when the user selects a start date that is later than the end date
	 */
	public String endDateBeforeStartDate() {
		String defVal = messages.endDateBeforeStartDate();
		return messageUtil.getMessage("endDateBeforeStartDate", defVal);
	}

	/**
	 * @return Error message displayed when the user selects ONCE for the schedule rule, yet provides a start date
	 */
	public String startDateNotRequired() {
		String defVal = messages.startDateNotRequired();
		return messageUtil.getMessage("startDateNotRequired", defVal);
	}

	/**
	 * @return Error message displayed when the user selects ONCE for the schedule rule, yet provides an end date
	 */
	public String endDateNotRequired() {
		String defVal = messages.endDateNotRequired();
		return messageUtil.getMessage("endDateNotRequired", defVal);
	}

	/**
	 * @return Error message displayed when the user fails to provide a schedule rule
	 */
	public String scheduleTypeRequired() {
		String defVal = messages.scheduleTypeRequired();
		return messageUtil.getMessage("scheduleTypeRequired", defVal);
	}

	/**
	 * @return Error message displayed when the user fails to provide a time
	 */
	public String timeRequiredFormat() {
		String defVal = messages.timeRequiredFormat();
		return messageUtil.getMessage("timeRequiredFormat", defVal);
	}

	/**
	 * @return Error message displayed when the user does not select a date
	 */
	public String dateRequired() {
		String defVal = messages.dateRequired();
		return messageUtil.getMessage("dateRequired", defVal);
	}

	/**
	 * @return Error message displayed when the user selects a time that is in the past
	 */
	public String dateTimeRequiredFuture() {
		String defVal = messages.dateTimeRequiredFuture();
		return messageUtil.getMessage("dateTimeRequiredFuture", defVal);
	}

	/**
	 * @return Error message displayed when the user fails to select a number of days
	 */
	public String numDaysRequired() {
		String defVal = messages.numDaysRequired();
		return messageUtil.getMessage("numDaysRequired", defVal);
	}

	/**
	 * @return Error message displayed when the number of days is invalid
	 */
	public String numDaysRequiredInteger() {
		String defVal = messages.numDaysRequiredInteger();
		return messageUtil.getMessage("numDaysRequiredInteger", defVal);
	}

	/**
	 * @return Error message displayed when the number of days is invalid
	 */
	public String numDaysRequiredInteger2() {
		String defVal = messages.numDaysRequiredInteger2();
		return messageUtil.getMessage("numDaysRequiredInteger2", defVal);
	}

	/**
	 * @return Error message displayed when the number of days selected exceeds the maximum allowable
	 */
	public String numDaysExceededMax() {
		String defVal = messages.numDaysExceededMax();
		return messageUtil.getMessage("numDaysExceededMax", defVal);
	}

	/**
	 * @return Error message displayed when the user fails to select a number of weeks
	 */
	public String numWeeksRequired() {
		String defVal = messages.numWeeksRequired();
		return messageUtil.getMessage("numWeeksRequired", defVal);
	}

	/**
	 * @return Error message displayed when the number of weeks is invalid
	 */
	public String numWeeksRequiredInteger() {
		String defVal = messages.numWeeksRequiredInteger();
		return messageUtil.getMessage("numWeeksRequiredInteger", defVal);
	}

	/**
	 * @return Error message displayed when the number of weeks selected exceeds the maximum allowable
	 */
	public String numWeeksExceededMax() {
		String defVal = messages.numWeeksExceededMax();
		return messageUtil.getMessage("numWeeksExceededMax", defVal);
	}

	
	/**
	 * @return error message if metadata field is not filled out.
	 */
	public String metadataFieldRequired() {
		String defVal = messages.metadataFieldRequired();
		return messageUtil.getMessage("metadataFieldRequired", defVal);
	}
	
	
	/**
	 * @return The maximum allowable length for a job name
	 */
	public int maxLengthJobName() {
		// The compiled default is an int, but the lookup deals only in strings. The value goes out
		// as text and is parsed back, so a default of 64 is passed as "64" and returns 64.
		int defVal = messages.maxLengthJobName();
		// Integer.parseInt throws NumberFormatException if the returned text is null, empty or not
		// a plain decimal integer. A non-numeric entry under this key therefore fails the caller
		// instead of falling back to the compiled number.
		return Integer.parseInt(messageUtil.getMessage("maxLengthJobName", String.valueOf(defVal)));
	}

	/**
	 * @return The maximum allowable length for a job name - for display
	 */
	public int maxVisibleLengthJobName() {
		// Same string round trip as maxLengthJobName. This value is kept separate from the hard
		// length limit because it is the length used for display.
		int defVal = messages.maxVisibleLengthJobName();
		// A non-integer or null result here also raises NumberFormatException from
		// Integer.parseInt.
		return Integer.parseInt(messageUtil.getMessage("maxVisibleLengthJobName", String.valueOf(defVal)));
	}

	/**
	 * @return Error message when the user fails to provide a job name
	 */
	public String jobNameIsRequired() {
		String defVal = messages.jobNameIsRequired();
		return messageUtil.getMessage("jobNameIsRequired", defVal);
	}

	/**
	 * @return Error message when the user provides a job name that exceeds the limit
	 */
	public String jobNameCannotBeLonger() {
		String defVal = messages.jobNameCannotBeLonger();
		return messageUtil.getMessage("jobNameCannotBeLonger", defVal);
	}

	/**
	 * @return Error message when the user provides a job name that is already used by an existing schedule
	 */
	public String jobNameIsAlredayInUse() {
		String defVal = messages.jobNameIsAlredayInUse();
		return messageUtil.getMessage("jobNameIsAlredayInUse", defVal);
	}
	
	/**
	 * @return Error message when no schedule is selected
	 */
	public String noScheduleSelected() {
		String defVal = messages.noScheduleSelected();
		return messageUtil.getMessage("noScheduleSelected", defVal);
	}

	/**
	 * @return header text for the create schedules grid
	 */
	public String headingCreate() {
		String defVal = messages.headingCreate();
		return messageUtil.getMessage("headingCreate", defVal);
	}

	/**
	 * @return header text for the edit schedules grid
	 */
	public String headingEdit() {
		String defVal = messages.headingEdit();
		return messageUtil.getMessage("headingEdit", defVal);
	}

	/**
	 * @return header text for the view schedules grid
	 */
	public String headingView() {
		String defVal = messages.headingView();
		return messageUtil.getMessage("headingView", defVal);
	}

	/**
	 * @return name
	 */
	public String name() {
		String defVal = messages.name();
		return messageUtil.getMessage("name", defVal);
	}
	 
	/**
	 * @return association
	 */
	public String association() {
		String defVal = messages.association();
		return messageUtil.getMessage("association", defVal);
	}

	/**
	 * @return associated with
	 */
	public String associatedWith() {
		String defVal = messages.associatedWith();
		return messageUtil.getMessage("associatedWith", defVal);
	}
	 
	/**
	 * @return Schedule Information heading text
	 */
	public String scheduleInformation() {
		String defVal = messages.scheduleInformation();
		return messageUtil.getMessage("scheduleInformation", defVal);
	}
	 
	/**
	 * @return The text to describe associated titles (or lack thereof) for the selected sites
	 */
	public String associatedWithTitles() {
		String defVal = messages.associatedWithTitles();
		return messageUtil.getMessage("associatedWithTitles", defVal);
	}
	 
	/**
	 * @return The word "yes"
	 */
	public String yes() {
		String defVal = messages.yes();
		return messageUtil.getMessage("yes", defVal);
	}
	 
	/**
	 * @return The word "No"
	 */
	public String no() {
		String defVal = messages.no();
		return messageUtil.getMessage("no", defVal);
	}

	/**
	 * @return schedule rule
	 */
	public String scheduleRule() {
		String defVal = messages.scheduleRule();
		return messageUtil.getMessage("scheduleRule", defVal);
	}

	/**
	 * @return start date
	 */
	public String startDate() {
		String defVal = messages.startDate();
		return messageUtil.getMessage("startDate", defVal);
	}

	/**
	 * @return end date
	 */
	public String endDate() {
		String defVal = messages.endDate();
		return messageUtil.getMessage("endDate", defVal);
	}

	/**
	 * @return label on drop-down where user selects whether or not to execute a job now
	 */
	public String executeWorkOrder() {
		String defVal = messages.executeWorkOrder();
		return messageUtil.getMessage("executeWorkOrder", defVal);
	}

	/**
	 * @return string for "priority"
	 */
	public String priority() {
		String defVal = messages.priority();
		return messageUtil.getMessage("priority", defVal);
	}

	/**
	 * @return string for "priority information"
	 */
	public String priorityInformation() {
		String defVal = messages.priorityInformation();
		return messageUtil.getMessage("priorityInformation", defVal);
	}

	/**
	 * @return string for "template"
	 */
	public String template() {
		String defVal = messages.template();
		return messageUtil.getMessage("template", defVal);
	}

	/**
	 * @return the localized title for the job parameters panel
	 */
	public String jobParameters() {
		String defVal = messages.jobParameters();
		return messageUtil.getMessage("jobParameters", defVal);
	}

	/**
	 * @return the localized word "Reason"
	 */
	public String reason() {
		String defVal = messages.reason();
		return messageUtil.getMessage("reason", defVal);
	}

	/**
	 * @return label for job priority "lowest"
	 */
	public String priorityLowest() {
		String defVal = messages.priorityLowest();
		return messageUtil.getMessage("priorityLowest", defVal);
	}

	/**
	 * @return label for job priority "low"
	 */
	public String priorityLow() {
		String defVal = messages.priorityLow();
		return messageUtil.getMessage("priorityLow", defVal);
	}

	/**
	 * @return label for job priority "normal"
	 */
	public String priorityNormal() {
		String defVal = messages.priorityNormal();
		return messageUtil.getMessage("priorityNormal", defVal);
	}

	/**
	 * @return label for job priority "high"
	 */
	public String priorityHigh() {
		String defVal = messages.priorityHigh();
		return messageUtil.getMessage("priorityHigh", defVal);
	}

	/**
	 * @return label for job priority "highest"
	 */
	public String priorityHighest() {
		String defVal = messages.priorityHighest();
		return messageUtil.getMessage("priorityHighest", defVal);
	}

	/**
	 * @return label for job priority "assign by rules"
	 */
	public String priorityAssignByRules() {
		String defVal = messages.priorityAssignByRules();
		return messageUtil.getMessage("priorityAssignByRules", defVal);
	}

	/**
	 * @return Column Label for the active work order checkbox
	 */
	public String columnLabelActive() {
		String defVal = messages.columnLabelActive();
		return messageUtil.getMessage("columnLabelActive", defVal);
	}

	/**
	 * @return Column Label for the Id column
	 */
	public String columnLabelId() {
		String defVal = messages.columnLabelId();
		return messageUtil.getMessage("columnLabelId", defVal);
	}

	/**
	 * @return Column Label for the Status column
	 */
	public String columnLabelStatus() {
		String defVal = messages.columnLabelStatus();
		return messageUtil.getMessage("columnLabelStatus", defVal);
	}

	/**
	 * @return Column Label for the Name column
	 */
	public String columnLabelName() {
		String defVal = messages.columnLabelName();
		return messageUtil.getMessage("columnLabelName", defVal);
	}

	/**
	 * @return Column Label for the Association column
	 */
	public String columnLabelAssociation() {
		String defVal = messages.columnLabelAssociation();
		return messageUtil.getMessage("columnLabelAssociation", defVal);
	}

	/**
	 * @return Column Label for the Template Name column
	 */
	public String columnLabelTemplateName() {
		String defVal = messages.columnLabelTemplateName();
		return messageUtil.getMessage("columnLabelTemplateName", defVal);
	}

	/**
	 * @return Column Label for the Job Schedule column
	 */
	public String columnLabelJobScheduleRule() {
		String defVal = messages.columnLabelJobScheduleRule();
		return messageUtil.getMessage("columnLabelJobScheduleRule", defVal);
	}

	/**
	 * @return Button Label for the Create button
	 */
	public String buttonLabelCreate() {
		String defVal = messages.buttonLabelCreate();
		return messageUtil.getMessage("buttonLabelCreate", defVal);
	}

	/**
	 * @return Button Label for the Save button
	 */
	public String buttonLabelSave() {
		String defVal = messages.buttonLabelSave();
		return messageUtil.getMessage("buttonLabelSave", defVal);

	}

	/**
	 * @return Button Label for the Cancel button
	 */
	public String buttonLabelCancel() {
		String defVal = messages.buttonLabelCancel();
		return messageUtil.getMessage("buttonLabelCancel", defVal);
	}

	/**
	 * @return Button Label for the Delete button
	 */
	public String buttonLabelDelete() {
		String defVal = messages.buttonLabelDelete();
		return messageUtil.getMessage("buttonLabelDelete", defVal);
	}

	/**
	 * @return Button Label for the activate button
	 */
	public String buttonLabelActivate() {
		String defVal = messages.buttonLabelActivate();
		return messageUtil.getMessage("buttonLabelActivate", defVal);
	}

	/**
	 * @return Button Label for the inactivate button
	 */
	public String buttonLabelInactivate() {
		String defVal = messages.buttonLabelInactivate();
		return messageUtil.getMessage("buttonLabelInactivate", defVal);
	}

	/**
	 * @return Button Label for the run now button
	 */
	public String buttonLabelRunNow() {
		String defVal = messages.buttonLabelRunNow();
		return messageUtil.getMessage("buttonLabelRunNow", defVal);
	}

	/**
	 * @return Button Label for the dissociate button
	 */
	public String buttonLabelDissociate() {
		String defVal = messages.buttonLabelDissociate();
		return messageUtil.getMessage("buttonLabelDissociate", defVal);
	}

	/**
	 * @return Column Label for the Execution Time column
	 */
	public String columnLabelExecutionTime() {
		String defVal = messages.columnLabelExecutionTime();
		return messageUtil.getMessage("columnLabelExecutionTime", defVal);
	}

	/**
	 * @return Column Label for the Enabled column
	 */
	public String columnLabelEnabled() {
		String defVal = messages.columnLabelEnabled();
		return messageUtil.getMessage("columnLabelEnabled", defVal);
	}

	/**
	 * @return Button Label for the disable button
	 */
	public String buttonLabelDisable() {
		String defVal = messages.buttonLabelDisable();
		return messageUtil.getMessage("buttonLabelDisable", defVal);
	}

	/**
	 * @return Button Label for the enable button
	 */
	public String buttonLabelEnable() {
		String defVal = messages.buttonLabelEnable();
		return messageUtil.getMessage("buttonLabelEnable", defVal);
	}

	/**
	 * @return Error message to display when a schedule is invalid
	 */
	public String errInvalidSchedule() {
		String defVal = messages.errInvalidSchedule();
		return messageUtil.getMessage("errInvalidSchedule", defVal);
	}

	/**
	 * @return Error message to display when an issue occurs in this component
	 */
	public String errDefault() {
		String defVal = messages.errDefault();
		return messageUtil.getMessage("errDefault", defVal);
	}

	/**
	 * @return Error message to display when a user attempts to delete multiple records
	 */
	public String confirmMultipleDelete() {
		String defVal = messages.confirmMultipleDelete();
		return messageUtil.getMessage("confirmMultipleDelete", defVal);
	}

	/**
	 * @return Text to appear above the legend describing stale records
	 */
	public String staleRecordsLegend() {
		String defVal = messages.staleRecordsLegend();
		return messageUtil.getMessage("staleRecordsLegend", defVal);
	}

	/**
	 * @return label for a text box containing metadata for a schedule.
	 */
	public String metadataLabel() {
		String defVal = messages.metadataLabel();
		return messageUtil.getMessage("metadataLabel", defVal);
	}

	/**
	 * @return At Time Label
	 */
	public String atTimeLabel() {
		String defVal = messages.atTimeLabel();
		return messageUtil.getMessage("atTimeLabel", defVal);
	}

	/**
	 * @return Number of Days label
	 */
	public String noOfDaysLabel() {
		String defVal = messages.noOfDaysLabel();
		return messageUtil.getMessage("noOfDaysLabel", defVal);
	}

	/**
	 * @return Enabled Label
	 */
	public String enabledLabel() {
		String defVal = messages.enabledLabel();
		return messageUtil.getMessage("enabledLabel", defVal);
	}

	/**
	 * @return Disabled Label
	 */
	public String disabledLabel() {
		String defVal = messages.disabledLabel();
		return messageUtil.getMessage("disabledLabel", defVal);
	}
	
	public String hours() {
		String defVal = messages.hours();
		return messageUtil.getMessage("hours", defVal);
	}

	public String minutes() {
		String defVal = messages.minutes();
		return messageUtil.getMessage("minutes", defVal);
	}

	public String startAtLabel() {
		String defVal = messages.startAtLabel();
		return messageUtil.getMessage("startAtLabel", defVal);
	}	
	
	public String limitJobSizeLabel() {
		String defVal = messages.limitJobSizeLabel();
		return messageUtil.getMessage("limitJobSizeLabel", defVal);
	}

	public String titlesLabel() {
		String defVal = messages.titlesLabel();
		return messageUtil.getMessage("titlesLabel", defVal);
	}

	/**
	 * @return the localized phrase "View Schedules"
	 */
	public String viewSchedules() {
		String defVal = messages.viewSchedules();
		return messageUtil.getMessage("viewSchedules", defVal);
	}

	/**
	 * @return the localized phrase "No permission to view schedules"
	 */
	public String viewSchedulesNoPermission() {
		String defVal = messages.viewSchedulesNoPermission();
		return messageUtil.getMessage("viewSchedulesNoPermission", defVal);
	}
	
	/**
	 * @return the localized text for the create tab
	 */
	public String tabTextCreate() {
		String defVal = messages.tabTextCreate();
		return messageUtil.getMessage("tabTextCreate", defVal);
	}

	/**
	 * @return the localized text for the view tab
	 */
	public String tabTextView() {
		String defVal = messages.tabTextView();
		return messageUtil.getMessage("tabTextView", defVal);
	}

	/**
	 * @return the localized value for "Edit"
	 */
	public String tabTextEdit() {
		String defVal = messages.tabTextEdit();
		return messageUtil.getMessage("tabTextEdit", defVal);
	}

	/**
	 * @return The localized value for "Schedules"
	 */
	public String tabTextSchedules() {
		String defVal = messages.tabTextSchedules();
		return messageUtil.getMessage("tabTextSchedules", defVal);
	}

	/**
	 * @return The localized label for the self partner entity type
	 */
	public String entityTypeSelfPartner() {
		String defVal = messages.entityTypeSelfPartner();
		return messageUtil.getMessage("entityTypeSelfPartner", defVal);
	}

	/**
	 * @return The localized value for "Assigned Partners"
	 */
	public String entityTypeSourcePartner() {
		String defVal = messages.entityTypeSourcePartner();
		return messageUtil.getMessage("entityTypeSourcePartner", defVal);
	}

	/**
	 * @return The localized value for "Assigned Sites"
	 */
	public String entityTypeSites() {
		String defVal = messages.entityTypeSites();
		return messageUtil.getMessage("entityTypeSites", defVal);
	}

	/**
	 * @return The word 'before'
	 */
	public String before() {
		String defVal = messages.before();
		return messageUtil.getMessage("before", defVal);
	}

	/**
	 * @return The word 'after'
	 */
	public String after() {
		String defVal = messages.after();
		return messageUtil.getMessage("after", defVal);
	}

	/**
	 * @return The text 'am'
	 */
	public String am() {
		String defVal = messages.am();
		return messageUtil.getMessage("am", defVal);
	}

	/**
	 * @return The text 'pm'
	 */
	public String pm() {
		String defVal = messages.pm();
		return messageUtil.getMessage("pm", defVal);
	}
	
	/**
	 * @return the day of the week
	 */
	public String monday() {
		// The day-name accessors inline the default instead of using a local. Java still evaluates
		// messages.monday() before getMessage is called, so these behave like the accessors above.
		return messageUtil.getMessage("monday", messages.monday());
	}
	
	/**
	 * @return the day of the week
	 */
	public String tuesday() {
		return messageUtil.getMessage("tuesday", messages.tuesday());
	}
	
	/**
	 * @return the day of the week
	 */
	public String wednesday() {
		return messageUtil.getMessage("wednesday", messages.wednesday());
	}
	
	/**
	 * @return the day of the week
	 */
	public String thursday() {
		return messageUtil.getMessage("thursday", messages.thursday());
	}
	
	/**
	 * @return the day of the week
	 */
	public String friday() {
		return messageUtil.getMessage("friday", messages.friday());
	}
	
	/**
	 * @return the day of the week
	 */
	public String saturday() {
		return messageUtil.getMessage("saturday", messages.saturday());
	}
	
	/**
	 * @return the day of the week
	 */
	public String sunday() {
		return messageUtil.getMessage("sunday", messages.sunday());
	}
	
	/**
	 * Lookup by a key chosen at run time, for callers that build the key instead of calling a
	 * named accessor. Unlike the named accessors, it still returns something when the compiled
	 * constants have no entry for the key.
	 */
	public String getString(String key) {
		// The key itself is the starting default. When the compiled lookup below fails, getMessage
		// receives the raw key, so getString("foo") with no compiled "foo" passes "foo" as the
		// default.
		String defVal = key;
    	try {
    		// The compiled lookup signals an unknown key with MissingResourceException rather than
    		// returning null. The catch leaves defVal at the key so the override lookup still
    		// runs. Any other runtime exception from this call is not caught and reaches the
    		// caller.
    		defVal = messages.getString(key);
    	} catch (MissingResourceException e) {
    		/* Just return the key; no default value exists */
    	}
		// The override lookup runs whether or not the compiled lookup succeeded. The key passed
		// here is the caller's key unchanged, so it must be spelled the same way the named
		// accessors spell theirs to find the same entry.
		return messageUtil.getMessage(key, defVal);
	}
}
