/*
 * Application exception type that adds only a serial version id; it has just the default
 * constructor, so it is always built without a message.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class TitleSearchNameUniqueException extends NeptuneException {

    private static final long serialVersionUID = 1L;

}
