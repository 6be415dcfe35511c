/*
 * Chooses a notification generator by the runtime type of a schedule: a Planner gets a planner
 * generator, a DistributionSchedule gets a pitch generator, and anything else gets an
 * UnsupportedOperationException.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;

/**
 * A helper class which can determine the correct type of generator for us.
 *
 */
public class NotificationGeneratorFactory {

    /**
     * Protected, so instances come from newInstance or from a subclass.
     */
    protected NotificationGeneratorFactory() {
        // do nothing
    }

    public static NotificationGeneratorFactory newInstance() {
        return new NotificationGeneratorFactory();
    }

    public INotificationGenerator newGenerator( Schedule schedule ) {

        if ( schedule instanceof Planner ) {
            return new PlannerNotificationGenerator();
        }
        
        if ( schedule instanceof DistributionSchedule ) {
        	return new PitchNotificationGenerator();
        }

        // A null schedule also reaches this line, because instanceof is false for null, and
        // schedule.getClass() then throws a NullPointerException.
        throw new UnsupportedOperationException( "Notification generator for schedule " + schedule + " " + schedule.getClass() +
            " is not available" );
    }
}
