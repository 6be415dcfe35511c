/*
 * Builds string editing widgets for asset file metadata, choosing by configuration subtype. File
 * URI configurations get a suggest box whose oracle is seeded with the factory's current file and
 * any configured paths. Lookup key configurations get either a combo box filtered by asset type or
 * a plain text box. The file is mutable state set through setFile and read during file URI widget
 * creation.
 */
package com.sysavio.cms.portal.content.client.title.view.asset.file;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedComboBoxWidget;
import com.sysavio.cms.portal.ui.title.client.view.datatype.TypedSuggestBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedTextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.DataTypeWidgetMessages;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.DefaultDataTypeWidgetFactory;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.StringWidgetConfiguration;

/**
 * Adds file URI and lookup key string widgets. Every other configuration falls back to the default
 * factory.
 */
public class FileDataTypeWidgetFactory extends DefaultDataTypeWidgetFactory {
	private TitleViewMessages messages;
	private DataTypeWidgetMessages dtMessages;
	/**
	 * Null until setFile is called, so a file URI widget built before then gets an oracle
	 * constructed with null.
	 */
	private UIAssetFile file;
	
	public FileDataTypeWidgetFactory() {
		messages = GWT.create(TitleViewMessages.class);
		dtMessages = GWT.create(DataTypeWidgetMessages.class);
	}
	
	@Override
	public DataTypeWidget<String> createStringWidget(StringWidgetConfiguration configuration) {
		// A configuration of neither subtype, including null since instanceof is false for null,
		// falls through to the superclass.
		if (configuration instanceof FileURIWidgetConfiguration) {
			return createFileURIWidget((FileURIWidgetConfiguration)configuration);
		} else if (configuration instanceof LookupKeyWidgetConfiguration) {
			return createLookupKeyWidget((LookupKeyWidgetConfiguration)configuration);
		}
		
		return super.createStringWidget(configuration);
	}
	
	private DataTypeWidget<String> createFileURIWidget(FileURIWidgetConfiguration fileConfiguration) {
		// The oracle takes the file current at creation time. Call setFile before creating
		// widgets.
		FileURIOracle oracle = new FileURIOracle(file);
		
		// A null path list is skipped, leaving the oracle with only what its constructor supplies.
		if (fileConfiguration.getFilePaths() != null) {
			oracle.addAll(fileConfiguration.getFilePaths());
		}
		
		TypedSuggestBoxWidget<String> widget =  new TypedSuggestBoxWidget(new FileURIConverter(), oracle);
		widget.setToolTip(messages.fileURIWidgetToolTip());
		widget.setErrorToolTip(messages.fileURIWidgetErrorToolTip());
		
		return widget;
	}
	
	private DataTypeWidget<String> createLookupKeyWidget(LookupKeyWidgetConfiguration configuration) {
		IValueConverter<String> converter = new StringConverter();
		
		DataTypeWidget<String> widget = null;
		
		// Without options the text box branch is used instead.
		if (configuration.hasOptions()) {
			TypedComboBoxWidget<String> comboBox = new TypedComboBoxWidget<String>(converter);
			// The blank first entry has a null value and stands for no selection.
			comboBox.addItem("", null);
			
			for (UIValueOption option : configuration.getOptions()) {
				String name = option.getName();
				if (name == null) {
					continue;
				}
				
				// Options are named "<asset type>-<key>"
				int idx = name.indexOf('-');
				// The first dash splits, and a dash at the start, at the end or absent is
				// rejected: "image-thumb" gives idx 5, type "image", key "thumb"; "a-b-c" gives
				// type "a", key "b-c"; "-x" and "image-" are skipped.
				if (idx > 0 && idx != (name.length() - 1)) {
					String assetType = name.substring(0, idx).trim();
					String key = name.substring(idx + 1).trim(); 
					// If the configuration's asset type is null nothing matches, leaving only the
					// blank entry.
					if (assetType.equals(configuration.getAssetType())) {
						comboBox.addItem(key, key);
					}
				}
			}
			
			widget = comboBox;
		} else {
			// With no options, any free-text key is accepted.
			widget = new TypedTextBoxWidget(converter);
		}
		
		// Both lookup key branches use the generic string tooltips, unlike the file URI widget.
		widget.setToolTip(dtMessages.stringWidgetToolTip());
		widget.setErrorToolTip(dtMessages.stringWidgetErrorToolTip());
		
		return widget;
	}
	
	public UIAssetFile getFile() {
		return file;
	}
	
	public void setFile(UIAssetFile file) {
		this.file = file;
	}
}
