package com.sysavio.cms.portal.content.client.title.view.asset;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DisclosurePanel;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFilePath;
import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeHandler;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree.AssetInfo;
import com.sysavio.cms.portal.content.client.title.view.asset.field.MetadataView;
import com.sysavio.cms.portal.content.client.title.view.asset.file.FileView;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIAssetFileDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * AssetContent is the container for widgets that display the metadata and file information related to an asset.
 */
public class AssetContent extends Composite {

	//-----------------------------------------------------------------------------------------
	// PRIVATES:
	//-----------------------------------------------------------------------------------------
	
	private final AssetInfo asset;
	private boolean readOnly;
	private VerticalContainer container;
	private SimpleContainer rootContainer;
	private MetadataView metadataView;
	private FileView fileView;
	private List<UIAssetFilePath> filePaths;
	
	private static final String STYLE_NAME = "content-AssetContent";
	
	//-----------------------------------------------------------------------------------------
	// CONSTRUCTION:
	//-----------------------------------------------------------------------------------------
	
	/**
	 * Constructs an AssetContent composite for the specified asset input information.
	 * 
	 * @param assetInfo Asset information.
	 * @param filePathOptions List of available file path options.
     * @see AssetInfo
	 */
	public AssetContent(TitleView tView, AssetInfo assetInfo, List<UIAssetFilePath> filePathOptions) {
		this(tView, assetInfo, filePathOptions, false);
	}

	/**
	 * initWidget runs before either view is built. The metadata view is added before the file
	 * view, which fixes their order in the vertical container. The readOnly flag is passed to both
	 * views.
	 */
	public AssetContent(TitleView tView, AssetInfo assetInfo, List<UIAssetFilePath> filePathOptions, boolean readOnly) {
		this.asset = assetInfo;
        this.filePaths = filePathOptions;
		this.readOnly = readOnly;
		this.rootContainer = new SimpleContainer();
		this.rootContainer.addStyleName(STYLE_NAME);
		
		container = new VerticalContainer();
		rootContainer.setWidget(container);
		
		initWidget(rootContainer);
		
		createMetadata(assetInfo);
		
		createFiles(tView, assetInfo);
	}
	
	//-----------------------------------------------------------------------------------------
	// PRIVATES:
	//-----------------------------------------------------------------------------------------
	
	/**
	 * Creates a metadata panel for the asset information associated with this asset content, and adds to the container.
	 */
	private final void createMetadata(AssetInfo assetInfo) {
		// The definition is read from the field and the input from the argument. The constructor
		// passes the same AssetInfo for both.
		metadataView = new MetadataView(asset.getDefinition(), readOnly, assetInfo.isBatchEdit());
		container.add(metadataView);
		metadataView.setInput(assetInfo);
	}
	
	/**
	 * Creates a file view to contain the file content associated with this asset content, and adds to the container.
	 */
	private void createFiles(TitleView tView, AssetInfo asset) {
		// Batch edits, and definitions that hide the file view, get no file view. In that case
		// fileView stays null, which validate() checks for.
		if (asset.isBatchEdit() || asset.getDefinition().isHideFileView()) {
			return;
		}
		UIAssetFileDefinition fileDefinition = asset.getDefinition().getFileDefinition();
		fileView = new FileView(tView, fileDefinition, filePaths, readOnly); 
		if (!asset.isBatchEdit()) {
			container.add(fileView);
		}
		fileView.setInput(asset);
	}
	
	/**
	 * Marks the file view dirty (it enables its buttons by it); the metadata form has no such
	 * state.
	 */
	public void markDirty() {
		if (fileView != null) {
			fileView.markDirty();
		}
	}

	/**
	 * Handlers are told of every change made in the metadata form or the file view.
	 */
	public HandlerRegistration addViewChangeHandler(ViewChangeHandler handler) {
		final HandlerRegistration metadataRegistration = metadataView.addViewChangeHandler(handler);
		final HandlerRegistration fileRegistration = fileView == null ? null : fileView.addViewChangeHandler(handler);
		return new HandlerRegistration() {
			public void removeHandler() {
				metadataRegistration.removeHandler();
				if (fileRegistration != null) {
					fileRegistration.removeHandler();
				}
			}
		};
	}

	/**
	 * Returns the asset for which this content panel displays metadata.
	 */
	public AssetInfo getAsset() {
		return this.asset;
	}
	
	/**
	 * Collects messages from the metadata view and from the file view when one exists. An empty
	 * list means no view reported anything.
	 */
	public List<AssetValidationMessage> validate(boolean draft) {
		List<AssetValidationMessage> messages = new ArrayList<AssetValidationMessage>();
		metadataView.validate(messages, draft);
		if (fileView != null) {
			fileView.validate(messages, draft);
		}
		return messages;
	}
	
	/**
	 * Opens every DisclosureContainer or DisclosurePanel between the widget and this composite, so
	 * the widget is shown before focus is requested. If the widget is not inside this composite,
	 * the walk goes on to the top of the hierarchy. Widgets that are not Focusable only get their
	 * ancestors opened.
	 */
	public void setFocus(Widget widget) {
		Widget parent = widget.getParent();
		while (parent != null && !parent.equals(this)) {
			if (parent instanceof DisclosureContainer) {
				((DisclosureContainer) parent).setOpen(true);
			} else if (parent instanceof DisclosurePanel) {
				((DisclosurePanel) parent).setOpen(true);
			}
			parent = parent.getParent();
		}

		if (widget instanceof Focusable) {
			((Focusable) widget).setFocus(true);
		}
	}
	
}
