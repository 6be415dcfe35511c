/*
 * Lists the episodes of a series title in a table. The table's data provider is given this panel,
 * whose public methods expose the view messages, the busy indicator and the asset chosen on the
 * series' metadata tab. On the first call, refresh loads the columns through the provider, then
 * initializes the table and loads its rows; later calls only reload the rows. Until the metadata
 * tab has a root asset, an empty label is shown in place of the table.
 */
package com.sysavio.cms.portal.content.client.title.view.series;

import com.google.gwt.user.client.ui.Composite;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TitleRecord;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.cms.portal.content.client.title.view.asset.AssetTree;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * The episodes of a series title: of the whole series, or of the season selected in the series'
 * asset tree on the metadata tab.
 */
public class EpisodesPanel extends Composite {

    private static final String STYLE_NAME = "content-EpisodesPanel";

    private final TitleEpisodesTab tab;
    private final SeriesTitleMetadataTab metadataTab;
    private final SimpleContainer container = new SimpleContainer();
    private final EpisodeTitleTableDataProvider dataProvider;
    private final Table<Long, TitleRecord> table;
    /**
     * Set only when the provider's init succeeds; after a failed init it stays false, so the next
     * refresh tries again.
     */
    private boolean columnsLoaded;

    public EpisodesPanel(TitleEpisodesTab tab, SeriesTitleMetadataTab metadataTab) {
        this.tab = tab;
        this.metadataTab = metadataTab;
        dataProvider = new EpisodeTitleTableDataProvider(this);
        table = new Table<Long, TitleRecord>(dataProvider);
        container.setStyleName(STYLE_NAME);
        initWidget(container);
    }

    public TitleViewMessages getTitleViewMessages() {
        return tab.getViewMessages();
    }

    public void showBusyIndicator() {
        tab.showBusy();
    }

    public void hideBusyIndicator() {
        tab.hideBusy();
    }

    /**
     * The series asset at the root of the series' asset tree
     */
    public AssetTree.AssetInfo getRootAssetInfo() {
        return metadataTab.getAssetInfo();
    }

    /**
     * The asset selected in the series' asset tree (the series itself when none is selected)
     */
    public AssetTree.AssetInfo getSelectedAssetInfo() {
        // Example: with no season chosen in the tree, the series' root asset is returned, so the
        // whole series is listed.
        AssetTree.AssetInfo selected = metadataTab.getSelectedAssetInfo();
        return selected != null ? selected : getRootAssetInfo();
    }

    /**
     * Loads the episode columns once, then the episodes.
     */
    public void refresh() {
        // Without a root asset there is no series to list, so the table is replaced by an empty
        // label.
        if (getRootAssetInfo() == null) {
            container.setWidget(new LabelWidget(""));
            return;
        }
        container.setWidget(table);
        if (columnsLoaded) {
            table.refresh();
            return;
        }
        dataProvider.init(new NeptuneAsyncCallback<Void>() {
            @Override
            public void onNeptuneSuccess(Void result) {
                columnsLoaded = true;
                // The table is initialized only after the provider has its columns, and rows are
                // loaded only after that.
                table.initialize(new NeptuneAsyncCallback<Void>() {
                    @Override
                    public void onNeptuneSuccess(Void result) {
                        table.refresh();
                    }

                    @Override
                    public void onNeptuneFailure(Throwable caught) {
                        // If the table can't be initialized, the error text takes the place of the
                        // table.
                        container.setWidget(new LabelWidget(caught.getLocalizedMessage()));
                    }
                });
            }

            @Override
            public void onNeptuneFailure(Throwable caught) {
                container.setWidget(new LabelWidget(caught.getLocalizedMessage()));
            }
        });
    }
}
