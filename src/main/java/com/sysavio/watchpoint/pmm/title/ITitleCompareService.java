/*
 * Contract for comparing titles into reports. Titles may be given directly, by id with version
 * strings, or as a copy id compared with its original. Each boolean method answers only whether
 * its report counterpart found any difference.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.compare.ITitleCompareReport;
import com.sysavio.workflow.core.service.Service;

/**
 * Compares titles, versions of a title, and a copy with its original.
 */
public interface ITitleCompareService extends Service {

	ITitleCompareReport compareTitles(Title title1, Title title2);

	ITitleCompareReport compareTitleWithVersion(long titleId, String version);

	ITitleCompareReport compareTitleVersions(long titleId, String version1, String version2);

	ITitleCompareReport compareTitleWithCopy(long copiedTitleId);

	boolean areTitlesDifferent(Title title1, Title title2);

	boolean isTitleDifferentFromVersion(long titleId, String version);

	boolean areTitleVersionsDifferent(long titleId, String version1, String version2);

	boolean isTitleDifferentFromCopy(long copiedTitleId);
}
