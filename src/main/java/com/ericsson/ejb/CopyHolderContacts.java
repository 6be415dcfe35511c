package com.ericsson.ejb;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Contact of a CopyrightHolder.
 */
@Entity
@Table(name = "CM_COPY_HOLDER_CONTACTS")
public class CopyHolderContacts extends Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    private CopyrightHolder copyrightHolder;

    /**
     * Lazy fetch: the holder is loaded only when first read, not together with the contact.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ID_COPYRIGHTHOLDER")
    public CopyrightHolder getCopyrightHolder() {
        return this.copyrightHolder;
    }

    public void setCopyrightHolder(final CopyrightHolder copyrightHolder) {
        this.copyrightHolder = copyrightHolder;
    }
}
