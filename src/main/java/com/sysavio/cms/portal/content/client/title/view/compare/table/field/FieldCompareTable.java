package com.sysavio.cms.portal.content.client.title.view.compare.table.field;

import com.sysavio.cms.portal.content.client.title.model.compare.UIAssetDifference;
import com.sysavio.cms.portal.content.client.title.model.compare.UIFieldDifference;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewInput;
import com.sysavio.cms.portal.content.client.title.view.compare.TitleCompareViewMessages;
import com.sysavio.cms.portal.content.client.title.view.compare.table.TitleCompareTable;

/**
 * Display a table showing all field differences for a pair of assets.
 */
public class FieldCompareTable 
extends TitleCompareTable<UIFieldDifference, FieldCompareRecord> {

	/** Style name. */
	private static final String STYLE_NAME = "fields";
	
	/** Wrapped asset difference. */
	private final UIAssetDifference assetDifference;
	
	
	/**
	 * Display a table showing all field differences for a pair of assets.
	 * 
	 * @param messages			Localized messages.
	 * @param input				The compare asset information.
	 * @param assetDifference	The asset difference.
	 */
	public FieldCompareTable(TitleCompareViewMessages messages, 
			TitleCompareViewInput input, UIAssetDifference assetDifference) {
		// This calls super.setInput directly because the setInput override below always throws.
		// Calling setInput(input) here would fail during construction.
		super(messages);
		super.setInput(input);
		this.assetDifference = assetDifference;
		
		addStyleDependentName(STYLE_NAME);
	} 

	
	/**
	 * Get the asset difference associated with this table.
	 * 
	 * @return The difference object.
	 */
	public UIAssetDifference getAssetDifference() {
		return assetDifference;
	}

	
	/**
	 * Override the parent method.
	 */
	@Override
	public void setInput(TitleCompareViewInput input) {
		// The input can only be set once, in the constructor. Any later call to setInput fails
		// with a RuntimeException.
		throw new RuntimeException("Cannot overwrite the FieldCompareTable widget input."); //$NON-NLS-1$
	}


	/**
	 * Build the data provider for the table.
	 */
	@Override
	protected FieldCompareDataProvider buildDataProvider() {
		// Each call builds a new provider around this table. That provider reads this table's
		// messages, input and asset difference.
		return new FieldCompareDataProvider(this);
	}
}
