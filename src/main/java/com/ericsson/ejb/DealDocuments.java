/*
 * Stores a document of one deal in CM_DEAL_DOCUMENTS, on top of what Document provides. The lazy
 * deal link owns ID_DEAL, and Deal's dealDocuments set only mirrors it.
 */
package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Document of a Deal.
 */
@Entity
@Table(name = "CM_DEAL_DOCUMENTS")
public class DealDocuments extends Document implements Serializable {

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
