package com.sysavio.metadatamanager.search.pg;

public class PgAssetSearchQueryBuilder {
}
