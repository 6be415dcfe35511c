package com.ericsson.cms.contractmgmt.client.tab.contacts;

/**
 * Browser-side checks of the contacts table cells, the same rules the server's contact validation
 * applies: blank values pass here (whether a value is required is checked on save), a phone number
 * is digits only, an e-mail address has the form name@domain.
 */
public final class ContactValidator {

    private static final String PHONE_PATTERN = "[0-9]+";

    private static final String EMAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    private ContactValidator() {
    }

    public static boolean validateEmail(String email) {
        return isBlank(email) || email.trim().matches(EMAIL_PATTERN);
    }

    public static boolean validatePhone(String phone) {
        return isBlank(phone) || phone.matches(PHONE_PATTERN);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
