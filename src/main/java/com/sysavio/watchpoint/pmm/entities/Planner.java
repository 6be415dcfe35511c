package com.sysavio.watchpoint.pmm.entities;

import java.util.Date;

/**
 * A planner: the titles that a source partner delivers on an arrival date.
 */
public class Planner extends Schedule {
    private static final long serialVersionUID = 1L;

    public Planner() {
    }

    public Planner(Long sourcePartnerId, Date arrivalDate) {
        setSourcePartnerID(sourcePartnerId);
        setDate(arrivalDate);
    }

    @Override
    public TitleListType getType() {
        return TitleListType.PLANNER;
    }

    public Date getArrivalDate() {
        return getDate();
    }

    public void setArrivalDate(Date arrivalDate) {
        setDate(arrivalDate);
    }
}
