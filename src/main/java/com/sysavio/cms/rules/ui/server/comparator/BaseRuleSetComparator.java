/*
 * Shared base for comparing two rule sets of the same package. A static map picks the concrete
 * comparator by package id, and each subclass builds its own Diff from the protected section
 * helpers here. These helpers turn properties, sites, events and schedule fields into strings or
 * string lists and pass them to the shared text and list comparators, so differences are judged on
 * string form. The schedule section nests further, splitting on schedule type and adding a
 * job-limit entry only for processing rule sets. The comparator instances are held in static
 * fields and shared by every caller.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff.DiffBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class BaseRuleSetComparator extends BaseComparator<UIRuleSet> {
    /**
     * Static list comparators reused by all subclasses: the rule list comparator handles the rules
     * section and the title filter comparator handles the title filter.
     */
    protected static RuleListComparator ruleListComparator = new RuleListComparator();
    protected static ListComparator<String> simpleListComparator = new SimpleListComparator();
    protected static TitleFilterComparator titleFilterComparator = new TitleFilterComparator();
    @Override
    public abstract Diff compare(UIRuleSet ruleSet1, UIRuleSet ruleSet2);

    /**
     * Maps each package to its comparator; it is filled once in the static block and read by
     * getComparator.
     */
    static Map<Packages, BaseRuleSetComparator> ruleSetComparatorMap;

    static {
        ruleSetComparatorMap = new HashMap<>();
        ruleSetComparatorMap.put(Packages.VALIDATION, new ValidationRuleSetComparator());
        ruleSetComparatorMap.put(Packages.NORMALIZATION, new NormalizationRuleSetComparator());
        ruleSetComparatorMap.put(Packages.TARGETING, new TargetingRuleSetComparator());
        ruleSetComparatorMap.put(Packages.PROCESSING, new ContentProcessingRuleSetComparator());
        ruleSetComparatorMap.put(Packages.PRIORITIZATION, new PrioritizationRuleSetComparator());
        ruleSetComparatorMap.put(Packages.MSOOVERRIDE, new MSOOverrideRuleSetComparator());
    }

    /**
     * Looks up the comparator by the rule set's package id; a package with no entry in the map
     * yields null.
     */
    public static BaseRuleSetComparator getComparator(UIRuleSet ruleSet) {
        return ruleSetComparatorMap.get(ruleSet.getPackageId());
    }

    /**
     * The e-mail flag is compared through String.valueOf, so only the text forms of the two values
     * are set against each other.
     */
    protected Diff compareProperties(UIRuleSet ruleSet1, UIRuleSet ruleSet2) {
        return Diff.builder()
                .appendSubDiff("RULE_NAME", simpleTextComparator.compare(ruleSet1.getName(), ruleSet2.getName()))
                .appendSubDiff("RULE_EMAIL_NOTIFY", simpleTextComparator.compare(String.valueOf(ruleSet1.getIsEmailNotify()), String.valueOf(ruleSet2.getIsEmailNotify())))
                .build();
    }

    /**
     * The global-run flag is compared as text, and the site names as a list flattened from each
     * site tree.
     */
    protected Diff compareSites(UIRuleSet ruleSet1, UIRuleSet ruleSet2) {
        List<String> siteNames1 = getSelectedSiteNames(ruleSet1.getSites());
        List<String> siteNames2 = getSelectedSiteNames(ruleSet2.getSites());
        return Diff.builder()
                .appendSubDiff("RULE_SITE_MASTER", simpleTextComparator.compare(String.valueOf(ruleSet1.isRunOnGlobal()), String.valueOf(ruleSet2.isRunOnGlobal())))
                .appendSubDiff("RULE_SITE_LOCAL", simpleListComparator.compare(siteNames1, siteNames2))
                .build();
    }

    /**
     * Walks the tree depth first, adding each site's name before its children's names, so a parent
     * A with children B and C yields [A, B, C]; a null or empty child list ends the recursion.
     */
    private List<String> getSelectedSiteNames(List<UISite> sites) {
        List<String> siteNames = new ArrayList<>();
        sites.forEach((UISite site) -> {
            siteNames.add(site.getName());
            if (site.getChildren() != null && !site.getChildren().isEmpty()) {
                siteNames.addAll(getSelectedSiteNames(site.getChildren()));
            }
        });
        return siteNames;
    }

    /**
     * Events are reduced to their event-type strings before the list comparison, so no other event
     * field affects the diff.
     */
    protected Diff compareWhenToRun(UIRuleSet ruleSet1, UIRuleSet ruleSet2) {
        List<String> events1 = ruleSet1.getEvents().stream().map(e -> e.getEventType().toString()).collect(Collectors.toList());
        List<String> events2 = ruleSet2.getEvents().stream().map(e -> e.getEventType().toString()).collect(Collectors.toList());
        return Diff.builder()
                .appendSubDiff("RULE_EVENT_LIST", simpleListComparator.compare(events1, events2))
                .appendSubDiff("RULE_SCHEDULE_INFO", compareScheduleInfo(ruleSet1, ruleSet2))
                .build();
    }

    protected Diff compareTitleFilter(UIRuleSet ruleSet1, UIRuleSet ruleSet2) {
        return titleFilterComparator.compare(ruleSet1.getTitleFilter(), ruleSet2.getTitleFilter());
    }

    protected Diff compareRules(UIRuleSet ruleSet1, UIRuleSet ruleSet2) {
        return ruleListComparator.compareRuleList(ruleSet1.getRules(), ruleSet2.getRules());
    }

    /**
     * Two absent schedules count as the same, exactly one absent counts as a complete diff, and
     * fields are compared only when both schedules exist.
     */
    protected Diff compareScheduleInfo(UIRuleSet ruleSet1, UIRuleSet ruleSet2) {
        ScheduleInfo scheduleInfo1 = ruleSet1.getScheduleInfo();
        ScheduleInfo scheduleInfo2 = ruleSet2.getScheduleInfo();
        if (scheduleInfo1 == null && scheduleInfo2 == null) {
            return Diff.builder().completeSame().build();
        } else if (scheduleInfo1 != null && scheduleInfo2 != null) {
            DiffBuilder diffBuilder = Diff.builder();
            diffBuilder.appendSubDiff("RULE_SCHEDULE_START_DATE", simpleTextComparator.compare(scheduleInfo1.getStrStartDate(), scheduleInfo2.getStrStartDate()))
                    .appendSubDiff("RULE_SCHEDULE_END_DATE", simpleTextComparator.compare(scheduleInfo1.getStrEndDate(), scheduleInfo2.getStrEndDate()))
                    .appendSubDiff("RULE_SCHEDULE_TIME", compareScheduleTime(scheduleInfo1, scheduleInfo2));
            // Whether the job-limit entry is added depends on ruleSet1's package alone; each int
            // is compared as its decimal text.
            if (ruleSet1.getPackageId().equals(Packages.PROCESSING)) {
                diffBuilder.appendSubDiff("RULE_SCHEDULE_LIMIT_JOB", simpleTextComparator.compare(Integer.toString(ruleSet1.getJobLimit()), Integer.toString(ruleSet2.getJobLimit())));
            }
            return diffBuilder.build();
        } else {
            return Diff.builder().completeDiff().build();
        }
    }

    /**
     * Differing schedule types give a complete diff because their type-specific fields would not
     * line up; otherwise the shared type decides which fields are compared.
     */
    protected Diff compareScheduleTime(ScheduleInfo scheduleInfo1, ScheduleInfo scheduleInfo2) {
        if (!scheduleInfo1.getScheduleType().equals(scheduleInfo2.getScheduleType())) {
            return Diff.builder().completeDiff().build();
        }
        ScheduleType type = scheduleInfo1.getScheduleType();
        if (ScheduleType.ON_DATE.equals(type)) {
            return compareOnDateSchedule(scheduleInfo1, scheduleInfo2);
        } else if (ScheduleType.EVERY_N_DAYS.equals(type)) {
            return compareEveryNDaysSchedule(scheduleInfo1, scheduleInfo2);
        } else if (ScheduleType.ON_DAY_EVERY_N_WEEKS.equals(type)) {
            return compareOnDayEveryNWeeksSchedule(scheduleInfo1, scheduleInfo2);
        } else {
            // Any type other than the three named ones is compared as an every-N-hours schedule.
            return compareEveryNHoursSchedule(scheduleInfo1, scheduleInfo2);
        }
    }

    private Diff compareOnDateSchedule(ScheduleInfo scheduleInfo1, ScheduleInfo scheduleInfo2) {
        return Diff.builder()
                .appendSubDiff("RULE_SCHEDULE_SPECDATE", simpleTextComparator.compare(scheduleInfo1.getSpecificDate(), scheduleInfo2.getSpecificDate()))
                .appendSubDiff("RULE_SCHEDULE_SPECTIME", simpleTextComparator.compare(scheduleInfo1.getSpecificTime(), scheduleInfo2.getSpecificTime()))
                .build();
    }

    /**
     * Numeric fields such as the day count are compared as text, so 3 against 5 becomes "3"
     * against "5".
     */
    private Diff compareEveryNDaysSchedule(ScheduleInfo scheduleInfo1, ScheduleInfo scheduleInfo2) {
        return Diff.builder()
                .appendSubDiff("RULE_SCHEDULE_NDAYS", simpleTextComparator.compare(String.valueOf(scheduleInfo1.getnDays()), String.valueOf(scheduleInfo2.getnDays())))
                .appendSubDiff("RULE_SCHEDULE_SPECTIME", simpleTextComparator.compare(scheduleInfo1.getSpecificTime(), scheduleInfo2.getSpecificTime()))
                .build();
    }

    private Diff compareOnDayEveryNWeeksSchedule(ScheduleInfo scheduleInfo1, ScheduleInfo scheduleInfo2) {
        return Diff.builder()
                .appendSubDiff("RULE_SCHEDULE_DAYOFWEEK", simpleTextComparator.compare(scheduleInfo1.getDayOfWeek().toString(), scheduleInfo2.getDayOfWeek().toString()))
                .appendSubDiff("RULE_SCHEDULE_NWEEKS", simpleTextComparator.compare(String.valueOf(scheduleInfo1.getnWeeks()), String.valueOf(scheduleInfo2.getnWeeks())))
                .appendSubDiff("RULE_SCHEDULE_SPECTIME", simpleTextComparator.compare(scheduleInfo1.getSpecificTime(), scheduleInfo2.getSpecificTime()))
                .build();
    }

    private Diff compareEveryNHoursSchedule(ScheduleInfo scheduleInfo1, ScheduleInfo scheduleInfo2) {
        return Diff.builder()
                .appendSubDiff("RULE_SCHEDULE_NHOURS", simpleTextComparator.compare(String.valueOf(scheduleInfo1.getnHourMins()), String.valueOf(scheduleInfo2.getnHourMins())))
                .appendSubDiff("RULE_SCHEDULE_SPECTIME", simpleTextComparator.compare(scheduleInfo1.getSpecificTime(), scheduleInfo2.getSpecificTime()))
                .build();
    }
}
