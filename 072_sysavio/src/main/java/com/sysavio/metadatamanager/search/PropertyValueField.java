package com.sysavio.metadatamanager.search;

public class PropertyValueField {
}
