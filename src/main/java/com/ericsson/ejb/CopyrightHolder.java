package com.ericsson.ejb;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Copyright holder, the top level of the contract tree.
 */
@Entity
@Table(name = "CM_COPYRIGHT_HOLDER")
public class CopyrightHolder implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idCopyrightHolder;
    private String name;
    private String externalId;
    private String address;
    private String affiliation;
    /**
     * Each set starts empty, so children can be added to a new holder at once. A setter swaps in
     * whatever set it is given, including null.
     */
    private Set<Contract> contracts = new HashSet<Contract>(0);
    private Set<CopyHolderContacts> copyHolderContacts = new HashSet<CopyHolderContacts>(0);
    private Set<CopyHolderDocuments> copyHolderDocuments = new HashSet<CopyHolderDocuments>(0);
    private Set<CustomLicFieldValue> copyHolderCustomLicFieldValues = new HashSet<CustomLicFieldValue>(0);

    /**
     * The database assigns the id on insert, so it stays null on a new holder until persist has
     * run.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ID_COPYRIGHTHOLDER", unique = true, nullable = false)
    public Long getIdCopyrightHolder() {
        return this.idCopyrightHolder;
    }

    public void setIdCopyrightHolder(final Long idCopyrightHolder) {
        this.idCopyrightHolder = idCopyrightHolder;
    }

    @Column(name = "NAME", length = 255)
    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Column(name = "EXTERNAL_ID", length = 255)
    public String getExternalId() {
        return this.externalId;
    }

    public void setExternalId(final String externalId) {
        this.externalId = externalId;
    }

    /**
     * Allows up to 1000 characters in the schema, more than the other text columns. The entity
     * does not check the length itself.
     */
    @Column(name = "ADDRESS", length = 1000)
    public String getAddress() {
        return this.address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    @Column(name = "AFFILIATION", length = 255)
    public String getAffiliation() {
        return this.affiliation;
    }

    public void setAffiliation(final String affiliation) {
        this.affiliation = affiliation;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "copyrightHolder", cascade = CascadeType.ALL)
    public Set<Contract> getContracts() {
        return this.contracts;
    }

    public void setContracts(final Set<Contract> contracts) {
        this.contracts = contracts;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "copyrightHolder", cascade = CascadeType.ALL)
    public Set<CopyHolderContacts> getCopyHolderContacts() {
        return this.copyHolderContacts;
    }

    public void setCopyHolderContacts(final Set<CopyHolderContacts> copyHolderContacts) {
        this.copyHolderContacts = copyHolderContacts;
    }

    @OneToMany(fetch = FetchType.LAZY, mappedBy = "copyrightHolder", cascade = CascadeType.ALL)
    public Set<CopyHolderDocuments> getCopyHolderDocuments() {
        return this.copyHolderDocuments;
    }

    public void setCopyHolderDocuments(final Set<CopyHolderDocuments> copyHolderDocuments) {
        this.copyHolderDocuments = copyHolderDocuments;
    }

    /**
     * There is no mappedBy here, so this side owns the link, and Hibernate sets ID_COPYRIGHTHOLDER
     * on the custom field value rows itself when the set is flushed.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    @JoinColumn(name = "ID_COPYRIGHTHOLDER")
    public Set<CustomLicFieldValue> getCopyHolderCustomLicFieldValues() {
        return this.copyHolderCustomLicFieldValues;
    }

    public void setCopyHolderCustomLicFieldValues(final Set<CustomLicFieldValue> copyHolderCustomLicFieldValues) {
        this.copyHolderCustomLicFieldValues = copyHolderCustomLicFieldValues;
    }
}
