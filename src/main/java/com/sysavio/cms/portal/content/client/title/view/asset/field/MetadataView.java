package com.sysavio.cms.portal.content.client.title.view.asset.field;

import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree.AssetInfo;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;
import com.sysavio.cms.portal.content.client.title.view.asset.field.complex.MetadataFieldWidget;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.List;

/**
 * A view of the metadata form of the asset required by asset's definition.
 * 
 * 
 *
 */
public class MetadataView extends Composite {

	/** - container that will host the form */
	private SimpleContainer container;

	/** - widget will contain root metadata widget */
	private MetadataFieldWidget widget;
	
	/** - definition of the asset  */
	private UIAssetDefinition assetDefinition;
	
	/** - flag: is this form read-only or can be edited? */
	private boolean readOnly;

	/** - flag: is the asset edited in a batch edit? */
	private boolean batchEdit;

	/** - currently provided asset */
	private AssetInfo asset;
	
	
	
	/**
	 * 
	 * Constructor.
	 * 
	 * @param aAssetDefinition - definition of the asset given
	 * @param aReadOnly - should form be created editable or not
	 */
	public MetadataView(final UIAssetDefinition aAssetDefinition, final boolean aReadOnly, final boolean aBatchEdit) {
		super();
		assetDefinition = aAssetDefinition;
		readOnly = aReadOnly;
		batchEdit = aBatchEdit;

		container = new SimpleContainer();
		// The container becomes the composite's widget; initWidget must run before the composite
		// is used.
		initWidget(container);
		
	    // The form widget is created once, with the definition and read-only flag fixed at
	    // construction.
	    initialize();
	}

	/**
	 * Initializes the view with widgets.
	 */
	private void initialize() {
		widget = new MetadataFieldWidget(assetDefinition, readOnly, batchEdit);
		container.add(widget);
	}
	
	
	/**
	 * Sets an asset to show on a form.
	 * 
	 * @param aInput
	 */
	public void setInput(final AssetInfo aInput) {
		// The input must not be null. Its asset's root field is the one shown by the form.
		asset = aInput;
		widget.setInput(aInput, aInput.getAsset().getRootField());
	}
	
	/**
	 * Handlers are told of every change made in the form.
	 */
	public HandlerRegistration addViewChangeHandler(ViewChangeHandler handler) {
		return widget.addViewChangeHandler(handler);
	}

	/**
	 * Gets current asset.
	 * 
	 * @return current asset
	 */
	public AssetInfo getAsset() {
		return asset;
	}
	
	/**
	 * Getter for asset definition.
	 * 
	 * @return Definition.
	 */
	public UIAssetDefinition getAssetDefinition() {
		return assetDefinition;
	}

	/**
	 * Returns whether or not the view is readonly.
	 * 
	 * @return Readonly flag.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Does nothing.
	 */
	public void showWidget(Widget widget) {
	}
	
	/**
	 * Refreshes all fields in metadata window.
	 */
	public void refresh() {
		// Refresh and validation delegate to the root form widget.
		widget.refresh();
	}
	
	/**
	 * Runs validation and adds all validation errors and warnings to the given list.
	 * 
	 * @param messages - list that receives the validation messages
	 */
	public void validate(final List<AssetValidationMessage> messages, boolean draft) {
		widget.validate(messages, draft);
	}

}
