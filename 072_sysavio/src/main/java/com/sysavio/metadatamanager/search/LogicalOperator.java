package com.sysavio.metadatamanager.search;

public enum LogicalOperator {
}
