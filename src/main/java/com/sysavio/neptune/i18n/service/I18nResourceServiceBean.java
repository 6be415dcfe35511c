/*
 * Holds one MessageBundle for the singleton's lifetime and hands the same instance to every
 * caller; the bundle keeps no state and loads its resource bundle on each lookup.
 */
package com.sysavio.neptune.i18n.service;

import com.sysavio.neptune.i18n.common.MessageBundle;

import javax.ejb.Local;
import javax.ejb.Singleton;

/**
 * Gives the server-side message texts of the application.
 */
@Singleton(name = "Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService")
@Local(I18nResourceService.class)
public class I18nResourceServiceBean implements I18nResourceService {

    private final MessageBundle messageBundle = new MessageBundle();

    @Override
    public MessageBundle getMessageBundleInstance() {
        return messageBundle;
    }
}
