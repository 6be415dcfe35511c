package com.sysavio.neptune.i18n.service;

import com.sysavio.neptune.i18n.common.MessageBundle;

/**
 * Gives the server-side message texts.
 */
public interface I18nResourceService {

    MessageBundle getMessageBundleInstance();
}
