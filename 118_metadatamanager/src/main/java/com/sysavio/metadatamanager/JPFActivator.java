package com.sysavio.metadatamanager;

public class JPFActivator {
}
