package com.sysavio.metadatamanager.searchimpl.querybuilder;

public class AssetFieldQueryBuilder {
}
