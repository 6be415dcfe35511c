package com.sysavio.metadatamanager.assetkey;

public class AssetKeyHandler {
}
