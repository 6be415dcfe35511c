package com.sysavio.neptune.usermgmt.internal;

public class LocalUserConfigurationFactory {
}
