package com.sysavio.cms.portal.content.client.title.view.asset.field.complex;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.ButtonBase;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.service.asset.IUIAssetFactory;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;
import com.sysavio.cms.portal.content.client.title.view.asset.MetadataTypeMismatchException;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

/**
 * A widget that contains a dynamic sequence of complex field groups for groups that can repeat.
 * Each time the add button is pressed, a new complex field group is added.
 */
public class ComplexFieldGroupContainer extends ComplexFieldGroupWidget
{
	/** The vertical container in which to add and remove complex field group widgets. */
	private VerticalContainer container;
	/** The asset factory, for creating new simple and complex field object instances. */
	private IUIAssetFactory assetFactory = new UIAssetFactory();

	/** Constructor.
	 * @param fieldDefinition The metadata definition from which to build the complex field group.
	 * @param readOnly The readOnly flag determines whether any of the inner fields are read-only.
	 */
	public ComplexFieldGroupContainer(UIComplexFieldDefinition fieldDefinition, boolean readOnly)
	{
		// Composite requires initWidget to be called exactly once, before the widget is used; the
		// container is the only child.
		super(fieldDefinition, readOnly);
		
		container = new VerticalContainer();
		initWidget(container);
	}

	@Override
	public void refresh()
	{
		// Content is always rebuilt from scratch. With no parent field, the container simply stays
		// empty.
		container.clear();
		
		// Build the container's content based on the new input.
		
		if (getParentField() == null)
		{
			return;
		}
		
		List<UIComplexField> inputFields = null;
		try
		{
			inputFields = getFields();
		}
		catch (MetadataTypeMismatchException mtme)
		{
			// On a type mismatch only the error is shown, and no minimum-count fields are created
			// in the model.
			reportMismatchError(mtme);
			return;
		}
		
		// Add a widget for each complex field to the list.
		
		for (UIComplexField field : inputFields)
		{
			Widget widget = buildComplexFieldWidget(field);
			container.add(widget);
		}
		
		// Pads up to the minimum count. This adds new fields to the parent field's model, not just
		// to the view.
		addNewFieldWidgets();
	}
	
	/** Builds a complex field widget for the given input field.
	 * @param field The input field to build the complex field widget for.
	 * @return The complex field widget.
	 */
	private Widget buildComplexFieldWidget(UIComplexField field)
	{
		final ComplexFieldWidget widget = new ComplexFieldWidget(
				getFieldDefinition(), isReadOnly(), getParentAsset().isBatchEdit());
		widget.setInput(getParentAsset(), field);
	
		// Add and remove are hidden and disabled when read-only or when at most one instance is
		// allowed. A maximum of -1 means unbounded and keeps them shown.
		boolean visible = (isReadOnly() == false && getFieldDefinition().getMaximumCount() != 1);
		
		final ButtonBase addButton = widget.getAddButton();
		addButton.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// The handler captures the widget, not its index, because positions shift as
				// groups are inserted or removed.
				handleAddButtonClick(widget);
			}
		});
		
		addButton.setVisible(visible);
		addButton.setEnabled(visible);
		
		final ButtonBase removeButton = widget.getRemoveButton();
		removeButton.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				handleRemoveButtonClick(widget);
			}
		});
		
		removeButton.setVisible(visible);
		removeButton.setEnabled(visible);
		
		return widget;
	}

	/** Adds new widgets for fields until the minimum count of the complex field definition
	 * (at least one) is reached.
	 */
	private void addNewFieldWidgets()
	{
		// Add the remaining required instances of this complex field group one by one, keeping
		// at least one instance.
		
		int fieldCount = getFieldCount();
		int minCount = getFieldDefinition().getMinimumCount();
		// A minimum of zero or less is treated as 1, so at least one group is always shown.
		if (minCount <= 0)
		{
			minCount = 1;
		}
		
		// Counts come from the model. With 2 existing fields and a minimum of 3, exactly one new
		// field is created; with 3 or more, none are.
		for (int count = fieldCount; count < minCount; count++)
		{
			UIComplexField field = createNewField();
			Widget widget = buildComplexFieldWidget(field);
			container.add(widget);
		}
	}
	
	/** Creates a new complex field based on this field's definition.
	 * @return The created UI complex field object. The object is automatically added to the set of 
	 * 		children of this field's parent field.
	 */
	private UIComplexField createNewField()
	{
		UIComplexFieldDefinition definition = getFieldDefinition();
		UIComplexField newField = (UIComplexField) assetFactory.createAssetField(definition);
		// The new field joins the model immediately, so it is included in later getFieldCount
		// results.
		getParentField().addField(newField);
		return newField;
	}

	/** Handles the click event for the add button on the given complex field widget.
	 * @param widget The complex field widget that the add button was clicked for.
	 */
	private void handleAddButtonClick(ComplexFieldWidget widget)
	{
		if (isReadOnly())
		{
			return;
		}
		
		int index = container.getWidgetIndex(widget);
		// The widget may already have been removed from the container; the click is then ignored.
		if (index == -1)
		{
			return;
		}
		
		int maxCount = getFieldDefinition().getMaximumCount();
		// -1 means no maximum. For example, with a maximum of 3 and 3 fields present, the click
		// does nothing.
		if (maxCount != -1)
		{
			if (maxCount <= getFieldCount())
			{
				return;
			}
		}
		
		UIComplexField newField = createNewField();
		Widget newWidget = buildComplexFieldWidget(newField);
		// The new group goes directly after the group whose add button was clicked.
		container.insert(newWidget, index + 1);
	}
	
	/** Handles the click event for the remove button on the given complex field widget.
	 * @param widget The complex field widget that the remove button was clicked for.
	 */
	private void handleRemoveButtonClick(ComplexFieldWidget widget)
	{
		if (isReadOnly())
		{
			return;
		}
		
		int index = container.getWidgetIndex(widget);
		if (index == -1)
		{
			return;
		}
		
		// Removes the group from both the view and the model, then re-pads. Removing the only
		// group when the minimum is 1 yields a fresh empty group.
		widget.removeFromParent();
		getParentField().removeField(widget.getField());
		addNewFieldWidgets();
	}

	@Override
	public void validate(List<AssetValidationMessage> messages, boolean draft)
	{
		// Validate each complex field under the container.
		
		for (Widget widget : container)
		{
			// Non-field children, such as the mismatch disclosure, are skipped.
			if (widget instanceof ComplexFieldWidget)
			{
				ComplexFieldWidget complexFieldWidget = (ComplexFieldWidget) widget;
				complexFieldWidget.validate(messages, draft);
			}
		}
	}

	@Override
	public void reportMismatchError(MetadataTypeMismatchException mtme)
	{
		// Add the type mismatch error widget to a disclosure container and display it.
		
		String heading = getFieldDefinition().getDisplayName();
		// The error is appended to the container, which refresh cleared earlier.
		DisclosureContainer disclosure = new RoundedDisclosureContainer(heading, true /* Open */);
		Widget errorWidget = buildMetadataMismatchErrorWidget(mtme);
		disclosure.setContent(errorWidget);
		container.add(disclosure);
	}
}
