package com.ericsson.cms.scheduler;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A kind of entity that work-order schedules can be associated with (partners, sites...),
 * found through ServiceLoader (META-INF/services/com.ericsson.cms.scheduler.IWOSchedulerClient).
 */
public interface IWOSchedulerClient {

    /** The entity type name stored in the jobs. */
    String getName();

    String getDisplayName();

    /** The entities of this type: display name by id. */
    Map<Long, String> getAllEntities();

    String getAssociationDescription(List<Long> entityIds);

    /** The parameters a N_DAYS_FROM_METADATA rule may filter titles on. */
    List<Node> getParametersForFilter();

    /** The values that work-order variables may refer to. */
    List<Node> getParametersForWorkOrderMapping(boolean associatedWithTitles);

    /** The values of those parameters for an entity (title-independent schedules). */
    Map<String, String> getParameterValuesForWorkOrderMapping(Long entityId);

    /** The titles of the entity whose filter field matches the filter value. */
    ExecutionContext getExecutionContext(Long entityId, String filterName, Date filterValue);
}
