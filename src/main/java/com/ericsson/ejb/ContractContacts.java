/*
 * Stores a contact of one contract in CM_CONTRACT_CONTACTS, taking its contact columns and its
 * sequence-drawn id from Contact. Its lazily loaded contract link is the owning side of Contract's
 * contractContacts set.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Contact of a Contract.
 */
@Entity
@Table(name = "CM_CONTRACT_CONTACTS")
public class ContractContacts extends Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    private Contract contract;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_CONTRACT")
    public Contract getContract() {
        return this.contract;
    }

    public void setContract(final Contract contract) {
        this.contract = contract;
    }
}
