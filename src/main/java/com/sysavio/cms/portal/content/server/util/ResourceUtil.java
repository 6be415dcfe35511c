package com.sysavio.cms.portal.content.server.util;

import java.util.ResourceBundle;

/**
 * A utility class for resource utility needs.
 *
 */
public class ResourceUtil
{
   /**
    * Retrieves the string with specified key from the {@link ResourceBundle} instance.
    * Note that when string cannot be found, it just returns null instead of throwing an exception.
    *
    * @param provider the application resource provider
    * @param key the string key
    *
    * @return matching string, or null when no matching string exists
    */
   public static String getResourceString(ResourceBundle provider, final String key)
   {
      // Any failure, such as a missing key, a non-string value, or a null provider or key, returns
      // null instead of propagating.
      try
      {
         return provider.getString(key);
      }
      catch (Exception ex)
      {
      }

      return null;
   }

   private ResourceUtil()
   {
   }
}
