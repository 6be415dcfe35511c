package com.sysavio.metadatamanager;

public interface IDocumentDAO {
}
