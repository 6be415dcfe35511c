/*
 * Carries the clicked asset row to registered click handlers through GWT event dispatch, where
 * dispatch calls each handler's onRecordClicked with the event.
 */
package com.sysavio.cms.portal.content.client.title.view.compare.table.asset;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Fired by the asset comparison table when the user clicks the difference of a row.
 */
public class AssetCompareRecordClickEvent extends GwtEvent<AssetCompareRecordClickHandler> {

	/**
	 * One static type is shared by every instance, so handlers registered under getType receive
	 * each event of this class; getAssociatedType reports the same type.
	 */
	private static final Type<AssetCompareRecordClickHandler> TYPE = new Type<AssetCompareRecordClickHandler>();

	private final AssetCompareRecord record;

	public AssetCompareRecordClickEvent(AssetCompareRecord record) {
		this.record = record;
	}

	public static Type<AssetCompareRecordClickHandler> getType() {
		return TYPE;
	}

	public AssetCompareRecord getRecord() {
		return record;
	}

	@Override
	public Type<AssetCompareRecordClickHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(AssetCompareRecordClickHandler handler) {
		handler.onRecordClicked(this);
	}
}
