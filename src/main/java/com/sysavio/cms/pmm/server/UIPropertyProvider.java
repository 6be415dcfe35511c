/*
 * Supplies UI settings by fetching, on each call, the properties of one fixed configuration group
 * from the injected configuration service. ListAlertsImpl reads its alert limit from the map
 * returned here.
 */
package com.sysavio.cms.pmm.server;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.infoprovider.IServerInfoProvider;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;

public class UIPropertyProvider implements IServerInfoProvider 
{
   private static String UI_SETTINGS_GROUP = "com.ericsson.cms.pmm.ui";

   @Override
   public Map<String, String> getInfo() 
   {
      IConfigurationService configReaderService = InjectionUtil.injectInstance
      ("cms/ConfigurationService/local", IConfigurationService.class);

      Map<String, String> uiSettings = configReaderService.getProperties(UI_SETTINGS_GROUP);
      return uiSettings;
   }
}
