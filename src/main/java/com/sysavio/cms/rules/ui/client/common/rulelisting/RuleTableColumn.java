/*
 * Table column that builds the display widget for one rule record, choosing the content from the
 * column's name. The id, name, enabled and site columns read the record's rule set item and reuse
 * the hyperlink and image helpers of RulesListingPanelBase. Any other name is looked up in the
 * record's field map. Each built widget is wrapped in a CellView, and the stored sortable flag is
 * reported through isSortable.
 */
package com.sysavio.cms.rules.ui.client.common.rulelisting;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.RulesUtils;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UiRuleRecord;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class RuleTableColumn extends ColumnBase<String, UiRuleRecord> {

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_ENABLED = "enabled";
    private static final String COLUMN_SITE = "site";
    private static final String STYLE_NAME_RULES_LIST_TEXT = "rules-list-text";
    private boolean sortable;
    private Packages pkgType;

    public RuleTableColumn(String name, String displayName, boolean sortable, Packages pkgType) {
        super(name, displayName);
        this.sortable = sortable;
        this.pkgType = pkgType;
    }

    @Override
    public View<String> getView(UiRuleRecord model) {
        UIRuleListItem item = model.getRuleSet();
        String columnName = getName(); // this is the column name
        Widget cell = null;
        if (COLUMN_ID.equals(columnName)) {
            // The id column links to the rule set, with the numeric id as its text.
            cell = RulesListingPanelBase.createRuleSetHyperLink(Integer.toString(item.getId()), pkgType, item.getId(), "table-data-link");
        } else if (COLUMN_NAME.equals(columnName)) {
            Widget name = RulesListingPanelBase.createRuleSetHyperLink(item.getName(), pkgType, item.getId(), "table-data-link");
            // Only for the TARGETING package, a rule whose dependent sites are not all selected
            // gets a warning image placed before its link; every other case shows the bare link.
            if (Packages.TARGETING.equals(pkgType) && !item.areAllDepSitesSelected()) {
                HorizontalContainer nameWithWarning = new HorizontalContainer();
                nameWithWarning.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
                ImageWidget warningImage = RulesListingPanelBase.getWarningImage(RulesListingPanelBase.constants.targetRulesDepWarningMessage());
                nameWithWarning.add(warningImage);
                nameWithWarning.add(name);
                cell = nameWithWarning;
            } else {
                cell = name;
            }
        } else if (COLUMN_ENABLED.equals(columnName)) {
            cell = RulesListingPanelBase.getEnabledImage(item.isEnabled());
        } else if (COLUMN_SITE.equals(columnName)) {
            // The item's sites are shown as one names string with both the sites style and the
            // common text style.
            cell = new HTMLWidget(RulesUtils.getNamesString(item.getSites()));
            cell.addStyleName("rules-list-sitesString");
            cell.addStyleName(STYLE_NAME_RULES_LIST_TEXT);
        } else {
            // Unlisted column names fall back to the record's free-form fields. A missing value
            // gives an empty cell, and other text is escaped, so a value a<b is shown literally
            // instead of as markup.
            String value = model.getFields().get(columnName);
            cell = new HTMLWidget(value == null ? "" : SafeHtmlUtils.htmlEscape(value));
            cell.addStyleName(STYLE_NAME_RULES_LIST_TEXT);
        }
        return new CellView(cell);
    }

    /**
     * Wraps a widget that is already built. Its style name is read live from the widget, and
     * release has nothing to free.
     */
    private static class CellView implements View<String> {
        private Widget widget;

        public CellView(Widget widget) {
            this.widget = widget;
        }

        public Widget getWidget() {

            return widget;
        }

        public String getStyleName() {

            return widget.getStyleName();
        }

        public void release() {

            /** No op */
        }

    }

    public boolean isSortable() {
        return sortable;
    }

}
