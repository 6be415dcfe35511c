package com.sysavio.cms.portal.content.client.title.view.compare.table;

import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewInput;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * A row of a title comparison table: one difference (the key) of the comparison that the view
 * input describes.
 */
public abstract class TitleCompareRecord<K> implements Record<K> {

	private final TitleCompareViewInput parentKey;
	private final K key;

	public TitleCompareRecord(TitleCompareViewInput parentKey, K key) {
		this.parentKey = parentKey;
		this.key = key;
	}

	/**
	 * The input of the comparison this row belongs to
	 */
	public TitleCompareViewInput getParentKey() {
		return parentKey;
	}

	@Override
	public K getKey() {
		return key;
	}
}
