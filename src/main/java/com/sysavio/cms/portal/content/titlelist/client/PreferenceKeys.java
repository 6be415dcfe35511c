/*
 * Holds the info-map key that TitleListComponent.init reads to get its specification name.
 */
package com.sysavio.cms.portal.content.titlelist.client;

public final class PreferenceKeys
{
    public static final String SPECIFICATION_NAME = "ContentComponent.Specification";

    // static class
    private PreferenceKeys()
    {

    }
}
