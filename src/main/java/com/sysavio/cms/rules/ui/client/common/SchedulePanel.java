/*
 * Lets a user choose whether a rule set runs on a schedule and edit that schedule. The checkbox,
 * together with the scheduleEnabled flag, decides whether the editor is usable, while
 * getScheduleInfo and validate look only at the checkbox. Warnings build up as HTML joined by <br>
 * and are also passed to a registered listener, so registerMessageListener must come first for the
 * listener to see them.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.widgets.SchedulingWidget2;
import com.ericsson.cms.scheduling.ui.client.widgets.SchedulingWidgetConfig;
import com.ericsson.cms.scheduling.ui.client.widgets.SchedulingWidgetFactory;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.sysavio.cms.portal.ui.title.client.criteria.Validatable;
import com.sysavio.cms.rules.ui.client.I18nRulesConstants;
import com.sysavio.cms.rules.ui.client.RulesComponent;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageEmitter;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageListener;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule of a rule set: a checkbox to run it on a schedule and the schedule editor of the
 * scheduler. Without the checkbox the rule set has no schedule.
 */
public class SchedulePanel extends VerticalContainer implements Validatable, IMessageEmitter {

	private final I18nRulesConstants myConstants = RulesComponent.getInstance().getConstants();

	private final CheckBoxWidget scheduleCheckBox = new CheckBoxWidget();

	private final SchedulingWidget2 schedulingWidget;

	private final HTMLWidget warnings = new HTMLWidget();

	private final List<String> validationMessages = new ArrayList<String>();

	private IMessageListener messageListener;

	/**
	 * Starts true, so only the checkbox governs the editor until setScheduleEnabled turns it off.
	 */
	private boolean scheduleEnabled = true;

	public SchedulePanel(ScheduleInfo scheduleInfo) {
		this(scheduleInfo, false);
	}

	/**
	 * @param batchEnabled whether the editor offers batches and a job limit
	 */
	public SchedulePanel(ScheduleInfo scheduleInfo, boolean batchEnabled) {
		setStyleName("rules-SchedulePanel");
		SchedulingWidgetConfig config = new SchedulingWidgetConfig();
		config.setShowOnDateRow(true);
		config.setShowEveryNDaysRow(true);
		config.setShowOnDayEveryNWeeksRow(true);
		config.setShowEveryNHourMinsRow(true);
		config.setBatchEnabled(batchEnabled);
		schedulingWidget = SchedulingWidgetFactory.create2(config);

		scheduleCheckBox.setText(myConstants.scheduleCheckBox());
		// A null schedule starts the rule set unscheduled; any non-null one checks the box.
		scheduleCheckBox.setValue(scheduleInfo != null);
		scheduleCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				updateEnabled();
			}
		});
		warnings.setStyleName("rules-SchedulePanel-warnings");

		add(warnings);
		add(scheduleCheckBox);
		add(schedulingWidget);
		if (scheduleInfo != null) {
			schedulingWidget.setScheduleInfo(scheduleInfo);
		}
		// The value-change handler is added after the checkbox value is set, so the initial
		// enabled state is applied here.
		updateEnabled();
	}

	/**
	 * The schedule, or null when the rule set is not scheduled.
	 */
	public ScheduleInfo getScheduleInfo() {
		// Values in the editor are kept but ignored while the box is unchecked.
		return scheduleCheckBox.getValue() ? schedulingWidget.getScheduleInfo() : null;
	}

	public void setScheduleEnabled(boolean enabled) {
		scheduleEnabled = enabled;
		updateEnabled();
	}

	public void setCheckBoxEnabled(boolean enabled) {
		scheduleCheckBox.setEnabled(enabled);
	}

	public void addWarningMessages(List<String> messages) {
		// Starting from the current HTML makes repeated calls accumulate: existing "a" plus
		// messages [b, c] gives "a<br>b<br>c".
		StringBuilder html = new StringBuilder(warnings.getHTML());
		for (String message : messages) {
			if (html.length() > 0) {
				html.append("<br>");
			}
			html.append(message);
		}
		warnings.setHTML(html.toString());
		// The listener gets the whole accumulated HTML, not just the new messages, and is not
		// called for an empty list.
		if (messageListener != null && !messages.isEmpty()) {
			messageListener.setErrorHTML(html.toString());
		}
	}

	public void clearWarningMessages() {
		// Clears only the panel's own display; what was sent to the listener stays.
		warnings.setHTML("");
	}

	@Override
	public void registerMessageListener(IMessageListener messageListener) {
		this.messageListener = messageListener;
	}

	/**
	 * A schedule, when chosen, must be valid for the scheduler.
	 */
	@Override
	public boolean validate() {
		// Cleared first so messages from an earlier run don't remain; with the box unchecked the
		// panel is always valid.
		validationMessages.clear();
		if (scheduleCheckBox.getValue()) {
			validationMessages.addAll(schedulingWidget.validate());
		}
		return validationMessages.isEmpty();
	}

	@Override
	public List<String> getValidationMessages() {
		// Returns the live list, which the next validate clears and refills.
		return validationMessages;
	}

	private void updateEnabled() {
		// With scheduleEnabled false the editor stays disabled whatever the checkbox shows.
		schedulingWidget.setEnabled(scheduleEnabled && scheduleCheckBox.getValue());
	}
}
