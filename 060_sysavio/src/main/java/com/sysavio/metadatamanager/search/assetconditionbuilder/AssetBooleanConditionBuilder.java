package com.sysavio.metadatamanager.search.assetconditionbuilder;

public class AssetBooleanConditionBuilder {
}
