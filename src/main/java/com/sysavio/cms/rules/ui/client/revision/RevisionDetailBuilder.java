/*
 * Picks and drives the builder that assembles the revision detail view for a rule set's package.
 * getBuilder looks up the shared builder instance for the package and hands it the rule set, which
 * also creates a fresh details container. The subclass's buildDetailPanel then chains the build
 * steps, each adding one section in call order, and build wraps the container and returns it.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;

import java.util.HashMap;
import java.util.Map;

public abstract class RevisionDetailBuilder {
	
    RuleSetRevisionDetailsContainer ruleSetRevisionDetailsPanel;
    UIRuleSet ruleSet;
    /**
     * One shared builder per package, created once when the class loads; builders carry per-call
     * state, so each is reused for every rule set of its package.
     */
    static Map<Packages,RevisionDetailBuilder> detailBuilderMap = new HashMap<Packages,RevisionDetailBuilder>();
    static {
    	detailBuilderMap.put(Packages.VALIDATION, new ValidationRuleRevisionDetailBuilder());
    	detailBuilderMap.put(Packages.NORMALIZATION, new NormalizationRuleRevisionDetailBuilder());
    	detailBuilderMap.put(Packages.TARGETING, new TargetingRuleRevisionDetailBuilder());
    	detailBuilderMap.put(Packages.PROCESSING, new ProcessingRuleRevisionDetailBuilder());
    	detailBuilderMap.put(Packages.PRIORITIZATION, new PrioritizationRuleRevisionDetailBuilder());
    	detailBuilderMap.put(Packages.MSOOVERRIDE, new MsoRuleRevisionDetailBuilder());
    }
    

    public static RevisionDetailBuilder getBuilder(UIRuleSet ruleSet) {
    	// A package with no entry gives a null builder, and the next line then throws a
    	// NullPointerException.
    	RevisionDetailBuilder builder = detailBuilderMap.get(ruleSet.getPackageId());
    	// This must come before any build step, because it sets the rule set and creates the
    	// container that the steps add to.
    	builder.setRuleSet(ruleSet);
    	return builder;
    }


	public abstract RuleSetRevisionDetailsContainer buildDetailPanel();

	 /**
	  * Each step creates its section from the current rule set and returns this, so steps can be
	  * chained; the order of calls is the order on screen.
	  */
	 protected RevisionDetailBuilder buildRulePropertiesPanel() {
		 ruleSetRevisionDetailsPanel.addPanel(new PropertiesRevisionDetailPanel(ruleSet));
		return this;
	}

	 protected RevisionDetailBuilder buildSitePanel() {
		 ruleSetRevisionDetailsPanel.addPanel(new SiteRevisionDetailPanel(ruleSet));
		 return this;
	}

	 protected RevisionDetailBuilder buildWhenToRunPanel() {
		 ruleSetRevisionDetailsPanel.addPanel(new WhenToRunRevisionDetailPanel(ruleSet));
		 return this;
	}

	 protected RevisionDetailBuilder buildTitleFilterPanel() {
		 ruleSetRevisionDetailsPanel.addPanel(new TitleFilterRevisionDetailPanel(ruleSet)); 
		 return this;
	}

	 protected RevisionDetailBuilder buildRulePanel() {
		 ruleSetRevisionDetailsPanel.addPanel(new RuleRevisionDetailPanel(ruleSet));   
		 return this;
	}

	 public RevisionDetailBuilder buildRunTemplatePanel() {
		 ruleSetRevisionDetailsPanel.addPanel(new RunTemplateRevisionDetailPanel(ruleSet)); 
		 return this;
	}
	 
	 public RevisionDetailBuilder buildPriorityPanel() {
		 ruleSetRevisionDetailsPanel.addPanel(new PrioritizationRevisionDetailPanel(ruleSet)); 
		 return this;
	}
	 public RevisionDetailBuilder buildMsoPanel() {
		 ruleSetRevisionDetailsPanel.addPanel(new MsoRevisionDetailPanel(ruleSet)); 
		 return this;
	}
	 

	 
	 /**
	  * Wraps the collected panels into the container's widget; a builder should call this once for
	  * each getBuilder call.
	  */
	 public RuleSetRevisionDetailsContainer build() {
		 ruleSetRevisionDetailsPanel.initPanel();
		 return ruleSetRevisionDetailsPanel;
	 }


	public UIRuleSet getRuleSet() {
		return ruleSet;
	}


	/**
	 * Replacing the container here means a later getBuilder for the same package discards any
	 * sections not yet built.
	 */
	public void setRuleSet(UIRuleSet ruleSet) {
		this.ruleSet = ruleSet;
		this.ruleSetRevisionDetailsPanel = new RuleSetRevisionDetailsContainer(ruleSet.getRevision());
	}


}
