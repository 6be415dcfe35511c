/*
 * Holds the ordered NormalizationRule widgets of a rule set, with a container that shows them in
 * the same order and buttons to add a rule and to toggle reordering. Each rule's index has to
 * equal its position in the rules list, so reorder and removeRuleFromContainer renumber the
 * affected rules through setCurrentIndex after every change. getRules collects UIRules in list
 * order, and validate checks every rule.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.cms.rules.ui.client.data.UIRule;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class NormalizationRulePanel extends VerticalContainer implements Validatable {
	
	private RulesConstants myConstants = GWT.create(RulesConstants.class);
	protected List<NormalizationRule> rules = new ArrayList<NormalizationRule>();
	private VerticalContainer warningMessages = new VerticalContainer();
	private VerticalContainer rulesContainer = new VerticalContainer();
	/**
	 * Shared reorder state; each rule reads it when built, and the toggle button pushes every
	 * change to all existing rules.
	 */
	private boolean reorderEnabled;
	private ButtonWidget reorderButton;
	
	public NormalizationRulePanel(List<UIRule> rules) {
		buildUi(rules);
	}
	
	public List<UIRule> getRules() {
		List<UIRule> result = new ArrayList<UIRule>();
		for(NormalizationRule rule : rules) {
			UIRule newRule = rule.getRule();
			if(newRule != null)
				result.add(newRule);
		}
		return result;
	}

	private void buildUi(List<UIRule> uirules) {
		add(warningMessages);
		add(rulesContainer);
		add(buildButtons());
		for(UIRule rule : uirules) {
			// Passing rules.size() before the add numbers the rules 0, 1, 2… in input order.
			NormalizationRule widgRule = new NormalizationRule(rule, this,rules.size());
			rulesContainer.add(widgRule);
			rules.add(widgRule);
		}
	}
	
	public void removeRuleFromContainer(NormalizationRule rule) {
		// The index is read before removal; rules after that position shift down by one and are
		// renumbered, e.g. removing index 1 of 4 renumbers the old indexes 2 and 3 to 1 and 2, and
		// removing the last rule renumbers nothing.
		int ruleIndex = rule.getIndex();
		rulesContainer.remove(rule);
		rules.remove(rule);
		if(ruleIndex < rules.size()) {
			ListIterator<NormalizationRule> iterator = rules.listIterator(ruleIndex);
			while(iterator.hasNext()) {
				int index = iterator.nextIndex();
				iterator.next().setCurrentIndex(index);
			}	
		}
		
	}
	
	@Override
	public boolean validate() {
		// Every rule is validated rather than stopping at the first failure.
		boolean result = true;
		for(NormalizationRule rule : rules) {
			if(!rule.validate())
				result = false;
		}
		return result;
	}
	
	private Widget buildButtons() {
		HorizontalContainer container = new HorizontalContainer();
		container.add(buildReorderButton());
		container.add(createButton(myConstants.createRuleButtonLabel()));
		return container;
	}
	
	private ButtonWidget buildReorderButton() {
		reorderEnabled = false;
		reorderButton = new ButtonWidget(myConstants.enableReorder(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				reorderEnabled = !reorderEnabled;
				String text = reorderEnabled ? myConstants.disableReorder() : myConstants.enableReorder();
				reorderButton.setText(text);
				for(NormalizationRule rule : rules) {
					rule.enableReorder(reorderEnabled);
				}
				
			}
		});
		reorderButton.addStyleDependentName("action-button");
		reorderButton.addStyleName("rule-createRuleButton");
		return reorderButton;
	}
	
	private ButtonWidget createButton(String buttonName) {
		ButtonWidget button = new ButtonWidget(buttonName, new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// A new blank rule takes the next index and appears at the end.
				NormalizationRule panel = new NormalizationRule(NormalizationRulePanel.this, rules.size());
				rulesContainer.add(panel);
				rules.add(panel);
			}
		});
		button.addStyleDependentName("action-button");
		button.addStyleName("rule-createRuleButton");
		return button;
	}
	
	public void reorder(NormalizationRule rule, int newPos) {
		// The equality test uses the raw request; out-of-range positions are clamped to 0 or the
		// last index afterwards.
		if(newPos == rule.getIndex())
			return;
		//catch out of bounds
		if(newPos < 0)
			newPos = 0;
		else if(newPos > (rules.size() - 1))
			newPos = rules.size() - 1;
		
		//remove and re-add in new position
		rules.remove(rule.getIndex());
		rules.add(newPos, rule);
		// The list has already dropped the rule but the container still holds it, so moving down
		// inserts one slot further in the container, e.g. moving index 1 to 3 inserts at container
		// position 4.
		int containerPos = newPos;
		if(newPos > rule.getIndex())
			containerPos++;
		rulesContainer.insert(rule, containerPos);
		//reset indexes
		for(int i = rule.getIndex() < newPos ? rule.getIndex() : newPos; i < rules.size(); i++) {
			rules.get(i).setCurrentIndex(i);
		}
	}

	public boolean isReorderEnabled() {
		return reorderEnabled;
	}
	
}
