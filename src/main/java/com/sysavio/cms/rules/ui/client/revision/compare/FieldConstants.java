/*
 * Holds the string keys under which Diff sub-diffs are stored and looked up. They are grouped into
 * rule properties and schedule, title filter, rule list and MSO sections. A key here must match
 * the key used when the Diff was built, or lookups return null.
 */
package com.sysavio.cms.rules.ui.client.revision.compare;

public class FieldConstants {

	/**
	 * The private constructor keeps this constants holder from being instantiated.
	 */
	private FieldConstants() {

	}
	
	/**
	 * Keys for the rule's general properties, when-to-run, site and schedule settings.
	 */
	public static final String RULE_PROPERTIES = "RULE_PROPERTIES";
    
	public static final String RULE_WHEN_TO_RUN = "RULE_WHEN_TO_RUN";
	
	public static final String RULE_SITES = "RULE_SITES";
	
	public static final String RULE_NAME = "RULE_NAME";
	
	public static final String RULE_STATUS = "RULE_STATUS";
	
	public static final String RULE_EMAIL_NOTIFY = "RULE_EMAIL_NOTIFY";
	
	public static final String RULE_SITE_MASTER = "RULE_SITE_MASTER";
	
	public static final String RULE_SITE_LOCAL = "RULE_SITE_LOCAL";
	
	public static final String RULE_SITE_LIST = "RULE_SITE_LIST";
	
	public static final String RULE_EVENT_LIST = "RULE_EVENT_LIST";
	
	public static final String RULE_SCHEDULE_INFO = "RULE_SCHEDULE_INFO";
	
	public static final String RULE_SCHEDULE_START_DATE = "RULE_SCHEDULE_START_DATE";
	
	public static final String RULE_SCHEDULE_END_DATE = "RULE_SCHEDULE_END_DATE";
	
	public static final String RULE_SCHEDULE_TIME = "RULE_SCHEDULE_TIME";
	
	public static final String RULE_SCHEDULE_LIMIT_JOB = "RULE_SCHEDULE_LIMIT_JOB";
	
	public static final String RULE_SCHEDULE_SPECDATE = "RULE_SCHEDULE_SPECDATE";
	
	public static final String RULE_SCHEDULE_SPECTIME = "RULE_SCHEDULE_SPECTIME";
	
	public static final String RULE_SCHEDULE_NDAYS = "RULE_SCHEDULE_NDAYS";
	
	public static final String RULE_SCHEDULE_DAYOFWEEK = "RULE_SCHEDULE_DAYOFWEEK";
	
	public static final String RULE_SCHEDULE_NWEEKS = "RULE_SCHEDULE_NWEEKS";
	
	public static final String RULE_SCHEDULE_NHOURS = "RULE_SCHEDULE_NHOURS";
	
	
	
	/**
	 * Title filter keys. ROOT holds the list operator's diff, NODE_LIST the per-child diffs of a
	 * list node, and ISNOT, LEFT, OPERATOR and RIGHT the parts of a single condition.
	 */
	public static final String RULE_TITLE_FILTER = "RULE_TITLE_FILTER";
	
	public static final String RULE_TITLE_FILTER_ROOT = "RULE_TITLE_FILTER_ROOT";
	
	public static final String RULE_TITLE_FILTER_NODE_LIST = "RULE_TITLE_FILTER_NODE_LIST";
	
	/**
	 * This value and the two below differ from their constant names, so lookups must use the
	 * constants, not literal names.
	 */
	public static final String RULE_TITLE_FILTER_CONDITION_LIST = "RULE_TITLE_CONDITION_LIST";
	
	public static final String RULE_TITLE_FILTER_GROUP_LIST = "RULE_TITLE_GROUP_LIST";
	
	public static final String RULE_TITLE_FILTER_COMPLEX_LIST = "RULE_TITLE_COMPLEX_LIST";
	
	public static final String RULE_TITLE_FILTER_ANDOR = "RULE_TITLE_FILTER_ANDOR";
	
	public static final String RULE_TITLE_FILTER_ISNOT = "RULE_TITLE_FILTER_ISNOT";
	
	public static final String RULE_TITLE_FILTER_LEFT = "RULE_TITLE_FILTER_LEFT";
	
	public static final String RULE_TITLE_FILTER_OPERATOR = "RULE_TITLE_FILTER_OPERATOR";
	
	public static final String RULE_TITLE_FILTER_RIGHT = "RULE_TITLE_FILTER_RIGHT";
	
	
	
	/**
	 * Keys for the rules section: ordering, standard and custom rule lists, parameters and
	 * actions.
	 */
	public static final String RULE_RULES = "RULE_RULES";
	
	public static final String RULE_ORDER = "RULE_ORDER";
	
	public static final String RULE_STANDARD_RULE_LIST = "RULE_STANDARD_RULE_LIST";
	
	public static final String RULE_CUSTOM_RULE_LIST = "RULE_CUSTOM_RULE_LIST";
	
	public static final String RULE_CLASS_NAME = "RULE_CLASS_NAME";
	
	public static final String RULE_PARAM_LIST = "RULE_PARAM_LIST";
	
	public static final String RULE_ACTION_LIST = "RULE_ACTION_LIST";
	
	public static final String RULE_ACTION_LEFT = "RULE_ACTION_LEFT";
	
	public static final String RULE_ACTION_OPERATOR = "RULE_ACTION_OPERATOR";
	
	public static final String RULE_ACTION_RIGHT = "RULE_ACTION_RIGHT";
	
	public static final String RULE_ACTION_RIGHT2 = "RULE_ACTION_RIGHT2";
	
	public static final String RULE_FOLLOWING_TEMPLATE = "RULE_FOLLOWING_TEMPLATE";
	
	public static final String RULE_FOLLOWING_PRIORITY = "RULE_FOLLOWING_PRIORITY";
	
	
	
	/**
	 * Key of the MSO list diff read by MsoRevisionComparePanel.
	 */
	public static final String RULE_MSO = "RULE_MSO";
	
}
