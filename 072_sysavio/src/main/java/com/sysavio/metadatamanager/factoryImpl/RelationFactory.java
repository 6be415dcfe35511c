package com.sysavio.metadatamanager.factoryImpl;

public class RelationFactory {
}
