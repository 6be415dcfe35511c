package com.sysavio.watchpoint.pmm.entities;

import java.util.Date;

/**
 * A pitch schedule: titles to be sent on a date to the destination that owns the context.
 */
public class DistributionSchedule extends Schedule {
    private static final long serialVersionUID = 1L;

    /** Name of the destination; filled for display and export, not stored. */
    private transient String partner;

    public DistributionSchedule() {
    }

    public DistributionSchedule(Long sourcePartnerId, Long contextId, Date pitchDate) {
        setSourcePartnerID(sourcePartnerId);
        setContextID(contextId);
        setPitchDate(pitchDate);
    }

    @Override
    public TitleListType getType() {
        return TitleListType.PITCH;
    }

    public Date getPitchDate() {
        return getDate();
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }
}
