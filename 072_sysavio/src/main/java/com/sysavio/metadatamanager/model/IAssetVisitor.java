package com.sysavio.metadatamanager.model;

public interface IAssetVisitor {
}
