package com.sysavio.watchpoint.pmm.entities.compare;

import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * The comparison of two titles: the titles and the comparison of their root assets.
 */
public interface ITitleCompareReport {

    Title getTitle1();

    Title getTitle2();

    boolean isDifferent();

    IAssetCompareReport getAssetCompareReport();
}
