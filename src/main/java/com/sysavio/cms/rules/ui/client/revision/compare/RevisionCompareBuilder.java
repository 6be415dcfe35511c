/*
 * Chooses and drives the per-package assembly of a revision comparison container. getBuilder looks
 * up one shared builder for the first rule set's package. It loads both rule sets, the diff, the
 * diff-only flag and a fresh container into that builder's fields. Subclasses then chain protected
 * build*Panel calls, each adding one section panel, before build() initializes and returns the
 * container. Builder instances are static and reused, so each getBuilder call overwrites the state
 * left by the previous one, and buildDetailPanel must run before the next lookup.
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;

import java.util.HashMap;
import java.util.Map;

public abstract class RevisionCompareBuilder {

    /**
     * Receives the section panels; each getBuilder call replaces it.
     */
    RuleSetRevisionCompareContainer ruleSetRevisionComparePanel;

    UIRuleSet ruleSet1;
    UIRuleSet ruleSet2;
    Diff diff;
    boolean isDiffOnly;

    /**
     * Holds one builder instance per package, created once when the class loads and shared by
     * every caller.
     */
    static Map<Packages, RevisionCompareBuilder> compareBuilderMap = new HashMap<Packages, RevisionCompareBuilder>();
    static {
        compareBuilderMap.put(Packages.VALIDATION, new ValidationRuleRevisionCompareBuilder());
        compareBuilderMap
                .put(Packages.NORMALIZATION, new NormalizationRuleRevisionCompareBuilder());
        compareBuilderMap.put(Packages.TARGETING, new TargetingRuleRevisionCompareBuilder());
        compareBuilderMap.put(Packages.PROCESSING, new ProcessingRuleRevisionCompareBuilder());
        compareBuilderMap.put(Packages.PRIORITIZATION,
                new PrioritizationRuleRevisionCompareBuilder());
        compareBuilderMap.put(Packages.MSOOVERRIDE, new MsoRuleRevisionCompareBuilder());
    }

    public static RevisionCompareBuilder getBuilder(UIRuleSet ruleSet1, UIRuleSet ruleSet2,
            Diff diff, boolean isDiffOnly) {
        // Only ruleSet1's package selects the builder. A package without an entry yields null, and
        // the next call then throws a NullPointerException.
        RevisionCompareBuilder builder = compareBuilderMap.get(ruleSet1.getPackageId());
        builder.setRuleSet1(ruleSet1);
        builder.setRuleSet2(ruleSet2);
        builder.setDiff(diff);
        builder.setDiffOnly(isDiffOnly);

        // A new container for each lookup keeps sections from an earlier comparison out of this
        // one.
        builder.setRuleSetRevisionComparePanel(new RuleSetRevisionCompareContainer(ruleSet1
                .getRevision(), ruleSet2.getRevision()));

        return builder;
    }

    public abstract RuleSetRevisionCompareContainer buildDetailPanel();

    /**
     * Each build*Panel method passes the current fields to a new section panel and returns this.
     * Subclasses can therefore chain the calls, and the chain order is the order in which panels
     * are added.
     */
    protected RevisionCompareBuilder buildRuleNamePanel() {
        ruleSetRevisionComparePanel.addPanel(new PropertiesRevisionComparePanel(ruleSet1,
                ruleSet2, diff, isDiffOnly));
        return this;
    }

    protected RevisionCompareBuilder buildSitePanel() {
        ruleSetRevisionComparePanel.addPanel(new SiteRevisionComparePanel(ruleSet1, ruleSet2,
                diff, isDiffOnly));
        return this;
    }

    protected RevisionCompareBuilder buildWhenToRunPanel() {
        ruleSetRevisionComparePanel.addPanel(new WhenToRunRevisionComparePanel(ruleSet1, ruleSet2,
                diff, isDiffOnly));
        return this;
    }

    protected RevisionCompareBuilder buildTitleFilterPanel() {
        ruleSetRevisionComparePanel.addPanel(new TitleFilterRevisionComparePanel(ruleSet1,
                ruleSet2, diff, isDiffOnly));
        return this;
    }

    protected RevisionCompareBuilder buildRulePanel() {
        ruleSetRevisionComparePanel.addPanel(new RuleRevisionComparePanel(ruleSet1, ruleSet2,
                diff, isDiffOnly));
        return this;
    }

    protected RevisionCompareBuilder buildRunTemplatePanel() {
        ruleSetRevisionComparePanel.addPanel(new RunTemplateRevisionComparePanel(ruleSet1,
                ruleSet2, diff, isDiffOnly));
        return this;
    }

    protected RevisionCompareBuilder buildPriorityPanel() {
        ruleSetRevisionComparePanel.addPanel(new PrioritizationRevisionComparePanel(ruleSet1,
                ruleSet2, diff, isDiffOnly));
        return this;
    }

    protected RevisionCompareBuilder buildMsoPanel() {
        ruleSetRevisionComparePanel.addPanel(new MsoRevisionComparePanel(ruleSet1, ruleSet2,
                diff, isDiffOnly));
        return this;
    }

    public RuleSetRevisionCompareContainer build() {
        // This is called at the end of every shown chain, after all sections are added, and the
        // same container is returned.
        ruleSetRevisionComparePanel.initPanel();
        return ruleSetRevisionComparePanel;
    }

    public void setRuleSet1(UIRuleSet ruleSet1) {
        this.ruleSet1 = ruleSet1;
    }

    public void setRuleSet2(UIRuleSet ruleSet2) {
        this.ruleSet2 = ruleSet2;
    }

    public void setDiff(Diff diff) {
        this.diff = diff;
    }

    public void setDiffOnly(boolean isDiffOnly) {
        this.isDiffOnly = isDiffOnly;
    }

    public void setRuleSetRevisionComparePanel(
            RuleSetRevisionCompareContainer ruleSetRevisionComparePanel) {
        this.ruleSetRevisionComparePanel = ruleSetRevisionComparePanel;
    }

}
