/*
 * Stores a partner's thumbnail bytes keyed by partner id, as an object separate from Partner,
 * which has its own thumbnail field.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * The thumbnail image of a partner, kept apart from the partner row.
 */
public class PartnerThumbnail implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long partnerId;
    private byte[] thumbnail;

    public PartnerThumbnail() {
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * The array is returned as held, not copied, so a caller's changes show in this object.
     */
    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

}
