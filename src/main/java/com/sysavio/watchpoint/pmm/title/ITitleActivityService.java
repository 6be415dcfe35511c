/*
 * Declares queries over title activity: overloads narrow the result by title id, then activity
 * type, then a maximum work-order count, or take a full search criteria object, and matching
 * countActivity overloads return the count as a boxed Long.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivity;
import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivitySearchCriteria;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivityType;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

public interface ITitleActivityService extends Service {

	List<ITitleActivity> getActivity( long titleId );
	
	List<ITitleActivity> getActivity( long titleId, TitleActivityType type );
	
	List<ITitleActivity> getActivity( long titleId, TitleActivityType type, int maxWorkOrderCount );
	
	List<ITitleActivity> getActivity( ITitleActivitySearchCriteria criteria );

	Long countActivity( long titleId );

	Long countActivity( long titleId, TitleActivityType type );
	
	Long countActivity( ITitleActivitySearchCriteria criteria );	
	
}
