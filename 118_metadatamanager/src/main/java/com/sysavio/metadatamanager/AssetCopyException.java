package com.sysavio.metadatamanager;

public class AssetCopyException extends Exception {
}
