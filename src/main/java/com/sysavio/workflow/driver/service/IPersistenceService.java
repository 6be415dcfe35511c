package com.sysavio.workflow.driver.service;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.service.Service;

/**
 * Reads the stored state of the workflow engine.
 */
public interface IPersistenceService extends Service {

    /** The token of the given id, or null. */
    CustomToken getToken(long id);
}
