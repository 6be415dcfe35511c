package com.ericsson.neptune.configuration.settings.client;

public interface ISettingsProvider {
}
