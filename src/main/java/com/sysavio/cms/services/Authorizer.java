/*
 * Checks permissions through the authorization service, which is looked up by name on each call.
 * Both methods return true only if every given permission is granted. They stop at the first
 * refusal and return true when no permissions are passed.
 */
package com.sysavio.cms.services;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;

public class Authorizer {

	public static boolean hasPermission(String module, String... permissions) {
		
		IAuthorizationService authorizationService = InjectionUtil.injectInstance(
				"cms/AuthorizationService/local", IAuthorizationService.class);

		// Every permission must be granted in the specified module
		for(String permission:permissions) {
			if(!authorizationService.isAuthorized(module, permission))
				return false;
		}
		return true;
	}
	
	/**
	 * Same check, but uses the one-argument isAuthorized, which takes no module.
	 */
	public static boolean hasPermissionNoModule(String... permissions) {
		
		IAuthorizationService authorizationService = InjectionUtil.injectInstance(
				"cms/AuthorizationService/local", IAuthorizationService.class);

		// Every permission must be granted, regardless of module
		for(String permission:permissions) {
			if(!authorizationService.isAuthorized(permission))
				return false;
		}
		return true;
	}
}
