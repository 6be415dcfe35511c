package com.ericsson.cms.contractmgmt.client;

/**
 * This interface allows changes in critical fields to be tracked. If a controller
 * implements this interface then it is able to report that a critical
 * field has changed.
 *
 */
public interface Changeable {
    
    /**
     * If any critical fields are changed during editing then this method will be
     * called with changed = true.
     * @param changed whether a critical field has been changed by the user
     */
    void setChanged(boolean changed);

}
