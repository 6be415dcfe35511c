package com.sysavio.metadatamanager.customfield;

public interface ICustomFieldDeleteCallback {
}
