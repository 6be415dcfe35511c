/*
 * Declares the scheduling UI message templates as a GWT Messages interface, for which GWT.create
 * generates a locale-specific implementation at compile time. Each method's parameters fill the
 * template's numbered placeholders in declaration order: {0} for the first, {1} for the second. No
 * method carries annotations, so the template texts come from the properties resources GWT matches
 * to this interface by name. I18nSchedulingMessages calls each method here to produce the defVal
 * it then passes on.
 */
package com.ericsson.cms.scheduling.ui.client.common;

import com.google.gwt.i18n.client.Messages;

public interface SchedulingMessages extends Messages {
    String numTimeRequired(String timeUnit);

    /**
     * min is a primitive int, so callers cannot pass null, and the wrapper boxes it for its own
     * lookup array.
     */
    String numTimeRequiredInteger(String timeUnit, int min);

    String numTimeExceed(String timeUnit, int min);

    String timeUnitMustBeHour();

    String startDateRequiredFormat(String dateFormat);

    String endDateRequiredFormat(String dateFormat);

    String dateRequiredFormat(String dateFormat);

    String failedGetEntityTypes(String cause);

    String failedGetEntitiesOfType(String cause);

    String associationIsRequired();

    String failedGetTemplateList(String cause);

    /**
     * entityType fills {0} and cause fills {1}. The wrapper passes them in the same order.
     */
    String failedGetWorkOrderMappingMetadataTree(String entityType, String cause);

    String failedGetParamsOfTemplate(String cause);

    String templateNameIsRequired();

    String priorityIsRequired();

    String jobParamIsRequired(String param);

    String noPermissionCreateSchedule();

    String noPermissionCreateScheduleForThisEntity();

    String noPermissionCreateScheduleForSpecEntity(String entityType);

    String failedGetOnlyEveryNHours(String cause);

    String numberOfBatches();

    String jobLimitLessThan();

    String jobLimitExceeds();

    String jobLimtEitherNotNumberOrWholeNumber();

    String pastFutureExceptions();

    /**
     * numHours is declared as a String, so the template receives already-formatted text rather
     * than a number.
     */
    String nextHours(String numHours);

    String pastHours(String numHours);

    String failedDissociateJobs(String cause);

    String successDissociateJobs();

    String failedLoadSchedules(String cause);

    String atLeastSelectedOne();

    String onlyDisabledExecutionsCanBeEnabled();

    String notAutherizedEnableExecutions();

    String failedEnableExecutions(String cause);

    String successEnableExecutions();

    String onlyEnabledExecutinosCanBeDisabled();

    String notAuthorizedDisableExecutions();

    String failedDisableExecutions(String cause);

    String successDisabledExecutions();

    String failedLoadFutureExecutions(String cause);

    String failedLoadPastExecutinRecords(String cause);

    String invalidId();

    String invalidUrl();

    String failedCheckSelfPartnerAssociationWithUser(String cause);

    String noPermissionViewOrEditSchedule();

    /**
     * jobId fills the first placeholder and cause the second. The wrapper's array keeps this
     * order.
     */
    String failedGetWorkorderJob(String jobId, String cause);

    String failedCheckJobNameUnique(String cause);

    String failedSaveSchedule(String cause);

    String successSaveSchedule();

    String failedActivateSchedule(String cause);

    String successActivateSchedule();

    String failedRunSchedule(String cause);

    String requestedRunSchedule();

    String failedInactivateSchedule(String cause);

    String successInactivateSchedule();

    /**
     * This is the general create variant, taking only the entity type. It sits beside the
     * ForThisEntity and ForSpecEntity forms declared earlier.
     */
    String noPermissionCreateScheduleFor(String entityType);

    String noPermissionDissociateScheduleFrom(String entityType);

    String noPermissionAssociateScheduleWith(String entityType);

    String failedGetRuleMetadataTreeFor(String cause);

    String onlyInactiveSchedulesCanBeActivated();

    String notAuthorizedActivateSchedules();

    String failedActivateSchedules(String cause);

    String successActivateSchedules();

    String onlyActiveSchedulesCanBeRun();

    String notAuthorizedRunSchedules();

    String failedRunSchedules(String cause);

    /**
     * A method name must not change on its own: the generated implementation resolves its template
     * by this name, and the wrapper repeats it as a key.
     */
    String successTriggerSchedules();

    String onlyActiveSchedulesCanBeInactivate();

    String notAuthorizedInactivateSchedules();

    String failedInactivateSchedules(String cause);

    String successInactivateSchedules();

    String notAuthorizedDeleteSchedules();

    String failedDeleteSchedules(String cause);

    String successDeleteSchedules();
}
