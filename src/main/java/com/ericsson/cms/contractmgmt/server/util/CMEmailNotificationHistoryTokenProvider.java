/*
 * Builds a history token for scheduler jobs tied to contract email notifications, pointing to the
 * configuration tab of the job's first associated entity. The authorization service is looked up
 * once in the constructor and checked on every call; other entity types, users without view
 * permission and jobs with no associated entities all give null.
 */
package com.ericsson.cms.contractmgmt.server.util;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.ScheduleAssociatedEntityType;
import com.ericsson.cms.scheduler.entities.Job;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CMEmailNotificationHistoryTokenProvider implements IHistoryTokenProvider
{	
		
	private final static String ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION = ScheduleAssociatedEntityType.CMS_EMAIL_NOTIFICATION.getEntityType();

	private final IAuthorizationService authorizationService;
	
	public CMEmailNotificationHistoryTokenProvider()
	{
		authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
	}
	
	
	public String getHistoryToken(final Job job)
	{
		String historyToken = null;
		
		final String associatedEntityType = job.getAssociatedEntityType();
		
		if (ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION.equals(associatedEntityType))
		{
			final boolean userHasViewPermission = authorizationService.isAuthorized("ContractManager_View");
			if (userHasViewPermission) {
				final Set<Long> associatedEntities = job.getAssociatedEntities();
				final int numAssociatedEntities = associatedEntities.size();
			
				if (numAssociatedEntities > 0) {
					// The set is copied to take its first element, so which entity wins depends on
					// the set's iteration order when there are several.
					final List<Long> associatedEntitiesList = new ArrayList<Long>(associatedEntities);
					// For example, an entity id of 7 gives "Contracts.Configuration?tab=7".
					historyToken = new StringBuilder("Contracts.Configuration?tab=").append(associatedEntitiesList.get(0)).toString();
				}
			}
		}
		
		return historyToken;
	}
}
