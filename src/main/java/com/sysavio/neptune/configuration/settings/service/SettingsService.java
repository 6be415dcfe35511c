/*
 * Serves ISettingsService as a stateless bean by passing each group name straight to the injected
 * configuration service, so its results and its empty-group behaviour are that service's.
 */
package com.sysavio.neptune.configuration.settings.service;

import com.sysavio.neptune.configuration.service.IConfigurationService;

import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;

/**
 * Reads setting groups through the configuration service.
 */
@Stateless
@Local(ISettingsService.class)
public class SettingsService implements ISettingsService {

    @EJB
    private IConfigurationService configurationService;

    @Override
    public Map<String, String> getProperties(String settingGroup) {
        return configurationService.getProperties(settingGroup);
    }
}
