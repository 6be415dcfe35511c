package com.sysavio.metadatamanager.model.compare;

public interface IFieldDifference {
}
