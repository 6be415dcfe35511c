package com.sysavio.metadatamanager.pg;

public class PgDeleteMetadata {
}
