/*
 * Renders the when-to-run section of a rule set revision: first the events that trigger it, then
 * its time schedule. Only enabled events are listed. The schedule part always states whether a
 * schedule exists. If one does, it adds start date, end date and a recurrence row whose layout
 * depends on the schedule type. Rule sets of the processing package with a positive job limit also
 * get a job-size row.
 */
package com.sysavio.cms.rules.ui.client.revision;

import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIEvent;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;

import java.util.ArrayList;
import java.util.List;

public class WhenToRunRevisionDetailPanel extends BaseRuleRevisionDetailPanel {
	public WhenToRunRevisionDetailPanel(UIRuleSet ruleSet) {
		super(ruleSet, BaseRuleRevisionPanel.constants.wizardEventSchedule());
	}

	@Override
	public Widget initContentWidget(UIRuleSet ruleSet) {
		VerticalPanel verticalPanel = new VerticalPanel();
		verticalPanel.add(constructEventSchedule(ruleSet));
		verticalPanel.add(constructTimeSchedule(ruleSet));
		return verticalPanel;
	}

	private Widget constructEventSchedule(UIRuleSet ruleSet) {
		VerticalPanel verticalPanel = new VerticalPanel();
		
		// The events list is iterated without a null check, so getEvents must return a list,
		// possibly empty.
		List<UIEvent> uiEvents = ruleSet.getEvents();
		List<UIEvent> enabledEvents = new ArrayList<UIEvent>();
		//Only include enabled events in the history
		for(UIEvent event : uiEvents) {		
			if(event.isEnabled())
				enabledEvents.add(event);
		}

		// The heading is added before the event check, so with no enabled events the section still
		// shows its title with nothing under it.
		verticalPanel.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.constants.wizardEventSelection() + colonDelemiter)));

		if (!enabledEvents.isEmpty()) {
			for(UIEvent event : enabledEvents) {
				Widget label = valueLabel(getListStyleStr(
						BaseRuleRevisionPanel.constants.getString(event.getEventType().getDisplayNameKey())));
				label.addStyleName("ruleset-history-double-margin-left-style");
				verticalPanel.add(createFlowPanel(label));
			}	
			
			return verticalPanel;
		} else {
			return verticalPanel;
		}
	}
	
	private Widget constructTimeSchedule(UIRuleSet ruleSet) {
		VerticalPanel verticalPanel = new VerticalPanel();
		
		verticalPanel.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.constants.wizardScheduleSelection() + colonDelemiter)));

		ScheduleInfo scheduleInfo = ruleSet.getScheduleInfo();
		// A null schedule shows "no" and skips the start, end and recurrence rows entirely.
		boolean hasScheduleInfo = scheduleInfo != null;
		verticalPanel.add(keyValueLabel(BaseRuleRevisionPanel.constants.scheduleCheckBox(), getYesOrNo(hasScheduleInfo)));

		if (hasScheduleInfo) {
			verticalPanel.add(startDateLabel(scheduleInfo));
			verticalPanel.add(endDateLabel(scheduleInfo));
			verticalPanel.add(schedulePanel(scheduleInfo));
		}
		
		// The job limit row appears only for the processing package and only when the limit is
		// above zero. A limit of 500 reads: limit label, "500", titles label. A zero limit adds
		// nothing.
		if(Packages.PROCESSING.equals(ruleSet.getPackageId())) {
			if(ruleSet.getJobLimit()>0) {
				verticalPanel.add(limitJobSizePanel(ruleSet.getJobLimit()));
			}
		}
		
		return verticalPanel;
	}

	private Widget limitJobSizePanel(int jobLimit) {
		FlowPanel flowPanel = createFlowPanel();
		flowPanel.add(valueLabel(BaseRuleRevisionPanel.schedulingConstants.limitJobSizeLabel()));
		flowPanel.add(valueLabel(String.valueOf(jobLimit)));
		flowPanel.add(valueLabel(BaseRuleRevisionPanel.schedulingConstants.titlesLabel()));
		flowPanel.addStyleName("ruleset-history-double-margin-left-style");
		return flowPanel;
	}

	/**
	 * Shows the start date string exactly as the schedule returns it, after a bold label.
	 */
	private Widget startDateLabel(ScheduleInfo scheduleInfo) {
		FlowPanel flowPanel = createFlowPanel();
		flowPanel.add(boldLabel(BaseRuleRevisionPanel.schedulingConstants.startDate()));
		flowPanel.add(valueLabel(scheduleInfo.getStrStartDate()));
		flowPanel.addStyleName("ruleset-history-double-margin-left-style");
		return flowPanel;
	}

	private Widget endDateLabel(ScheduleInfo scheduleInfo) {
		FlowPanel flowPanel = createFlowPanel();
		flowPanel.add(boldLabel(BaseRuleRevisionPanel.schedulingConstants.endDate()));
		flowPanel.add(valueLabel(scheduleInfo.getStrEndDate()));
		flowPanel.addStyleName("ruleset-history-double-margin-left-style");
		return flowPanel;
	}

	private Widget schedulePanel(ScheduleInfo scheduleInfo) {
		ScheduleType sType = scheduleInfo.getScheduleType();
		FlowPanel flowPanel = createFlowPanel();
		// Switching on the enum requires a non-null schedule type. Any type not listed falls to
		// the default, which adds an empty panel, so the row still appears with its indentation.
		switch(sType) {
		case ON_DATE:
			constructOnDatePanel(flowPanel, scheduleInfo);
			break;
		case EVERY_N_DAYS:
			constructEveryNDaysLabel(flowPanel,scheduleInfo);
			break;
		case ON_DAY_EVERY_N_WEEKS:
			constructOnDayEveryNWeeksPanel(flowPanel,scheduleInfo);
			break;
		case EVERY_N_HOURMINS:
			constructEveryNHourMinsPanel(flowPanel,scheduleInfo);
			break;
		default:
			flowPanel.add(emptyPanel());
		}
		
		flowPanel.addStyleName("ruleset-history-double-margin-left-style");
		
		return flowPanel;
	}

	private void constructEveryNHourMinsPanel(FlowPanel flowPanel, ScheduleInfo scheduleInfo) {
		flowPanel.add(boldLabel(BaseRuleRevisionPanel.schedulingConstants.everyLabel()));
		// Every-hours layout: every label, the count, hours label, start-at label, then the time.
		// For a count of 2 the second widget shows "2".
		flowPanel.add(valueLabel(String.valueOf(scheduleInfo.getnHourMins())));
		flowPanel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.hours()));
		flowPanel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.startAtLabel()));
		flowPanel.add(valueLabel(getScheduleSpecificTime(scheduleInfo)));
	}

	private void constructOnDayEveryNWeeksPanel(FlowPanel flowPanel, ScheduleInfo scheduleInfo) {
		flowPanel.add(boldLabel(BaseRuleRevisionPanel.schedulingConstants.onLabel()));
		// The day-of-week enum name is lowercased and used as a lookup key; for example, MONDAY
		// becomes "monday". The scheduling constants therefore need a lowercase key for each day.
		flowPanel.add(valueLabel(BaseRuleRevisionPanel.schedulingConstants.getString(scheduleInfo.getDayOfWeek().name().toLowerCase())));
		flowPanel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.everyLabel()));
		flowPanel.add(valueLabel(String.valueOf(scheduleInfo.getnWeeks())));
		flowPanel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.weeksAtLabel()));
		flowPanel.add(valueLabel(getScheduleSpecificTime(scheduleInfo)));
	}

	private void constructEveryNDaysLabel(FlowPanel flowPanel, ScheduleInfo scheduleInfo) {
		flowPanel.add(boldLabel(BaseRuleRevisionPanel.schedulingConstants.everyLabel()));
		// Every-days layout: every label, the day count, days-at label, then the time of day.
		flowPanel.add(valueLabel(String.valueOf(scheduleInfo.getnDays())));
		flowPanel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.daysAtLabel()));
		flowPanel.add(valueLabel(getScheduleSpecificTime(scheduleInfo)));
	}

	private void constructOnDatePanel(FlowPanel flowPanel, ScheduleInfo scheduleInfo) {
		flowPanel.add(boldLabel(BaseRuleRevisionPanel.schedulingConstants.onLabel()));
		// The specific date is shown as the string the schedule returns, followed by the at label
		// and the time.
		flowPanel.add(valueLabel(scheduleInfo.getSpecificDate()));
		flowPanel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.atLabel()));
		flowPanel.add(valueLabel(getScheduleSpecificTime(scheduleInfo)));
	}
}
