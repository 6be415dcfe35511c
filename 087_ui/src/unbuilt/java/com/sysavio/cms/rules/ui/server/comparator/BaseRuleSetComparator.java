/*
 * Base for per-package rule-set comparators. A static map holds one subclass instance per package,
 * and getComparator picks one by the rule set's package id. Subclasses build their Diff from the
 * protected helpers here, which compare properties, sites, events and schedule, title filter and
 * rules. Each helper compares the new rule set against the old one field by field and stores each
 * result under a string key. Booleans and numbers are turned into text so that the inherited
 * simpleTextComparator and the shared list comparator can handle them. Schedule comparison first
 * handles missing schedules, then splits on the schedule type.
 */
package com.sysavio.cms.rules.ui.server.comparator;

import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.revision.compare.Diff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * compares the basic information of the rule set including properties, sites and event list
 *
 */
public abstract class BaseRuleSetComparator extends BaseComparator<UIRuleSet> {
	/**
	 * These comparators are static, so every subclass instance shares the same objects.
	 */
	protected static RuleListComparator ruleListComparator = new RuleListComparator();
	protected static ListComparator<String> simpleListComparator = new SimpleListComparator();
	protected static TitleFilterComparator titleFilterComparator = new TitleFilterComparator();
	/**
	 * Holds one comparator per package and is filled once in the static block; for a package with
	 * no entry, getComparator returns null.
	 */
	static Map<Packages, BaseRuleSetComparator> ruleSetComparatorMap = new HashMap<>();

	static {
		ruleSetComparatorMap.put(Packages.VALIDATION, new ValidationRuleSetComparator());
		ruleSetComparatorMap.put(Packages.NORMALIZATION, new NormalizationRuleSetComparator());
		ruleSetComparatorMap.put(Packages.TARGETING, new TargetingRuleSetComparator());
		ruleSetComparatorMap.put(Packages.PROCESSING, new ContentProcessingRuleSetComparator());
		ruleSetComparatorMap.put(Packages.PRIORITIZATION, new PrioritizationRuleSetComparator());
	}
	
	@Override
	public abstract Diff compare(final UIRuleSet ruleSetNew, final UIRuleSet ruleSetOld);

	/**
	 * Dispatches on the package id; for example, a TARGETING rule set gets the
	 * TargetingRuleSetComparator instance from the map.
	 */
	public static BaseRuleSetComparator getComparator(UIRuleSet ruleSet){
		return ruleSetComparatorMap.get(ruleSet.getPackageId());
	}
	/**
	 * The email-notify flag is compared as its String.valueOf text, for example "true" against
	 * "false".
	 */
	protected Diff compareProperties(final UIRuleSet ruleSetNew, final UIRuleSet ruleSetOld) {
		return Diff.builder()
				.appendSubDiff("RULE_NAME",
						simpleTextComparator.compare(ruleSetNew.getName(),
								ruleSetOld.getName()))
				.appendSubDiff("RULE_EMAIL_NOTIFY",
						simpleTextComparator.compare(String.valueOf(ruleSetNew.getIsEmailNotify()),
								String.valueOf(ruleSetOld.getIsEmailNotify())))
				.build();
	}

	protected Diff compareSites(final UIRuleSet ruleSetNew,
			final UIRuleSet ruleSetOld) {
		// Site trees are flattened into name lists before comparing. Only names are compared, not
		// ids, and depth is lost in the flattening.
		final List<String> newSiteNames = getSelectedSiteNames(ruleSetNew
				.getSites());
		final List<String> oldSiteNames = getSelectedSiteNames(ruleSetOld
				.getSites());
		return Diff
				.builder()
				.appendSubDiff(
						"RULE_SITE_MASTER",
						simpleTextComparator.compare(String.valueOf(ruleSetNew
								.isRunOnGlobal()),
								String.valueOf(ruleSetOld.isRunOnGlobal())))
				.appendSubDiff("RULE_SITE_LOCAL",
						simpleListComparator.compare(newSiteNames, oldSiteNames))
				.build();
	}


	/**
	 * Walks depth-first with each parent before its children: a root A with children B and C
	 * yields [A, B, C].
	 */
	private List<String> getSelectedSiteNames(final List<UISite> sites) {
		final List<String> siteNames = new ArrayList<String>();
		sites.forEach(site -> {
			siteNames.add(site.getName());
			if (site.getChildren() != null && !site.getChildren().isEmpty()) {
				siteNames.addAll(getSelectedSiteNames(site.getChildren()));
			}
		});

		return siteNames;
	}

	protected Diff compareWhenToRun(final UIRuleSet ruleSetNew, final UIRuleSet ruleSetOld) {
		// Events are compared only by the string form of their event type; both rule sets need
		// non-null event lists here.
		final List<String> eventListNew = ruleSetNew.getEvents().stream().map(e -> e.getEventType().toString()).collect(Collectors.toList());
		final List<String> eventListOld = ruleSetOld.getEvents().stream().map(e -> e.getEventType().toString()).collect(Collectors.toList());

		return Diff.builder()
				.appendSubDiff("RULE_EVENT_LIST",
						simpleListComparator.compare(eventListNew, eventListOld))
				.appendSubDiff("RULE_SCHEDULE_INFO",
						compareScheduleInfo(ruleSetNew, ruleSetOld))
				.build();
	}

	protected Diff compareTitleFilter(final UIRuleSet ruleSetNew, final UIRuleSet ruleSetOld) {
		return titleFilterComparator.compare(ruleSetNew.getTitleFilter(), ruleSetOld.getTitleFilter());
	}

	protected Diff compareRules(final UIRuleSet ruleSetNew, final UIRuleSet ruleSetOld) {
		return ruleListComparator.compareRuleList(ruleSetNew.getRules(), ruleSetOld.getRules());
	}

	/**
	 * If both schedules are null they count as identical, and if only one is null the result is a
	 * complete difference. Fields are compared one by one only when both schedules exist.
	 */
	protected Diff compareScheduleInfo(UIRuleSet ruleSetNew, UIRuleSet ruleSetOld) {
		ScheduleInfo scheduleInfoNew = ruleSetNew.getScheduleInfo();
		ScheduleInfo scheduleInfoOld = ruleSetOld.getScheduleInfo();

		if (scheduleInfoNew == null && scheduleInfoOld == null) {
			return Diff.builder().completeSame().build();
		}

		if (scheduleInfoNew == null || scheduleInfoOld == null) {
			return Diff.builder().completeDiff().build();
		}

		Diff.DiffBuilder diffBuilder = Diff.builder();

		diffBuilder.appendSubDiff("RULE_SCHEDULE_START_DATE",
				simpleTextComparator.compare(scheduleInfoNew.getStrStartDate(), scheduleInfoOld.getStrStartDate()))
			.appendSubDiff("RULE_SCHEDULE_END_DATE",
					simpleTextComparator.compare(scheduleInfoNew.getStrEndDate(), scheduleInfoOld.getStrEndDate()))
			.appendSubDiff("RULE_SCHEDULE_TIME",
					compareScheduleTime(scheduleInfoNew, scheduleInfoOld));

		// The job-limit sub-diff is added only when the new rule set's package is PROCESSING.
		if (ruleSetNew.getPackageId().equals(Packages.PROCESSING)) {
			diffBuilder.appendSubDiff("RULE_SCHEDULE_LIMIT_JOB",
					simpleTextComparator.compare(Integer.toString(ruleSetNew.getJobLimit()),
							Integer.toString(ruleSetOld.getJobLimit())));
		}

		return diffBuilder.build();
	}

	protected Diff compareScheduleTime(ScheduleInfo scheduleInfoNew, ScheduleInfo scheduleInfoOld) {
		// A change of schedule type is a complete difference, and the type-specific fields are
		// then not compared. Both ScheduleInfo objects are non-null here because
		// compareScheduleInfo returns earlier otherwise.
		if (!scheduleInfoNew.getScheduleType().equals(scheduleInfoOld.getScheduleType())) {
			return Diff.builder().completeDiff().build();
		}

		ScheduleType type = scheduleInfoNew.getScheduleType();
		if (ScheduleType.ON_DATE.equals(type)) {
			return compareOnDateSchedule(scheduleInfoNew, scheduleInfoOld);
		} else if (ScheduleType.EVERY_N_DAYS.equals(type)){
			return compareEveryNDaysSchedule(scheduleInfoNew, scheduleInfoOld);
		} else if (ScheduleType.ON_DAY_EVERY_N_WEEKS.equals(type)) {
			return compareOnDayEveryNWeeksSchedule(scheduleInfoNew, scheduleInfoOld);
		} else {
			// Any type other than the three named ones falls through to the every-N-hours
			// comparison.
			return compareEveryNHoursSchedule(scheduleInfoNew, scheduleInfoOld);
		}
	}

	/**
	 * Each type-specific method compares its own fields plus the specific time, which all four
	 * store under RULE_SCHEDULE_SPECTIME.
	 */
	private Diff compareOnDateSchedule(ScheduleInfo scheduleInfoNew, ScheduleInfo scheduleInfoOld) {
		return Diff.builder()
				.appendSubDiff("RULE_SCHEDULE_SPECDATE", simpleTextComparator.compare(scheduleInfoNew.getSpecificDate(), scheduleInfoOld.getSpecificDate()))
				.appendSubDiff("RULE_SCHEDULE_SPECTIME",simpleTextComparator.compare(scheduleInfoNew.getSpecificTime(), scheduleInfoOld.getSpecificTime()))
				.build();
	}

	private Diff compareEveryNDaysSchedule(ScheduleInfo scheduleInfoNew, ScheduleInfo scheduleInfoOld) {
		return Diff.builder()
				.appendSubDiff("RULE_SCHEDULE_NDAYS", simpleTextComparator.compare(String.valueOf(scheduleInfoNew.getnDays()), String.valueOf(scheduleInfoOld.getnDays())))
				.appendSubDiff("RULE_SCHEDULE_SPECTIME",simpleTextComparator.compare(scheduleInfoNew.getSpecificTime(), scheduleInfoOld.getSpecificTime()))
				.build();
	}

	/**
	 * The day of week is compared through toString, so it must be non-null in both schedules.
	 */
	private Diff compareOnDayEveryNWeeksSchedule(ScheduleInfo scheduleInfoNew, ScheduleInfo scheduleInfoOld) {
		return Diff.builder()
				.appendSubDiff("RULE_SCHEDULE_DAYOFWEEK", simpleTextComparator.compare(scheduleInfoNew.getDayOfWeek().toString(), scheduleInfoOld.getDayOfWeek().toString()))
				.appendSubDiff("RULE_SCHEDULE_NWEEKS", simpleTextComparator.compare(String.valueOf(scheduleInfoNew.getnWeeks()), String.valueOf(scheduleInfoOld.getnWeeks())))
				.appendSubDiff("RULE_SCHEDULE_SPECTIME",simpleTextComparator.compare(scheduleInfoNew.getSpecificTime(), scheduleInfoOld.getSpecificTime()))
				.build();
	}

	/**
	 * The getnHourMins value is compared as text but stored under the RULE_SCHEDULE_NHOURS key.
	 */
	private Diff compareEveryNHoursSchedule(ScheduleInfo scheduleInfoNew, ScheduleInfo scheduleInfoOld) {
		return Diff.builder()
				.appendSubDiff("RULE_SCHEDULE_NHOURS", simpleTextComparator.compare(String.valueOf(scheduleInfoNew.getnHourMins()), String.valueOf(scheduleInfoOld.getnHourMins())))
				.appendSubDiff("RULE_SCHEDULE_SPECTIME",simpleTextComparator.compare(scheduleInfoNew.getSpecificTime(), scheduleInfoOld.getSpecificTime()))
				.build();
	}
}
