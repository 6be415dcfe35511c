/*
 * Declares the lookups a cleanup job needs: count and list deleted or distributed titles within a
 * criteria window, and read and store one numeric bookmark for each of the two kinds.
 */
package com.sysavio.cms.wocleanup.service;

import com.sysavio.cms.wocleanup.domain.WoTitleCriteria;
import com.sysavio.cms.wocleanup.domain.WoTitleResult;

import java.util.List;

public interface CleanupQueryService {
    WoTitleResult countDeletedTitle(WoTitleCriteria woTitleCriteria);

    List<WoTitleResult> queryDeletedTitle(WoTitleCriteria woTitleCriteria);

    WoTitleResult countDistributedTitle(WoTitleCriteria woTitleCriteria);

    List<WoTitleResult> queryDistributedTitle(WoTitleCriteria woTitleCriteria);

    long getDeletedBookMarker();

    long getDistributedBookMarker();

    void updateDeletedBookMaker(Long bookMaker);

    void updateDistributedBookMaker(Long bookMaker);
}
