/*
 * Checks whether a title is licensed for the schedules it is pitched to. For each of its title
 * lists of type PITCH, it loads the schedule with that list's id and asks the rights manager
 * whether the title is licensed on the schedule's date. Each failed check adds one error message.
 * The isDraft flag is not consulted.
 */
package com.sysavio.watchpoint.pmm.schedule;

import com.sysavio.watchpoint.pmm.core.ITitleValidationService;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleListType;
import com.sysavio.watchpoint.pmm.title.conf.IRightsManager;
import com.sysavio.watchpoint.pmm.title.conf.specs.RightsManagerFactory;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

public class ScheduleTitleValidator implements ITitleValidationService {
    
	private String INVALID_LICENSE_DATE = "INVALID_LICENSE_DATE";
	
	public ScheduleTitleValidator() {
	}
	
	@Override
	public List<TitleValidationMessage> validate(Title title, boolean isDraft) {
		// A title in no title lists has nothing to check, so an empty list is returned before any
		// service is looked up.
		if ( title.getTitlelists().isEmpty() ) {
			return new ArrayList<TitleValidationMessage> ();
		}
		
		IRightsManager rm = RightsManagerFactory.getRightsManager();
		ISchedulePersistenceService scheduleService = ServiceRegistry.getDefault().lookup(ISchedulePersistenceService.class);
		
		List<TitleValidationMessage> errors = new ArrayList<TitleValidationMessage>();
		for ( IAssetList list : title.getTitlelists() ) {
			if ( list.getType() == TitleListType.PITCH ) {
				Schedule schedule = scheduleService.get(list.getId());
				// When no rights manager is available, the licence check is skipped and no error
				// is added.
				if ( rm != null && !rm.isLicensed(title, schedule.getDate()) ) {
					String msg = "Title is not licensed for schedule: "+schedule.getId();
					errors.add( TitleValidationMessage.createMessage(TitleValidationMessage.Type.Error, INVALID_LICENSE_DATE, msg) );
				}
			}
		}
		
		return errors;
	}

}
