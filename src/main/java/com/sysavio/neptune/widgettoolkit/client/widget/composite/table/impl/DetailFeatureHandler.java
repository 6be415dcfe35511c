/*
 * Wires a detail feature into a table: the Create and Delete buttons, click handlers on the cells
 * of the link columns, and the switch between the list and a detail view. Opening a view releases
 * the one before it, remembers the new one and whether its record is new, shows its widget as the
 * table's detail view, and updates the anchor. The shared callback's save commits the view, stores
 * the record and returns to the list with a reload; cancel reverts and returns without one. The
 * anchor carries the shown record under the key token, either as its serialized key or as "new",
 * so that setAnchor can reopen it.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.InternalTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableDetailViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.anchor.TableAnchor;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;

/**
 * Opens the detail view of a record from the cells of the detail link columns, and of a new
 * record from the Create button; the Delete button deletes the checked records. Saving a detail
 * view, or leaving it, goes back to the list.
 */
public class DetailFeatureHandler<K, R extends Record<K>> extends FeatureHandler<DetailFeature<K, R>> {

    public static final String DETAIL_VIEW_NAME = "detail";

    public static final String KEY_TOKEN = "key";

    public static final String NEW_KEY = "new";

    private static final String LINK_STYLE = "nwt-Table-detailLink";

    private final InternalTable<K, R> table;

    /**
     * The view now shown, or null; only one is held, and show and reset release it before dropping
     * it.
     */
    private DetailView<K, R> currentView;

    /**
     * True when the current view was opened for a new record; it makes the anchor say "new" for as
     * long as that view stays current.
     */
    private boolean currentIsNew;

    private final DetailViewCallback<K, R> callback = new DetailViewCallback<K, R>() {
        public void save(final DetailView<K, R> view) {
            // Commits the view's edits into its record before the save call, so the feature
            // receives what was typed.
            view.commit();
            getFeature().save(view.getRecord(), new NeptuneAsyncCallback<Void>() {
                public void onNeptuneSuccess(Void result) {
                    // Reload after a save, so the list shows the stored record.
                    backToList(view, true);
                }

                public void onNeptuneFailure(Throwable caught) {
                    // On failure the view stays open and is handed the error; the list is not
                    // shown.
                    view.saveFailed(caught);
                }
            });
        }

        public void cancel(DetailView<K, R> view) {
            if (view != null) {
                // Leaving without saving reverts the view, then shows the list without a reload,
                // since nothing was stored.
                view.revert();
            }
            backToList(view, false);
        }
    };

    public DetailFeatureHandler(InternalTable<K, R> table, DetailFeature<K, R> feature) {
        super(feature);
        this.table = table;
    }

    @Override
    public void initialize() {
        // Each button is added only if the feature asks for it; AbstractDetailFeature asks for
        // both.
        if (getFeature().showCreateButton()) {
            Button create = new Button("Create");
            create.addStyleName("nwt-Table-createButton");
            create.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    showNew();
                }
            });
            table.getActionContainer().add(create);
        }
        if (getFeature().showDeleteButton()) {
            Button delete = new Button("Delete");
            delete.addStyleName("nwt-Table-deleteButton");
            delete.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    deleteSelected();
                }
            });
            table.getActionContainer().add(delete);
        }
    }

    private void showNew() {
        // The feature builds the new record asynchronously; on success the view opens marked as
        // new, and a failure only shows an alert.
        getFeature().getNew(new NeptuneAsyncCallback<R>() {
            public void onNeptuneSuccess(R record) {
                show(record, true);
            }

            public void onNeptuneFailure(Throwable caught) {
                Window.alert(caught.getMessage());
            }
        });
    }

    private void deleteSelected() {
        // All checked records go to the feature in one call, and the list reloads only after it
        // succeeds.
        List<R> selected = table.getSelectedRecords();
        getFeature().delete(selected, new NeptuneAsyncCallback<Void>() {
            public void onNeptuneSuccess(Void result) {
                table.refresh();
            }

            public void onNeptuneFailure(Throwable caught) {
                Window.alert(caught.getMessage());
            }
        });
    }

    /**
     * Shows the detail view of the record in the table.
     */
    public void show(R record, boolean isNew) {
        // Releasing the earlier view first keeps a single view alive when a link is clicked while
        // another view is open.
        if (currentView != null) {
            currentView.release();
        }
        currentView = getFeature().getView(record, callback);
        currentIsNew = isNew;
        Widget widget = currentView.getWidget();
        if (currentView.getStyleName() != null) {
            widget.addStyleName(currentView.getStyleName());
        }
        table.showDetailView(widget, DETAIL_VIEW_NAME, new TableDetailViewEvent<K, R>(record, isNew));
        // Runs last, once currentView and currentIsNew are set, because getAnchorTokens reads
        // both.
        table.updateAnchor();
    }

    private void backToList(DetailView<K, R> view, boolean reload) {
        if (view != null) {
            view.release();
        }
        // A view other than the current one, such as an earlier view whose save finishes after a
        // newer view opened, is released but leaves currentView as it is.
        if (view == currentView) {
            currentView = null;
        }
        table.showListView();
        if (reload) {
            table.refresh();
        }
        table.updateAnchor();
    }

    @Override
    public Map<String, String> getAnchorTokens() {
        // The key token is written only while a view is held and the table's view name is the
        // detail one.
        if (currentView == null || !DETAIL_VIEW_NAME.equals(table.getViewName())) {
            return null;
        }
        Map<String, String> tokens = new HashMap<String, String>();
        // A record with no key, such as one not yet saved, is written as "new" too, so reopening
        // it from the anchor asks the feature for a fresh record.
        if (currentIsNew || currentView.getRecord() == null || currentView.getRecord().getKey() == null) {
            tokens.put(KEY_TOKEN, NEW_KEY);
        } else {
            tokens.put(KEY_TOKEN, getFeature().getKeySerializer().toString(currentView.getRecord().getKey()));
        }
        return tokens;
    }

    @Override
    public void setAnchor(TableAnchor anchor) {
        String key = anchor.getTokens().get(KEY_TOKEN);
        // Anchors for another view, or with no key token, leave the detail view as it is.
        if (key == null || !DETAIL_VIEW_NAME.equals(anchor.getViewName())) {
            return;
        }
        if (NEW_KEY.equals(key)) {
            showNew();
            return;
        }
        // The record is fetched through the table by its parsed key; a null result opens nothing
        // and a failure shows an alert.
        table.getRecordForKey(getFeature().getKeySerializer().fromString(key), new AsyncCallback<R>() {
            public void onSuccess(R record) {
                if (record != null) {
                    show(record, false);
                }
            }

            public void onFailure(Throwable caught) {
                Window.alert(caught.getMessage());
            }
        });
    }

    /**
     * Turns the cells of the detail link columns into links to the detail views.
     */
    @Override
    public void refresh() {
        // A column is skipped when the feature gives it no link or the table returns no widgets
        // for it; of the remaining cells, only widgets that take click handlers get the link style
        // and a handler.
        for (Column<?, R> column : table.getColumns()) {
            if (!getFeature().hasDetailLink(column)) {
                continue;
            }
            List<Widget> widgets = table.getWidgetsForColumn(column);
            if (widgets == null) {
                continue;
            }
            for (final Widget widget : widgets) {
                if (widget instanceof HasClickHandlers) {
                    widget.addStyleName(LINK_STYLE);
                    ((HasClickHandlers) widget).addClickHandler(new ClickHandler() {
                        public void onClick(ClickEvent event) {
                            // The record is looked up when the click happens, not when the handler
                            // is added, and a widget with no record opens nothing.
                            R record = table.getRecordForWidget(widget);
                            if (record != null) {
                                show(record, false);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void reset() {
        // Only the held view is released and dropped; the list view is not shown here and
        // currentIsNew keeps its value.
        if (currentView != null) {
            currentView.release();
            currentView = null;
        }
    }
}
