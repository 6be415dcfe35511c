/*
 * Exception with no fields or behaviour beyond its NeptuneException base.
 */
package com.sysavio.cms.rules.ui.client.error;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class RuleFtsUpgradeOngoingException extends NeptuneException {
    private static final long serialVersionUID = 1L;

}
