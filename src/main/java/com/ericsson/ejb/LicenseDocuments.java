/*
 * Maps a CM_LICENSE_DOCUMENTS row as a Document that belongs to one License, whose key it stores
 * in the ID_LICENSE column.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Document of a License.
 */
@Entity
@Table(name = "CM_LICENSE_DOCUMENTS")
public class LicenseDocuments extends Document implements Serializable {

    private static final long serialVersionUID = 1L;

    private License license;

    /**
     * Lazy: the License is loaded only when it is first read, which needs an open persistence
     * context.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_LICENSE")
    public License getLicense() {
        return this.license;
    }

    public void setLicense(final License license) {
        this.license = license;
    }
}
