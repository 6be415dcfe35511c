package com.sysavio.metadatamanager.enums;

public enum CustomFieldOptionsEnum {
}
