/*
 * Builds the rule set listing for one package type: a search panel of metadata field, keyword box,
 * enabled/disabled check boxes and a search button above an OrderableTable of rule sets. A search,
 * from the button or the Enter key, first writes the controls into a SearchCriteria stored on the
 * current RulesTab. refreshTable then reads that criteria back, stamps it with this panel's
 * package name and asks rulesService for rule sets, and the async callback fills the table row by
 * row. The constructor restores the tab's saved criteria into the controls, so the controls that
 * buildSearchPanel creates must already exist when it runs. Column keys added in createTable must
 * match the keys populateTable uses for each cell.
 */
package com.sysavio.cms.rules.ui.client.common.rulelisting;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.cms.rules.ui.client.RulesTab;
import com.sysavio.cms.rules.ui.client.RulesUtils;
import com.sysavio.cms.rules.ui.client.common.MetadataFieldBox;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.SearchCriteria;
import com.sysavio.cms.rules.ui.client.data.UIMsoRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.error.RuleFtsUpgradeOngoingException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable.OrderableTable;
import com.sysavio.neptune.widgettoolkit.client.widget.container.CaptionContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.List;

/**
 * Container class for displaying the rule sets table, filter controls, and navigation/action buttons.
 * 
 */
public class RulesListingPanel extends RulesListingPanelBase {

    /**
     * CSS class names for the table cells; STYLE_NAME_SITES_CELL is reused for the MSO column,
     * since only one of the two columns is ever present.
     */
    private static final String STYLE_NAME_ID_CELL = "rules-list-col-id";
    private static final String STYLE_NAME_ENABLED_CELL = "rules-list-col-enabled";
    private static final String STYLE_NAME_RULESET_NAME_CELL = "rules-list-col-ruleSetName";
    private static final String STYLE_NAME_SITES_CELL = "rules-list-col-Sites";
    private static final String STYLE_NAME_UPDATE_DATE_CELL = "rules-list-col-updateDate";
    private static final String STYLE_NAME_UUID_CELL = "rules-list-col-UUID";
    private static final String STYLE_NAME_SITES_STRING = "rules-list-sitesString";
    private static final String STYLE_NAME_TIPS_ICON_SPACING = "tips-icon-spacing";
    private static final String STYLE_NAME_SEARCH_CAPTION_PANEL = "search-caption-panel";
    private static final String STYLE_NAME_TIPS_TEXT = "tips-text";

    /**
     * Icon that the user clicks to show or hide the search tips text.
     */
    private static final String TIPS_IMAGE = "neptune_framework/images/information_black_16px.svg";

    /**
     * The two check boxes together encode the tri-state status filter that saveSearchCriteria and
     * restoreSearchCriteria convert to and from a Boolean.
     */
    private CheckBox includeEnabledCheckBox;
    private CheckBox includeDisabledCheckBox;
    private TextBox searchValueTextBox;
    private MetadataFieldBox metadataFieldBox;
    private CaptionContainer searchCaptionContainer;

    /**
     * Creates a container widget for displaying a Rules table and related controls (filters, add/detail buttons).
     * 
     * @param packages 
     * 		A reference to the Packages type that is currently active and for which rule set data will be retrieved.
     */
    public RulesListingPanel(final Packages packages) {
        // Only normalization and MSO override rule sets get an orderable table; see isOrderable.
        super(packages, isOrderable(packages), true, true);
        restoreSearchCriteria();
    }

    /**
     * Returns true just for NORMALIZATION and MSOOVERRIDE, false for every other package type.
     */
    private static boolean isOrderable(Packages packages) {
        if( packages.equals( Packages.NORMALIZATION )
                || packages.equals( Packages.MSOOVERRIDE ) ){
            return true;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected OrderableTable createTable(boolean isOrderable) {

        // Row check boxes appear only for users holding the MODIFY or DELETE role.
        NeptuneSecurity security = RulesComponent.getInstance().getSecurity();
        boolean hasChkBox = security.isUserInRole(Permissions.MODIFY) || security.isUserInRole(Permissions.DELETE);
        OrderableTable tbl = new OrderableTable("id",isOrderable,hasChkBox,0);

        tbl.addColumn(constants.ruleListViewRuleSetId(), "id");
        tbl.addColumn(constants.enabledLabel(), "enabled");
        tbl.addColumn(constants.ruleListViewRuleSetName(), "name");
        // MSO override tables get an "mso" column; other packages except LICENSING get a "site"
        // column when the Sites feature is available; otherwise neither column exists.
        // populateTable repeats this same test.
        if ( Packages.MSOOVERRIDE.equals(pkgType)) {
            tbl.addColumn(constants.mso(), "mso");
        }
        else if ( ! Packages.LICENSING.equals(pkgType) && RulesUtils.isFeatureAvailable("Sites")) {
            tbl.addColumn(constants.sitesLabel(), "site");
        }
        tbl.addColumn(constants.updateDate(), "updateDate");
        tbl.addColumn(constants.uuid(), "uuid");

        return tbl;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void populateTable(OrderableTable table, List<UIRuleListItem> result) {
        // The row index is the item's position in the result list. Any exception while building a
        // row is caught per row, reported through setErrorMessage, and the loop moves on to the
        // next item, so that row may be left partly filled.
        for (int i = 0; i < result.size(); i++) {
            UIRuleListItem item = result.get(i);
            try {
                ImageWidget enabledImage = getEnabledImage(item.isEnabled());
                HTMLWidget id = new HTMLWidget(Integer.toString(item.getId()));
                // The name is HTML-escaped so markup in a rule set name shows as text; a null name
                // stays null. The id needs no escaping because it is an integer.
                HTMLWidget name = new HTMLWidget(item.getName() == null ? null : SafeHtmlUtils.htmlEscape(item.getName()));

                HTMLWidget uuid = new HTMLWidget(item.getUuid());
                HTMLWidget updateDate = new HTMLWidget(item.getUpdateDate());

                // Hyperlink id click to navigation
                id.addClickHandler(getDetailHandler(item.getId()));
                // Both the id and the name cells use getDetailHandler with the item's id, so
                // clicking either one goes to the same detail view.
                name.addClickHandler(getDetailHandler(item.getId()));

                id.setStyleName("table-data-link");
                name.setStyleName("table-data-link");

                table.addItem(i, "id", id, STYLE_NAME_ID_CELL);
                table.addItem(i, "enabled", enabledImage, STYLE_NAME_ENABLED_CELL);

                // For targeting rules whose dependent sites are not all selected, a warning icon
                // is placed before the name, but the cell is still filed under the "name" key.
                if (Packages.TARGETING.equals(pkgType) && !item.areAllDepSitesSelected()) {
                    HorizontalContainer nameWithWarning = new HorizontalContainer();
                    ImageWidget warningImage = getWarningImage(constants.targetRulesDepWarningMessage());
                    nameWithWarning.add(warningImage);
                    nameWithWarning.add(name);
                    table.addItem(i, "name", nameWithWarning, STYLE_NAME_RULESET_NAME_CELL);
                } else {
                    table.addItem(i, "name", name, STYLE_NAME_RULESET_NAME_CELL);
                }

                if ( Packages.MSOOVERRIDE.equals(pkgType)) {
                    // MSO override rows cast the item to UIMsoRuleListItem; if the service returns
                    // another item type, the ClassCastException lands in the per-row catch. The
                    // joined names pass through sanitizeNames before display.
                    HTMLWidget msos = new HTMLWidget(sanitizeNames(RulesUtils.getNamesString( ((UIMsoRuleListItem)item).getMsos())) );
                    msos.addStyleName("rules-list-sitesString");
                    table.addItem(i, "mso", msos, STYLE_NAME_SITES_CELL);
                }
                else if ( ! Packages.LICENSING.equals(pkgType) && RulesUtils.isFeatureAvailable("Sites")) {
                    HTMLWidget sites = new HTMLWidget(sanitizeNames(RulesUtils.getNamesString(item.getSites()))  );
                    sites.addStyleName("rules-list-sitesString");
                    table.addItem(i, "site", sites, STYLE_NAME_SITES_CELL);
                }
                table.addItem(i, "updateDate", updateDate, STYLE_NAME_UPDATE_DATE_CELL);
                table.addItem(i, "uuid", uuid, STYLE_NAME_UUID_CELL);

            } catch (Exception e) {
                String msg = "Error populating table: ";
                setErrorMessage(msg + e.getMessage());
            }
        }
    }

    /**
     * Null passes through unchanged. Otherwise SimpleHtmlSanitizer keeps only its small set of
     * simple tags without attributes and escapes everything else.
     */
    private static String sanitizeNames(String names) {
        if (names == null) {
            return null;
        }
        return SimpleHtmlSanitizer.sanitizeHtml(names).asString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Widget buildSearchPanel() {
        // Assigns the fields that saveSearchCriteria, restoreSearchCriteria and
        // updateScrollPanelSize read later.
        HorizontalContainer hc = new HorizontalContainer();

        metadataFieldBox = new MetadataFieldBox();
        hc.add(metadataFieldBox);

        searchValueTextBox = new TextBox();
        // Keyword input is capped at 256 characters, and the placeholder is set as a DOM property
        // on the input element.
        searchValueTextBox.setMaxLength(256);
        Element searchValueTextBoxElement = searchValueTextBox.getElement();
        searchValueTextBox.getElement().setPropertyString("placeholder",constants.searchKeywordsPlaceholder());
        Style searchValueTextBoxStyle = searchValueTextBoxElement.getStyle();
        searchValueTextBoxStyle.setMarginLeft(5, Style.Unit.PX);
        searchValueTextBoxStyle.setMarginRight(7, Style.Unit.PX);

        searchValueTextBox.addKeyUpHandler(new KeyUpHandler() {

            @Override
            public void onKeyUp(KeyUpEvent event) {
                // Enter acts like the search button. The save must come before the refresh because
                // refreshTable reads the criteria back from the tab.
                if(event.getNativeKeyCode() == KeyCodes.KEY_ENTER){
                    saveSearchCriteria();
                    refreshTable();
                }    
            }
        });
        hc.add(searchValueTextBox);

        includeEnabledCheckBox = new CheckBox(constants.enabledCheckboxLabel());
        // Defaults are enabled checked and disabled unchecked, which saveSearchCriteria turns into
        // status true (enabled only) until restoreSearchCriteria overrides it.
        includeEnabledCheckBox.setValue(true);
        hc.add(includeEnabledCheckBox);

        includeDisabledCheckBox = new CheckBox(constants.disableCheckboxLabel());
        hc.add(includeDisabledCheckBox);

        Button searchButton = new Button(constants.searchButtonLabel());
        searchButton.removeStyleName("gwt-Button");
        searchButton.addStyleName("ebBtn");
        searchButton.addStyleName("ebBtn_color_darkBlue");
        searchButton.addStyleName("search_button_icon");
        Style searchButtonStyle = searchButton.getElement().getStyle();
        searchButtonStyle.setMarginLeft(15, Style.Unit.PX);
        searchButtonStyle.setMarginRight(3, Style.Unit.PX);

        searchButton.addClickHandler(getSearchHandler());

        hc.add(searchButton);

        hc.add(buildTipsWidget());

        // Kept in a field because updateScrollPanelSize subtracts its height.
        searchCaptionContainer = new CaptionContainer(constants.seachPanelCaption());
        searchCaptionContainer.addStyleName(STYLE_NAME_SEARCH_CAPTION_PANEL);
        searchCaptionContainer.add(hc);

        return searchCaptionContainer;
    }

    /**
     * prepare click event for search button.
     * 
     * @return the click handler that saves the search criteria and refreshes the table
     */
    private ClickHandler getSearchHandler() {
        return new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                saveSearchCriteria();
                refreshTable();
            }
        };
    }

    /**
     * The icon is always shown, while the tips label starts hidden and each click on the icon
     * flips its visibility. The locals are final so the anonymous handler can capture them.
     */
    private HorizontalContainer buildTipsWidget() {
        final ImageWidget imageWidgetHelp = new ImageWidget(TIPS_IMAGE);
        imageWidgetHelp.setVisible(true);
        imageWidgetHelp.setStyleName(STYLE_NAME_TIPS_ICON_SPACING);

        final LabelWidget tipsLabelWidget = new LabelWidget(constants.searchTips());
        tipsLabelWidget.addStyleName(STYLE_NAME_TIPS_TEXT);
        tipsLabelWidget.setVisible(false);

        imageWidgetHelp.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                tipsLabelWidget.setVisible(!tipsLabelWidget.isVisible());
            }
        });

        HorizontalContainer horizontalContainer = new HorizontalContainer();
        horizontalContainer.add(imageWidgetHelp);
        horizontalContainer.add(tipsLabelWidget);

        return horizontalContainer;
    }

    /**
     * Save search criteria to the current RulesTab object.
     */
    private void saveSearchCriteria() {
        // Each call builds a new SearchCriteria and replaces the one on the tab.
        IFieldTreeObject searchMetadataField = metadataFieldBox.getSelectedField();
        boolean includeEnabled = includeEnabledCheckBox.getValue();
        boolean includeDisabled = includeDisabledCheckBox.getValue();

        // Status 'true' would only include enabled rule sets (excludes disabled)
        // Status 'false' would only include disabled rule sets (excludes enabled)
        // Status 'null' would include enabled and disabled rule sets
        Boolean status = null;
        // Checking both boxes or clearing both leaves status null, so either way enabled and
        // disabled rule sets are both returned.
        if (includeEnabled && !includeDisabled) {
            status = true;
        } else if (!includeEnabled && includeDisabled) {
            status = false;
        }

        // The keyword is taken exactly as typed, with no trimming.
        String searchValue = searchValueTextBox.getText();

        SearchCriteria searchCriteria = new SearchCriteria(searchMetadataField, searchValue, status);
        getCurrentTab().setSearchCriteria(searchCriteria);
    }

    /**
     * Restore search criteria from the current RulesTab object (for hydration). Should only be called during
     * instantiation.
     */
    private void restoreSearchCriteria() {
        // With nothing saved on the tab, the controls keep the defaults set in buildSearchPanel.
        SearchCriteria searchCriteria = getCurrentTab().getSearchCriteria();

        if (searchCriteria == null) {
            return;
        }

        metadataFieldBox.setSelectedField(searchCriteria.getSearchMetadataField());
        searchValueTextBox.setText(searchCriteria.getSearchValue());

        Boolean status = searchCriteria.getStatus();
        // Reverse mapping: null checks both boxes, true checks only enabled, false checks only
        // disabled. A search saved with both boxes cleared therefore comes back with both checked.
        boolean includeEnabled = (status == null || status);
        // The status == false comparison unboxes status, which cannot be null here because the
        // first operand has already caught null.
        boolean includeDisabled = (status == null || status == false);
        includeEnabledCheckBox.setValue(includeEnabled);
        includeDisabledCheckBox.setValue(includeDisabled);
    }

    private RulesTab getCurrentTab() {
        return RulesComponent.getInstance().getCurrentTab();
    }

    /**
     * {@inheritDoc} Use search criteria from the currently-active RulesTab object to retrieve rule set data.
     */
    @Override
    protected void refreshTable() {
        // The package name is set on every refresh because the criteria lives on the shared tab,
        // and this panel's package must be the one queried.
        SearchCriteria searchCriteria = getCurrentTab().getSearchCriteria();
	searchCriteria.setPackageName(pkgType.toString());

        // Old messages and rows are cleared before the request. The new rows arrive later through
        // the callback, not when this method returns.
        messageArea.reset();
        table.clear();
        rulesService.getRuleSets(searchCriteria, getDataRetrieveCallback());

        // The save-order button is hidden on every refresh; the null check covers a panel where
        // that field is null.
        if (saveOrdbutton != null) {
            saveOrdbutton.setVisible(false);
        }
    }

    /**
     * Creates the callback that fills the table with the retrieved rule sets.
     */
    private NeptuneAsyncCallback<java.util.List<UIRuleListItem>> getDataRetrieveCallback() {
        return new NeptuneAsyncCallback<List<UIRuleListItem>>() {
            @Override
            public void onNeptuneFailure(Throwable t) {
                // An ongoing full-text-search upgrade is reported as information rather than an
                // error. Both branches hide the busy indicator.
                if (t instanceof RuleFtsUpgradeOngoingException) {
                    setInfoMessage(constants.ftsMigrationOngoing());
                } else {
                    setErrorMessage(constants.canNotRetrieveData());
                }
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(List<UIRuleListItem> result) {
                // The match count is taken from the result size before the rows are built. Rows
                // that fail in populateTable still count toward it.
                countWidget.setText(messages.matchingRecordCount(result.size()));
                populateTable( table, result);
                busyIndicator.hide();
            }
        };
    }

    @Override
    protected void updateScrollPanelSize() {
        // Fixed offsets of 115 and 105 px are subtracted along with the measured heights of the
        // message area, button bar and search box. For example, a 900 px window with heights 0, 40
        // and 60 gives 900-115-0-40-105-60 = 580 px.
        int searchContainerHeight = searchCaptionContainer.getOffsetHeight();
        int height = Window.getClientHeight() - 115 - messageArea.getOffsetHeight() - buttonContainer.getOffsetHeight() - 105
                - searchContainerHeight;
        scrollPanel.setHeight(height + "px");
    }

}
