package com.sysavio.metadatamanager.util.binder;

public class ECMFFieldBinder {
}
