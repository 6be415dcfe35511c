package com.sysavio.metadatamanager.model;

public class CustomField {
}
