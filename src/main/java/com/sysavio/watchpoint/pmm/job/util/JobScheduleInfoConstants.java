/*
 * Collects the string keys under which job schedule details, such as the context id, job and rule
 * parameters, rule name, template, priority, job name and linked titles, are stored or read.
 */
package com.sysavio.watchpoint.pmm.job.util;

public class JobScheduleInfoConstants {

	public static String CONTEXTID = "contextId";
	public static String JOB_PARAMETERS = "jobParameters";
	public static String JOB_RULE_PARAMETERS = "ruleParameters";
	public static String JOB_RULE_NAME = "ruleName";
	public static String JOB_SELECTED_TEMPLATE_NAME = "templateName";
	public static String JOB_PRIORITY = "priority";
	public static String JOB_NAME = "jobName";
	public static String JOB_IS_ASSOCIATED_WITH_TITLES = "associatedWithTitles";
	public static final String TITLES = "titles";
	public static final String RULESET_ID = "ruleset";
}
