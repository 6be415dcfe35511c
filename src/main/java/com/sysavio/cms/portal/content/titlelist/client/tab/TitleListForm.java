/*
 * Builds a form for creating or editing a title list: fixed name, type, description and content
 * class fields, plus one input row per metadata field of the selected type. Type and content class
 * choices are loaded through asynchronous services. Each type load rebuilds the whole form and
 * refills metadataFieldsMap, which links each metadata field to its input widget. Widget values
 * are copied back into those field objects when callers read the list or its metadata, and the
 * optional callback hears about load failures and about every finished rebuild.
 */
package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.service.IContentClassViewService;
import com.sysavio.cms.portal.content.client.contentclass.service.IContentClassViewServiceAsync;
import com.sysavio.cms.portal.content.titlelist.client.i18n.TitleListConstants;
import com.sysavio.cms.portal.content.titlelist.client.imageeditor.TypedImageBoxWidget;
import com.sysavio.cms.portal.content.titlelist.client.model.SaveImageRequest;
import com.sysavio.cms.portal.content.titlelist.client.model.UiAssetListType;
import com.sysavio.cms.portal.content.titlelist.client.model.UiDataType;
import com.sysavio.cms.portal.content.titlelist.client.model.UiMetadataField;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListTypeService;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListTypeServiceAsync;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.DateWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.DefaultDataTypeWidgetFactory;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.StringWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.TimeWidgetConfiguration;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.WidgetConfiguration;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextAreaWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedTextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.ValueFormatException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Composite widget used to present and edit Title list information.
 * <p>Functionality: get list type and create the proper interface.
 *
 */
public class TitleListForm 
extends Composite 
{
	/**
	 * Used both as the factory's input formats and in the date and time widget configurations, so
	 * parsing and display share one pattern.
	 */
	private static final String TIME_FORMAT = "HH:mm:ss";
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String OFFER = "Offer";

	private TitleListConstants constants;
	private ITitleListTypeServiceAsync titleListTypeService;
	
	private IContentClassViewServiceAsync contentClassService;
	
	private VerticalContainer verticalContainer;
	private FormContainer form;
	private TypedTextBoxWidget<String> nameWidget;
	private TextAreaWidget descriptionWidget;
	private int DESCRIPTION_VISIBLE_COUNT = 5;
	private int DESCRIPTION_CHAR_WIDTH = 40;
	private ListBoxWidget<String> typeWidget;
	private ListBoxWidget<Long> contentClassWidget;
	private List<ButtonWidget> buttonsList;
	private UiTitleList uiTitleList;
	/**
	 * Keys are the field objects from the last type loaded, and the map is cleared and refilled on
	 * every rebuild; reading methods write widget text into these same key objects.
	 */
	private Map<UiMetadataField, DataTypeWidget<?>> metadataFieldsMap;
	/**
	 * May be null; it gets onFailure when type loading fails and onSuccess after each completed
	 * form rebuild, so it can fire more than once.
	 */
	private NeptuneAsyncCallback<TitleListForm> callback;
	/**
	 * Stays null until the first type lookup succeeds.
	 */
	private UiAssetListType uiAssetListType;
	private BusyIndicator busyIndicator;
	
	public TitleListForm()
	{
		// With no list given, the type and content class boxes stay enabled and image fields get a
		// save request without an asset list id.
		this(null, null);
	}
	public TitleListForm(UiTitleList uiTitleList, NeptuneAsyncCallback<TitleListForm> callback)
	{
		constants = (TitleListConstants) GWT.create(TitleListConstants.class);
		titleListTypeService = (ITitleListTypeServiceAsync) GWT.create(ITitleListTypeService.class);
		contentClassService = (IContentClassViewServiceAsync) GWT.create(IContentClassViewService.class);
		this.uiTitleList = uiTitleList;
		this.callback = callback;
		metadataFieldsMap = new HashMap<UiMetadataField, DataTypeWidget<?>>();
		busyIndicator = new BusyIndicator();
		// init starts both remote loads, so every field it and those callbacks read must be set
		// before this call.
		init();
	}
	
	private void init()
	{
		verticalContainer = new VerticalContainer();
		buttonsList = new ArrayList<ButtonWidget>();
		//init Name and Description:
		IValueConverter<String> converter = new IValueConverter<String>() {

			@Override
			public String getStringValue(String typedValue) {
				return typedValue;
			}

			@Override
			public String getTypedValue(String value)
					throws ValueFormatException {
				//prevent whitespaces (required)
				value = value.trim();
				if(value.equals(""))
				{
					throw new ValueFormatException(constants.requiredFieldToolTip());
				}
				return value;
			}
		};
		nameWidget = new TypedTextBoxWidget<String>(converter);
		nameWidget.setErrorToolTip(constants.requiredFieldToolTip());
		descriptionWidget = new TextAreaWidget();		
		descriptionWidget.setCharacterWidth(DESCRIPTION_CHAR_WIDTH);
		descriptionWidget.setVisibleLines(DESCRIPTION_VISIBLE_COUNT);
		
		//set data if list is provided:
		if(uiTitleList != null)
		{
			nameWidget.setValue(uiTitleList.getName());
			descriptionWidget.setValue(uiTitleList.getDescription());
		}
		
		typeWidget = getTitleListTypeListBox();
		contentClassWidget = getTitleListContentClassListBox();
		
		// This first form is built before any metadata is known; handleTypeChange replaces it once
		// the type arrives.
		initBaseForm();
		
		verticalContainer.add(getForm());
		verticalContainer.setWidth("100%");
		initWidget(verticalContainer);
	}
	
	private void initBaseForm()
	{
		// A new FormContainer is made on each call, so rows from an earlier type never carry over;
		// the same name, type, description and content class widgets are reused.
		form = new FormContainer(HasHorizontalAlignment.ALIGN_LEFT);
		//name field is always required
		form.addRow(constants.titleListNameLabel(), nameWidget, true);
		form.addRow(constants.titleListTypeLabel(), typeWidget, true);
		form.addRow(constants.titleListDescriptionLabel(), descriptionWidget);
		form.addRow(constants.titleListContentClassLabel(), contentClassWidget);
		
		// Buttons are read only here, which is why addButton and removeButton take effect on the
		// next rebuild.
		for(ButtonWidget button : buttonsList)
		{
			form.addButton(button);
		}
	}
	
	private ListBoxWidget<String> getTitleListTypeListBox()
	{
		final ListBoxWidget<String> lbTitleListTypes = new ListBoxWidget<String>();
		lbTitleListTypes.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				handleTypeChange();
			}
		});
		// The box is returned empty and filled when the reply arrives.
		titleListTypeService.getTypesWithoutMetadata(new NeptuneAsyncCallback<List<UiAssetListType>>() {
			
			@Override
			public void onNeptuneFailure(Throwable caught) {
				Window.alert(constants.failureGettingTypes());
				if(callback != null)
				{
					callback.onFailure(caught);
				}
			}

			@Override
			public void onNeptuneSuccess(List<UiAssetListType> result) {
				for(UiAssetListType uiAssetListType : result) {
					lbTitleListTypes.addItem(uiAssetListType.getDisplayName(), uiAssetListType.getName());
				}
				
				if(uiTitleList != null)
				{
					// This goes through the typeWidget field rather than the local box; it works
					// because the reply is handled after init has stored the returned box in that
					// field.
					typeWidget.setSelectedItem(uiTitleList.getType());
					// An existing list keeps its type: the box is locked after selecting it.
					typeWidget.setEnabled(false);
				}
				// Called even when nothing was selected by the user, so the form for the initial
				// type is built once the choices are known.
				handleTypeChange();
			}
		});
		return lbTitleListTypes;
	}
	
	private ListBoxWidget<Long> getTitleListContentClassListBox()
	{
		final ListBoxWidget<Long> lbTitleListContentClass = new ListBoxWidget<Long>();

		
		contentClassService.getContentClassListWithoutMetadata(new NeptuneAsyncCallback<List<UIContentClass>>() {
			
			@Override
			public void onNeptuneFailure(Throwable caught) {
				Window.alert(constants.failureGettingContentClasses());
			}

			@Override
			public void onNeptuneSuccess(List<UIContentClass> result) {
				// The blank first item maps to null, which is how getContentClass can return null
				// when no class is chosen.
				lbTitleListContentClass.addItem("", null);

				for(UIContentClass uiContentClass : result) {

					// Classes with type id 1 and any class named Offer, in any letter case, are
					// left out of the choices.
					if(uiContentClass.getTypeId() != 1 && !uiContentClass.getName().equalsIgnoreCase(OFFER))
						lbTitleListContentClass.addItem(uiContentClass.getName(), uiContentClass.getId());
				}
				
				if(uiTitleList != null)
				{
					// As with the type, an existing list shows its content class locked.
					contentClassWidget.setSelectedItem(uiTitleList.getContentClass());
					contentClassWidget.setEnabled(false);
				}
			}
		});
		return lbTitleListContentClass;
	}
	
	/**
	 * Method to update the interface. Called when modifying Title List Type.
	 */
	private void handleTypeChange()
	{
		// Hidden again on both success and failure below, and also in onUnload if the form goes
		// away first.
		showBusyIndicator();
		titleListTypeService.getTypeByName(typeWidget.getSelectedItem(),
				new NeptuneAsyncCallback<UiAssetListType>() {
					
					@Override
					public void onNeptuneFailure(Throwable caught) {
						Window.alert(constants.failureGettingType());
						hideBusyIndicator();
						if(callback != null)
						{
							callback.onFailure(caught);
						}
					}

					@Override
					public void onNeptuneSuccess(UiAssetListType result) {
						uiAssetListType = result;
						//Clear Vertical Container and reset metadata Fields Map:
						verticalContainer.clear();
						metadataFieldsMap.clear();
						initBaseForm();
						verticalContainer.add(form);
						DefaultDataTypeWidgetFactory dtFactory = new DefaultDataTypeWidgetFactory();
						dtFactory.setInputDateFormat(DATE_FORMAT);
						dtFactory.setInputTimeFormat(TIME_FORMAT);
						for(UiMetadataField metadataField : result.getListMetadata()) {
							DataTypeWidget<?> dataTypeWidget = createDataTypeWidget(dtFactory, metadataField);
							// Fields with an unhandled data type get no widget and so get no row;
							// they are also absent from getMetadataFields and validation.
							if(dataTypeWidget != null) {
								metadataFieldsMap.put(metadataField, dataTypeWidget);
								form.addRow(metadataField.getDisplayName(), dataTypeWidget, metadataField.isRequired());
							}
						}
						if(callback != null)
						{
							// Runs after all rows exist, so the callback can safely call
							// initMetadataFields or read the form.
							callback.onSuccess(TitleListForm.this);
						}
						hideBusyIndicator();
					}
				});
	}
	
	/**
	 * Picks a widget by the field's data type and returns null when none of the listed types
	 * matches.
	 */
	private DataTypeWidget<?> createDataTypeWidget(DefaultDataTypeWidgetFactory factory, UiMetadataField field)
	{
		DataTypeWidget<?> widget = null;
		if(UiDataType.BOOLEAN.equals(field.getDataType())) {
			widget = factory.createBooleanWidget(new WidgetConfiguration());
		} else if(UiDataType.DATE.equals(field.getDataType())) {
			DateWidgetConfiguration dateConfig = new DateWidgetConfiguration();
			dateConfig.setDateFormat(DATE_FORMAT);
			widget = factory.createDateWidget(dateConfig);
		} else if(UiDataType.FLOAT.equals(field.getDataType())) {
			widget = factory.createFloatWidget(new WidgetConfiguration());
		} else if(UiDataType.INTEGER.equals(field.getDataType())) {
			widget = factory.createIntegerWidget(new WidgetConfiguration());
		} else if(UiDataType.STRING.equals(field.getDataType())) {
			StringWidgetConfiguration swc = new StringWidgetConfiguration();
			List<UiMetadataField.Option> optionsList = field.getOptions();
			// A non-empty option list turns the string widget into a fixed choice; with no options
			// any text is accepted.
			if(optionsList != null && !optionsList.isEmpty()) {
				List<UIValueOption> options = new ArrayList<UIValueOption>();
				for(UiMetadataField.Option option : optionsList) {
					UIValueOption uiso = new UIValueOption(option.getKey(), option.getValue());
					options.add(uiso);
				}
				swc.setAnyValueAllowed(false);
				swc.setOptions(options);
			}
			widget = factory.createStringWidget(swc);
		} else if(UiDataType.TIME.equals(field.getDataType())) {
			TimeWidgetConfiguration timeConfig = new TimeWidgetConfiguration();
			timeConfig.setTimeFormat(TIME_FORMAT);
			widget = factory.createTimeWidget(timeConfig);
		} else if(UiDataType.IMAGE.equals(field.getDataType())) {
			// Image fields skip the factory and get their own widget tied to the list and field
			// name.
			widget = createImageWidget(field.getName());
		}
		return widget;
	}
	
	public FormContainer getForm()
	{
		return form;
	}
	/**
	 * Method to add buttons. Buttons are placed on the form the next time it is rebuilt.
	 * @param button
	 */
	public void addButton(ButtonWidget button)
	{
		buttonsList.add(button);
	}
	
	/**
	 * Method to remove buttons. The change shows the next time the form is rebuilt.
	 * @param button
	 */
	public void removeButton(ButtonWidget button)
	{
		buttonsList.remove(button);
	}
	
	/**
	 * Public method to return a UiTitleList based on the state of the user interface.
	 * This method should be called if updating the list
	 * @return
	 */
	public UiTitleList getCurrentUiTitleList()
	{
		// Builds a new object each call; it carries no key.
		UiTitleList uiTitleList = new UiTitleList();
		uiTitleList.setName(nameWidget.getValue());
		uiTitleList.setType(typeWidget.getSelectedItem());
		uiTitleList.setDescription(descriptionWidget.getValue());
		uiTitleList.setContentClass(contentClassWidget.getSelectedItem());
		// The list holds the same field objects as the map keys, so the update on the next line
		// fills in the values already placed in this list.
		uiTitleList.setMetadataFields(new ArrayList<UiMetadataField>(metadataFieldsMap.keySet()));// updating metadata values:
		updateMetadataFields();
		return uiTitleList;
	}
	
	/**
	 * Method that copies the widget values in metadataFieldsMap into their metadata fields
	 */
	private void updateMetadataFields()
	{
		Set<Map.Entry<UiMetadataField, DataTypeWidget<?>>> listMetadataEntries = metadataFieldsMap.entrySet();
		for(Map.Entry<UiMetadataField, DataTypeWidget<?>> entry : listMetadataEntries) 
		{
			// Each field's value is replaced by its widget's current text, even when that text is
			// empty.
			entry.getKey().setValue(entry.getValue().getTextValue());
		}
	}
	
	public void setBorderWidth(int width)
	{
		verticalContainer.setBorderWidth(width);
	}
	public String getName()
	{
		return nameWidget.getValue();
	}
	public String getDescription()
	{
		return descriptionWidget.getValue();
	}
	public String getType()
	{
		return typeWidget.getSelectedItem();
	}
	
	/**
	 * Method to get content class
	 * @return content class or null if none
	 */
	public Long getContentClass()
	{
		return contentClassWidget.getSelectedItem();
	}
	
	/**
	 * Method to get the Metadata fields populated on the form.
	 * @return
	 */
	public List<UiMetadataField> getMetadataFields()
	{
		//update each field based on the appropriate datatype widget:	
			updateMetadataFields();
			// Values are refreshed first, so the returned fields reflect what is on screen now;
			// the order follows the map, not the form rows.
			return new ArrayList<UiMetadataField>(metadataFieldsMap.keySet());
	}
	
	/**
	 * Sets the widget values of the form's metadata fields from the given fields, matched by name.
	 * 
	 * @param metadataFields
	 */
	public void initMetadataFields(List<UiMetadataField> metadataFields)
	{
		// Matching is by field name only; given fields with no row in the current form are
		// ignored. Call it after a rebuild, since each rebuild clears the map.
		for(UiMetadataField uiMetadataField : metadataFields) {
			for(Map.Entry<UiMetadataField, DataTypeWidget<?>> entry : metadataFieldsMap.entrySet()) {
				if(uiMetadataField.getName().equals(entry.getKey().getName())) {
					String value = uiMetadataField.getValue();
					entry.getValue().setTextValue(value);
					break;
				}
			}
		}
	}
	
	/**
	 * Method that creates the appropriate Image Widget
	 * @param metadataFieldName
	 */	
	private TypedImageBoxWidget<String> createImageWidget(String metadataFieldName) {
		StringConverter converter = new StringConverter();
		SaveImageRequest saveImageRequest = new SaveImageRequest();
		// For a new list there is no key yet, so the save request is left without an asset list id
		// or field name.
		if(uiTitleList != null) {
			saveImageRequest.setAssetListId(uiTitleList.getKey().getId());
			saveImageRequest.setMetadataFieldName(metadataFieldName);
		}
		
		return new TypedImageBoxWidget<String>((IValueConverter) converter, saveImageRequest);
	}
	/**
	 * Method that returns UiAssetList. This shouild be used in cases like Create New List or
	 * Edit list. This way we can confirm that the asset list type has been set/retrieved
	 * <p/>If this method returns null it means something has gone wrong
	 * @return
	 */
	public UiAssetListType getUiAssetListType()
	{
		return uiAssetListType;
	}
	
	public boolean isValid()
	{
		// Valid only when not a single message is produced, which also shows required-field errors
		// as a side effect.
		return (getInvalidFieldsMessages().size() == 0);
	}
	
	/**
	 * Check the form validation.
	 * 
	 * @return messages for required fields that are empty and for fields with invalid values.
	 * 
	 */
	public List<String> getInvalidFieldsMessages() {
		List<String> invalidFields = new ArrayList<String>();
		
		// The name check uses the converter above, so a blank or all-space name gives one message
		// here.
		if(!nameWidget.isValidValue())
		{
			invalidFields.add(constants.titleListNameLabel()+" ("+nameWidget.getErrorToolTip()+")");
		}
		
		Set<Map.Entry<UiMetadataField, DataTypeWidget<?>>> entries = metadataFieldsMap.entrySet();
		for(Map.Entry<UiMetadataField, DataTypeWidget<?>> entry : entries) {
			UiMetadataField field = entry.getKey();
			DataTypeWidget<?> widget = entry.getValue();
			
			//first check if the field has a value (if required):
			if(field.isRequired()
					&& 
					(
					widget.getTextValue() == null
					|| widget.getTextValue().trim().equals("")
					)
					)
			{
				// This also marks the widget, so the user sees which field is missing.
				invalidFields.add(field.getDisplayName()+" ("+constants.requiredFieldToolTip()+")");
				widget.showValidationError(constants.requiredFieldToolTip());
			}
			//check valid value;
			if(!widget.isValidValue())
			{
				invalidFields.add(field.getDisplayName()+ " ("+ widget.getErrorToolTip()+")");
			}
		}
		return invalidFields;
	}
	
	private void showBusyIndicator()
	{
		busyIndicator.center();
	}
	
	private void hideBusyIndicator()
	{
		busyIndicator.hide();
	}
	
	@Override
	protected void onUnload() {
		// Hides the indicator in case a type request is still pending when the form is removed.
		if (busyIndicator != null) {
			busyIndicator.hide();
		}
		super.onUnload();
	}
}
