/*
 * Builds one row of a basic title search form: a field chooser, a label showing the chosen field's
 * operator, a value input suited to that field, and a remove button. The chooser lists locally
 * provided fields followed by server-provided ones, which are cached per criteria mode. The first
 * row of a mode fetches them asynchronously and builds its widgets only when the reply arrives;
 * later rows of that mode build at once. Picking another field may swap the operator label and
 * value input, and validate and getValue read whichever input is current. The remove button fires
 * a row event to the handlers registered on the row.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleBasicSearchFieldProvider;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleBasicSearchFieldProviderAsync;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiBasicSearchField;
import com.sysavio.cms.portal.ui.title.client.criteria.data.RHSDateRangeWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.data.RHSValueWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.data.SimpleRHSValueWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueBooleanBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueTextBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.FloatValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.LongValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.StringValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.TimeValidator;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.portal.ui.title.client.model.search.MessageContainer;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicSearchRow extends HorizontalPanel
{
	/**
	 * Supplies display text for operators, looked up by the operator's string form.
	 */
	private TitleConstants myConstants = (TitleConstants) GWT.create(TitleConstants.class);
	/**
	 * The static cache is shared by all rows, per criteria mode. Once filled for a mode, new rows
	 * of that mode build synchronously without another server call.
	 */
	private static Map<UiCriteriaMode, List<UiBasicSearchField>> searchFieldsCache = new HashMap<UiCriteriaMode, List<UiBasicSearchField>>();
	
	private ListBoxWidget<UiBasicSearchField> searchFields;
	/**
	 * Field the operator label and value input were last built for; the change handler compares
	 * the new selection against it.
	 */
	private UiBasicSearchField currentSearchField;
	private Label operator;
	private SimplePanel valueContainer;
	private UiCriteriaMode criteriaMode;
	private MessageContainer messageContainer;
	
	public BasicSearchRow(UiCriteriaMode criteriaMode)
	{
		super();
		this.criteriaMode = criteriaMode;
		// A mode whose earlier fetch failed has no entry here, so this row fetches again.
		if ( searchFieldsCache.get(criteriaMode) == null )
		{
			//Reach out to the server to grab some fields
			getBasicSearchFields();
		}else{
			buildUi();
		}	
		
		// This runs before any asynchronous reply, so the spacing is already set when the widgets
		// are added later.
		setSpacing(3);
	}
	
	/**
	 * @param messageContainer where the row reports that its fields could not be loaded
	 */
	public void setMessageContainer(MessageContainer messageContainer)
	{
		this.messageContainer = messageContainer;
	}
	
	/**
	 * Widgets are only built from the success callback, so until the reply arrives the row is
	 * empty and its widget fields are null.
	 */
	private void getBasicSearchFields()
    {
    	ITitleBasicSearchFieldProviderAsync sfp =  GWT.create(ITitleBasicSearchFieldProvider.class);
        
        sfp.getBasicSearcFields(criteriaMode, new NeptuneAsyncCallback<List<UiBasicSearchField>>() {

            // On failure nothing is built and the cache stays empty, so the next row created asks
            // the server again.
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
            	// The container is read when the reply arrives, so one set after the constructor
            	// returns but before the failure is still used.
            	if (messageContainer != null)
            	{
            		messageContainer.addErrorMessage(caught.getMessage(), true);
            	}
            }

            @Override
            public void onNeptuneSuccess(List<UiBasicSearchField> result)
            {
            	// Stored before buildUi, which reads the list back from the cache rather than from
            	// the result.
            	searchFieldsCache.put(criteriaMode, result);
				buildUi();
            }
        });
    }
	
	/**
	 * Runs once per row, either from the constructor or from the fetch callback, and requires the
	 * cache entry for this mode to be present.
	 */
	private void buildUi()
	{
		searchFields = new ListBoxWidget<UiBasicSearchField>();
		
		List<UiBasicSearchField> pmmFields = PMMFieldProvider.getBasicSearchFields(criteriaMode);
		
		for ( UiBasicSearchField sf : pmmFields)
		{
			searchFields.addItem(sf.getDisplayName(), sf);
		}
		
		// Server fields come after the local ones, so the initial selection is taken from the
		// local list when it is not empty; at least one field is needed overall, since the
		// selection is dereferenced below.
		for ( UiBasicSearchField sf : searchFieldsCache.get(criteriaMode))
		{
			searchFields.addItem(sf.getDisplayName(), sf);
		}
		
		currentSearchField = searchFields.getSelectedItem();
		
		searchFields.addChangeHandler(getSearchFieldsChangeHandler());
		add(searchFields);
		operator = new Label (myConstants.getString(currentSearchField.getOperator().toString()));
		operator.setWidth("70px");
		valueContainer = new SimplePanel();
		// The value input is chosen from the selected field's data type and suggested values.
		valueContainer.setWidget(getValueWidget(""));
		add(operator);
		setCellHorizontalAlignment(operator, HasHorizontalAlignment.ALIGN_CENTER);
		setCellVerticalAlignment (operator, HasVerticalAlignment.ALIGN_MIDDLE);
		add(valueContainer);
		add(buildRemoveButton());
	}
	
	/**
	 * Handlers receive the event fired by the remove button; the row does not remove itself.
	 */
	public HandlerRegistration addBasicSearchRowHandler(BasicSearchRowHandler handler)
    {
        return addHandler(handler, BasicSearchRowEvent.TYPE);
    }
	
	private Button buildRemoveButton()
	{
		Button b = new Button("-", new ClickHandler()
        {
        	public void onClick(ClickEvent event) 
        	{
        		fireEvent(new BasicSearchRowEvent(BasicSearchRow.this));
        	}
        });
		return b;
	}
	
	/**
	 * Only valid once buildUi has run; the value container must hold an RHSValueWidget, which
	 * getValueWidget guarantees.
	 */
	public boolean validate()
	{
		return ((RHSValueWidget) valueContainer.getWidget()).validate();		
	}
	
	/**
	 * Reads the live selection rather than currentSearchField, so the operator and data type come
	 * from the field now chosen in the list.
	 */
	public UITitleFilterValueNode getValue()
	{
		UiBasicSearchField selectedItem = searchFields.getSelectedItem();
		RHSValueWidget value = (RHSValueWidget) valueContainer.getWidget();
		return new UITitleFilterValueNode
				(
						selectedItem.getXpath(), 
						selectedItem.getAssetType(), 
						selectedItem.getFieldType(),
						selectedItem.getOperator(), 
						value.getValues(), 
						selectedItem.getOperator().getParamType(),
						false,
						false,
						selectedItem.getDatatype(),
						selectedItem.getDisplayName(),
						null,
						null
				);
	}
	
	private ChangeHandler getSearchFieldsChangeHandler()
	{
		return new ChangeHandler()
		{
			public void onChange(ChangeEvent event) 
			{
				UiBasicSearchField si = searchFields.getSelectedItem();
				
				// Only rebuild the operator and value widget when the data type
				// changes or suggested values are involved on either field.
				if ( ! si.getDatatype().equals(currentSearchField.getDatatype()) || ! si.getSuggestedValues().isEmpty() ||
						! currentSearchField.getSuggestedValues().isEmpty() )
				{
					// Only updated on a rebuild, so after a skipped change it still refers to the
					// earlier field.
					currentSearchField = si;
					operator.setText(myConstants.getString(currentSearchField.getOperator().toString()));
					valueContainer.setWidget(getValueWidget(""));
				}
			}
		};
	}
	
	/**
	 * Suggested values take precedence over the data type: an INTEGER field with suggestions gets
	 * a string box offering those suggestions. Any data type not matched below also falls back to
	 * a plain string box.
	 */
	private RHSValueWidget getValueWidget(String oldValue)
	{
		UIDataType dataType = searchFields.getSelectedItem().getDatatype();
		List<UIValueOption> suggestedValues = searchFields.getSelectedItem().getSuggestedValues();
		
		if ( ! suggestedValues.isEmpty() )
		{
			return new SimpleRHSValueWidget(new ValueTextBox(new StringValidator(), suggestedValues, false));
		}
		else if ( dataType == UIDataType.INTEGER )
		{
			return new SimpleRHSValueWidget(new ValueTextBox(new LongValidator()));
		} 
		else if ( dataType == UIDataType.FLOAT )
		{
			return new SimpleRHSValueWidget(new ValueTextBox(new FloatValidator()));
		} 
		else if ( dataType == UIDataType.BOOLEAN )
		{
			return new SimpleRHSValueWidget(new ValueBooleanBox());
		} 
		else if ( dataType == UIDataType.DATE )
		{
			// Dates get a range widget instead of a single text box.
			return new RHSDateRangeWidget();
		} 
		else if ( dataType == UIDataType.TIME)
		{
			return new SimpleRHSValueWidget(new ValueTextBox(new TimeValidator()));
		} 
		
		return new SimpleRHSValueWidget(new ValueTextBox(new StringValidator()));
	}

}
