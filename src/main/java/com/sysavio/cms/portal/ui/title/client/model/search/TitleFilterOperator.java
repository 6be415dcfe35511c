/*
 * Connects filter conditions with AND or OR, and invert swaps one for the other.
 */
package com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum TitleFilterOperator implements IsSerializable {
    
    AND, OR;
        
    public TitleFilterOperator invert() {
        if (this == AND) {
            return OR;
        } else {
            return AND;
        }
    }
}
