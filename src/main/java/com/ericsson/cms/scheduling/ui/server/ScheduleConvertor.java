/*
 * Translates a schedule in both directions between the console form and the scheduler rule. Dates
 * go through format and parse with the yyyy-MM-dd pattern, and the type is carried by constant
 * name. The per-type fields are written by add as parameters numbered from 1 and read back by
 * value and intValue under the same numbers, so the two switch statements must keep the same order
 * for each type or a round trip moves values between fields.
 */
package com.ericsson.cms.scheduling.ui.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.entities.ScheduleRuleParameter;
import com.ericsson.cms.scheduler.entities.ScheduleRuleType;
import com.ericsson.cms.scheduling.ui.client.data.BeforeAfter;
import com.ericsson.cms.scheduling.ui.client.data.DayOfWeek;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;

/**
 * Converts between the console's ScheduleInfo and the scheduler's ScheduleRule. The rule keeps
 * its values as ordered parameters, per type (as the timers read them):
 * ON_DATE date, time; EVERY_N_DAYS days, time; ON_DAY_EVERY_N_WEEKS day, weeks, time;
 * N_DAYS_FROM_METADATA days, before/after, metadata field, time; EVERY_N_HOURMINS number, unit,
 * time. Start and end dates travel as yyyy-MM-dd.
 */
public class ScheduleConvertor {

    /**
     * A new SimpleDateFormat is built on each call, as instances of that class are not
     * thread-safe.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    public ScheduleInfo convertScheduleRule(ScheduleRule rule) {
        if (rule == null) {
            return null;
        }
        ScheduleInfo info = new ScheduleInfo();
        info.setStrStartDate(format(rule.getStartDate()));
        info.setStrEndDate(format(rule.getEndDate()));
        // A rule without a type yields only the dates; every per-type field keeps its default.
        if (rule.getType() == null) {
            return info;
        }
        // Mapping is by constant name, so ScheduleType and ScheduleRuleType must share names;
        // valueOf throws IllegalArgumentException for a name absent from the target enum.
        info.setScheduleType(ScheduleType.valueOf(rule.getType().name()));
        switch (rule.getType()) {
        case ON_DATE:
            info.setSpecificDate(value(rule, 1));
            info.setSpecificTime(value(rule, 2));
            break;
        case EVERY_N_DAYS:
            // intValue turns a missing or blank parameter into 0.
            info.setnDays(intValue(rule, 1));
            info.setSpecificTime(value(rule, 2));
            break;
        case ON_DAY_EVERY_N_WEEKS:
            // The stored text must be a DayOfWeek constant name, as written by name() in
            // convertScheduleInfo.
            info.setDayOfWeek(value(rule, 1) == null ? null : DayOfWeek.valueOf(value(rule, 1)));
            info.setnWeeks(intValue(rule, 2));
            info.setSpecificTime(value(rule, 3));
            break;
        case N_DAYS_FROM_METADATA:
            info.setnDays(intValue(rule, 1));
            info.setBeforeAfter(value(rule, 2) == null ? null : BeforeAfter.valueOf(value(rule, 2)));
            info.setMetadataField(value(rule, 3));
            info.setSpecificTime(value(rule, 4));
            break;
        case EVERY_N_HOURMINS:
            info.setnHourMins(intValue(rule, 1));
            info.setTimeUnit(value(rule, 2));
            info.setSpecificTime(value(rule, 3));
            break;
        default:
            break;
        }
        return info;
    }

    public ScheduleRule convertScheduleInfo(ScheduleInfo info) {
        if (info == null) {
            return null;
        }
        ScheduleRule rule = new ScheduleRule();
        rule.setStartDate(parse(info.getStrStartDate()));
        rule.setEndDate(parse(info.getStrEndDate()));
        // The list is attached before the type check, so even a rule without a type has an empty,
        // non-null parameter list.
        List<ScheduleRuleParameter> params = new ArrayList<ScheduleRuleParameter>();
        rule.setParams(params);
        if (info.getScheduleType() == null) {
            return rule;
        }
        rule.setType(ScheduleRuleType.valueOf(info.getScheduleType().name()));
        switch (info.getScheduleType()) {
        case ON_DATE:
            add(rule, info.getSpecificDate(), info.getSpecificTime());
            break;
        case EVERY_N_DAYS:
            // Ints are stored as text, so an unset count of 0 is stored as "0" and intValue reads
            // it back as 0.
            add(rule, String.valueOf(info.getnDays()), info.getSpecificTime());
            break;
        case ON_DAY_EVERY_N_WEEKS:
            add(rule, info.getDayOfWeek() == null ? null : info.getDayOfWeek().name(), String.valueOf(info.getnWeeks()),
                    info.getSpecificTime());
            break;
        case N_DAYS_FROM_METADATA:
            add(rule, String.valueOf(info.getnDays()), info.getBeforeAfter() == null ? null : info.getBeforeAfter().name(),
                    info.getMetadataField(), info.getSpecificTime());
            break;
        case EVERY_N_HOURMINS:
            add(rule, String.valueOf(info.getnHourMins()), info.getTimeUnit(), info.getSpecificTime());
            break;
        default:
            break;
        }
        return rule;
    }

    /**
     * Orders start at 1 and follow the argument order; ON_DATE, for example, yields order 1 for
     * the date and order 2 for the time. Null values are stored as given, and each parameter is
     * linked back to its rule.
     */
    private static void add(ScheduleRule rule, String... values) {
        for (int i = 0; i < values.length; i++) {
            ScheduleRuleParameter param = new ScheduleRuleParameter();
            param.setOrder(i + 1);
            param.setValue(values[i]);
            param.setRule(rule);
            rule.getParams().add(param);
        }
    }

    private static String value(ScheduleRule rule, int order) {
        // Looks the parameter up by its order number through the rule; a null parameter list or an
        // absent order gives null.
        ScheduleRuleParameter param = rule.getParams() == null ? null : rule.getParam(order);
        return param == null ? null : param.getValue();
    }

    private static int intValue(ScheduleRule rule, int order) {
        String value = value(rule, order);
        // Trimmed first, so " 3 " reads as 3; text that is not an integer makes parseInt throw
        // NumberFormatException.
        return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    private static String format(Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    private static Date parse(String value) {
        // Null or blank text means no date.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_PATTERN).parse(value.trim());
        } catch (ParseException e) {
            // A ParseException becomes an IllegalArgumentException naming the rejected text and
            // the expected pattern.
            throw new IllegalArgumentException("Invalid date " + value + ", expected " + DATE_PATTERN, e);
        }
    }
}
