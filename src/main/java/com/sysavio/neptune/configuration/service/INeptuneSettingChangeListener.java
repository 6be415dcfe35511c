package com.sysavio.neptune.configuration.service;

import java.util.Map;

/**
 * Told of the new values when the settings of a group are saved.
 */
public interface INeptuneSettingChangeListener {

    void settingsChanged(Map<String, String> settings);
}
