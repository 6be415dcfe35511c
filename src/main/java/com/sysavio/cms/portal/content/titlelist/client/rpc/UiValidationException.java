/*
 * Carries a list of error codes from the server to the client as a NeptuneException.
 */
package com.sysavio.cms.portal.content.titlelist.client.rpc;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.ArrayList;
import java.util.List;

public class UiValidationException extends NeptuneException {
    private static final long serialVersionUID = 1L;
    private List<String> errorCodes = new ArrayList<String>();

    /**
     * Needed for serialization; the error code list starts out empty.
     */
    public UiValidationException() {}

    public UiValidationException(List<String> serializableErrorCodes) {
        // Codes are copied one by one, so later changes to the passed list do not show here; a
        // null argument throws NullPointerException.
        for(String c : serializableErrorCodes) {
            this.errorCodes.add(c);
        }
    }

    public List<String> getErrorCodes() {
        return this.errorCodes;
    }
}
