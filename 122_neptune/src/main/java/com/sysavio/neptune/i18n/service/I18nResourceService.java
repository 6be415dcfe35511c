package com.sysavio.neptune.i18n.service;

public interface I18nResourceService {
}
