/*
 * Lookup row of CM_LANGUAGE holding a generated id and a language label. LicenseDetails links to
 * it many-to-many through the CM_LICENSE_DETAILS_LANGUAGE join table, and Language maps no field
 * back to those details.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Language of the stored metadata.
 */
@Entity
@Table(name = "CM_LANGUAGE")
public class Language implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idLanguage;
    private String language;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_LANGUAGE", unique = true, nullable = false)
    public Long getIdLanguage() {
        return this.idLanguage;
    }

    public void setIdLanguage(final Long idLanguage) {
        this.idLanguage = idLanguage;
    }

    /**
     * The label is limited to 255 characters, and a null value is allowed because the column is
     * not marked non-nullable.
     */
    @Column(name = "LANGUAGE", length = 255)
    public String getLanguage() {
        return this.language;
    }

    public void setLanguage(final String language) {
        this.language = language;
    }
}
