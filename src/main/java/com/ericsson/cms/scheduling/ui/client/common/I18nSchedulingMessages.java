/*
 * Builds each scheduling UI text in two steps: it formats the message through the GWT-generated
 * SchedulingMessages implementation, then passes that text to a UILocalizedMessageUtil constructed
 * with "schedule". Every public method follows the same path. It computes defVal from the compiled
 * message, then returns whatever messageUtil.getMessage yields for a key string spelled the same
 * as the method name, along with any arguments in parameter order. The class keeps no state beyond
 * the two helpers created when it is constructed, so its methods can be called in any order and do
 * not depend on one another.
 */
package com.ericsson.cms.scheduling.ui.client.common;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

public class I18nSchedulingMessages {
    /**
     * GWT.create resolves the Messages interface through deferred binding, so the implementation
     * for the active locale is chosen at compile time. GWT.create runs once for each new
     * I18nSchedulingMessages.
     */
    private SchedulingMessages messages = GWT.create(SchedulingMessages.class);
    /**
     * Every method below passes its key, the GWT-formatted text as defVal and, where the method
     * has parameters, an argument array to this helper. The string it returns is the method's
     * result.
     */
    private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("schedule");

    /**
     * Both steps get the same argument. timeUnit fills the first placeholder of the compiled
     * template, and the one-element array carries it to getMessage in the same first position.
     */
    public String numTimeRequired(String timeUnit) {
        String defVal = messages.numTimeRequired(timeUnit);
        // The key literal is typed separately from the method name. Renaming the method leaves the
        // key as it is, so the two must be changed together to stay in step.
        return messageUtil.getMessage("numTimeRequired", defVal, new Object[] { timeUnit });
    }

    /**
     * The int min is autoboxed to Integer when it is placed in the Object array. For example,
     * timeUnit "hours" and min 1 give getMessage the array {"hours", Integer 1}, in parameter
     * order.
     */
    public String numTimeRequiredInteger(String timeUnit, int min) {
        String defVal = messages.numTimeRequiredInteger(timeUnit, min);
        return messageUtil.getMessage("numTimeRequiredInteger", defVal, new Object[] { timeUnit, min });
    }

    /**
     * The argument order matches numTimeRequiredInteger: the unit first, the number second.
     * Swapping them in only one of the two calls would put the values in different slots in defVal
     * and in the array.
     */
    public String numTimeExceed(String timeUnit, int min) {
        String defVal = messages.numTimeExceed(timeUnit, min);
        return messageUtil.getMessage("numTimeExceed", defVal, new Object[] { timeUnit, min });
    }

    /**
     * Methods without parameters call the two-argument getMessage overload, passing only the key
     * and the GWT text, with no argument array.
     */
    public String timeUnitMustBeHour() {
        String defVal = messages.timeUnitMustBeHour();
        return messageUtil.getMessage("timeUnitMustBeHour", defVal);
    }

    /**
     * dateFormat goes through unchanged to both steps. Nothing here checks or converts it, so the
     * caller supplies the format text exactly as it should appear.
     */
    public String startDateRequiredFormat(String dateFormat) {
        String defVal = messages.startDateRequiredFormat(dateFormat);
        return messageUtil.getMessage("startDateRequiredFormat", defVal, new Object[] { dateFormat });
    }

    public String endDateRequiredFormat(String dateFormat) {
        String defVal = messages.endDateRequiredFormat(dateFormat);
        return messageUtil.getMessage("endDateRequiredFormat", defVal, new Object[] { dateFormat });
    }

    /**
     * This is the general variant, next to the start and end date messages above. Each has its own
     * key even though all three take the same single argument.
     */
    public String dateRequiredFormat(String dateFormat) {
        String defVal = messages.dateRequiredFormat(dateFormat);
        return messageUtil.getMessage("dateRequiredFormat", defVal, new Object[] { dateFormat });
    }

    /**
     * cause is whatever failure text the caller provides. It is inserted as given, and because
     * nothing here checks it, a null is handed on to both steps as it is.
     */
    public String failedGetEntityTypes(String cause) {
        String defVal = messages.failedGetEntityTypes(cause);
        return messageUtil.getMessage("failedGetEntityTypes", defVal, new Object[] { cause });
    }

    public String failedGetEntitiesOfType(String cause) {
        String defVal = messages.failedGetEntitiesOfType(cause);
        return messageUtil.getMessage("failedGetEntitiesOfType", defVal, new Object[] { cause });
    }

    public String associationIsRequired() {
        String defVal = messages.associationIsRequired();
        return messageUtil.getMessage("associationIsRequired", defVal);
    }

    public String failedGetTemplateList(String cause) {
        String defVal = messages.failedGetTemplateList(cause);
        return messageUtil.getMessage("failedGetTemplateList", defVal, new Object[] { cause });
    }

    /**
     * entityType comes before cause both in the interface call and in the array. Changing the
     * order in only one place would make the default text and the looked-up text fill their slots
     * differently.
     */
    public String failedGetWorkOrderMappingMetadataTree(String entityType, String cause) {
        String defVal = messages.failedGetWorkOrderMappingMetadataTree(entityType, cause);
        return messageUtil.getMessage("failedGetWorkOrderMappingMetadataTree", defVal, new Object[] { entityType,
                cause });
    }

    public String failedGetParamsOfTemplate(String cause) {
        String defVal = messages.failedGetParamsOfTemplate(cause);
        return messageUtil.getMessage("failedGetParamsOfTemplate", defVal, new Object[] { cause });
    }

    /**
     * Like the other required-field messages, this takes no arguments, so the returned text cannot
     * name the field value involved.
     */
    public String templateNameIsRequired() {
        String defVal = messages.templateNameIsRequired();
        return messageUtil.getMessage("templateNameIsRequired", defVal);
    }

    public String priorityIsRequired() {
        String defVal = messages.priorityIsRequired();
        return messageUtil.getMessage("priorityIsRequired", defVal);
    }

    /**
     * param is both formatted into the GWT text and passed as the only element of the array for
     * the lookup.
     */
    public String jobParamIsRequired(String param) {
        String defVal = messages.jobParamIsRequired(param);
        return messageUtil.getMessage("jobParamIsRequired", defVal, new Object[] { param });
    }

    public String noPermissionCreateSchedule() {
        String defVal = messages.noPermissionCreateSchedule();
        return messageUtil.getMessage("noPermissionCreateSchedule", defVal);
    }

    public String noPermissionCreateScheduleForThisEntity() {
        String defVal = messages.noPermissionCreateScheduleForThisEntity();
        return messageUtil.getMessage("noPermissionCreateScheduleForThisEntity", defVal);
    }

    /**
     * Unlike noPermissionCreateScheduleForThisEntity, which takes nothing, this variant carries
     * the entity type as its single argument.
     */
    public String noPermissionCreateScheduleForSpecEntity(String entityType) {
        String defVal = messages.noPermissionCreateScheduleForSpecEntity(entityType);
        return messageUtil.getMessage("noPermissionCreateScheduleForSpecEntity", defVal, new Object[] { entityType });
    }

    public String failedGetOnlyEveryNHours(String cause) {
        String defVal = messages.failedGetOnlyEveryNHours(cause);
        return messageUtil.getMessage("failedGetOnlyEveryNHours", defVal, new Object[] { cause });
    }

    public String numberOfBatches() {
        String defVal = messages.numberOfBatches();
        return messageUtil.getMessage("numberOfBatches", defVal);
    }

    public String jobLimitLessThan() {
        String defVal = messages.jobLimitLessThan();
        return messageUtil.getMessage("jobLimitLessThan", defVal);
    }

    public String jobLimitExceeds() {
        String defVal = messages.jobLimitExceeds();
        return messageUtil.getMessage("jobLimitExceeds", defVal);
    }

    /**
     * The key repeats the method name letter for letter, including its spelling. Any key-based
     * entries must use this exact string.
     */
    public String jobLimtEitherNotNumberOrWholeNumber() {
        String defVal = messages.jobLimtEitherNotNumberOrWholeNumber();
        return messageUtil.getMessage("jobLimtEitherNotNumberOrWholeNumber", defVal);
    }

    public String pastFutureExceptions() {
        String defVal = messages.pastFutureExceptions();
        return messageUtil.getMessage("pastFutureExceptions", defVal);
    }

    /**
     * numHours arrives as a String, not a number, so any numeric formatting has to happen before
     * this call. The value reaches both steps unchanged.
     */
    public String nextHours(String numHours) {
        String defVal = messages.nextHours(numHours);
        return messageUtil.getMessage("nextHours", defVal, new Object[] { numHours });
    }

    /**
     * This mirrors nextHours, with the same argument handling and a separate key.
     */
    public String pastHours(String numHours) {
        String defVal = messages.pastHours(numHours);
        return messageUtil.getMessage("pastHours", defVal, new Object[] { numHours });
    }

    public String failedDissociateJobs(String cause) {
        String defVal = messages.failedDissociateJobs(cause);
        return messageUtil.getMessage("failedDissociateJobs", defVal, new Object[] { cause });
    }

    public String successDissociateJobs() {
        String defVal = messages.successDissociateJobs();
        return messageUtil.getMessage("successDissociateJobs", defVal);
    }

    public String failedLoadSchedules(String cause) {
        String defVal = messages.failedLoadSchedules(cause);
        return messageUtil.getMessage("failedLoadSchedules", defVal, new Object[] { cause });
    }

    public String atLeastSelectedOne() {
        String defVal = messages.atLeastSelectedOne();
        return messageUtil.getMessage("atLeastSelectedOne", defVal);
    }

    public String onlyDisabledExecutionsCanBeEnabled() {
        String defVal = messages.onlyDisabledExecutionsCanBeEnabled();
        return messageUtil.getMessage("onlyDisabledExecutionsCanBeEnabled", defVal);
    }

    /**
     * The key is copied from the method name with the same spelling. This holds for several
     * execution-related keys below, such as onlyEnabledExecutinosCanBeDisabled and
     * failedLoadPastExecutinRecords.
     */
    public String notAutherizedEnableExecutions() {
        String defVal = messages.notAutherizedEnableExecutions();
        return messageUtil.getMessage("notAutherizedEnableExecutions", defVal);
    }

    public String failedEnableExecutions(String cause) {
        String defVal = messages.failedEnableExecutions(cause);
        return messageUtil.getMessage("failedEnableExecutions", defVal, new Object[] { cause });
    }

    public String successEnableExecutions() {
        String defVal = messages.successEnableExecutions();
        return messageUtil.getMessage("successEnableExecutions", defVal);
    }

    /**
     * The lookup key must match this exact spelling, since it is a literal separate from the
     * interface method.
     */
    public String onlyEnabledExecutinosCanBeDisabled() {
        String defVal = messages.onlyEnabledExecutinosCanBeDisabled();
        return messageUtil.getMessage("onlyEnabledExecutinosCanBeDisabled", defVal);
    }

    public String notAuthorizedDisableExecutions() {
        String defVal = messages.notAuthorizedDisableExecutions();
        return messageUtil.getMessage("notAuthorizedDisableExecutions", defVal);
    }

    public String failedDisableExecutions(String cause) {
        String defVal = messages.failedDisableExecutions(cause);
        return messageUtil.getMessage("failedDisableExecutions", defVal, new Object[] { cause });
    }

    public String successDisabledExecutions() {
        String defVal = messages.successDisabledExecutions();
        return messageUtil.getMessage("successDisabledExecutions", defVal);
    }

    public String failedLoadFutureExecutions(String cause) {
        String defVal = messages.failedLoadFutureExecutions(cause);
        return messageUtil.getMessage("failedLoadFutureExecutions", defVal, new Object[] { cause });
    }

    /**
     * cause is passed to both steps. The key keeps the spelling of the method name.
     */
    public String failedLoadPastExecutinRecords(String cause) {
        String defVal = messages.failedLoadPastExecutinRecords(cause);
        return messageUtil.getMessage("failedLoadPastExecutinRecords", defVal, new Object[] { cause });
    }

    public String invalidId() {
        String defVal = messages.invalidId();
        return messageUtil.getMessage("invalidId", defVal);
    }

    public String invalidUrl() {
        String defVal = messages.invalidUrl();
        return messageUtil.getMessage("invalidUrl", defVal);
    }

    public String failedCheckSelfPartnerAssociationWithUser(String cause) {
        String defVal = messages.failedCheckSelfPartnerAssociationWithUser(cause);
        return messageUtil.getMessage("failedCheckSelfPartnerAssociationWithUser", defVal, new Object[] { cause });
    }

    public String noPermissionViewOrEditSchedule() {
        String defVal = messages.noPermissionViewOrEditSchedule();
        return messageUtil.getMessage("noPermissionViewOrEditSchedule", defVal);
    }

    /**
     * jobId comes before cause in both calls, matching the parameter order declared in
     * SchedulingMessages.
     */
    public String failedGetWorkorderJob(String jobId, String cause) {
        String defVal = messages.failedGetWorkorderJob(jobId, cause);
        return messageUtil.getMessage("failedGetWorkorderJob", defVal, new Object[] { jobId, cause });
    }

    public String failedCheckJobNameUnique(String cause) {
        String defVal = messages.failedCheckJobNameUnique(cause);
        return messageUtil.getMessage("failedCheckJobNameUnique", defVal, new Object[] { cause });
    }

    public String failedSaveSchedule(String cause) {
        String defVal = messages.failedSaveSchedule(cause);
        return messageUtil.getMessage("failedSaveSchedule", defVal, new Object[] { cause });
    }

    public String successSaveSchedule() {
        String defVal = messages.successSaveSchedule();
        return messageUtil.getMessage("successSaveSchedule", defVal);
    }

    /**
     * The singular activate, run and inactivate messages here have keys distinct from their plural
     * counterparts further down, such as failedActivateSchedules, so each form can be looked up
     * separately.
     */
    public String failedActivateSchedule(String cause) {
        String defVal = messages.failedActivateSchedule(cause);
        return messageUtil.getMessage("failedActivateSchedule", defVal, new Object[] { cause });
    }

    public String successActivateSchedule() {
        String defVal = messages.successActivateSchedule();
        return messageUtil.getMessage("successActivateSchedule", defVal);
    }

    public String failedRunSchedule(String cause) {
        String defVal = messages.failedRunSchedule(cause);
        return messageUtil.getMessage("failedRunSchedule", defVal, new Object[] { cause });
    }

    /**
     * This no-argument text is the success counterpart of failedRunSchedule.
     */
    public String requestedRunSchedule() {
        String defVal = messages.requestedRunSchedule();
        return messageUtil.getMessage("requestedRunSchedule", defVal);
    }

    public String failedInactivateSchedule(String cause) {
        String defVal = messages.failedInactivateSchedule(cause);
        return messageUtil.getMessage("failedInactivateSchedule", defVal, new Object[] { cause });
    }

    public String successInactivateSchedule() {
        String defVal = messages.successInactivateSchedule();
        return messageUtil.getMessage("successInactivateSchedule", defVal);
    }

    /**
     * There are three entity-type permission messages: create, dissociate and associate. Each
     * passes entityType as its only argument under its own key.
     */
    public String noPermissionCreateScheduleFor(String entityType) {
        String defVal = messages.noPermissionCreateScheduleFor(entityType);
        return messageUtil.getMessage("noPermissionCreateScheduleFor", defVal, new Object[] { entityType });
    }

    public String noPermissionDissociateScheduleFrom(String entityType) {
        String defVal = messages.noPermissionDissociateScheduleFrom(entityType);
        return messageUtil.getMessage("noPermissionDissociateScheduleFrom", defVal, new Object[] { entityType });
    }

    public String noPermissionAssociateScheduleWith(String entityType) {
        String defVal = messages.noPermissionAssociateScheduleWith(entityType);
        return messageUtil.getMessage("noPermissionAssociateScheduleWith", defVal, new Object[] { entityType });
    }

    /**
     * Although the name ends in "For", the only argument is cause. No entity type is passed,
     * either to the GWT text or to the lookup.
     */
    public String failedGetRuleMetadataTreeFor(String cause) {
        String defVal = messages.failedGetRuleMetadataTreeFor(cause);
        return messageUtil.getMessage("failedGetRuleMetadataTreeFor", defVal, new Object[] { cause });
    }

    public String onlyInactiveSchedulesCanBeActivated() {
        String defVal = messages.onlyInactiveSchedulesCanBeActivated();
        return messageUtil.getMessage("onlyInactiveSchedulesCanBeActivated", defVal);
    }

    public String notAuthorizedActivateSchedules() {
        String defVal = messages.notAuthorizedActivateSchedules();
        return messageUtil.getMessage("notAuthorizedActivateSchedules", defVal);
    }

    public String failedActivateSchedules(String cause) {
        String defVal = messages.failedActivateSchedules(cause);
        return messageUtil.getMessage("failedActivateSchedules", defVal, new Object[] { cause });
    }

    public String successActivateSchedules() {
        String defVal = messages.successActivateSchedules();
        return messageUtil.getMessage("successActivateSchedules", defVal);
    }

    public String onlyActiveSchedulesCanBeRun() {
        String defVal = messages.onlyActiveSchedulesCanBeRun();
        return messageUtil.getMessage("onlyActiveSchedulesCanBeRun", defVal);
    }

    public String notAuthorizedRunSchedules() {
        String defVal = messages.notAuthorizedRunSchedules();
        return messageUtil.getMessage("notAuthorizedRunSchedules", defVal);
    }

    public String failedRunSchedules(String cause) {
        String defVal = messages.failedRunSchedules(cause);
        return messageUtil.getMessage("failedRunSchedules", defVal, new Object[] { cause });
    }

    /**
     * This is the success counterpart of failedRunSchedules, but its key is
     * "successTriggerSchedules", not a run-based name, so lookups must use this exact string.
     */
    public String successTriggerSchedules() {
        String defVal = messages.successTriggerSchedules();
        return messageUtil.getMessage("successTriggerSchedules", defVal);
    }

    /**
     * The key keeps the method's wording, "CanBeInactivate", character for character.
     */
    public String onlyActiveSchedulesCanBeInactivate() {
        String defVal = messages.onlyActiveSchedulesCanBeInactivate();
        return messageUtil.getMessage("onlyActiveSchedulesCanBeInactivate", defVal);
    }

    public String notAuthorizedInactivateSchedules() {
        String defVal = messages.notAuthorizedInactivateSchedules();
        return messageUtil.getMessage("notAuthorizedInactivateSchedules", defVal);
    }

    public String failedInactivateSchedules(String cause) {
        String defVal = messages.failedInactivateSchedules(cause);
        return messageUtil.getMessage("failedInactivateSchedules", defVal, new Object[] { cause });
    }

    public String successInactivateSchedules() {
        String defVal = messages.successInactivateSchedules();
        return messageUtil.getMessage("successInactivateSchedules", defVal);
    }

    public String notAuthorizedDeleteSchedules() {
        String defVal = messages.notAuthorizedDeleteSchedules();
        return messageUtil.getMessage("notAuthorizedDeleteSchedules", defVal);
    }

    /**
     * As with the other plural failures, cause is the only argument passed to both steps.
     */
    public String failedDeleteSchedules(String cause) {
        String defVal = messages.failedDeleteSchedules(cause);
        return messageUtil.getMessage("failedDeleteSchedules", defVal, new Object[] { cause });
    }

    /**
     * This is the last success message. Like the others without parameters, it uses the
     * two-argument getMessage call with just the key and the GWT text.
     */
    public String successDeleteSchedules() {
        String defVal = messages.successDeleteSchedules();
        return messageUtil.getMessage("successDeleteSchedules", defVal);
    }
}
