/*
 * Builds the server info map from the workflow UI properties file, fetched through a looked-up
 * configuration service, and adds a geo flag from a resource status check.
 */
package com.sysavio.cms.ui.workflow.server;

import com.mediakind.neptune.common.util.PropertyFileReader;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.infoprovider.IServerInfoProvider;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.util.Map;

public class UIPropertyProvider implements IServerInfoProvider
{
  private static final String CONFIG_DIR = "workflow";
  private static final String CONFIG_FILE_NAME = "ui.properties";
  /**
   * Shared by every instance of this class because the field is static.
   */
  private static final ResourceStatusService resourceStatusService = new ResourceStatusService();

  @Override
  public Map<String, String> getInfo()
  {
    // The configuration service is looked up again on each call rather than kept in a field.
    IConfigurationService configReaderService = InjectionUtil.injectInstance(
        "cms/ConfigurationService/local",
        IConfigurationService.class
    );

    File uiConfig = configReaderService.getFile(CONFIG_DIR, CONFIG_FILE_NAME);
    Map<String, String> map = PropertyFileReader.readProperties(uiConfig);
    // Add the geo enable/disable property to the map properties.
    map.put("geo", Boolean.toString(resourceStatusService.isGeoEnable()));
    // The geo entry is put after the file is read, so it replaces any geo key the file defines.
    return map;
  }
}
