/*
 * Builds the schedule rule editor as a vertical stack: one row per schedule type that the config
 * flags, then a job size limit row that is shown only when batches are enabled. Data moves through
 * SchedulingWidgetRow subclasses. setScheduleInfo clears every row, checks the row whose type
 * matches and fills it. getScheduleInfo asks the first checked row for a fresh ScheduleInfo and
 * adds the batch flag and job limit. validate should run before getScheduleInfo, because the
 * getters parse typed numbers with Integer.parseInt and throw on text that is not a number. The
 * static helpers turn a saved ScheduleInfo into a sentence for schedule lists.
 */
package com.ericsson.cms.scheduling.ui.client.widgets;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingConstants;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingMessages;
import com.ericsson.cms.scheduling.ui.client.data.AmPm;
import com.ericsson.cms.scheduling.ui.client.data.BeforeAfter;
import com.ericsson.cms.scheduling.ui.client.data.DayOfWeek;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.sysavio.neptune.widgettoolkit.client.util.GWTDateFormatUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The schedule rule editor: one row per schedule type that the configuration shows, of which
 * the checked one gives the ScheduleInfo; with batches enabled, a job size limit below.
 */
public class SchedulingWidget extends VerticalContainer {

    /**
     * MAX_DAYS is the inclusive upper bound that validateNumber applies to the day counts of the
     * every n days row and the n days from metadata row. MAX_WEEKS is the bound for the weeks row.
     */
    private static final int MAX_DAYS = 365;
    private static final int MAX_WEEKS = 52;

    /**
     * These are static so that the static getScheduleInfoString and the nested rows can read
     * labels and messages without a widget instance.
     */
    static I18nSchedulingConstants schedulingConstants = new I18nSchedulingConstants();
    static I18nSchedulingMessages schedulingMessages = new I18nSchedulingMessages();

    /**
     * Rows are kept in insertion order, which is both the display order and the order in which
     * getSelectedSchedulingWidgetRow searches for a checked row.
     */
    private final List<SchedulingWidgetRow> rows = new ArrayList<SchedulingWidgetRow>();
    private final HorizontalContainer batchRow = new HorizontalContainer();
    private final TextBoxWidget jobLimitBox = new TextBoxWidget();
    /**
     * The flag is kept apart from batchRow's visibility because getScheduleInfo and validate read
     * it to decide whether the job limit counts.
     */
    private boolean batchEnabled;

    /**
     * Rows are built in a fixed order and only when flagged. If the config flags none, rows stays
     * empty, getScheduleInfo always returns null and validate always reports that a schedule type
     * is required.
     */
    public SchedulingWidget(SchedulingWidgetConfig config) {
        if (config.isShowOnDateRow()) {
            rows.add(new OnDateRow());
        }
        if (config.isShowEveryNDaysRow()) {
            rows.add(new EveryNDaysRow());
        }
        if (config.isShowOnDayEveryNWeeksRow()) {
            rows.add(new OnDayEveryNWeeksRow());
        }
        if (config.isShowNDaysFromMetadataRow()) {
            rows.add(new NDaysFromMetadataRow());
        }
        if (config.isShowEveryNHourMinsRow()) {
            rows.add(new EveryNHourMinsRow());
        }
        for (SchedulingWidgetRow row : rows) {
            add(row);
        }
        // The batch row is added after every schedule row, so it sits at the bottom. When batches
        // are off it is hidden rather than removed, so the box keeps its text.
        batchRow.setVerticalAlignment(ALIGN_MIDDLE);
        batchRow.add(new LabelWidget(schedulingConstants.limitJobSizeLabel()));
        jobLimitBox.setVisibleLength(6);
        batchRow.add(jobLimitBox);
        batchRow.add(new LabelWidget(schedulingConstants.titlesLabel()));
        add(batchRow);
        // This must come after batchRow is filled and added, because it sets batchRow's
        // visibility.
        batchEnabled(config.isBatchEnabled());
    }

    /** Shows or hides the job size limit. */
    public void batchEnabled(boolean enabled) {
        this.batchEnabled = enabled;
        batchRow.setVisible(enabled);
    }

    /**
     * Returns the first checked row in list order, or null. If several rows are checked, the
     * earliest one wins.
     */
    public SchedulingWidgetRow getSelectedSchedulingWidgetRow() {
        for (SchedulingWidgetRow row : rows) {
            if (row.isChecked()) {
                return row;
            }
        }
        return null;
    }

    public ScheduleType getScheduleType() {
        SchedulingWidgetRow row = getSelectedSchedulingWidgetRow();
        return row == null ? null : row.getScheduleType();
    }

    /** The schedule of the checked row (null when none is checked). */
    public ScheduleInfo getScheduleInfo() {
        SchedulingWidgetRow row = getSelectedSchedulingWidgetRow();
        if (row == null) {
            return null;
        }
        // Each shown row builds a new ScheduleInfo on every call. The batch fields are then added
        // to that object.
        ScheduleInfo scheduleInfo = row.getScheduleInfo();
        scheduleInfo.setBatchEnabled(batchEnabled);
        // The job limit is copied only when batches are enabled and the box is not blank.
        // Otherwise it keeps the ScheduleInfo default. For example, " 25 " is trimmed to 25, while
        // "abc" would throw NumberFormatException here, so validate must pass first.
        if (batchEnabled && jobLimitBox.getText() != null && !jobLimitBox.getText().trim().isEmpty()) {
            scheduleInfo.setJobLimit(Integer.parseInt(jobLimitBox.getText().trim()));
        }
        return scheduleInfo;
    }

    public void setScheduleInfo(ScheduleInfo scheduleInfo) {
        // Reset runs first so that the previous type's check mark and field values do not remain.
        // A null schedule therefore leaves a blank, unchecked editor.
        reset();
        if (scheduleInfo == null) {
            return;
        }
        for (SchedulingWidgetRow row : rows) {
            // Only the row of the saved type is checked and filled. If the config hid that row,
            // nothing is checked and getScheduleInfo returns null.
            if (row.getScheduleType() == scheduleInfo.getScheduleType()) {
                row.setChecked(true);
                row.setScheduleInfo(scheduleInfo);
            }
        }
        // A limit of zero or below leaves the box empty, because reset already cleared it. Such a
        // limit reads back as no limit.
        if (scheduleInfo.getJobLimit() > 0) {
            jobLimitBox.setText(String.valueOf(scheduleInfo.getJobLimit()));
        }
    }

    public void reset() {
        for (SchedulingWidgetRow row : rows) {
            row.setChecked(false);
            row.reset();
        }
        jobLimitBox.setText(null);
    }

    /**
     * An empty list means the input is valid. With no checked row, only the schedule type message
     * is returned and the row checks are skipped.
     */
    public List<String> validate() {
        List<String> messages = new ArrayList<String>();
        SchedulingWidgetRow row = getSelectedSchedulingWidgetRow();
        if (row == null) {
            messages.add(schedulingConstants.scheduleTypeRequired());
            return messages;
        }
        messages.addAll(row.validate());
        String jobLimit = jobLimitBox.getText();
        // The job limit is optional: a blank box passes. It is checked only when batches are
        // enabled, so text in a hidden box does not block saving. Zero, negatives and non-numbers
        // share one message, for example "0" fails the <= 0 test and "12a" throws and is caught.
        if (batchEnabled && jobLimit != null && !jobLimit.trim().isEmpty()) {
            try {
                if (Integer.parseInt(jobLimit.trim()) <= 0) {
                    messages.add(schedulingMessages.jobLimtEitherNotNumberOrWholeNumber());
                }
            } catch (NumberFormatException e) {
                messages.add(schedulingMessages.jobLimtEitherNotNumberOrWholeNumber());
            }
        }
        return messages;
    }

    /**
     * Every row receives the tree. The n days from metadata row passes it on to its
     * MetadataFieldWidget so the shown field name can be resolved.
     */
    public void setMetadataTree(UiMetadataTree metadataTree) {
        for (SchedulingWidgetRow row : rows) {
            row.setMetadataTree(metadataTree);
        }
    }

    /**
     * The job limit box follows the same enabled state even while it is hidden.
     */
    public void setEnabled(boolean enabled) {
        for (SchedulingWidgetRow row : rows) {
            row.setEnabled(enabled);
        }
        jobLimitBox.setEnabled(enabled);
    }

    /** The schedule in words, as the schedule lists show it. */
    public static String getScheduleInfoString(ScheduleInfo scheduleInfo) {
        // An empty string lets a list show a row that has no schedule, or no schedule type,
        // without failing.
        if (scheduleInfo == null || scheduleInfo.getScheduleType() == null) {
            return "";
        }
        switch (scheduleInfo.getScheduleType()) {
        case ON_DATE:
            // The stored date is in the common format and is converted to the global display
            // format. The time goes through time(), which lowercases it and swaps in the localized
            // am/pm text.
            return schedulingConstants.onLabel() + " "
                    + GWTDateFormatUtil.changeDateFormatFromCommonToGlobal(scheduleInfo.getSpecificDate()) + " "
                    + schedulingConstants.atLabel() + " " + time(scheduleInfo);
        case EVERY_N_DAYS:
            return schedulingConstants.everyLabel() + " " + scheduleInfo.getnDays() + " "
                    + schedulingConstants.daysAtLabel() + " " + time(scheduleInfo);
        case ON_DAY_EVERY_N_WEEKS:
            return schedulingConstants.onLabel() + " " + dayName(scheduleInfo.getDayOfWeek()) + " "
                    + schedulingConstants.everyLabel2() + " " + scheduleInfo.getnWeeks() + " "
                    + schedulingConstants.weeksAtLabel() + " " + time(scheduleInfo);
        case N_DAYS_FROM_METADATA:
            // Any value other than before prints the after text. The metadata field is printed
            // exactly as stored, which for a chosen field is the "$"-prefixed full name kept by
            // MetadataFieldWidget rather than its display name.
            return scheduleInfo.getnDays() + " " + schedulingConstants.daysLabel() + " "
                    + (scheduleInfo.getBeforeAfter() == BeforeAfter.before ? schedulingConstants.before()
                            : schedulingConstants.after())
                    + " " + scheduleInfo.getMetadataField() + " " + schedulingConstants.atTimeLabel() + " "
                    + time(scheduleInfo);
        case EVERY_N_HOURMINS:
            // This type's wording is delegated to the static helper of its own row class.
            return EveryNHourMinsRow.getScheduleInfoString(scheduleInfo);
        default:
            return "";
        }
    }

    private static String time(ScheduleInfo scheduleInfo) {
        String time = scheduleInfo.getSpecificTime();
        if (time == null) {
            return "";
        }
        // The time is lowercased first so that upper- and lower-case markers both match. The
        // string forms of AmPm.am and AmPm.pm are then used as regex patterns and replaced with
        // the localized text.
        return time.toLowerCase().replaceAll(AmPm.am.toString(), schedulingConstants.am())
                .replaceAll(AmPm.pm.toString(), schedulingConstants.pm());
    }

    static String dayName(DayOfWeek day) {
        // The key is the lower-cased enum constant name, so each DayOfWeek constant needs a
        // matching key in the constants.
        return day == null ? "" : schedulingConstants.getString(day.name().toLowerCase());
    }

    /** A whole number from 1 to max typed in the box, else the messages of what is wrong. */
    static List<String> validateNumber(TextBoxWidget box, int max, String required, String notInteger, String exceeded) {
        List<String> messages = new ArrayList<String>();
        String text = box.getText();
        // Null or whitespace-only text yields only the required message, and the other checks are
        // skipped.
        if (text == null || text.trim().isEmpty()) {
            messages.add(required);
            return messages;
        }
        try {
            int value = Integer.parseInt(text.trim());
            // Values below 1 get the notInteger message, so 0 and negatives are treated like
            // non-whole input. The max is inclusive: with MAX_DAYS, 365 passes and 366 gets the
            // exceeded message.
            if (value < 1) {
                messages.add(notInteger);
            } else if (value > max) {
                messages.add(exceeded);
            }
        } catch (NumberFormatException e) {
            // Reached for text such as "2.5", "x" or a number too large for an int.
            messages.add(notInteger);
        }
        return messages;
    }

    static int intValue(TextBoxWidget box) {
        String text = box.getText();
        // Blank reads as 0 so an unfilled box does not throw. Non-numeric text still throws
        // NumberFormatException, so the row's validate must pass first.
        return text == null || text.trim().isEmpty() ? 0 : Integer.parseInt(text.trim());
    }

    /** On a date at a time. */
    static class OnDateRow extends SchedulingWidgetRow {
        private final TextBoxWidget dateBox = new TextBoxWidget();
        private final TimeEntryWidget timeEntry = new TimeEntryWidget();

        OnDateRow() {
            add(new LabelWidget(schedulingConstants.onLabel()));
            dateBox.setVisibleLength(12);
            add(dateBox);
            add(new LabelWidget(schedulingConstants.atLabel()));
            add(timeEntry);
        }

        @Override
        public ScheduleType getScheduleType() {
            return ScheduleType.ON_DATE;
        }

        @Override
        public ScheduleInfo getScheduleInfo() {
            ScheduleInfo info = new ScheduleInfo();
            info.setScheduleType(getScheduleType());
            // The box holds the user's global date format, which is converted to the common format
            // for storage. setScheduleInfo converts it back.
            info.setSpecificDate(GWTDateFormatUtil.changeDateFormatFromGlobalToCommon(dateBox.getText()));
            info.setSpecificTime(timeEntry.getTime());
            return info;
        }

        @Override
        public void setScheduleInfo(ScheduleInfo info) {
            dateBox.setText(GWTDateFormatUtil.changeDateFormatFromCommonToGlobal(info.getSpecificDate()));
            timeEntry.setTime(info.getSpecificTime());
        }

        @Override
        public void reset() {
            dateBox.setText(null);
            timeEntry.reset();
        }

        @Override
        public List<String> validate() {
            List<String> messages = new ArrayList<String>();
            String date = dateBox.getText();
            if (date == null || date.trim().isEmpty()) {
                messages.add(schedulingConstants.dateRequired());
            } else {
                try {
                    // The typed date is converted to the common format and parsed only to test it;
                    // the result is discarded. A parse failure becomes a message that names the
                    // expected global format.
                    GWTDateFormatUtil.parseDateToCommonPattern(
                            GWTDateFormatUtil.changeDateFormatFromGlobalToCommon(date));
                } catch (IllegalArgumentException e) {
                    messages.add(schedulingMessages.dateRequiredFormat(GWTDateFormatUtil.getGlobalDateFormat()));
                }
            }
            messages.addAll(timeEntry.validate());
            return messages;
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            dateBox.setEnabled(enabled);
            timeEntry.setEnabled(enabled);
        }
    }

    /** Every n days at a time. */
    static class EveryNDaysRow extends SchedulingWidgetRow {
        private final TextBoxWidget daysBox = new TextBoxWidget();
        private final TimeEntryWidget timeEntry = new TimeEntryWidget();

        EveryNDaysRow() {
            add(new LabelWidget(schedulingConstants.everyLabel()));
            daysBox.setVisibleLength(4);
            add(daysBox);
            add(new LabelWidget(schedulingConstants.daysAtLabel()));
            add(timeEntry);
        }

        @Override
        public ScheduleType getScheduleType() {
            return ScheduleType.EVERY_N_DAYS;
        }

        @Override
        public ScheduleInfo getScheduleInfo() {
            ScheduleInfo info = new ScheduleInfo();
            info.setScheduleType(getScheduleType());
            info.setnDays(intValue(daysBox));
            info.setSpecificTime(timeEntry.getTime());
            return info;
        }

        @Override
        public void setScheduleInfo(ScheduleInfo info) {
            // The stored count is shown as text, so a saved 7 reads back as "7".
            daysBox.setText(String.valueOf(info.getnDays()));
            timeEntry.setTime(info.getSpecificTime());
        }

        @Override
        public void reset() {
            daysBox.setText(null);
            timeEntry.reset();
        }

        @Override
        public List<String> validate() {
            // validateNumber returns a mutable list, so time errors can be appended after the day
            // count errors.
            List<String> messages = validateNumber(daysBox, MAX_DAYS, schedulingConstants.numDaysRequired(),
                    schedulingConstants.numDaysRequiredInteger(), schedulingConstants.numDaysExceededMax());
            messages.addAll(timeEntry.validate());
            return messages;
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            daysBox.setEnabled(enabled);
            timeEntry.setEnabled(enabled);
        }
    }

    /** On a day of the week every n weeks at a time. */
    static class OnDayEveryNWeeksRow extends SchedulingWidgetRow {
        private final ListBoxWidget<DayOfWeek> dayBox = new ListBoxWidget<DayOfWeek>();
        private final TextBoxWidget weeksBox = new TextBoxWidget();
        private final TimeEntryWidget timeEntry = new TimeEntryWidget();

        OnDayEveryNWeeksRow() {
            add(new LabelWidget(schedulingConstants.onLabel()));
            // Days are listed in DayOfWeek declaration order, and reset selects index 0, which is
            // the first constant.
            for (DayOfWeek day : DayOfWeek.values()) {
                dayBox.addItem(dayName(day), day);
            }
            add(dayBox);
            add(new LabelWidget(schedulingConstants.everyLabel2()));
            weeksBox.setVisibleLength(4);
            add(weeksBox);
            add(new LabelWidget(schedulingConstants.weeksAtLabel()));
            add(timeEntry);
        }

        @Override
        public ScheduleType getScheduleType() {
            return ScheduleType.ON_DAY_EVERY_N_WEEKS;
        }

        @Override
        public ScheduleInfo getScheduleInfo() {
            ScheduleInfo info = new ScheduleInfo();
            info.setScheduleType(getScheduleType());
            info.setDayOfWeek(dayBox.getSelectedItem());
            info.setnWeeks(intValue(weeksBox));
            info.setSpecificTime(timeEntry.getTime());
            return info;
        }

        @Override
        public void setScheduleInfo(ScheduleInfo info) {
            dayBox.setSelectedItem(info.getDayOfWeek());
            weeksBox.setText(String.valueOf(info.getnWeeks()));
            timeEntry.setTime(info.getSpecificTime());
        }

        @Override
        public void reset() {
            dayBox.setSelectedIndex(0);
            weeksBox.setText(null);
            timeEntry.reset();
        }

        @Override
        public List<String> validate() {
            // This is the same check as the days rows, but bounded by MAX_WEEKS, so 52 passes and
            // 53 fails.
            List<String> messages = validateNumber(weeksBox, MAX_WEEKS, schedulingConstants.numWeeksRequired(),
                    schedulingConstants.numWeeksRequiredInteger(), schedulingConstants.numWeeksExceededMax());
            messages.addAll(timeEntry.validate());
            return messages;
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            dayBox.setEnabled(enabled);
            weeksBox.setEnabled(enabled);
            timeEntry.setEnabled(enabled);
        }
    }

    /** N days before or after the date in a title metadata field, at a time. */
    static class NDaysFromMetadataRow extends SchedulingWidgetRow {
        private final TextBoxWidget daysBox = new TextBoxWidget();
        private final ListBoxWidget<BeforeAfter> beforeAfterBox = new ListBoxWidget<BeforeAfter>();
        /**
         * The field is read-only and opens the metadata selector when clicked or focused, so a
         * field can only be chosen from the tree.
         */
        private final MetadataFieldWidget metadataField = new MetadataFieldWidget(false);
        private final TimeEntryWidget timeEntry = new TimeEntryWidget();

        NDaysFromMetadataRow() {
            daysBox.setVisibleLength(4);
            add(daysBox);
            add(new LabelWidget(schedulingConstants.daysLabel()));
            beforeAfterBox.addItem(schedulingConstants.before(), BeforeAfter.before);
            beforeAfterBox.addItem(schedulingConstants.after(), BeforeAfter.after);
            add(beforeAfterBox);
            add(metadataField);
            add(new LabelWidget(schedulingConstants.atTimeLabel()));
            add(timeEntry);
        }

        @Override
        public ScheduleType getScheduleType() {
            return ScheduleType.N_DAYS_FROM_METADATA;
        }

        @Override
        public ScheduleInfo getScheduleInfo() {
            ScheduleInfo info = new ScheduleInfo();
            info.setScheduleType(getScheduleType());
            info.setnDays(intValue(daysBox));
            info.setBeforeAfter(beforeAfterBox.getSelectedItem());
            // Returns the "$"-prefixed full name when the box shows a chosen field, and otherwise
            // the raw box text.
            info.setMetadataField(metadataField.getValue());
            info.setSpecificTime(timeEntry.getTime());
            return info;
        }

        @Override
        public void setScheduleInfo(ScheduleInfo info) {
            daysBox.setText(String.valueOf(info.getnDays()));
            beforeAfterBox.setSelectedItem(info.getBeforeAfter());
            // setValue maps the stored full name to a display name through the field's tree. A
            // later setMetadataTree call re-resolves the shown name.
            metadataField.setValue(info.getMetadataField());
            timeEntry.setTime(info.getSpecificTime());
        }

        @Override
        public void reset() {
            daysBox.setText(null);
            beforeAfterBox.setSelectedIndex(0);
            // Passing null clears both the stored value and the shown text.
            metadataField.setValue(null);
            timeEntry.reset();
        }

        @Override
        public List<String> validate() {
            // This row uses numDaysRequiredInteger2 for non-whole input, unlike the every n days
            // row.
            List<String> messages = validateNumber(daysBox, MAX_DAYS, schedulingConstants.numDaysRequired(),
                    schedulingConstants.numDaysRequiredInteger2(), schedulingConstants.numDaysExceededMax());
            String field = metadataField.getValue();
            // A field is required here even though the other values may be valid.
            if (field == null || field.trim().isEmpty()) {
                messages.add(schedulingConstants.metadataFieldRequired());
            }
            messages.addAll(timeEntry.validate());
            return messages;
        }

        /**
         * Only this row needs the tree; SchedulingWidget.setMetadataTree passes it to every row.
         */
        @Override
        public void setMetadataTree(UiMetadataTree metadataTree) {
            metadataField.setMetadataTree(metadataTree);
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            daysBox.setEnabled(enabled);
            beforeAfterBox.setEnabled(enabled);
            // Disabling reaches only the field's text box, not its selector.
            metadataField.setEnabled(enabled);
            timeEntry.setEnabled(enabled);
        }
    }
}
