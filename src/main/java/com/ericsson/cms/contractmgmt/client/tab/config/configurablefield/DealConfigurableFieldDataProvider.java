/*
 * Supplies a table with a single record naming the Deal Type field, built on the client and
 * returned synchronously without a server call.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.configurablefield;

import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * DataProvider for configurable table
 * displays the Deal Type
 * 
 *
 */
public class DealConfigurableFieldDataProvider extends
        ConfigurableFieldDataProvider {

    @Override
    public void getRecords(AsyncCallback<List<UiKeyNameRecord>> callback) {
        List<UiKeyNameRecord> records = new ArrayList<UiKeyNameRecord>();

        // this one is used only to display the deal type
        UiKeyName uiKeyName = new UiKeyName();
        // The key is the enum ordinal, 1 for DealType, and the name is its localized display
        // label.
        uiKeyName.setKey((long) ConfigurableFieldTypeEnum.DealType.ordinal());
        uiKeyName.setName(ConfigurableFieldTypeEnum.DealType.getDisplayName());
        
        records.add(new UiKeyNameRecord(uiKeyName));

        callback.onSuccess(records);
    }   

}
