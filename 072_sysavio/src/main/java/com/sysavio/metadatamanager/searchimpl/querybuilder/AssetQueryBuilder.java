package com.sysavio.metadatamanager.searchimpl.querybuilder;

public class AssetQueryBuilder {
}
