package com.ericsson.neptune.configuration.settings.client;

public class CachedNeptuneSettingProvider {
}
