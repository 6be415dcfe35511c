package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.event.shared.GwtEvent;

/**
 * An event class for handling rule move up/down events.
 *
 */
public class RuleReorderEvent extends GwtEvent<RuleReorderHandler> {
	
	/**
	 * One shared type instance, so every handler registered under TYPE receives all reorder
	 * events.
	 */
	public static final Type<RuleReorderHandler> TYPE = new Type<RuleReorderHandler>();
	private INormalizationRuleForm rule;
	/**
	 * The index is stored as given; no range check is made here.
	 */
	private int newIndex;
	
	/**
	 * Constructor.
	 * 
	 * @param rule 		The rule tab which should be moved to the indicated position.
	 * @param newIndex 	The new index position of the rule.
	 */
	public RuleReorderEvent(INormalizationRuleForm rule, int newIndex) {
		setRule(rule);
		setNewIndex(newIndex);
	}

	@Override
	protected void dispatch(RuleReorderHandler handler) {
		// The handler receives this event and reads the rule and its target index from it.
		handler.reorder(this);
	}

	@Override
	public Type<RuleReorderHandler> getAssociatedType() {
		return TYPE;
	}
	
	/**
	 * Set the rule asset to be reordered.
	 * 
	 * @param rule The rule to be reordered.
	 */
	public void setRule(INormalizationRuleForm rule) {
		this.rule = rule;
	}

	/**
	 * Return the rule to be reordered.
	 * 
	 * @return the rule to be reordered.
	 */
	public INormalizationRuleForm getRule() {
		return rule;
	}

	/**
	 * Set the new index position of the rule.
	 * 
	 * @param newIndex The new index of the rule.
	 */
	public void setNewIndex(int newIndex) {
		this.newIndex = newIndex;
	}

	/**
	 * Get the new index of the rule.
	 * 
	 * @return the new index of the rule.
	 */
	public int getNewIndex() {
		return newIndex;
	}

	
}
