/*
 * Declares the texts and two numeric limits of the scheduling screens as GWT constants: each
 * method's value comes from the property of the same name, and ConstantsWithLookup also lets
 * callers fetch a value by that name at run time. Methods that return int have their property read
 * as a number, not as text. SchedulerView reaches these values through I18nSchedulingConstants.
 */
package com.ericsson.cms.scheduling.ui.client.common;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * The texts of the scheduling screens, compiled in by GWT from SchedulingConstants.properties;
 * I18nSchedulingConstants looks each one up by its method name first.
 */
public interface SchedulingConstants extends ConstantsWithLookup {

    String componentName();

    String menuItemScheduler();

    String menuItemSchedulerView();

    String menuItemSchedulerExecutions();

    String onLabel();

    String atLabel();

    String everyLabel();

    String daysAtLabel();

    String everyLabel2();

    String weeksAtLabel();

    String daysLabel();

    String startDateLabel();

    String endDateLabel();

    String startDateCannotBeInThePast();

    String endDateCannotBeInThePast();

    String endDateBeforeStartDate();

    String startDateNotRequired();

    String endDateNotRequired();

    String scheduleTypeRequired();

    String timeRequiredFormat();

    String dateRequired();

    String dateTimeRequiredFuture();

    String numDaysRequired();

    String numDaysRequiredInteger();

    String numDaysRequiredInteger2();

    String numDaysExceededMax();

    String numWeeksRequired();

    String numWeeksRequiredInteger();

    String numWeeksExceededMax();

    String metadataFieldRequired();

    /**
     * Caps the job name: it is the name box's typing limit and also the length that save checks
     * the trimmed name against.
     */
    int maxLengthJobName();

    /**
     * Visible width of the name box in characters, set separately from the length cap.
     */
    int maxVisibleLengthJobName();

    /**
     * Shown when the trimmed name is empty; the next constant is shown when the name is longer
     * than maxLengthJobName.
     */
    String jobNameIsRequired();

    String jobNameCannotBeLonger();

    /**
     * Shown when the service reports that the changed name is already used.
     */
    String jobNameIsAlredayInUse();

    String noScheduleSelected();

    /**
     * Form heading: Create for a new schedule, Edit when the user may change the schedule, View
     * otherwise.
     */
    String headingCreate();

    String headingEdit();

    String headingView();

    String name();

    String association();

    String associatedWith();

    String scheduleInformation();

    /**
     * Label of the checkbox that switches the execution settings into titles mode.
     */
    String associatedWithTitles();

    String yes();

    String no();

    String scheduleRule();

    String startDate();

    String endDate();

    String executeWorkOrder();

    String priority();

    String priorityInformation();

    String template();

    String jobParameters();

    String reason();

    String priorityLowest();

    String priorityLow();

    String priorityNormal();

    String priorityHigh();

    String priorityHighest();

    String priorityAssignByRules();

    String columnLabelActive();

    String columnLabelId();

    String columnLabelStatus();

    String columnLabelName();

    String columnLabelAssociation();

    String columnLabelTemplateName();

    String columnLabelJobScheduleRule();

    String buttonLabelCreate();

    /**
     * The Save button only appears on an editable form; Cancel always appears.
     */
    String buttonLabelSave();

    String buttonLabelCancel();

    String buttonLabelDelete();

    String buttonLabelActivate();

    String buttonLabelInactivate();

    String buttonLabelRunNow();

    String buttonLabelDissociate();

    String columnLabelExecutionTime();

    String columnLabelEnabled();

    String buttonLabelDisable();

    String buttonLabelEnable();

    String errInvalidSchedule();

    String errDefault();

    String confirmMultipleDelete();

    String staleRecordsLegend();

    String metadataLabel();

    String atTimeLabel();

    String noOfDaysLabel();

    String enabledLabel();

    String disabledLabel();

    String hours();

    String minutes();

    String startAtLabel();

    String limitJobSizeLabel();

    String titlesLabel();

    String viewSchedules();

    String viewSchedulesNoPermission();

    String tabTextCreate();

    String tabTextView();

    String tabTextEdit();

    String tabTextSchedules();

    String entityTypeSelfPartner();

    String entityTypeSourcePartner();

    String entityTypeSites();

    String before();

    String after();

    String am();

    String pm();

    String monday();

    String tuesday();

    String wednesday();

    String thursday();

    String friday();

    String saturday();

    String sunday();
}
