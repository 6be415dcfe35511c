/*
 * A schedule editor row for "every N hours or minutes, starting at a time", built from a number
 * box, a unit list, a fixed hours label and a TimeEntryWidget. setScheduleInfo fills the controls
 * from a ScheduleInfo, and getScheduleInfo reads them back into a new one. validate checks N
 * against a range that depends on the unit, then adds the time entry's own messages. When
 * isOnlyHour is true, the unit list is hidden behind the hours label, unless a loaded schedule
 * uses minutes; then the list stays visible and flagged. The static getScheduleInfoString turns a
 * ScheduleInfo into one line of text.
 */
package com.ericsson.cms.scheduling.ui.client.widgets;

import com.ericsson.cms.scheduling.ui.client.SchedulerComponent;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingConstants;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingMessages;
import com.ericsson.cms.scheduling.ui.client.data.AmPm;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Every n hour or minutes Widget Row
 * 
 */
public class EveryNHourMinsRow extends SchedulingWidgetRow {

    /**
     * Allowed N per unit is 1 to 23 hours or 10 to 59 minutes, and validate picks the pair from
     * the selected list index.
     */
    private static final int MIN_N_HOURS = 1;
    private static final int MAX_N_HOURS = 23;
    private static final int MIN_N_MINS = 10;
    private static final int MAX_N_MINS = 59;
    /**
     * CSS class that marks the unit list when minutes are chosen but only hours are allowed.
     */
    private static final String TIMEBOX_ERROR_STYLE = "schedule-timebox-error";
    LabelWidget hourLabel;
    TextBoxWidget nHourMinsBox;
    ListBoxWidget<String> timeUnitBox;
    TimeEntryWidget timeEntryWidget;
    private static final String HOUR_LABEL_STYLE = "scheduler-widget-hours-label";
    static I18nSchedulingConstants schedulingConstants = new I18nSchedulingConstants();
    static I18nSchedulingMessages schedulingMessages = new I18nSchedulingMessages();
    /**
     * Set in the constructor; updateTimeUnitWidget and validate unbox it, so it must be non-null
     * by then.
     */
    private Boolean isOnlyHour;

    public EveryNHourMinsRow() {
        // The flag must be set before buildUI, which uses it to choose the starting visibility of
        // the unit list and the hours label.
        setIsOnlyHour(SchedulerComponent.isOnlyHour());
        buildUI();
    }

    private void buildUI() {
        LabelWidget everyLabel = new LabelWidget(schedulingConstants.everyLabel());
        add(everyLabel);

        nHourMinsBox = new TextBoxWidget();
        nHourMinsBox.setVisibleLength(4);
        add(nHourMinsBox);
        
        timeUnitBox = new ListBoxWidget<String>();
		// Any change of unit clears the error flag that validate or updateTimeUnitWidget may have
		// set.
		timeUnitBox.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				timeUnitBox.removeStyleName(TIMEBOX_ERROR_STYLE);

			}
		});
        // Hours is added first and minutes second, and setScheduleInfo, reset and validate rely on
        // index 0 meaning HOURS and index 1 meaning MINUTES. Each label is looked up by the
        // lowercased enum name, and each value is the enum name.
        timeUnitBox.addItem(schedulingConstants.getString(TimeUnit.HOURS.name().toLowerCase()), TimeUnit.HOURS.name());
        timeUnitBox.addItem(schedulingConstants.getString(TimeUnit.MINUTES.name().toLowerCase()), TimeUnit.MINUTES.name());
        timeUnitBox.setSelectedIndex(0);
        // The list starts shown only when minutes are allowed, with the fixed hours label shown
        // otherwise; updateTimeUnitWidget later decides which of the two is visible.
        timeUnitBox.setVisible(!Boolean.TRUE.equals(isOnlyHour()));
        add(timeUnitBox);
        
        hourLabel = new LabelWidget(schedulingConstants.hours());
        hourLabel.addStyleName(HOUR_LABEL_STYLE);
        hourLabel.setVisible(Boolean.TRUE.equals(isOnlyHour()));
        add(hourLabel);

        LabelWidget labelStartAt = new LabelWidget(schedulingConstants.startAtLabel());
        add(labelStartAt);
        timeEntryWidget = new TimeEntryWidget();
        add(timeEntryWidget);
    }

    /**
     * Chooses which unit control is shown after a schedule loads. With only hours allowed, a
     * non-minutes unit shows the hours label, while a minutes unit keeps the list visible and
     * flagged so the user must change it. In every other case the list is shown without the flag.
     * It reads the unit through getScheduleInfo, which parses the number box, so it must run after
     * the box is filled.
     */
    private void updateTimeUnitWidget()
    {
    	if(isOnlyHour() && getScheduleInfo().getTimeUnit() != TimeUnit.MINUTES.name())
    	{
            timeUnitBox.setVisible(false);
            hourLabel.setVisible(true);
            timeUnitBox.removeStyleName(TIMEBOX_ERROR_STYLE);
    	}
    	else if(isOnlyHour() && getScheduleInfo().getTimeUnit() == TimeUnit.MINUTES.name())
    	{
    		timeUnitBox.setVisible(true);
            hourLabel.setVisible(false);
    		timeUnitBox.addStyleName(TIMEBOX_ERROR_STYLE);
    	}
    	else
    	{
            timeUnitBox.setVisible(true);
            hourLabel.setVisible(false);
            timeUnitBox.removeStyleName(TIMEBOX_ERROR_STYLE);
    	}
    }
    
    @Override
    public ScheduleType getScheduleType() {
        return ScheduleType.EVERY_N_HOURMINS;
    }

    @Override
    public ScheduleInfo getScheduleInfo() {
        // Builds a new object on each call. Integer.parseInt throws NumberFormatException for
        // empty or non-numeric text, so call validate first. The unit stored is the item value,
        // such as HOURS, not the display text.
        ScheduleInfo scheduleInfo = new ScheduleInfo();
        scheduleInfo.setScheduleType(getScheduleType());
        scheduleInfo.setnHourMins(Integer.parseInt(nHourMinsBox.getText()));
        int selectIndex = timeUnitBox.getSelectedIndex();
        scheduleInfo.setTimeUnit(timeUnitBox.getItem(selectIndex));
        scheduleInfo.setSpecificTime(timeEntryWidget.getTime());
        return scheduleInfo;
    }

    @Override
    public void setScheduleInfo(ScheduleInfo scheduleInfo) {
        // A unit other than HOURS or MINUTES leaves the current selection unchanged, and a null
        // unit throws here.
        nHourMinsBox.setText(String.valueOf(scheduleInfo.getnHourMins()));
        String strTimeUnit = scheduleInfo.getTimeUnit();
        if (strTimeUnit.equals(TimeUnit.HOURS.name())) {
            timeUnitBox.setSelectedIndex(0);
        }else if (strTimeUnit.equals(TimeUnit.MINUTES.name())) {
            timeUnitBox.setSelectedIndex(1);
        }
        timeEntryWidget.setTime(scheduleInfo.getSpecificTime());
        // Runs last so the visibility reflects the unit and number just set.
        updateTimeUnitWidget();
    }

    @Override
    public void reset() {
        super.reset();
        nHourMinsBox.setText(null);
        timeUnitBox.setSelectedIndex(0);
        timeEntryWidget.reset();
    }
    
    /**
     * Gives the localized display text of the selected unit for use in messages, unlike
     * getScheduleInfo, which stores the enum name.
     */
    private String getSelectedTimeUnit() {
		return timeUnitBox.getItemText(timeUnitBox.getSelectedIndex());
    }

    @Override
    public List<String> validate() {
        List<String> validationMessages = new ArrayList<String>();
        String nHourMinsBoxText = nHourMinsBox.getText();
        if (nHourMinsBoxText != null && !nHourMinsBoxText.isEmpty()) {
            // The range defaults to hours. For example, 5 with minutes selected is below 10, and
            // 30 with hours selected is above 23.
            int min = MIN_N_HOURS;
            int max = MAX_N_HOURS;
            if (timeUnitBox.getSelectedIndex() == 0) {
                min = MIN_N_HOURS;
                max = MAX_N_HOURS;
            } else if (timeUnitBox.getSelectedIndex() == 1) {
                min = MIN_N_MINS;
                max = MAX_N_MINS;
            }
            try {
                int nHourMins = Integer.parseInt(nHourMinsBoxText);
                if (nHourMins < min) {
                     validationMessages.add(schedulingMessages
                            .numTimeRequiredInteger(
                                getSelectedTimeUnit(), min));
                }
                if (nHourMins > max) {
                    validationMessages.add(schedulingMessages
                            .numTimeExceed(
                                getSelectedTimeUnit(), max));
                }
                // This check runs apart from the range checks. So 30 minutes in only-hours mode
                // gets just this message, while 5 minutes gets both the minimum message and this
                // one.
                if (isOnlyHour() && (getScheduleInfo().getTimeUnit() == TimeUnit.MINUTES.name())) {
                	validationMessages.add(schedulingMessages.timeUnitMustBeHour());
                	timeUnitBox.addStyleName(TIMEBOX_ERROR_STYLE);
                }
            } catch (NumberFormatException exception) {
                // Text that is not an integer gets the below-minimum message; for example, "abc"
                // with hours reports the minimum of 1.
                validationMessages.add(schedulingMessages
                        .numTimeRequiredInteger(
                            getSelectedTimeUnit(), min));
            }
        } else {
            // Null or empty text gets a required message and skips the range and unit checks.
            validationMessages.add(schedulingMessages
                            .numTimeRequired(
                                getSelectedTimeUnit()));
        }

        // The time entry's messages are always appended after this row's own messages, whatever
        // the number check found.
        validationMessages.addAll(timeEntryWidget.validate());
        return validationMessages;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        nHourMinsBox.setEnabled(enabled);
        timeUnitBox.setEnabled(enabled);
        timeEntryWidget.setEnabled(enabled);
    }

    /**
     * Returns an empty string for null. Otherwise it joins, with spaces, the every label, N, the
     * localized unit, the start-at label, and the time lowercased with the AmPm am and pm texts
     * replaced by their localized constants.
     */
    public static String getScheduleInfoString(ScheduleInfo scheduleInfo) {
        String scheduleInfoString = "";
        if (scheduleInfo != null) {
            scheduleInfoString = schedulingConstants.everyLabel();
            scheduleInfoString += " ";
            scheduleInfoString += Integer.toString(scheduleInfo
                    .getnHourMins());
            scheduleInfoString += " ";
            // The unit is looked up by its lowercased value, the same key buildUI used for the
            // list labels.
            scheduleInfoString += schedulingConstants.getString(
                    scheduleInfo.getTimeUnit().toLowerCase());
            scheduleInfoString += " ";
            scheduleInfoString += schedulingConstants.startAtLabel();
            scheduleInfoString += " ";
            scheduleInfoString += scheduleInfo.getSpecificTime().toLowerCase()
                    .replaceAll(AmPm.am.toString(), schedulingConstants.am())
                    .replaceAll(AmPm.pm.toString(), schedulingConstants.pm());
        }
        return scheduleInfoString;
    }

	public Boolean isOnlyHour() {
		return isOnlyHour;
	}

	/**
	 * Changing the flag after construction does not update the visible controls until the next
	 * setScheduleInfo.
	 */
	public void setIsOnlyHour(Boolean isOnlyHour) {
		this.isOnlyHour = isOnlyHour;
	}

}
