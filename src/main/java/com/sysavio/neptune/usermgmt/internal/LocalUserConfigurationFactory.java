package com.sysavio.neptune.usermgmt.internal;

import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;

/**
 * The default sign-in mode: users sign in against the user table of the application. Its user
 * beans are defined in com.sysavio.neptune.usermgmt.internal.LocalUserConfigurationFactory.xml.
 */
public class LocalUserConfigurationFactory extends UserConfigurationFactory {
}
