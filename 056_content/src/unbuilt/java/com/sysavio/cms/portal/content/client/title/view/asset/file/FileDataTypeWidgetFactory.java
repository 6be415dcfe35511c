package com.sysavio.cms.portal.content.client.title.view.asset.file;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.TextBox;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIAssetFile;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.ui.title.client.view.datatype.DataTypeWidget;
import com.sysavio.cms.portal.ui.title.client.view.datatype.TypedSuggestBoxWidget;
import com.sysavio.cms.portal.ui.title.client.view.datatype.TypedTextBoxWidget;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.BooleanWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.DateWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.DefaultDataTypeWidgetFactory;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.FloatWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.IntegerWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.StringWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.TimeWidgetConfiguration;

/**
 * A data type widget factory implementation for {@link UIAssetFile} 
 * metadata fields that enhances the default widget factory behavior by creating
 * widgets with a customized appearance/layout and behavior.
 */

public class FileDataTypeWidgetFactory extends DefaultDataTypeWidgetFactory {
	/**
	 * The message object from which this class retrieves
	 * its text content.
	 */
	private TitleViewMessages messages;
	
	/**
	 * The file this factory is used for when creating widgets.
	 */
	private UIAssetFile file;
	
	/**
	 * Constructor.
	 */
	public FileDataTypeWidgetFactory() {
		// The messages come from GWT deferred binding and are shared by every widget this factory
		// builds.
		messages = (TitleViewMessages)GWT.create(TitleViewMessages.class);
	}
	
	// -------------------------------------
	// DataTypeWidgetFactory Methods
	// -------------------------------------
	
	/**
	 * Creates a boolean data type widget that displays itself with a fixed small
	 * size.
	 * @param configuration the configuration to use for creating the boolean widget.
	 * @return the data type widget to create.
	 */
	public DataTypeWidget<Boolean> createBooleanWidget(BooleanWidgetConfiguration configuration) {
		// The default factory builds the widget. This factory only adjusts its visible width
		// afterwards.
		DataTypeWidget<Boolean> widget = super.createBooleanWidget(configuration);
		updateWidgetVisibleLength(widget, 20);
		return widget;
	}
	
	/**
	 * Creates a integer data type widget that displays itself with a fixed small
	 * size.
	 * @param configuration the configuration to use for creating the integer widget.
	 * @return the data type widget to create.
	 */
	public DataTypeWidget<Long> createIntegerWidget(IntegerWidgetConfiguration configuration) {
		DataTypeWidget<Long> widget = super.createIntegerWidget(configuration);
		updateWidgetVisibleLength(widget, 15);
		return widget;
	}
	
	/**
	 * Creates a floating-point data type widget that displays itself with a fixed small
	 * size.
	 * @param configuration the configuration to use for creating the float widget.
	 * @return the data type widget to create.
	 */
	public DataTypeWidget<String> createFloatWidget(FloatWidgetConfiguration configuration) {
		DataTypeWidget<String> widget = super.createFloatWidget(configuration);
		updateWidgetVisibleLength(widget, 15);
		return widget;
	}
	
	/**
	 * Creates a date data type widget that displays itself with a fixed small
	 * size.
	 * @param configuration the configuration to use for creating the date widget.
	 * @return the data type widget to create.
	 */
	public DataTypeWidget<String> createDateWidget(DateWidgetConfiguration configuration) {
		DataTypeWidget<String> widget = super.createDateWidget(configuration);
		updateWidgetVisibleLength(widget, 15);
		return widget;
	}
	
	/**
	 * Creates a time data type widget that displays itself with a fixed small
	 * size.
	 * @param configuration the configuration to use for creating the time widget.
	 * @return the data type widget to create.
	 */
	public DataTypeWidget<String> createTimeWidget(TimeWidgetConfiguration configuration) {
		DataTypeWidget<String> widget = super.createTimeWidget(configuration);
		updateWidgetVisibleLength(widget, 10);
		return widget;
	}
	
	/**
	 * Creates a string data type widget that displays itself with a fixed small
	 * size. If the widget to create is for displaying a file URI,
	 * then a custom widget is returned with an appropriate appearance and behavior.
	 * @param configuration the configuration to use for creating the string widget.
	 * @return the data type widget to create.
	 */
	public DataTypeWidget<String> createStringWidget(StringWidgetConfiguration configuration) {
		DataTypeWidget<String> widget = null;
		// Only a FileURIWidgetConfiguration gets the suggest box. Every other string configuration
		// falls through to the default widget.
		if(configuration instanceof FileURIWidgetConfiguration) {
			FileURIWidgetConfiguration fileConfiguration = (FileURIWidgetConfiguration)configuration;
			// The oracle is built from the current file, so setFile should be called before this
			// point. Otherwise the oracle is given null.
			FileURIOracle oracle = new FileURIOracle(file);
			// If no file paths are supplied, the suggestions come only from what the oracle
			// derives from the file.
			if(fileConfiguration.getFilePaths() != null) {
				oracle.addAll(fileConfiguration.getFilePaths());
			}
			TypedSuggestBoxWidget<String> uriWidget = new TypedSuggestBoxWidget<String>(new FileURIConverter(), oracle);
			uriWidget.setLimit(20);
			uriWidget.setToolTip(messages.fileURIWidgetToolTip());
			uriWidget.setErrorToolTip(messages.fileURIWidgetErrorToolTip());
			((TextBox)uriWidget.getTextBox()).setVisibleLength(50);
			widget = uriWidget;
		} else {
			widget = super.createStringWidget(configuration);
			updateWidgetVisibleLength(widget, 15);
		}
		return widget;
	}
	
	// -------------------------------------
	// Support Methods
	// -------------------------------------
	
	/**
	 * Helper method. Attempts to set the initial visible length on the given widget
	 * if the widget happens to be a {@link TypedTextBoxWidget} instance.
	 * @param widget the data type widget to set the initial visible length for.
	 * @param length the initial visible length value to set.
	 */
	private void updateWidgetVisibleLength(DataTypeWidget<?> widget, int length) {
		// Widgets that are not TypedTextBoxWidget instances keep their default size, so the
		// lengths passed in have no effect on them.
		if(widget instanceof TypedTextBoxWidget) {
			((TypedTextBoxWidget)widget).setVisibleLength(length);
		}
	}
	
	// -------------------------------------
	// Accessor Methods
	// -------------------------------------
	
	/**
	 * Returns the {@link UIAssetFile} this factory is creating widgets for.
	 * @return the UIAssetFile this factory is creating widgets for.
	 */
	public UIAssetFile getFile() {
		return file;
	}
	
	/**
	 * Sets the {@link UIAssetFile} this factory is creating widgets for.
	 * @param file the UIAssetFile to create widgets for.
	 */
	public void setFile(UIAssetFile file) {
		// Only widgets created after this call use the new file, because the oracle is built when
		// the URI widget is created.
		this.file = file;
	}
}
