/*
 * Wraps a licence so the table can show it and RPC can send it. The record's key is the licence's
 * key, and a record built with the no-argument constructor holds no licence, so getKey on it
 * throws NullPointerException.
 */
package com.ericsson.cms.contractmgmt.client.tab.license;

import com.ericsson.cms.contractmgmt.client.model.UiLicense;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Table row of a licence.
 */
public class UiLicenseRecord implements Record<Long>, IsSerializable {

    private UiLicense license;

    public UiLicenseRecord() {
    }

    public UiLicenseRecord(UiLicense license) {
        this.license = license;
    }

    @Override
    public Long getKey() {
        return license.getKey();
    }

    public UiLicense getLicense() {
        return license;
    }
}
