package com.sysavio.cms.portal.content.client.metadataconfig.tab.product;

import com.sysavio.cms.portal.content.client.metadataconfig.model.UiProduct;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Table record of one product entry.
 */
public class UiProductRecord implements Record<String> {

	private final UiProduct item;

	public UiProductRecord(UiProduct item) {
		this.item = item;
	}

	/**
	 * The key by which the entry is deleted
	 */
	@Override
	public String getKey() {
		return item.getProductCode();
	}

	public UiProduct getItem() {
		return item;
	}
}
