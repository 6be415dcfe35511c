/*
 * Checks the text of a user defined field widget against length limits and puts an error tooltip
 * on the widget when a limit is broken; only alphanumeric and text fields that are not drop-downs
 * are checked.
 */
package com.ericsson.cms.contractmgmt.client.customfield;

import com.ericsson.cms.contractmgmt.client.I18nContractComponentMessages;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.DataTypeWidget;

/**
 * Validates the value of a user defined field widget and shows a
 * validation error on the widget when the length limits are violated.
 *
 */
public class CustomFieldValidator {
    
    /**
     * Upper length applied to every checked field; only the minimum comes from the field
     * definition.
     */
    private static int MAX_DEFAULT = 50;

    private static I18nContractComponentMessages messages = new I18nContractComponentMessages();

    /**
     * Widgets whose value is already invalid are skipped, and so are blank values. With minChars
     * 5, a 3-character value gets the minimum tooltip, and a value over 50 characters gets the
     * maximum tooltip. Each branch clears the error first, so when both apply, the maximum message
     * replaces the minimum one. Length counts surrounding spaces, which the blank test trims away.
     */
    public static void validate(DataTypeWidget<?> widget, UiUserDefinedField uiUserDefinedField) {
        if (widget.isValidValue()) {
            String value = widget.getTextValue();
            if (value != null && !value.trim().equals("")) {
                // getType() must not return null here, since switching on a null enum throws
                // NullPointerException.
                switch (uiUserDefinedField.getType()) {
                    case Alphanumeric :
                    case Text:
                        if (!uiUserDefinedField.isDropDown()) {
                            if (uiUserDefinedField.getMinChars() != null && uiUserDefinedField.getMinChars() > 0 && value.length() < uiUserDefinedField.getMinChars()) {
                                widget.clearValidationError();
                                widget.showValidationError(messages.minCharsValidationErrorTooltip(uiUserDefinedField.getMinChars()));
                            }
                            if (value.length() > MAX_DEFAULT) {
                                widget.clearValidationError();
                                widget.showValidationError(messages.maxCharsDefaultValidationErrorTooltip(MAX_DEFAULT));
                            }
                        }
                        break;
                    default:
                        /*
                         * No length validation for other types
                         */
                        break;
                }
            }
        }
    }

}
