/*
 * Holds a contact's name, email, three phone numbers and a notify flag for GWT RPC, plus a test
 * that reports whether every text field is blank.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A contact of a copyright holder, contract or deal.
 */
public class UiContact implements IsSerializable {

    private Long key;
    private String name;
    private String email;
    private String phoneMobile;
    private String phoneOffice;
    private String phoneWork;
    private Boolean notify;

    public UiContact() {
    }

    /**
     * @return true when no text field holds anything but blanks (an empty row of the contacts table)
     */
    public boolean isEmpty() {
        // key and notify are ignored, so a row with notify set to true and a name of two spaces
        // still counts as empty; one non-blank phone number makes it non-empty.
        return isBlank(name) && isBlank(email) && isBlank(phoneMobile) && isBlank(phoneOffice) && isBlank(phoneWork);
    }

    private static boolean isBlank(String value) {
        // trim removes leading and trailing characters up to U+0020, so tabs and newlines also
        // count as blank, and so does null.
        return value == null || value.trim().length() == 0;
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneMobile() {
        return phoneMobile;
    }

    public void setPhoneMobile(String phoneMobile) {
        this.phoneMobile = phoneMobile;
    }

    public String getPhoneOffice() {
        return phoneOffice;
    }

    public void setPhoneOffice(String phoneOffice) {
        this.phoneOffice = phoneOffice;
    }

    public String getPhoneWork() {
        return phoneWork;
    }

    public void setPhoneWork(String phoneWork) {
        this.phoneWork = phoneWork;
    }

    public Boolean isNotify() {
        return notify;
    }

    public void setNotify(Boolean notify) {
        this.notify = notify;
    }
}
