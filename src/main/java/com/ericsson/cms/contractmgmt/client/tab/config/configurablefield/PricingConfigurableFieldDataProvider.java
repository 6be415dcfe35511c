package com.ericsson.cms.contractmgmt.client.tab.config.configurablefield;

import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * This data provider has the currencies inserted.
 * 
 * 
 */
public class PricingConfigurableFieldDataProvider extends
        ConfigurableFieldDataProvider {

	@Override
	public void getRecords(AsyncCallback<List<UiKeyNameRecord>> callback) {
		List<UiKeyNameRecord> records = new ArrayList<UiKeyNameRecord>();

		// this one is used only for the header of the currencies
        UiKeyName uiKeyName = new UiKeyName();
        // The key is Currency's ordinal, 9, widened to long as UiKeyName expects.
        uiKeyName.setKey((long) ConfigurableFieldTypeEnum.Currency.ordinal());
        uiKeyName.setName(ConfigurableFieldTypeEnum.Currency.getDisplayName());
		
		records.add(new UiKeyNameRecord(uiKeyName));

		callback.onSuccess(records);
	}	


}
