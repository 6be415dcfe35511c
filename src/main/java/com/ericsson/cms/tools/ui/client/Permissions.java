package com.ericsson.cms.tools.ui.client;

/**
 * Centralized collection of all tools permissions
 */
public class Permissions
{
    public static final String TOOLS_VIEW = "Tools_View";

    /**
     * The private constructor means this holder of constants is never instantiated.
     */
    private Permissions()
    {
        super();
    }
}
