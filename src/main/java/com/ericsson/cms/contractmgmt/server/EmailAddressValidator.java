package com.ericsson.cms.contractmgmt.server;

import org.apache.commons.validator.EmailValidator;

/**
 * Utility forcing validation of email address using the ApacheCommons EmailValidator
 */
public class EmailAddressValidator {
    /**
     * Accepts an email address and returns wheter or not it is a valid address
     */
    public static boolean isValidEmailAddress(String emailAddress){
        boolean isValid = false;
        EmailValidator validator = EmailValidator.getInstance();
        isValid = validator.isValid(emailAddress);
        return isValid;
    }
}
