package com.sysavio.cms.workflow.eventhandler.titleprocesshandler;

/**
 * The enumeration of Title Processing Status, which are aligned with Title Service. An integer is used to represent the
 * status in the title service.<br>
 * NONE: 0,<br>
 * PROCESSING: 1,<br>
 * COMPLETED: 2,<br>
 * FAILED: 3,<br>
 * 
 *
 */
public enum TitleProcessingStatus {

    /**
     * The ordinal is sent to the title service as the status value. The constants must stay in
     * this order to keep 0 to 3.
     */
    NONE, PROCESSING, COMPLETED, FAILED
}
