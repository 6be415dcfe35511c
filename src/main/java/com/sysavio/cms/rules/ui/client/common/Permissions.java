/*
 * Permission names used for client-side checks, held as public static strings: four for rules
 * management and one each for the scheduler and sites.
 */
package com.sysavio.cms.rules.ui.client.common;

/**
 * Client side permission names.
 */
public class Permissions {

    public static String MODIFY = "RulesManagement_Modify";
    public static String VIEW = "RulesManagement_View";
    public static String CREATE = "RulesManagement_Create";
    public static String DELETE = "RulesManagement_Delete";
    public static String SCHEDULER_MODIFY = "Scheduler_Modify";
    public static String SITES_MODIFY = "Sites_Modify";
}
