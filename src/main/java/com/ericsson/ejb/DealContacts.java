/*
 * Stores a contact of one deal in CM_DEAL_CONTACTS, with Contact's columns and sequence id. Its
 * lazily loaded deal link owns ID_DEAL, and Deal's dealContacts set is mapped by that link.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Contact of a Deal.
 */
@Entity
@Table(name = "CM_DEAL_CONTACTS")
public class DealContacts extends Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    private Deal deal;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_DEAL")
    public Deal getDeal() {
        return this.deal;
    }

    public void setDeal(final Deal deal) {
        this.deal = deal;
    }
}
