/*
 * Collapsible form section where the user picks an entity type and, for types that have entities,
 * one or more entities of that type. The constructor builds the layout and starts an asynchronous
 * load of the types. When that load returns, the entities of the chosen type are fetched and
 * preselected, and each later change of type fetches them again and notifies the registered
 * listener. A busy indicator is shown around each request. Callers read the choice through
 * getEntityType and getEntities, and validate requires a selection only while the entity list is
 * visible.
 */
package com.ericsson.cms.scheduling.ui.client.detailsPage;

import com.ericsson.cms.scheduling.ui.client.common.Common;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingConstants;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingMessages;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.MultiTaskBusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EntityAssociationWidget extends Composite {

    /**
     * RPC proxy created through GWT deferred binding; every server call made by this widget goes
     * through it.
     */
    private IUISchedulerServiceAsync service = (IUISchedulerServiceAsync) GWT.create(IUISchedulerService.class);

    /**
     * Static and declared before the static block, because that block reads it while building
     * entityTypeLocalizeMap and static fields initialize in textual order.
     */
    private static I18nSchedulingConstants constants = new I18nSchedulingConstants();

    private I18nSchedulingMessages messages = new I18nSchedulingMessages();

    private MultiTaskBusyIndicator busyIndicator = new MultiTaskBusyIndicator();

    private ValueChangeListener listener;

    private ListBoxWidget<String> associatedEntityTypeListBox;

    private ListBoxWidget<Long> associatedEntitiesListBox;

    public static final String ENTITY_TYPE_VALUE_SELF_PARTNER = "Self Partner";

    public static final String ENTITY_TYPE_VALUE_SOURCE_PARTNER = "Source Partner";

    public static final String ENTITY_TYPE_VALUE_SITES = "Sites";

    /**
     * Maps the server's entity type values to localized labels. A value missing from the map gives
     * a null label in initialize.
     */
    private static Map<String, String> entityTypeLocalizeMap = new HashMap<String, String>();
    static {
        entityTypeLocalizeMap.put(ENTITY_TYPE_VALUE_SELF_PARTNER, constants.entityTypeSelfPartner());
        entityTypeLocalizeMap.put(ENTITY_TYPE_VALUE_SOURCE_PARTNER, constants.entityTypeSourcePartner());
        entityTypeLocalizeMap.put(ENTITY_TYPE_VALUE_SITES, constants.entityTypeSites());
    }

    /**
     * Either argument may be null. They only preselect items once data arrives, and both lists
     * stay empty until the asynchronous calls return.
     */
    public EntityAssociationWidget(String selectedEntityType, Set<Long> selectedEntities) {
        final DisclosureContainer disclosurePanel = new RoundedDisclosureContainer(constants.association(), true);
        disclosurePanel.addStyleName("scheduler-disclosureContainer");
        final VerticalContainer associationPanel = new VerticalContainer();
        disclosurePanel.add(associationPanel);

        associationPanel.add(Common.getRequiredFieldName(constants.associatedWith()));
        HorizontalContainer associationSelectionPanel = new HorizontalContainer();
        associationPanel.add(associationSelectionPanel);

        associatedEntityTypeListBox = new ListBoxWidget<String>(false);
        associationSelectionPanel.add(associatedEntityTypeListBox);
        LabelWidget spacerWidget = new LabelWidget();
        associationSelectionPanel.add(spacerWidget);
        associationSelectionPanel.setCellWidth(spacerWidget, "10");
        // Multi-select list that stays hidden until a type's entities load; validate checks it
        // only while it is visible.
        associatedEntitiesListBox = new ListBoxWidget<Long>(true);
        associatedEntitiesListBox.setVisibleItemCount(5);
        associatedEntitiesListBox.setVisible(false);
        associationSelectionPanel.add(associatedEntitiesListBox);

        // A user change of type fetches entities again with no preselection and then notifies the
        // listener. The listener runs before that fetch completes, so getEntities still reflects
        // the previous list at that moment.
        associatedEntityTypeListBox.addChangeHandler(new ChangeHandler() {

            public void onChange(ChangeEvent event) {
                updateEntities(associatedEntityTypeListBox.getSelectedItem(), null);
                if (listener != null) {
                    listener.valueChanged(associatedEntityTypeListBox.getSelectedItem());
                }
            }
        });

        initialize(selectedEntityType, selectedEntities);

        initWidget(disclosurePanel);
    }

    /**
     * Fills the type list from the server. Each item is keyed by the map key and labeled by
     * looking up the map value in entityTypeLocalizeMap. It then selects the given type, or the
     * first one, and loads that type's entities.
     */
    private void initialize(final String selectedEntityType, final Set<Long> selectedEntities) {
        busyIndicator.center();
        service.getAllEntityTypes(new NeptuneAsyncCallback<Map<String, String>>() {

            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                Window.alert(messages.failedGetEntityTypes(Common.getFailureMessageSuffix(caught)));
            }

            @Override
            public void onNeptuneSuccess(Map<String, String> entityTypes) {
                for (Map.Entry<String, String> entry : entityTypes.entrySet()) {
                    associatedEntityTypeListBox.addItem(entityTypeLocalizeMap.get(entry.getValue()), entry.getKey());
                }
                if (selectedEntityType != null) {
                    associatedEntityTypeListBox.setSelectedItem(selectedEntityType);
                } else {
                    // With no given type, index 0 is chosen, so the first entry in the returned
                    // map's iteration order wins.
                    associatedEntityTypeListBox.setSelectedIndex(0);
                }
                // The initial entity selection is passed only here, on first load; later type
                // changes pass null.
                updateEntities(associatedEntityTypeListBox.getSelectedItem(), selectedEntities);
                busyIndicator.hide();
            }
        });
    }

    /**
     * A null type means nothing is selected, so no request is made and the entity list keeps its
     * current items and visibility.
     */
    private void updateEntities(final String selectedEntityType, final Set<Long> selectedEntities) {
        if (selectedEntityType == null) {
            return;
        }
        busyIndicator.center();
        service.getEntitiesOfType(selectedEntityType, new NeptuneAsyncCallback<Map<Long, String>>() {

            public void onNeptuneFailure(Throwable caught) {
                // On failure the list is emptied, but its visibility stays as it was.
                associatedEntitiesListBox.clear();
                busyIndicator.hide();
                Window.alert(messages.failedGetEntitiesOfType(selectedEntityType + Common.getFailureMessageSuffix(caught)));
            }

            @Override
            public void onNeptuneSuccess(Map<Long, String> entities) {
                associatedEntitiesListBox.clear();
                // A null map means the type has no entities, so the list is hidden and validate
                // requires nothing. An empty map still shows an empty list, which then fails
                // validate.
                if (entities == null) {
                    associatedEntitiesListBox.setVisible(false);
                } else {
                    for (Map.Entry<Long, String> entry : entities.entrySet()) {
                        associatedEntitiesListBox.addItem(entry.getValue(), entry.getKey());
                    }
                    if (selectedEntities != null) {
                        for (Long selectedEntity : selectedEntities) {
                            // Ids not among the loaded entities give -1 and are skipped. For
                            // example, preselecting {3, 9} when only 3 is loaded selects just 3.
                            int index = associatedEntitiesListBox.getIndex(selectedEntity);
                            if (index == -1) {
                                continue;
                            }
                            associatedEntitiesListBox.setItemSelected(index, true);
                        }
                    }
                    associatedEntitiesListBox.setVisible(true);
                }
                busyIndicator.hide();
            }
        });
    }

    public void setValueChangeListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    public String getEntityType() {
        return associatedEntityTypeListBox.getSelectedItem();
    }

    /**
     * Collects the ids of all selected items. It returns an empty set, never null, when nothing is
     * selected or the list is hidden and empty.
     */
    public Set<Long> getEntities() {
        Set<Long> entities = new HashSet<Long>();
        for (int i = 0; i < associatedEntitiesListBox.getItemCount(); i++) {
            if (associatedEntitiesListBox.isItemSelected(i)) {
                entities.add(associatedEntitiesListBox.getItem(i));
            }
        }
        return entities;
    }

    @Override
    protected void onUnload() {
        super.onUnload();
        busyIndicator.hide();
    }

    public Collection<? extends String> validate() {
        List<String> messagesList = new ArrayList<String>();

        // if entities ListBox is visible then at least one item should be selected
        if (associatedEntitiesListBox.isVisible() && getEntities().isEmpty()) {
            messagesList.add(messages.associationIsRequired());
        }

        return messagesList;
    }

    /**
     * Searches the type list by key and returns the label shown to the user. It returns null when
     * the key is not loaded, including before the types arrive.
     */
    public String getEntityTypeDisplayName(String entityType) {
        for (int i = 0; i < associatedEntityTypeListBox.getItemCount(); i++) {
            if (associatedEntityTypeListBox.getItem(i).equals(entityType)) {
                return associatedEntityTypeListBox.getItemText(i);
            }
        }
        return null;
    }

    /**
     * Receives the key of the newly selected type, not its displayed label.
     */
    public interface ValueChangeListener {
        public void valueChanged(String selectedEntityType);
    }
}
