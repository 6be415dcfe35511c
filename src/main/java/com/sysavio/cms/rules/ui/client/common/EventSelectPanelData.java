/*
 * Holds an event type together with its check box widget as one record. Both fields are
 * package-private and filled only by the constructor, so code in the same package reads them
 * directly rather than through getters.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.sysavio.cms.rules.ui.client.data.UIEventType;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;

class EventSelectPanelData {

    // =================================================================================================================
    // ========== MEMBERS ==============================================================================================
    // =================================================================================================================

    UIEventType eventType;
    /**
     * The constructor stores the reference it is given, so this is the same widget the caller
     * holds.
     */
    CheckBoxWidget checkBox;

    // =================================================================================================================
    // ========== PUBLIC CONSTRUCTORS ==================================================================================
    // =================================================================================================================

    public EventSelectPanelData(UIEventType eventType, CheckBoxWidget checkBox) {
        this.eventType = eventType;
        this.checkBox = checkBox;
    }

}
