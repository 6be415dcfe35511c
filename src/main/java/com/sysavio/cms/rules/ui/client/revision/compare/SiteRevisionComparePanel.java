/*
 * Builds the two-column sites comparison for two rule set revisions, one widget list per revision,
 * from the "RULE_SITES" part of the diff. initContentWidget shows a Global yes/no row and a Local
 * yes/no row, then the sites themselves. A site shows in full when the local diff is wholly same
 * or wholly different, and is paired entry by entry otherwise. The childSiteNames field is filled
 * in initContentWidget before any site widget is made, and getSiteWidget reads it to indent child
 * sites.
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.revision.BaseRuleRevisionPanel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SiteRevisionComparePanel extends BaseRuleRevisionComparePanel {

    /**
     * Names of sites that appear as a child of some site in either revision; getSiteWidget reads
     * it, so it must be filled before any call to getSiteWidget or contains throws a
     * NullPointerException.
     */
    private Set<String> childSiteNames;

    public SiteRevisionComparePanel(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly) {
        super(ruleSet1, ruleSet2, diff, isDiffOnly, BaseRuleRevisionPanel.constants.sitesLabel());
    }

    @Override
    public Widget initContentWidget(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly) {
        // In diff-only mode a null widget stands for "nothing to show" when the whole sites
        // section is unchanged.
        Diff sitesDiff = diff.getSubDiffs().get("RULE_SITES");
        if(isDiffOnly && sitesDiff.isCompleteSame()) {
            return null;
        }
        List<Widget> list1 = new ArrayList<Widget>();
        List<Widget> list2 = new ArrayList<Widget>();
        // The sub-diff indices idx1 and idx2 point into these flattened lists, so both must be
        // built the same way as when the diff was computed.
        List<UISite> siteList1 = getSelectedSites(ruleSet1.getSites());
        List<UISite> siteList2 = getSelectedSites(ruleSet2.getSites());
        Diff masterDiff = sitesDiff.getSubDiffs().get("RULE_SITE_MASTER");
        Diff localDiff = sitesDiff.getSubDiffs().get("RULE_SITE_LOCAL");
        // Global
        if(!isDiffOnly || !masterDiff.isCompleteSame()) {
            // The highlight comes only from the master diff and is applied to both columns alike.
            list1.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.constants.global() + colonDelemiter), 
                    valueLabel(getYesOrNo(ruleSet1.isRunOnGlobal()), masterDiff.isCompleteDiff())));
            list2.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.constants.global() + colonDelemiter), 
                    valueLabel(getYesOrNo(ruleSet2.isRunOnGlobal()), masterDiff.isCompleteDiff())));
        }
        // Local
        if(!isDiffOnly || !localDiff.isCompleteSame()) {
            // Local is "yes" when the flattened list has at least one site.
            boolean hasSites1 = !siteList1.isEmpty();
            boolean hasSites2 = !siteList2.isEmpty();

            //collect child site names set
            childSiteNames = new HashSet<String>();
            // Both revisions feed one set, so a site that is a child in either revision is
            // indented in both columns.
            getChildSiteNames(siteList1, childSiteNames);
            getChildSiteNames(siteList2, childSiteNames);
            // XOR marks the row only when exactly one side has sites, e.g. true and false gives
            // true, true and true gives false.
            list1.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.constants.local() + colonDelemiter), 
                    valueLabel(getYesOrNo(hasSites1), hasSites1 ^ hasSites2)));
            list2.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.constants.local() + colonDelemiter), 
                    valueLabel(getYesOrNo(hasSites2), hasSites1 ^ hasSites2)));
            // When the local diff is wholly same or wholly different, every site takes one flag;
            // otherwise each site needs its own sub-diff.
            if(localDiff.isCompleteDiff() || localDiff.isCompleteSame()) {
                constructSitePanelWhenCompleteDiffOrSame(hasSites1, siteList1, localDiff, list1);
                constructSitePanelWhenCompleteDiffOrSame(hasSites2, siteList2, localDiff, list2);
            } else {
                constructSitePanelWhenHasDiff(siteList1, siteList2, localDiff, isDiffOnly, list1, list2);
            }
        }
        return createGrid(list1, list2);
    }

    /**
     * With no sites nothing is added, so this column can end up shorter than the other.
     */
    private void constructSitePanelWhenCompleteDiffOrSame(boolean hasSites, List<UISite> siteList, Diff localDiff, List<Widget> list) {
        if(hasSites) {
            for(UISite site : siteList) {
                list.add(getSiteWidget(site, localDiff.isCompleteDiff()));
            }
        } else {
            return;
        }
    }

    /**
     * Each sub-diff becomes one row: matched sites go on both sides with that entry's flag, and a
     * site found on one side only is always highlighted with a null blank opposite it, which keeps
     * the two lists row-aligned.
     */
    private void constructSitePanelWhenHasDiff(List<UISite> siteList1, List<UISite> siteList2, Diff localDiff, boolean isDiffOnly, List<Widget> list1, List<Widget> list2) {
        for(Diff d : localDiff.getSubDiffs().values()) {
            Integer idx1 = d.getIdx1();
            Integer idx2 = d.getIdx2();
            // In diff-only mode unchanged pairs are skipped on both sides together, so alignment
            // holds.
            if(isDiffOnly && d.isCompleteSame()) {
                continue;
            } else if(idx1 != null && idx2 != null) {
                list1.add(getSiteWidget(siteList1.get(idx1), d.isCompleteDiff()));
                list2.add(getSiteWidget(siteList2.get(idx2), d.isCompleteDiff()));
            } else if(d.getIdx1() == null) {
                list1.add(null);
                list2.add(getSiteWidget(siteList2.get(idx2), true));
            } else if(d.getIdx2() == null) {
                list1.add(getSiteWidget(siteList1.get(idx1), true));
                list2.add(null);
            }
        }
    }

    // flattens the site tree, each child following its parent
    private List<UISite> getSelectedSites(List<UISite> sites) {
        List<UISite> list = new ArrayList<UISite>();
        // Example: A with child B, and B with child C, gives [A, B, C].
        for(UISite site : sites) {
            list.add(site);
            if(site.getChildren() != null && !site.getChildren().isEmpty()) {
                list.addAll(getSelectedSites(site.getChildren()));
            }
        }
        return list;
    }

    /**
     * Because the list passed in is already flattened, grandchildren are collected too; for [A, B,
     * C] above the set gets B and C but not A.
     */
    private void getChildSiteNames(List<UISite> sites, Set<String> names) {
        for(UISite site : sites) {
            if(site.getChildren() != null && !site.getChildren().isEmpty()) {
                for(UISite childSite : site.getChildren()) {
                    names.add(childSite.getName());
                }
            }
        }
    }

    private Widget getSiteWidget(UISite site, boolean isDiff) {
        Widget widget;
        // A deleted site shows its name, and the message built from "name:id" lets two deleted
        // sites with the same name be told apart.
        if(site.isDeleted()) {
            Label deleteLable = deletedLabel(site.getName(), BaseRuleRevisionPanel.messages.siteDeleted(site.getName() + ":" + site.getId()), isDiff);
            deleteLable.setText(getListStyleStr(deleteLable.getText()));
            widget = deleteLable;
        } else {
            widget = valueLabel(getListStyleStr(site.getName()), isDiff);
        } 
        // The match is by name only, so any site whose name is in the set gets the double margin
        // in place of the single one.
        if(childSiteNames.contains(site.getName())) {
            widget.removeStyleName("ruleset-history-margin-left-style");
            widget.addStyleName("ruleset-history-double-margin-left-style");
        }
        return widget;
    }

}
