package com.ericsson.cms.scheduling.ui.client.widgets;

import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;

/**
 * A pop-up tree of the fields of a UiMetadataTree; choosing a field (a named node without
 * children) fires a selection event with its node and closes the pop-up.
 */
public class MetadataSelector extends PopupPanel implements HasSelectionHandlers<UiMetadataTree> {

    private static final String STYLE = "scheduler-metadata-selector";

    private final Tree tree = new Tree();

    private final boolean takeFocus;

    /**
     * @param metadataTree the fields offered
     * @param takeFocus whether the tree takes the keyboard focus when shown
     * @param selectedFullDisplayName the full display name of the field to show selected, or null
     */
    public MetadataSelector(UiMetadataTree metadataTree, boolean takeFocus, String selectedFullDisplayName) {
        super(true);
        addStyleName(STYLE);
        if (metadataTree != null) {
            for (UiMetadataTree child : metadataTree.getChildren()) {
                tree.addItem(createItem(child, selectedFullDisplayName));
            }
        }
        tree.addSelectionHandler(new SelectionHandler<TreeItem>() {
            @Override
            public void onSelection(SelectionEvent<TreeItem> event) {
                UiMetadataTree node = (UiMetadataTree) event.getSelectedItem().getUserObject();
                if (node != null && node.getName() != null && node.getChildren().isEmpty()) {
                    hide();
                    SelectionEvent.fire(MetadataSelector.this, node);
                }
            }
        });
        setWidget(new ScrollPanel(tree));
        this.takeFocus = takeFocus;
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        if (takeFocus) {
            Scheduler.get().scheduleDeferred(new ScheduledCommand() {
                @Override
                public void execute() {
                    tree.setFocus(true);
                }
            });
        }
    }

    private TreeItem createItem(UiMetadataTree node, String selectedFullDisplayName) {
        TreeItem item = new TreeItem();
        item.setText(node.getDisplayName());
        item.setUserObject(node);
        for (UiMetadataTree child : node.getChildren()) {
            TreeItem childItem = createItem(child, selectedFullDisplayName);
            item.addItem(childItem);
            if (childItem.getState() || childItem.isSelected()) {
                item.setState(true);
            }
        }
        if (selectedFullDisplayName != null && selectedFullDisplayName.equals(node.getFullDisplayName())) {
            item.setSelected(true);
        }
        return item;
    }

    /** Shows the pop-up with its top left corner at the given page position. */
    public void show(int x, int y) {
        setPopupPosition(x, y);
        show();
    }

    @Override
    public HandlerRegistration addSelectionHandler(SelectionHandler<UiMetadataTree> handler) {
        return addHandler(handler, SelectionEvent.getType());
    }
}
