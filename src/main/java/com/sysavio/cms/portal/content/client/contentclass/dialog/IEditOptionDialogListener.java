/*
 * Callback for an edited option; returns an error message or null.
 */
package com.sysavio.cms.portal.content.client.contentclass.dialog;

public interface IEditOptionDialogListener 
{
    String onSave(String newValue, String newDisplayName);
}
