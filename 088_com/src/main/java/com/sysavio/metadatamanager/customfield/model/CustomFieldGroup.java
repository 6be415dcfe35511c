package com.sysavio.metadatamanager.customfield.model;

public class CustomFieldGroup {
}
