package com.sysavio.metadatamanager;

public class DocumentDAOHelper {
}
