package com.sysavio.cms.portal.ui.title.client.criteria;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;

/**
 * Chooses whether criteria apply to episodes or to series (EPISODE first, the default). Choosing
 * fires a SelectionEvent with the mode; a locked selector cannot be changed.
 */
public class CriteriaModeSelector extends Composite implements HasSelectionHandlers<UiCriteriaMode> {

	private static final UiCriteriaMode[] MODES = { UiCriteriaMode.EPISODE, UiCriteriaMode.SERIES };

	private final ListBox listBox = new ListBox();

	public CriteriaModeSelector() {
		I18nTitleConstants constants = new I18nTitleConstants();
		listBox.addItem(constants.episode(), UiCriteriaMode.EPISODE.name());
		listBox.addItem(constants.series(), UiCriteriaMode.SERIES.name());
		listBox.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				SelectionEvent.fire(CriteriaModeSelector.this, getValue());
			}
		});
		initWidget(listBox);
	}

	public UiCriteriaMode getValue() {
		return MODES[Math.max(listBox.getSelectedIndex(), 0)];
	}

	/**
	 * A mode other than EPISODE and SERIES leaves the choice as it is.
	 */
	public void setValue(UiCriteriaMode mode) {
		for (int i = 0; i < MODES.length; i++) {
			if (MODES[i] == mode) {
				listBox.setSelectedIndex(i);
			}
		}
	}

	public void setLocked(boolean locked) {
		listBox.setEnabled(!locked);
	}

	@Override
	public HandlerRegistration addSelectionHandler(SelectionHandler<UiCriteriaMode> handler) {
		return addHandler(handler, SelectionEvent.getType());
	}
}
