package com.sysavio.metadatamanager.util.binder;

public enum AssetType {
}
