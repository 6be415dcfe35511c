package com.sysavio.metadatamanager.searchimpl.querybuilder;

public class FileQueryBuilder {
}
