package com.sysavio.cms.portal.content.client.title.view;

import com.google.gwt.user.client.Window;

/**
 * Tells whether the title XML previews are to be asked for as HTML rather than as plain XML.
 */
public class HtmlorXmlDisplayHelper {

    /**
     * Safari shows an XML document in a frame as its bare text, without the markup; the other
     * browsers show the XML tree.
     */
    public static boolean useHtml() {
        String agent = Window.Navigator.getUserAgent().toLowerCase();
        return agent.contains("safari") && !agent.contains("chrome");
    }
}
