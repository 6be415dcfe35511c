/*
 * Edits a rule set's title filter as a criteria tree, optionally with a criteria mode selector
 * above it. A mode change in the selector resets the criteria list and is re-fired as a selection
 * event from this panel to handlers added through addSelectionHandler. validate checks the
 * criteria list, records a message and forwards any error to a registered message listener.
 * getTitleFilter builds a new filter from the current widgets.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaListingPanel;
import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaModeSelector;
import com.sysavio.cms.portal.ui.title.client.criteria.PredicateList;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageEmitter;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageListener;

import java.util.ArrayList;
import java.util.List;

public class TitleFilterPanel extends VerticalPanel implements Validatable, IMessageEmitter, HasSelectionHandlers<UiCriteriaMode> {

	private I18nRulesConstants myConstants = new I18nRulesConstants();

	private CriteriaListingPanel titleFilterListPanel;
	private CriteriaModeSelector modeSelector;
	List<String> validationMessages = new ArrayList<String>();

	protected IMessageListener messageListener;



	/**
	 * Fixed to episode mode with no selector. As a result, getTitleFilter does not set the
	 * filter's criteria mode, and validate has nothing to lock.
	 */
	public TitleFilterPanel(UIRuleSet ruleSet) {
		// create the basic criteria list panel
		IUITitleFilterNode root = ruleSet.getTitleFilter().getRootNode();
		BaseOperator op = new BaseOperator();

		titleFilterListPanel = new CriteriaListingPanel(UiCriteriaMode.EPISODE, root, op);
		add(titleFilterListPanel);
	}

	/**
	 * An existing rule set shows its saved mode, locked against change, while a new one keeps the
	 * selector's default. setValue runs before the selection listener is registered, so setting
	 * the saved mode does not reset the criteria. The mode is also read before the listing panel
	 * is created, so the panel starts in that mode.
	 */
	public TitleFilterPanel(SelectionHandler<UiCriteriaMode> critModeHandler, UIRuleSet ruleSet) {
		addSelectionHandler(critModeHandler);
		modeSelector = new CriteriaModeSelector();
		if(!ruleSet.isNew()){
			modeSelector.setValue(ruleSet.getTitleFilter().getCriteriaMode());
			modeSelector.setLocked(true);
		}

		modeSelector.addSelectionHandler(new SelectionHandler<UiCriteriaMode>() {
			public void onSelection(SelectionEvent<UiCriteriaMode> event) {
				titleFilterListPanel.setCriteriaMode(event.getSelectedItem());
				titleFilterListPanel.resetCriteria();
				SelectionEvent.fire(TitleFilterPanel.this, event.getSelectedItem());
			}
		});

		// create the basic criteria list panel
		IUITitleFilterNode root = ruleSet.getTitleFilter().getRootNode();
		BaseOperator op = new BaseOperator();
		titleFilterListPanel = new CriteriaListingPanel(modeSelector.getValue(), root, op);
		add(modeSelector);
		add(titleFilterListPanel);
	}

	@Override
	public boolean validate() {
		validationMessages.clear();
		resetMessagePanel();
		boolean isValid = titleFilterListPanel.validate();
		if(modeSelector != null && isValid){
			modeSelector.setLocked(true);
		}
		if (!isValid) {
			validationMessages.add(myConstants.titleFilterValidationError());
			setErrorMessage(myConstants.titleFilterValidationError());
		}
		return isValid;
	}

	@Override
	public List<String> getValidationMessages() {
		return validationMessages;
	}

	/**
	 * Builds a new filter on every call. When the root predicate list is hidden, the filter's root
	 * is an empty list node.
	 */
	public UITitleFilter getTitleFilter() {
		UITitleFilter filter = new UITitleFilter();
		UITitleFilterListNode tree = new UITitleFilterListNode();
		if (modeSelector != null) {
			filter.setCriteriaMode(modeSelector.getValue());
		}
		PredicateList root = titleFilterListPanel.getRoot();
		if (root.isVisible()) {
			titleFilterListPanel.populateTree(tree, root);
		}
		filter.setRootNode(tree);
		return filter;
	}

	public HandlerRegistration addSelectionHandler(SelectionHandler<UiCriteriaMode> handler) {
		return addHandler(handler, SelectionEvent.getType());
	}

	@Override
	public void registerMessageListener(IMessageListener messageListener) {
		this.messageListener = messageListener;
	}

	/**
	 * Without a registered listener, both error messages and resets are silently dropped.
	 */
	protected void setErrorMessage(String errorMessage) {
		if (messageListener != null) {
			messageListener.setErrorMessage(errorMessage);
		}
	}

	protected void resetMessagePanel() {
		if (messageListener != null) {
			messageListener.reset();
		}
	}


}
