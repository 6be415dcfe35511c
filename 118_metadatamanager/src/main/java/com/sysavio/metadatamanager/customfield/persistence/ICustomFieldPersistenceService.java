package com.sysavio.metadatamanager.customfield.persistence;

public interface ICustomFieldPersistenceService {
}
