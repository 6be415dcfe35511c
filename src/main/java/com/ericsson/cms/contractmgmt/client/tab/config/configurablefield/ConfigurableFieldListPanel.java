/*
 * Builds the configurable field list screen: a vertical container holding a success panel, an
 * error panel and a table fed by the given data provider. The constructor first hooks the
 * provider's busy notifications to a centered busy indicator, then builds the widgets and finally
 * places the table. The table is initialized asynchronously and refreshed only after
 * initialization succeeds. The detail feature and the anchor change listener both receive this
 * panel, whose getters expose the table and the message panels.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.configurablefield;

import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.ericsson.cms.contractmgmt.client.tab.SuccessPanel;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * List panel for configurable fields.
 * 
 */
public class ConfigurableFieldListPanel extends Composite {

    private ConfigurableFieldDataProvider dataProvider;
    private ConfigurableFieldDetailFeature detailFeature;
    private WidgetMenuItem.AnchorChangeListener anchorChangeListener;
    private VerticalContainer mainContainer;
    private Table<Long, UiKeyNameRecord> table;
    private BusyIndicator busyIndicator = new BusyIndicator();
    private SuccessPanel successPanel;
    private ErrorPanel errorPanel;

    private static final int SPACING = 2;
    private static final String STYLE_NAME = "content-ContractPanel";

    private static final String TABLE_STYLE = "configuration-panel";

    /**
     * Constructs the panel, showing a busy indicator while the data provider is busy.
     * 
     */
    public ConfigurableFieldListPanel(ConfigurableFieldDataProvider dataProvider) {
        this.dataProvider = dataProvider;
        // The busy notifier is set before init(), so it is already in place when the table is
        // built and initialized from this provider.
        dataProvider.setBusyNotifier(new ConfigurableFieldDataProvider.IBusyNotifier() {

            @Override
            public void startingToBeBusy() {
                busyIndicator.center();
            }

            @Override
            public void doneBeingBusy() {
                busyIndicator.hide();
            }
        });
        init();
    }

    /**
     * Constructs this panel.
     */
    private void init() {
        initWidgets();
        setContainers();
    }

    /**
     * Sets the containers. Places all elements into their containers.
     */
    private void setContainers() {
        // The table is added after the message panels, so it sits below them.
        mainContainer.add(table);
    }

    /**
     * Initializes all the widgets.
     */
    private void initWidgets() {
        mainContainer = new VerticalContainer();
        mainContainer.setSpacing(SPACING);
        mainContainer.setStylePrimaryName(STYLE_NAME);
        mainContainer.setWidth("100%");
        // Composite needs initWidget before the panel is used; the success panel and then the
        // error panel are added in display order.
        initWidget(mainContainer);
        
        successPanel = new SuccessPanel();
        mainContainer.add(successPanel);        
        errorPanel = new ErrorPanel();
        mainContainer.add(errorPanel);

        
        table = new Table<Long, UiKeyNameRecord>(dataProvider);
        table.setStyleName(TABLE_STYLE);

        // The feature is given this panel, whose getters expose the table and the message panels.
        detailFeature = new ConfigurableFieldDetailFeature(this);
        table.addDetailFeature(detailFeature);

        // Initialize the table
        table.initialize(new NeptuneAsyncCallback<Void>() {
            // An initialization failure is shown in the error panel, and the table is never refreshed.
            public void onNeptuneFailure(Throwable caught) {
                errorPanel.showMessage(caught.getMessage());
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                table.refresh();
            }
        });
        // The listener is created last and receives this panel after the table exists.
        anchorChangeListener = new ConfigurableFieldAnchorChangeListener(this);
    }


    /**
     * Returns the table.
     */
    public Table<Long, UiKeyNameRecord> getTable() {
        return table;
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
        return anchorChangeListener;
    }

    /**
     * Sets the reverse anchor change notifier.
     */
    public void setReverseAnchorChangeListener(WidgetMenuItem.AnchorChangeListener reverseAnchorChangeListener) {
        // Forwards straight to the table, which is always set once the constructor returns.
        table.setAnchorChangeNotifier(reverseAnchorChangeListener);
    }
    public SuccessPanel getSuccessPanel() {
        return successPanel;
    }

    public ErrorPanel getErrorPanel() {
        return errorPanel;
    }

}
