/*
 * Lists the action parameter keys, each paired with the string that getName returns; for example,
 * TEMPLATENAME gives "templateName".
 */
package com.sysavio.cms.rules.ui.client.data;

public enum ActionParams {
    VALUE("value"),
    VALUE2("value2"),
    SECTIONTYPE("sectionType"), 
    ROOTXPATH("rootxpath"),
    XPATH("xpath"),
    FORMATCHED("forMatched"),
    MATCHEDITEMS("matchedItems"),
    TITLE("title"),
    TEMPLATENAME("templateName"),
    MESSAGE("message");
    
    private String name;
    
    private ActionParams(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
