/*
 * Base for configurable field detail views: it keeps the record and the framework callback it was
 * opened with, and exposes a vertical container as its widget, so subclasses fill mainContainer
 * and inherit the rest.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.configurablefield;

import com.ericsson.cms.contractmgmt.client.I18nContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * Base detail view for a configurable field record.
 */
public abstract class ConfigurableFieldDetailView extends Composite implements DetailView<Long, UiKeyNameRecord> {

	protected static final String BUTTON_ROW_STYLE_NAME = "contract-save-cancel-button-row";
	protected UiKeyNameRecord record;
	protected DetailViewCallback<Long, UiKeyNameRecord> callback;
	protected VerticalContainer mainContainer;
	protected I18nContractComponentConstants constants = new I18nContractComponentConstants();

	public ConfigurableFieldDetailView(UiKeyNameRecord record, DetailViewCallback<Long, UiKeyNameRecord> callback) {
		this.record = record;
		this.callback = callback;
		this.mainContainer = new VerticalContainer();
	}

	/**
	 * Commit and revert are no-ops at this level, so the record stays unchanged unless a subclass
	 * overrides them.
	 */
	public void commit() {
	
	}

	@Override
	public UiKeyNameRecord getRecord() {

		return record;
	}

	public void revert() {

	}
	public String getStyleName() {
		return null;
	}
	/**
	 * The framework shows mainContainer as this view; it is created empty in the constructor.
	 */
	public Widget getWidget() {
		return mainContainer;
	}

	public void release() {
	}

	public void saveFailed(Throwable throwable) {
	}

	protected void onUnload() {
		super.onUnload();
	}
}
