package com.ericsson.cms.me.client.model;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * This class represents a {@link UiCacheResult} and implements {@link Record}
 * Only {@link UiCacheResult#getId()} is used as record key<br/>
 * -- This class is used for displaying UiCacheResult object's properties in a
 * flex table.
 * 
 */
public class UiCacheResultRecord implements Record<Long> {

	/**
	 * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record#getKey()
	 */
	@Override
	public Long getKey() {
		// The key comes from the wrapped result, so uiCacheResult must be set before the table
		// asks for a key.
		return this.uiCacheResult.getId();
	}
	
	private UiCacheResult uiCacheResult;
	
	/**
	 * This leaves uiCacheResult null, and getKey throws NullPointerException until
	 * setUiCacheResult has been called.
	 */
	public UiCacheResultRecord() {}
	
	public UiCacheResultRecord(UiCacheResult uiCacheResult) {
		this.uiCacheResult = uiCacheResult;
	}

	/**
	 * @return the uiCacheResult
	 */
	public UiCacheResult getUiCacheResult() {
		return uiCacheResult;
	}

	/**
	 * @param uiCacheResult the uiCacheResult to set
	 */
	public void setUiCacheResult(UiCacheResult uiCacheResult) {
		this.uiCacheResult = uiCacheResult;
	}
}
