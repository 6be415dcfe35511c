package com.sysavio.neptune.usermgmt.external;

public class UserConfigurationFactory {
}
