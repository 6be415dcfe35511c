package com.sysavio.cms.pmm.server;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;

/**
 * Static permission checks against the injected authorization service; the private constructor
 * keeps it from being instantiated.
 */
public class AuthorizationManager
{
   private AuthorizationManager() {}
   
   /**
    * Returns true if the logged in user has all the permissions.
    * @param permissions at least one permission
    * @return true if the logged in user has all the permissions.
    */
   public static boolean hasPermission(String... permissions)
   {
      IAuthorizationService authorizationService =
         InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
      
      // An empty permission list returns true, because the loop never runs; otherwise the first
      // missing permission returns false.
      for (String permission : permissions) 
      {
         if (!authorizationService.isAuthorized(permission))
            return false;
      }
      return true;
   }

   /**
    * Throws the exception, if the logged in user does not have the permission.
    * @param permissions at least one permission
    * @throws InsufficientRolesException if the logged in user does not have the permission.
    */
   public static void isAuthorized(String... permissions)
      throws InsufficientRolesException
   {
      // Callers use this as a guard at the top of a service method, so nothing after it runs for
      // an unauthorized user.
      if(!hasPermission(permissions))
      {
         throw new InsufficientRolesException();
      }      
   }
   
}
