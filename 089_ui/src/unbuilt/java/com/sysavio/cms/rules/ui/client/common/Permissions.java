/*
 * Names four rule-management permission strings as public static fields: modify, view, create and
 * delete.
 */
package com.sysavio.cms.rules.ui.client.common;

public class Permissions {
  public static String MODIFY = "RulesManagement_Modify"; 
  public static String VIEW   = "RulesManagement_View"; 
  public static String CREATE = "RulesManagement_Create";  
  public static String DELETE = "RulesManagement_Delete";
}
