package com.sysavio.neptune.configuration.service;

public interface IConfigurationService {
}
