package com.sysavio.cms.wocleanup.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * The time range (from exclusive, to inclusive) of one cleanup query, and for the count queries
 * the page size.
 */
public class WoTitleCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date from;

    private Date to;

    private Integer limit;

    public WoTitleCriteria(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    public WoTitleCriteria(Date from, Date to, Integer limit) {
        this(from, to);
        this.limit = limit;
    }

    public Date getFrom() {
        return from;
    }

    public Date getTo() {
        return to;
    }

    public Integer getLimit() {
        return limit;
    }
}
