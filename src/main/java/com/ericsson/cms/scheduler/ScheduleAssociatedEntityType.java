package com.ericsson.cms.scheduler;

/**
 * The kinds of entity a schedule can be associated with, by the entity type name stored in
 * Job.associatedEntityType (the name of the IWOSchedulerClient / IUISchedulerClient).
 */
public enum ScheduleAssociatedEntityType {

    RULESET("ruleset"),
    DISTRIBUTION_SCHEDULE("DistributionSchedule"),
    SELF("SELF"),
    SOURCE("SOURCE"),
    SITES("Sites"),
    SITETIMER("sitetimer"),
    CMS_EMAIL_NOTIFICATION("CMEmailNotification_SCHEDULER");

    private final String entityType;

    ScheduleAssociatedEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityType() {
        return entityType;
    }

    /** The type with the given entity type name, or null. */
    public static ScheduleAssociatedEntityType getByEntityType(String entityType) {
        for (ScheduleAssociatedEntityType type : values()) {
            if (type.entityType.equals(entityType)) {
                return type;
            }
        }
        return null;
    }
}
