/*
 * Each field is read and written only through its own getter and setter pair, with no checks or
 * conversions, so null strings pass through unchanged and editLicense stays false until a caller
 * sets it.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.calremex;

import com.sysavio.workflow.web.formbeans.BaseForm;

/**
 * Settings handed to the image editor page: the owner's address, organisation and company, the
 * editor's licence keys as configured, and whether image editing is licensed.
 */
public class CalremexForm extends BaseForm {

    /**
     * Fixed at 1, so serialized instances keep the same version id when this class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    private String address;
    private String organisation;
    private String company;
    private String license_1;
    private String license_2;
    /**
     * Read through getEditLicense rather than isEditLicense. For a primitive boolean, bean
     * introspection accepts either name, so the property still resolves as editLicense.
     */
    private boolean editLicense;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOrganisation() {
        return organisation;
    }

    public void setOrganisation(String organisation) {
        this.organisation = organisation;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getLicense_1() {
        return license_1;
    }

    public void setLicense_1(String license_1) {
        this.license_1 = license_1;
    }

    public String getLicense_2() {
        return license_2;
    }

    public void setLicense_2(String license_2) {
        this.license_2 = license_2;
    }

    public boolean getEditLicense() {
        return editLicense;
    }

    public void setEditLicense(boolean editLicense) {
        this.editLicense = editLicense;
    }
}
