package com.sysavio.cms.portal.content.client.title.view.asset.field.complex;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.service.asset.IUIAssetFactory;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetValidationMessage;
import com.sysavio.cms.portal.content.client.title.view.asset.MetadataTypeMismatchException;
import com.sysavio.cms.portal.content.client.title.view.asset.field.CollapsedFieldHandler;
import com.sysavio.cms.portal.content.client.title.view.asset.field.complex.table.ComplexFieldTable;
import com.sysavio.cms.portal.content.client.title.view.asset.field.simple.table.SimpleFieldTable;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default user interface for navigating a complex asset field definition.
 */
public class ComplexFieldWidget extends Composite {

    /** Primary panel containing all user interface elements. */
    private SimpleContainer container;

    /** Panel containing user interface elements for the complex field. */
    private DisclosureContainer disclosureContainer;

    /** Reference to the add button. */
    private ButtonWidget addButton;

    /** Reference to the remove button. */
    private ButtonWidget removeButton;

    /** Reference to the simple field table display. */
    private SimpleFieldTable simpleFieldContainer;

    /** Reference to the complex field container holding all complex fields. */
    private VerticalContainer complexGroupContainer;

    /** Reference to the field definition all sub-fields are derived from. */
    private UIComplexFieldDefinition fieldDefinition;

    /** Read-only flag indicating whether the UI is read-only. */
    private boolean readOnly;

    /** Reference to the parent asset. */
    private AssetTree.AssetInfo parentAsset;

    /** Parent field reference. */
    private UIComplexField field;

    /** Messages to be used. */
    private TitleViewMessages messages;

    /** Map from definitions of complex field groups to the widget built for each complex field definition. */
    private Map<UIComplexFieldDefinition, ComplexFieldGroupWidget> complexWidgetMap;

    /** Factory for all assets. */
    private IUIAssetFactory assetFactory;

    /**
     * Constructor
     *
     * @param definition Field definition this container is for.
     * @param readOnly Read-only flag indicating whether the UI is read-only.
     */
    public ComplexFieldWidget(UIComplexFieldDefinition definition, boolean readOnly) {
        this.fieldDefinition = definition;
        this.readOnly = readOnly;
        this.complexWidgetMap = new HashMap<UIComplexFieldDefinition, ComplexFieldGroupWidget>();
        this.messages = GWT.create(TitleViewMessages.class);
        this.assetFactory = new UIAssetFactory();

        this.container = new SimpleContainer();
        // initWidget adopts the still-empty container and initialize fills it afterwards. The
        // messages field, used for the button labels and by subclass headings, is already assigned
        // above.
        initWidget(this.container);
        initialize();
    }

    /**
     * Initialize the user interface.
     */
    private void initialize() {
        Widget headingWidget = buildHeadingWidget();
        this.disclosureContainer = new RoundedDisclosureContainer(headingWidget, true);
        this.container.add(disclosureContainer);

        // The simple field table is added first, so it always sits above the complex groups.
        VerticalContainer contentContainer = new VerticalContainer();
        this.disclosureContainer.setContent(contentContainer);
        this.simpleFieldContainer = new SimpleFieldTable(fieldDefinition, readOnly);
        contentContainer.add(simpleFieldContainer);

        this.complexGroupContainer = new VerticalContainer();
        contentContainer.add(complexGroupContainer);
        addComplexGroupWidgets(fieldDefinition);
    }

    /**
     * Build a widget containing the field heading.
     *
     * @return Widget containing the field heading.
     */
    private Widget buildHeadingWidget() {
        HorizontalContainer headingPanel = new HorizontalContainer();

        // Add the label.
        headingPanel.add(new LabelWidget(getFieldDisplayName()));

        addButton = new ButtonWidget(messages.fieldAddButton());
        addButton.addClickHandler(new ClickHandler() {

            /** {inheritDoc} */
            public void onClick(ClickEvent event) {
                // Stops the click from bubbling to the heading's ancestors, such as the disclosure
                // container holding this heading. The button has no action of its own in this
                // class.
                event.stopPropagation();
            }
        });
        // Both buttons start hidden and disabled, and nothing in this class turns them on. Callers
        // must use getAddButton and getRemoveButton to show and enable them.
        addButton.setVisible(false);
        addButton.setEnabled(false);
        headingPanel.add(addButton);

        removeButton = new ButtonWidget(messages.fieldRemoveButton());
        removeButton.addClickHandler(new ClickHandler() {

            /** {inheritDoc} */
            public void onClick(ClickEvent event) {
                event.stopPropagation();
            }
        });
        removeButton.setVisible(false);
        removeButton.setEnabled(false);
        headingPanel.add(removeButton);
        return headingPanel;
    }

    /**
     * Get the display name to show for this field.
     *
     * @return Display name to show for this container.
     */
    protected String getFieldDisplayName() {

        // Return the field definition's name by default.
        return fieldDefinition.getDisplayName();
    }

    /**
     * Add complex group user interface for each complex child field definition, recursing into collapsed
     * single-instance definitions.
     *
     * @param parent Parent field definition.
     */
    private void addComplexGroupWidgets(UIComplexFieldDefinition parent) {
        ComplexFieldGroupWidget widget = null;

        // Simple children are skipped here; the SimpleFieldTable added in initialize is given the
        // same definition.
        for (UIFieldDefinition child : parent.getChildren()) {
            if (!(child instanceof UIComplexFieldDefinition)) {

                // Ignore non complex field definitions.
                continue;
            }
            UIComplexFieldDefinition complexChild = (UIComplexFieldDefinition) child;
            // Three layouts are used here. A definition not shown collapsed gets its own group
            // container. A collapsed one allowing other than exactly one instance (including -1)
            // becomes a table. A collapsed single-instance one is flattened: its complex children
            // are added at this level and its simple children are not rendered here.
            if (!complexChild.isShowCollapsed()) {
                widget = new ComplexFieldGroupContainer(complexChild, readOnly);
                complexGroupContainer.add(widget);
                // Keyed by definition, so a definition reached twice keeps only the last widget
                // built for it.
                complexWidgetMap.put(complexChild, widget);
            } else if (complexChild.getMaximumCount() != 1) {
                widget = new ComplexFieldTable(complexChild, readOnly);
                complexGroupContainer.add(widget);
                complexWidgetMap.put(complexChild, widget);
            } else {

                // Recursively iterate into the complex field definitions children.
                addComplexGroupWidgets(complexChild);
            }
        }
    }

    /**
     * Get the add button for this container.
     *
     * @return Add button for this container.
     */
    public ButtonWidget getAddButton() {
        return addButton;
    }

    /**
     * Get the remove button for this container.
     *
     * @return Remove button for this container.
     */
    public ButtonWidget getRemoveButton() {
        return removeButton;
    }

    /**
     * Set the input asset and field being displayed/edited by this widget.
     *
     * @param asset Asset this component is editing.
     * @param complexField Field root for this widget.
     */
    public void setInput(AssetTree.AssetInfo asset, UIComplexField complexField) {

        // Set the parent fields.
        this.parentAsset = asset;
        this.field = complexField;

        // Delegate the input setting to the subordinate widget components.
        this.simpleFieldContainer.setInput(this.parentAsset, this.field);
        // this.field and this.parentAsset must already be set here, since the private setInput
        // overload reads them for each group.
        for (Widget widget : complexGroupContainer) {
            if (widget instanceof ComplexFieldGroupWidget) {
                ComplexFieldGroupWidget complexGroupWidget = (ComplexFieldGroupWidget) widget;
                // A type mismatch in one group is contained. That group gets a null field and
                // shows the error, and the loop goes on with the remaining groups.
                try {
                    setInput(complexGroupWidget);
                } catch (MetadataTypeMismatchException mtme) {

                    // Clear the input, indicate the mis-match and continue.
                    complexGroupWidget.setInput(this.parentAsset, null);
                    complexGroupWidget.reportMismatchError(mtme);
                }
            }
        }
    }

    /**
     * Set the input asset and field being displayed/edited by a complex group widget.
     *
     * @param complexGroupWidget Complex group widget to set the input on.
     * @throws MetadataTypeMismatchException {@link MetadataTypeMismatchException}
     */
    private void setInput(ComplexFieldGroupWidget complexGroupWidget) throws MetadataTypeMismatchException {

        // Get a handler that may deal with the complex field.
        UIComplexFieldDefinition targetDefinition = complexGroupWidget.getFieldDefinition();
        // Resolves, from this widget's field, the complex field that should own the target group.
        // That field can lie below the collapsed single-instance levels flattened by
        // addComplexGroupWidgets.
        CollapsedFieldHandler handler = new CollapsedFieldHandler(assetFactory, this.fieldDefinition, targetDefinition);

        // Get the parent asset for the complex field group being set.
        UIComplexField parent = handler.getCollapsedFieldParent(this.field);
        complexGroupWidget.setInput(this.parentAsset, parent);
    }

    /**
     * Determine whether the user interface is read-only.
     *
     * @return True if the user interface is read-only, otherwise false.
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Get the field definition being represented.
     *
     * @return Field definition being represented.
     */
    public UIComplexFieldDefinition getFieldDefinition() {
        return fieldDefinition;
    }

    /**
     * Get the parent asset.
     *
     * @return Parent asset.
     */
    public AssetTree.AssetInfo getParentAsset() {
        return parentAsset;
    }

    /**
     * Get the parent field.
     *
     * @return Parent field.
     */
    public UIComplexField getField() {
        return field;
    }

    /**
     * Get access to view messages.
     *
     * @return Access to view messages.
     */
    protected TitleViewMessages getViewMessages() {
        return messages;
    }

    /**
     * Refresh all of the components within this widget.
     */
    public void refresh() {

        // Allow the children's tree components to refresh themselves.
        this.simpleFieldContainer.refresh();
        // Only ComplexFieldGroupWidget children are refreshed; any other widget in the container
        // is skipped.
        for (Widget widget : complexGroupContainer) {
            if (widget instanceof ComplexFieldGroupWidget) {
                ComplexFieldGroupWidget complexGroupWidget = (ComplexFieldGroupWidget) widget;
                complexGroupWidget.refresh();
            }
        }
        // The disclosure panel is reopened after every refresh, even if the user had collapsed it.
        this.disclosureContainer.setOpen(true);
    }

    /**
     * Validate current values for this container.
     *
     * @param messages List containing any validation error messages.
     */
    public void validate(List<AssetValidationMessage> messages) {

        // Iterate through all simple fields.
        this.simpleFieldContainer.validate(messages);

        // Iterate through all complex fields.
        for (Widget widget : complexGroupContainer) {
            if (widget instanceof ComplexFieldGroupWidget) {
                ComplexFieldGroupWidget complexGroupWidget = (ComplexFieldGroupWidget) widget;
                // Here messages is the parameter list, which hides the view messages field of the
                // same name.
                complexGroupWidget.validate(messages);
            }
        }
    }
}
