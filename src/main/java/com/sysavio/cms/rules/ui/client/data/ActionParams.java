/*
 * Lists the parameter names an action can carry, pairing each constant with its string key.
 * getName returns that key, which can differ from the enum's own name(): LICID gives licenseId,
 * while name() gives LICID. Keys are fixed at construction.
 */
package com.sysavio.cms.rules.ui.client.data;

public enum ActionParams {

    VALUE("value"), VALUE2("value2"), SECTIONTYPE("sectionType"), ROOTXPATH("rootxpath"), XPATH("xpath"), FORMATCHED("forMatched"),
    MATCHEDITEMS("matchedItems"), TITLE("title"), TEMPLATENAME("templateName"), MESSAGE("message"),
    XPATHRHS("xpathRhs"), ROOTXPATHRHS("rootxpathRhs"), SECTIONTYPERHS("sectionTypeRhs"), FORMATCHEDRHS("forMatchedRhs"), 
    PRIORITY("priority"), LICID("licenseId"), FIELDTYPE("fieldType"), DISPLAYNAMELHS("displayNameLhs"), DISPLAYNAMERHS("displayNameRhs"),
    EXTENDEDDISPLAYNAMELHS("extendedDisplayNameLhs"), EXTENDEDDISPLAYNAMERHS("extendedDisplayNameRhs"), DATATYPELHS("dataTypeLhs"), DATATYPERHS("dataTypeRhs"), COMPLEXTYPELHS("complexTypeLhs"), COMPLEXTYPERHS("complexTypeRhs");

    private String name;

    private ActionParams(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

}
