package com.sysavio.cms.rules.ui.client.revision.compare;

import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIEvent;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.revision.BaseRuleRevisionPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is to provide UI components to show the comparison of 'When to Run' of two rule revisions.
 * <p>
 * When construct the UI components, it must rely on some data, including two rule versions and diff result, and also
 * one boolean attribute 'isDiffOnly'. If 'isDiffOnly' is true, it will only show the components that have differences.
 *
 */
public class WhenToRunRevisionComparePanel extends BaseRuleRevisionComparePanel
{

    /**
     * Sole constructor.
     * 
     * @param ruleSet1
     *            The first version data
     * @param ruleSet2
     *            The second version data
     * @param diff
     *            The differences between those two version data
     * @param isDiffOnly
     *            If true, the UI component will only display the differences, otherwise it will display all data.
     */
    public WhenToRunRevisionComparePanel(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly)
    {
        // The panel title is the event-schedule wizard label.
        super(ruleSet1, ruleSet2, diff, isDiffOnly, BaseRuleRevisionPanel.constants.wizardEventSchedule());
    }

    /**
     * This returns null when nothing should be displayed for this section.
     */
    @Override
    public Widget initContentWidget(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly)
    {
        // get the whentorun sub-diff firstly
        Diff whenToRunDiff = diff.getSubDiffs().get("RULE_WHEN_TO_RUN");
        // When only differences are shown and nothing under "RULE_WHEN_TO_RUN" differs, the whole
        // section is dropped by returning null. The diff must carry that sub-diff key, because it
        // is dereferenced directly.
        if (isDiffOnly && whenToRunDiff.isCompleteSame()) // if only display differences, and all sub-diffs are same,
        {
            // display nothing
            return null;
        }

        // construct event panel
        Grid g1 = constructEvent(ruleSet1, ruleSet2, diff, isDiffOnly);
        // construct schedule panel
        Grid g2 = constructScheduleInfo(ruleSet1, ruleSet2, diff, isDiffOnly);
        // Either grid may be null here, when only differences are shown and that part is the same
        // in both versions.
        return createVerticalPanel(g1, g2);
    }

    /**
     * This method is to construct the components for event of Rule version. In the returned components, it contains two
     * Grid components which contain the event data of both rule revisions.
     * 
     * @param ruleSet1
     *            The first version data
     * @param ruleSet2
     *            The second version data
     * @param diff
     *            The differences between those two version data
     * @param isDiffOnly
     *            If true, the UI component will only display the differences, otherwise it will display all data.
     * @return The UI components
     */
    private Grid constructEvent(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly)
    {
        // get sub-diff for event list
        Diff eventListDiff = diff.getSubDiffs().get("RULE_WHEN_TO_RUN").getSubDiffs().get("RULE_EVENT_LIST");
        // An identical event list in diff-only mode yields a null grid.
        if (isDiffOnly && eventListDiff.isCompleteSame())
        {
            // If only display the differences and the differences of event-list is same,
            // return null and nothing will be displayed
            return null;
        }

        // define variables
        List<Widget> list1 = new ArrayList<Widget>();
        List<Widget> list2 = new ArrayList<Widget>();

        // get the event list of both rule versions
        List<UIEvent> eventList1 = ruleSet1.getEvents();
        // Either list may be null. Only the complete-diff/complete-same path checks for that.
        List<UIEvent> eventList2 = ruleSet2.getEvents();

        // add the title. it is 'Event Selection:'
        list1.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.constants.wizardEventSelection() + colonDelemiter)));
        // The title row is added to both columns so the rows that follow stay aligned.
        list2.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.constants.wizardEventSelection() + colonDelemiter)));

        // if the event lists partly differ
        if ((!eventListDiff.isCompleteDiff() && !eventListDiff.isCompleteSame()))
        {
            // construct the UI components according to the difference between two event lists.
            constructEventPanelWhenHasDiff(eventList1, eventList2, eventListDiff, isDiffOnly, list1, list2);
        }
        else
        {
            // if the eventListDiff is complete Diff or complete Same, means the event list does exist or not, simply
            // display
            constructEventPanelWhenCompleteDiffOrSame(eventList1, eventListDiff, list1);
            // Both columns are passed the same diff, so highlighting is all or nothing. Every
            // event is highlighted when the lists differ completely, and none is highlighted when
            // they are the same.
            constructEventPanelWhenCompleteDiffOrSame(eventList2, eventListDiff, list2);
        }

        // finally construct the Grid componentsn from two list and return it
        return createGrid(list1, list2);
    }

    private void constructEventPanelWhenCompleteDiffOrSame(List<UIEvent> eventList, Diff eventListDiff,
            List<Widget> list)
    {
        // A missing or empty event list leaves this column with only its title row.
        if (eventList == null || eventList.isEmpty())
        {
            return;
        }
        // construct the data one by one
        for (UIEvent event : eventList)
        {
            // Highlighting is driven by the whole list's diff, not by each event.
            list.add(createFlowPanel(valueLabel(getListStyleStr(BaseRuleRevisionPanel.constants.getString(event.getEventType()
                    .getDisplayNameKey())), eventListDiff.isCompleteDiff())));
        }
    }

    /**
     * when the event list have different between two rule revisions, this method is called.
     * 
     * The different pattern may be list to eventList, one revision may contain more events than the other, some events
     * have difference, the order of the events in event list may have different between two event list.
     * 
     * @param eventList1
     *            EventList of the first Rule revision
     * @param eventList2
     *            EventList of the second Rule revision
     * @param eventListDiff
     *            The difference of the event list between two rule versions
     * @param isDiffOnly
     *            = true, only to display differences; = false, display all
     * @param list1
     *            UI components list for the first rule revision
     * @param list2
     *            UI components list for the second rule revision
     */
    private void constructEventPanelWhenHasDiff(List<UIEvent> eventList1, List<UIEvent> eventList2,
            Diff eventListDiff, boolean isDiffOnly, List<Widget> list1, List<Widget> list2)
    {
        // for each diff carried by the eventListDiff
        for (Diff d : eventListDiff.getSubDiffs().values())
        {
            // In diff-only mode, pairs that are identical are skipped in both columns together.
            if (isDiffOnly && d.isCompleteSame()) // if only display differences and the event diff is complete same
            {
                // display nothing
                continue;
            }
            // Each sub-diff gives one row pair, in the iteration order of the sub-diff map.
            // getIdx1 and getIdx2 index into eventList1 and eventList2, so rows can pair events at
            // different positions. When one side is empty, that column gets a null entry, which
            // keeps both columns the same length so that row i still lines up. The event that
            // exists on only one side is always highlighted.
            if (!d.isLeftEmpty() && !d.isRightEmpty()) // not left empty, not right empty
            {// means it has difference between those two events
                // display the event at index1 in event list of the first version data
                list1.add(createFlowPanel(valueLabel(getListStyleStr(BaseRuleRevisionPanel.constants.getString(eventList1.get(d.getIdx1())
                        .getEventType().getDisplayNameKey())), d.isCompleteDiff())));
                // display the event at index2 in event list of the second version data
                list2.add(createFlowPanel(valueLabel(getListStyleStr(BaseRuleRevisionPanel.constants.getString(eventList2.get(d.getIdx2())
                        .getEventType().getDisplayNameKey())), d.isCompleteDiff())));
            }
            else if (d.isLeftEmpty()) // if left part is empty
            {
                // display empty for first data
                list1.add(null);
                // display the event at index2 in event list of the second version data
                list2.add(createFlowPanel(valueLabel(getListStyleStr(BaseRuleRevisionPanel.constants.getString(eventList2.get(d.getIdx2())
                        .getEventType().getDisplayNameKey())), true)));
            }
            else if (d.isRightEmpty()) // if right part is empty
            {
                // display the event at index1 in event list of the first version data
                list1.add(createFlowPanel(valueLabel(getListStyleStr(BaseRuleRevisionPanel.constants.getString(eventList1.get(d.getIdx1())
                        .getEventType().getDisplayNameKey())), true)));
                // display empty for second data
                list2.add(null);
            }
        }
    }

    /**
     * This method is to construct the components for schedule of Rule version. In the returned components, it contains
     * two Grid components which contain the schedule data of both rule revisions.
     * 
     * @param ruleSet1
     *            The first version data
     * @param ruleSet2
     *            The second version data
     * @param diff
     *            The differences between those two version data
     * @param isDiffOnly
     *            If true, the UI component will only display the differences, otherwise it will display all data.
     * @return The UI components
     */
    private Grid constructScheduleInfo(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff diff, boolean isDiffOnly)
    {
        // get the scheduleInfo diff
        Diff scheduleInfoDiff = diff.getSubDiffs().get("RULE_WHEN_TO_RUN").getSubDiffs().get("RULE_SCHEDULE_INFO");
        // if only display differences and all of them are same, then return null, nothing will be displayed
        if (isDiffOnly && scheduleInfoDiff.isCompleteSame())
        {
            // Returning null means no schedule grid is shown. This happens only in diff-only mode
            // when the schedule info is the same in both versions.
            return null;
        }

        // put UI components for first version ruleset in list1
        List<Widget> list1 = new ArrayList<Widget>();
        // put UI components for second version ruleset in list2
        List<Widget> list2 = new ArrayList<Widget>();
        // get the schedule info from both rulesets
        ScheduleInfo scheduleInfo1 = ruleSet1.getScheduleInfo();
        ScheduleInfo scheduleInfo2 = ruleSet2.getScheduleInfo();

        boolean hasSchedule1 = (scheduleInfo1 == null ? false : true);
        boolean hasSchedule2 = (scheduleInfo2 == null ? false : true);

        list1.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.constants.wizardScheduleSelection() + colonDelemiter)));
        list2.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.constants.wizardScheduleSelection() + colonDelemiter)));

        // The UI components are include a label and a value field.
        // The following codes are the field with label
        list1.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.constants.scheduleCheckBox() + colonDelemiter), valueLabel(
                getYesOrNo(hasSchedule1), hasSchedule1 ^ hasSchedule2)));
        // XOR highlights the Yes/No value only when exactly one version has a schedule. For
        // example, true ^ false gives true and the value is highlighted, while true ^ true gives
        // false and it is not.
        list2.add(createFlowPanel(boldLabel(BaseRuleRevisionPanel.constants.scheduleCheckBox() + colonDelemiter), valueLabel(
                getYesOrNo(hasSchedule2), hasSchedule1 ^ hasSchedule2)));

        // A partial diff means both schedule infos are present. The partial-diff path reads fields
        // from scheduleInfo1 and scheduleInfo2 without a null check.
        if ((!scheduleInfoDiff.isCompleteDiff() && !scheduleInfoDiff.isCompleteSame()))
        {
            // if scheduleDiff is not complete diff nor complete same,
            // then construct the UI components according to the difference between two schedule info.
            constructScheduleInfoPanelWhenHasDiff(ruleSet1, ruleSet2, scheduleInfoDiff, isDiffOnly, list1, list2);
        }
        else
        {
            // if the scheduleDiff is complete diff or complete same, means the schedule info does exist or not, simply
            // display
            constructScheduleInfoPanelWhenCompleteDiffOrSame(hasSchedule1, ruleSet1, list1, scheduleInfoDiff);
            // Each side is rendered on its own. A side without schedule info keeps only its title
            // and Yes/No rows, so the two columns may differ in length here.
            constructScheduleInfoPanelWhenCompleteDiffOrSame(hasSchedule2, ruleSet2, list2, scheduleInfoDiff);
        }

        // finally construct the Grid component from two list and return it
        return createGrid(list1, list2);
    }

    /**
     * This method is to construct and display the UI components when the scheduleInfoDiff is complete same or
     * complete diff.
     * 
     * @param haveScheduleInfo
     *            If this version of rule have schedule info
     * @param ruleSet
     *            The rule data of this version
     * @param list
     *            The UI component list will be constructed for this version of rule data
     * @param scheduleInfoDiff
     *            Schedule info difference
     */
    private void constructScheduleInfoPanelWhenCompleteDiffOrSame(boolean haveScheduleInfo, UIRuleSet ruleSet,
            List<Widget> list, Diff scheduleInfoDiff)
    {
        // With no schedule info there is nothing more to render, and getScheduleInfo would return
        // null below.
        if (!haveScheduleInfo) // if do not have schedule info, return directly
        {
            return;
        }
        // Rows are added in the order start date, end date, schedule time, then job limit. The
        // schedule time gets a null diff when the scheduleInfoDiff has no sub-diffs, and that
        // highlights all of its values.
        ScheduleInfo scheduleInfo = ruleSet.getScheduleInfo();
        // The UI components is include a label and a value field.
        // The following codes are the field with label
        list.add(createFlowPanel(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.startDateLabel()),
                valueLabel(scheduleInfo.getStrStartDate(), scheduleInfoDiff.isCompleteDiff())));
        list.add(createFlowPanel(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.endDateLabel()),
                valueLabel(scheduleInfo.getStrEndDate(), scheduleInfoDiff.isCompleteDiff())));
        // call this method to construct schedule time
        list.add(constructScheduleTime(scheduleInfo,
                scheduleInfoDiff.getSubDiffs() == null ? null : scheduleInfoDiff.getSubDiffs().get("RULE_SCHEDULE_TIME")));
        // job limit and titles are only shown for the processing package
        if (ruleSet.getPackageId().equals(Packages.PROCESSING))
        {
            // The titles label is appended after the job limit value and has no value of its own.
            list.add(createFlowPanel(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.limitJobSizeLabel()), valueLabel(
                    String.valueOf(ruleSet.getJobLimit()), scheduleInfoDiff.isCompleteDiff()), 
                    boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.titlesLabel())));
        }
    }

    /**
     * This adds rows to both lists in pairs, so the two columns stay aligned. It needs START_DATE,
     * END_DATE and SCHEDULE_TIME sub-diffs, plus LIMIT_JOB when the package is processing. Only
     * ruleSet1's package decides whether the job limit pair is added for both columns.
     */
    private void constructScheduleInfoPanelWhenHasDiff(UIRuleSet ruleSet1, UIRuleSet ruleSet2, Diff scheduleInfoDiff,
            boolean isDiffOnly, List<Widget> list1, List<Widget> list2)
    {
        ScheduleInfo scheduleInfo1 = ruleSet1.getScheduleInfo();
        ScheduleInfo scheduleInfo2 = ruleSet2.getScheduleInfo();
        // get all sub-diffs carried by schedule info diff
        Diff startDateDiff = scheduleInfoDiff.getSubDiffs().get("RULE_SCHEDULE_START_DATE");
        Diff endDateDiff = scheduleInfoDiff.getSubDiffs().get("RULE_SCHEDULE_END_DATE");
        Diff scheduleTimeDiff = scheduleInfoDiff.getSubDiffs().get("RULE_SCHEDULE_TIME");

        // unless only the differences are shown and the start date is same for two version ruleset
        if (!isDiffOnly || !startDateDiff.isCompleteSame())
        {
            // construct the UI components for startdate from both version rulesets
            // The UI components is include a label and a value field.
            // The following codes are the field with label
            list1.add(createFlowPanel(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.startDateLabel()),
                    valueLabel(scheduleInfo1.getStrStartDate(), startDateDiff.isCompleteDiff())));
            // The start date pair is added to both lists, or to neither, which keeps the rows
            // aligned.
            list2.add(createFlowPanel(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.startDateLabel()),
                    valueLabel(scheduleInfo2.getStrStartDate(), startDateDiff.isCompleteDiff())));
        }

        // unless only the differences are shown and the end date is same for two version ruleset
        if (!isDiffOnly || !endDateDiff.isCompleteSame())
        {
            // construct the UI components for endDate from both version rulesets
            // The UI components is include a label and a value field.
            // The following codes are the field with label
            list1.add(createFlowPanel(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.endDateLabel()), valueLabel(
                    scheduleInfo1.getStrEndDate(), endDateDiff.isCompleteDiff())));

            // The end date is paired in the same way as the start date.
            list2.add(createFlowPanel(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.endDateLabel()), valueLabel(
                    scheduleInfo2.getStrEndDate(), endDateDiff.isCompleteDiff())));
        }

        // unless only the differences are shown and the schedule time is same for two version rulesets
        if (!isDiffOnly || !scheduleTimeDiff.isCompleteSame())
        {
            // construct the UI components for schedule time from both version rulesets
            list1.add(constructScheduleTime(scheduleInfo1, scheduleTimeDiff));
            // Both versions use the same schedule-time diff, so a field's highlight is the same in
            // the two columns.
            list2.add(constructScheduleTime(scheduleInfo2, scheduleTimeDiff));
        }

        // job limit and titles are only shown for the processing package
        if (ruleSet1.getPackageId().equals(Packages.PROCESSING))
        {
            // get the limit job diff firstly
            Diff limitJobDiff = scheduleInfoDiff.getSubDiffs().get("RULE_SCHEDULE_LIMIT_JOB");
            // unless only the differences are shown and the limit job is same
            if (!isDiffOnly || !limitJobDiff.isCompleteSame())
            {
                // construct the UI components for limit job and titles from both version rulesets
                // The UI components is include a label and a value field.
                // The following codes are the field with label
                list1.add(createFlowPanel(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.limitJobSizeLabel()), valueLabel(
                        String.valueOf(ruleSet1.getJobLimit()), limitJobDiff.isCompleteDiff()),
                        boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.titlesLabel())));
                // The job limit is rendered from each rule set's own getJobLimit value. Its
                // highlight comes from the shared LIMIT_JOB diff.
                list2.add(createFlowPanel(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.limitJobSizeLabel()), valueLabel(
                        String.valueOf(ruleSet2.getJobLimit()), limitJobDiff.isCompleteDiff()),
                        boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.titlesLabel())));
            }
        }
    }

    /**
     * This method is to construct total schedule time component according to different schedule type.
     * 
     * @param scheduleInfo
     *            The schedule info for this rule version
     * @param scheduleTimeDiff
     *            The difference in schedule time
     * 
     * @return The UI component to display schedule time
     */
    private FlowPanel constructScheduleTime(ScheduleInfo scheduleInfo, Diff scheduleTimeDiff)
    {
        // scheduleInfo must be non-null, because its type is read directly.
        ScheduleType type = scheduleInfo.getScheduleType();
        FlowPanel panel = createFlowPanel();
        // get the subdiffs from scheduleTimeDiff
        Map<String, Diff> subDiffs = null;
        // A null schedule-time diff leaves subDiffs null, and every panel builder then highlights
        // every value.
        if (scheduleTimeDiff != null)
        {
            subDiffs = scheduleTimeDiff.getSubDiffs();
        }
        // Each schedule type fills the panel with its own label/value sequence.
        switch (type)
        {
        case ON_DATE:
            constructOnDatePanel(scheduleInfo, subDiffs, panel);
            break;
        case EVERY_N_DAYS:
            constructEveryNDaysPanel(scheduleInfo, subDiffs, panel);
            break;
        case ON_DAY_EVERY_N_WEEKS:
            constructOnDayEveryWeeksPanel(scheduleInfo, subDiffs, panel);
            break;
        case EVERY_N_HOURMINS:
            constructEveryNHoursPanel(scheduleInfo, subDiffs, panel);
            break;
        // Any other type yields an empty panel, which still takes up a row.
        default:// do nothing.
            break;
        }
        return panel;
    }

    /**
     * Construct the ON-DATE part of the schedule time.
     * 
     * @param scheduleInfo
     *            Schedule info for this rule version
     * @param subDiffs
     *            subDiffs carried by schedule time diff
     * @param panel
     *            the panel to construct UI components
     */
    private void constructOnDatePanel(ScheduleInfo scheduleInfo, Map<String, Diff> subDiffs, FlowPanel panel)
    {
        // The UI components is include a label and a value field.
        // The following codes are the field with label
        panel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.onLabel(), false));
        // When subDiffs is non-null, the "RULE_SCHEDULE_SPECDATE" key must be present, because its
        // Diff is dereferenced directly. The same holds for each key read in the builders below.
        panel.add(valueLabel(scheduleInfo.getSpecificDate(), subDiffs == null ? true : subDiffs
                .get("RULE_SCHEDULE_SPECDATE").isCompleteDiff()));

        panel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.atLabel(), false));
        // The specific time is shown for ON_DATE and also for the other three types.
        panel.add(valueLabel(getScheduleSpecificTime(scheduleInfo), subDiffs == null ? true : subDiffs.get(
                "RULE_SCHEDULE_SPECTIME").isCompleteDiff()));
    }

    /**
     * Construct the EVERY-N-DAYS part of schedule time component.
     * 
     * @param scheduleInfo
     *            Schedule info for this rule version
     * @param subDiffs
     *            subDiffs carried by schedule time diff
     * @param panel
     *            the panel to construct UI components
     */
    private void constructEveryNDaysPanel(ScheduleInfo scheduleInfo, Map<String, Diff> subDiffs, FlowPanel panel)
    {
        // The UI components is include a label and a value field.
        // The following codes are the field with label
        panel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.everyLabel(), false));
        // The number of days is rendered as plain decimal text.
        panel.add(valueLabel(String.valueOf(scheduleInfo.getnDays()), subDiffs == null ? true : subDiffs.get(
                "RULE_SCHEDULE_NDAYS").isCompleteDiff()));

        panel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.daysAtLabel(), false));
        panel.add(valueLabel(getScheduleSpecificTime(scheduleInfo), subDiffs == null ? true : subDiffs.get(
                "RULE_SCHEDULE_SPECTIME").isCompleteDiff()));
    }

    /**
     * Construct the ON-DAY-EVERY-N-WEEKS part of schedule time component.
     * 
     * @param scheduleInfo
     *            Schedule info for this rule version
     * @param subDiffs
     *            sub diffs carried by schedule time diff
     * @param panel
     *            the panel to construct UI components
     */
    private void constructOnDayEveryWeeksPanel(ScheduleInfo scheduleInfo, Map<String, Diff> subDiffs, FlowPanel panel)
    {
        // The UI components is include a label and a value field.
        // The following codes are the field with label
        panel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.onLabel(), false));
        // The day-of-week value is shown by looking up its lower-cased enum name as a message key,
        // so a value named MONDAY is looked up as "monday".
        panel.add(valueLabel(BaseRuleRevisionPanel.schedulingConstants.getString(scheduleInfo.getDayOfWeek().name().toLowerCase()),
                subDiffs == null ? true : subDiffs.get("RULE_SCHEDULE_DAYOFWEEK").isCompleteDiff()));

        panel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.everyLabel(), false));
        // The week count is highlighted according to the "RULE_SCHEDULE_NWEEKS" sub-diff.
        panel.add(valueLabel(String.valueOf(scheduleInfo.getnWeeks()), subDiffs == null ? true : subDiffs.get(
                "RULE_SCHEDULE_NWEEKS").isCompleteDiff()));

        panel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.weeksAtLabel(), false));
        panel.add(valueLabel(getScheduleSpecificTime(scheduleInfo), subDiffs == null ? true : subDiffs.get(
                "RULE_SCHEDULE_SPECTIME").isCompleteDiff()));
    }

    /**
     * Construct the EVERY-N-HOURS part of schedule time component.
     * 
     * @param scheduleInfo
     *            Schedule info for this rule version
     * @param subDiffs
     *            sub diffs carried by schedule time diff
     * @param panel
     *            the panel to construct UI components
     */
    private void constructEveryNHoursPanel(ScheduleInfo scheduleInfo, Map<String, Diff> subDiffs, FlowPanel panel)
    {
        // The UI components is include a label and a value field.
        // The following codes are the field with label
        panel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.everyLabel(), false));
        // The value comes from getnHourMins, but it is keyed in the diff as
        // "RULE_SCHEDULE_NHOURS".
        panel.add(valueLabel(String.valueOf(scheduleInfo.getnHourMins()), subDiffs == null ? true : subDiffs.get(
                "RULE_SCHEDULE_NHOURS").isCompleteDiff()));

        // The hours unit label is shown without a value, right after the count.
        panel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.hours(), false));
        panel.add(boldLabelWithMargin(BaseRuleRevisionPanel.schedulingConstants.startAtLabel(), false));
        panel.add(valueLabel(getScheduleSpecificTime(scheduleInfo), subDiffs == null ? true : subDiffs.get(
                "RULE_SCHEDULE_SPECTIME").isCompleteDiff()));
    }

}
