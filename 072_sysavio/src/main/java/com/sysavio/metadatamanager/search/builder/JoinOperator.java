package com.sysavio.metadatamanager.search.builder;

public enum JoinOperator {
}
