package com.sysavio.metadatamanager.search.builder;

public class QueryOperators {
}
