package com.sysavio.cms.portal.content.client.title.view.asset.field.complex;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIComplexField;
import com.sysavio.cms.portal.content.client.title.service.asset.IUIAssetFactory;
import com.sysavio.cms.portal.content.client.title.service.asset.UIAssetFactory;
import com.sysavio.cms.portal.content.client.title.view.HasViewChangeHandlers;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessageCache;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeEvent;
import com.sysavio.cms.portal.content.client.title.view.ViewChangeHandler;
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
 * The ComplexFieldWidget is responsible for rendering a widget that provides
 * an input UI for editing values corresponding to a complex field definition.
 */
public class ComplexFieldWidget extends Composite implements HasViewChangeHandlers
{
    /*
     * this is the top-most composite container that holds the section for the  
     * complex field
     */
    private SimpleContainer container;
    private DisclosureContainer disclosureContainer;
    private ButtonWidget addButton, removeButton;
    
    /*
     * this is the sub-group of rows that are drawn as regular field table
     * rows (i.e., simple, enum, sets, etc.)
     */
    private SimpleFieldTable simpleFieldContainer;
    
    /*
     * this is the sub-group of rows that are drawn as complex field table tables
     */
    private VerticalContainer complexGroupContainer;
    
    /*
     * this is the handler for fielding events sent by child widgets
     */
    private EventHandler internalHandler = new EventHandler();
    
    /*
     * field state fields
     */
    private UIComplexFieldDefinition fieldDefinition;
    private boolean readOnly;
    private AssetTree.AssetInfo parentAsset;
    private UIComplexField field;
    private TitleViewMessages messages = TitleViewMessageCache.getMessages();
    
    /**
     * This is a collection containing the complex field definitions that are nested within the current
     * complexFieldDefinition and the corresponding group widgets associated with them.
     */
    private Map<UIComplexFieldDefinition, ComplexFieldGroupWidget> complexWidgetMap;
    private IUIAssetFactory assetFactory;
    
    // style names
    private static final String STYLE_NAME = "content-ComplexFieldWidget";
    private static final String STYLE_DISCLOSURE_CONTAINER = STYLE_NAME + "-disclosureContainer";
    private static final String STYLE_DISCLOSURE_HEADER = STYLE_NAME + "-disclosureHeader";
    private static final String STYLE_HEADER_LABEL = STYLE_DISCLOSURE_HEADER + "-label";
    private static final String STYLE_HEADER_ADD_BUTTON = STYLE_DISCLOSURE_HEADER + "-addButton";
    private static final String STYLE_HEADER_REMOVE_BUTTON = STYLE_DISCLOSURE_HEADER + "-removeButton";
    private static final String STYLE_DISCLOSURE_CONTENTS = STYLE_NAME + "-disclosureContents";
    private static final String STYLE_COMPLEX_GROUPS_TABLE = STYLE_NAME + "-complexGroupsContainer";
    
    /**
     * Constructor. Builds the fields table.
     * @param definition Definition for the complex field that is
     * being editing via this editor widget.
     * @param readOnly Indicates whether the contents of the widget
     * will be read-only.
     */
    public ComplexFieldWidget(UIComplexFieldDefinition definition, boolean readOnly)
    {
        // batchEdit defaults to true here, so nested complex groups appear only if the definition
        // and each group are marked batch.
        this(definition, readOnly, true);
    }
    
    /**
     * Constructor. Builds the fields table.
     * @param definition Definition for the complex field that is
     * being editing via this editor widget.
     * @param readOnly Indicates whether the contents of the widget
     * will be read-only.
     * @param batchEdit Indicates whether or not batch edit.  We use this information to
     * hide the child elements that are not batch in a group that is batch.
     */
    public ComplexFieldWidget(UIComplexFieldDefinition definition, boolean readOnly, boolean batchEdit)
    {
        // save the fields
        this.fieldDefinition = definition;
        // readOnly is handed to every child table and group created in initialize, and it does not
        // change afterwards.
        this.readOnly = readOnly;
        
        // create the complex widget shell here.
        complexWidgetMap = new HashMap<UIComplexFieldDefinition, ComplexFieldGroupWidget>();
        // A single factory per widget is reused for every CollapsedFieldHandler built in setInput.
        assetFactory = new UIAssetFactory();
        
        // build the composite and the view
        container = new SimpleContainer();
        // initWidget must come first. Composite has no element until then, and initialize() styles
        // this widget and attaches children to the container.
        this.initWidget(container);
        // batchEdit is not stored, so the set of group widgets is fixed after construction.
        initialize(batchEdit);
    }
    
    /**
     * Initializes this widget.
     */
    private void initialize(boolean batchEdit)
    {
        // add style information
        this.addStyleName(STYLE_NAME);
        
        // set up the table with the simple fields
        Widget headingWidget = buildHeadingWidget();
        disclosureContainer = new RoundedDisclosureContainer(headingWidget, true);
        disclosureContainer.addStyleName(STYLE_DISCLOSURE_CONTAINER);
        container.add(disclosureContainer);
        
        VerticalContainer contentContainer = new VerticalContainer();
        contentContainer.addStyleName(STYLE_DISCLOSURE_CONTENTS);
        disclosureContainer.setContent(contentContainer);
        
        simpleFieldContainer = new SimpleFieldTable(fieldDefinition, readOnly);
        // The one shared internalHandler is registered on every child, so their view changes
        // re-fire from this widget. Outer listeners therefore register only here.
        simpleFieldContainer.addViewChangeHandler(internalHandler);
        contentContainer.add(simpleFieldContainer);
        
        complexGroupContainer = new VerticalContainer();
        complexGroupContainer.addStyleName(STYLE_COMPLEX_GROUPS_TABLE);
        contentContainer.add(complexGroupContainer);
        // batchEdit filters only the complex groups. The simple field table above is built without
        // it.
        addComplexGroupWidgets(fieldDefinition, batchEdit);
    }
    
    /**
     * Builds the heading widget for the disclosure container.
     * @return Heading widget.
     */
    private Widget buildHeadingWidget()
    {
        HorizontalContainer headingPanel = new HorizontalContainer();
        headingPanel.addStyleName(STYLE_DISCLOSURE_HEADER);
        
        // add the label type to indicate the type of the complex field
        LabelWidget headingLabel = new LabelWidget(getFieldDisplayName());
        headingLabel.addStyleName(STYLE_HEADER_LABEL);
        headingPanel.add(headingLabel);
        
        // add the add button
        addButton = new ButtonWidget(messages.fieldAddButton());
        addButton.addStyleName(STYLE_HEADER_ADD_BUTTON);
        addButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // stop the event to prevent it from bubbling up
                // to parent handlers (i.e., to the disclosure
                // container header)
                event.stopPropagation();
            }
        });
        // The buttons start hidden and disabled. This class never shows or enables them, and its
        // click handlers only stop propagation, so callers must wire them through
        // getAddButton/getRemoveButton.
        addButton.setVisible(false);
        addButton.setEnabled(false);
        headingPanel.add(addButton);
        
        // add the remove button
        removeButton = new ButtonWidget(messages.fieldRemoveButton());
        removeButton.addStyleName(STYLE_HEADER_REMOVE_BUTTON);
        removeButton.addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // stop the event to prevent it from bubbling up
                // to parent handlers (i.e., to the disclosure
                // container header)
                event.stopPropagation();
            }
        });
        removeButton.setVisible(false);
        removeButton.setEnabled(false);
        headingPanel.add(removeButton);
        
        return headingPanel;
    }
    
    /**
     * Gets the string that represents this field, to be displayed in this panel.
     */
    protected String getFieldDisplayName()
    {
        return fieldDefinition.getDisplayName();
    }
    
    /**
     * This method traverses the complex field definition and it decides if the complex field
     * will be displayed as a complex group container or a complex field table.
     * 
     * Condition to determine if the complex child is drawn using complex group container or complex field table.
     * if(child is collapsed) 
     *     if(child max count !=1) then draw a complex field table.
     *     else
     *          perform procedure for that child.
     * else
     *      draw complex group container
     *      
     * @param parent The parent of the child for which you need to build the complex group.
     * @param batchEdit True if we are batch editing, so we only include batch fields.
     */
    private void addComplexGroupWidgets(UIComplexFieldDefinition parent, boolean batchEdit)
    {
        // if this is a batch edit the parent of the group must be batch in order for us
        // to display any elements
        if (batchEdit && !parent.isBatch())
            return;
        
        
        // The batch guard above matters only for the top-level definition. Nested calls are made
        // only for children that already passed the batch filter below.
        ComplexFieldGroupWidget widget = null;
        // Children are visited in definition order, which becomes display order. Simple children
        // are skipped here because the simple field table covers them.
        for (UIFieldDefinition child : parent.getChildren())
        {
            // we are looking for ONLY child elements that are complex fields
            // AND ALSO if batch, those fields must explicitly mark themselves batch.
            if (child instanceof UIComplexFieldDefinition && (! batchEdit || child.isBatch()))
            {
                UIComplexFieldDefinition complexChild = (UIComplexFieldDefinition) child;
                // A child not shown collapsed always gets a group container, whatever its maximum
                // count.
                if (! complexChild.isShowCollapsed())
                {
                    // draw complex group container
                    widget = new ComplexFieldGroupContainer(complexChild, readOnly);
                    widget.addViewChangeHandler(internalHandler);
                    complexGroupContainer.add(widget);
                    // The map is keyed by definition. If the same definition is reached twice, the
                    // later widget replaces the entry, while both widgets stay in the container.
                    complexWidgetMap.put(complexChild, widget);
                }
                else
                {
                    // Every maximum other than exactly 1 gets a table. Only a collapsed child that
                    // occurs once is flattened, and its descendants' widgets land in this same
                    // complexGroupContainer, which is why setInput must resolve their parent
                    // through CollapsedFieldHandler.
                    if (complexChild.getMaximumCount() != 1)
                    {
                        // the rows need to be drawn as a complex field table
                        widget = new ComplexFieldTable(complexChild, readOnly);
                        widget.addViewChangeHandler(internalHandler);
                        complexGroupContainer.add(widget);
                        complexWidgetMap.put(complexChild, widget);
                    }
                    else
                    {
                        // count == 1, we will just add the descendents widgets to the tree.
                        addComplexGroupWidgets(complexChild, batchEdit);
                    }
                }
            }
            
        }
        
    }
    
    /**
     * Gets the add button contained in the widget.
     */
    public ButtonWidget getAddButton()
    {
        return addButton;
    }
    
    /**
     * Gets the remove button contained in the widget.
     */
    public ButtonWidget getRemoveButton()
    {
        return removeButton;
    }
    
    //
    // public methods
    //
    
    /**
     * Sets the current asset used as input.
     * @param asset Asset metadata on which metadata fields are being edited.
     * @param complexField Complex field that is the parent of those fields being edited.
     */
    public void setInput(AssetTree.AssetInfo asset, UIComplexField complexField)
    {
        // save the parent asset and parent field
        parentAsset = asset;
        // Unlike ComplexFieldGroupWidget.setInput, this method does not call refresh() on this
        // widget itself.
        field = complexField;
        
        // set input on the simple fields
        simpleFieldContainer.setInput(parentAsset, field);
        
        // iterate through our complex widgets and set their inputs
        for(Widget widget : complexGroupContainer)
        {
            if(widget instanceof ComplexFieldGroupWidget)
            {
                ComplexFieldGroupWidget complexGroupWidget = (ComplexFieldGroupWidget)widget;
                try
                {
                    // A mismatch in one group is handled here, so the loop carries on and the
                    // other groups still get their input.
                    setInput(complexGroupWidget);
                }
                catch(MetadataTypeMismatchException mtme)
                {
                    // the incoming value does not match the field definition...
                    // null out the input fields and report an error
                    complexGroupWidget.setInput(parentAsset, null);
                    // reportMismatchError runs after setInput(null) because setInput calls
                    // refresh(). That way no refresh from this loop runs after the error view is
                    // built.
                    complexGroupWidget.reportMismatchError(mtme);
                }
            }
        }
    }
    
    /**
     * Sets the value of this subgroup given the supplied parent value.
     * @param complexGroupWidget Complex group widget with which to set the parent value for.
     * @throws MetadataTypeMismatchException Thrown if the incoming field that is the
     * parent of the desired subgroup is not of a complex type.
     */
    private void setInput(ComplexFieldGroupWidget complexGroupWidget)
                                        throws MetadataTypeMismatchException
    {
        // to properly set the parent field input on the subwidget complex group
        // widget we have to first determine the parent of the specific subgroup
        // field - this is necessary because the subgroup may not match the
        // parent and there may be an intervening collapsed subgroup(s) that is
        // the true parent for this subgroup; thus we have to resolve the
        // difference in depth by finding the proper parent
        
        // get the subgroup definition
        UIComplexFieldDefinition targetDefinition = complexGroupWidget.getFieldDefinition();
        
        // resolve the parent of the subgroup through any collapsed fields
        CollapsedFieldHandler handler = new CollapsedFieldHandler(assetFactory, fieldDefinition, targetDefinition);
        // A new handler is built per group because the target definition differs for each. For a
        // group flattened out of a collapsed single-occurrence child, the true parent is that
        // intermediate field, not this widget's field.
        UIComplexField parent = handler.getCollapsedFieldParent(field);
        
        // use the resolved parent to set the input
        complexGroupWidget.setInput(parentAsset, parent);
    }
    
    /**
     * Returns the flag indicating a read-only view.
     * @return true if the view is read-only and thus should not be editable.
     */
    public boolean isReadOnly()
    {
        return readOnly;
    }
    
    /**
     * Returns the complex field definition that this widget displays.
     * @return Complex field definition.
     */
    public UIComplexFieldDefinition getFieldDefinition()
    {
        return fieldDefinition;
    }
    
    /**
     * Returns the asset whose metadata this widget is editing.
     * @return Parent asset metadata being edited by this widget.
     */
    public AssetTree.AssetInfo getParentAsset()
    {
        return parentAsset;
    }
    
    /**
     * Returns the complex field that will be the parent of fields
     * edited in this widget. Will be <code>null</code> if there
     * are no parent fields.
     * @return Parent of the fields being edited in this widget,
     * or <code>null</code> for top-level fields (which may
     * or may not exist). 
     */
    public UIComplexField getField()
    {
        return field;
    }
    
    /**
     * Gets the view messages for the current locale.
     */
    protected TitleViewMessages getViewMessages()
    {
        return messages;
    }
    
    /**
     * Refresh this widget's view.
     */
    public void refresh()
    {
        /*
         * REFRESH THE SIMPLE FIELD TABLE
         */
        simpleFieldContainer.refresh();
        
        /*
         * REFRESH THE COMPLEX FIELD FIELDS
         */
        for(Widget widget : complexGroupContainer)
        {
            if(widget instanceof ComplexFieldGroupWidget)
            {
                ComplexFieldGroupWidget complexGroupWidget = (ComplexFieldGroupWidget)widget;
                complexGroupWidget.refresh();
            }
        }
        
        /*
         * SET TO OPEN
         */
        disclosureContainer.setOpen(true);
    }
    
    /**
     * Validate the field values.
     * @param messages Message list for returning validation errors.
     * @param draft Indicates whether the asset data is in a draft state.
     */
    public void validate(List<AssetValidationMessage> messages, boolean draft)
    {
        /*
         * VALIDATE THE SIMPLE FIELD TABLE
         */
        simpleFieldContainer.validate(messages, draft);
        
        /*
         * VALIDATE THE COMPLEX FIELD FIELDS
         */
        for(Widget widget : complexGroupContainer)
        {
            if(widget instanceof ComplexFieldGroupWidget)
            {
                ComplexFieldGroupWidget complexGroupWidget = (ComplexFieldGroupWidget)widget;
                // Messages are appended in order: simple fields first, then groups in display
                // order. Inside this method, "messages" is the parameter, which hides the field of
                // the same name.
                complexGroupWidget.validate(messages, draft);
            }
        }
    }
    
    //
    // HasViewChangeHandlers methods
    //

    @Override
    public HandlerRegistration addViewChangeHandler(ViewChangeHandler handler)
    {
        return this.addHandler(handler, ViewChangeEvent.getType());
    }
    
    /*
     * Private methods
     */
    
    /*
     * This is a handler that acts as a pass through to fire view change events.  Set this
     * as the child to the different tables so that events arising from the different
     * tables can be fired out via this complex field.
     */
    private class EventHandler implements ViewChangeHandler
    {
        @Override
        public void onViewChange(ViewChangeEvent event)
        {
            /*
             * If an event fires an table (complex or simple), fire out the event
             * outside of the complex field so that it can be bubbled up.  This
             * event handler will prevent the need for each table to have
             * an individual event handler. 
             */
            fireEvent(event);
        }
    }

}
