/*
 * Holds the role names for schedules, partners, jobs and services, and checks them against the
 * security object of the running application. isAuthorized requires every listed role and fetches
 * the security object again on each call.
 */
package com.sysavio.cms.pmm.client;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

public class PermissionManager {
	private PermissionManager() {
	}

	public static final String SCHEDULE_VIEW = "Schedules_View";
	public static final String SCHEDULE_MODIFY = "Schedules_Modify";

	public static final String PARTNER_VIEW = "Partners_View";
	public static final String PARTNER_MODIFY = "Partners_Modify";

	public static final String JOB_VIEW = "Jobs_View";

	public static final String SERVICE_VIEW = "Services_View";

	/**
	 * 
	 * @return the user's security
	 */
	public static final NeptuneSecurity getSecurity()
	{
		return NeptuneApplication.getApplication().getSecurity();
	}

	/**
	 * 
	 * @param permissions
	 * @return checks if the security role has access to the listed permission
	 */
	public static final boolean isAuthorized(String... permissions)
	{
		// A null security fails every check. For example, isAuthorized(SCHEDULE_VIEW,
		// SCHEDULE_MODIFY) returns false at the first role the user lacks, and a call with no
		// roles returns true.
		NeptuneSecurity security = getSecurity();
		boolean hasPermission;
		for (String permission : permissions)
		{
			hasPermission = ((security != null) && security.isUserInRole(permission));
			if (!hasPermission)
			{
				return false;
			}
		}
		return true;
	}

}
