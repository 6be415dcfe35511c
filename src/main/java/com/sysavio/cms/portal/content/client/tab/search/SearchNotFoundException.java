package com.sysavio.cms.portal.content.client.tab.search;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * This exception indicates there was an issue trying to find a Search.
 * 
 */
public class SearchNotFoundException extends NeptuneException {

    private static final long serialVersionUID = 1L;

    /**
     * The no-argument form leaves the exception message unset.
     */
    public SearchNotFoundException() {
    }

    /**
     * @param msg the exception message.
     */
    public SearchNotFoundException(String msg) {
        super(msg);
    }

}
