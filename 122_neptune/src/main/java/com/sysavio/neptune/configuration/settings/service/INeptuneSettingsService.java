package com.sysavio.neptune.configuration.settings.service;

public interface INeptuneSettingsService {
}
