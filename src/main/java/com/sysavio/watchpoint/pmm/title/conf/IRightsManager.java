package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Date;

/**
 * Tells whether the rights of a title cover a date or a period.
 */
public interface IRightsManager {

    boolean isLicensed(Title title, Date dateToCheck);

    boolean isLicensed(Title title, Date startDate, Date endDate);
}
