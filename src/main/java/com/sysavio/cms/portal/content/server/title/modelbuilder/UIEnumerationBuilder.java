package com.sysavio.cms.portal.content.server.title.modelbuilder;

public class UIEnumerationBuilder {

    private UIEnumerationBuilder() {

    }


    public static <E extends Enum<E>, U extends Enum<U>> U getUIEnumerationValue(E value, U[] uiValues) {
        U resultUIValue = null;
        if (value == null) {
            return null;
        }

        // TODO - validate that we can expect the enumeration values to be in exactly the same order in WP and portal
        for (U uiValue : uiValues) {
            // Matches by ordinal, not name, so both enums must declare their constants in the same
            // order. If no ordinal matches, the result is null.
            if (value.ordinal() == uiValue.ordinal()) {
                resultUIValue = uiValue;
                break;
            }
        }
        return resultUIValue;
    }

}
