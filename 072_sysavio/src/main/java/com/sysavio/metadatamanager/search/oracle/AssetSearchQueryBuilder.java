package com.sysavio.metadatamanager.search.oracle;

public class AssetSearchQueryBuilder {
}
