package com.ericsson.cms.sites.export;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

import com.ericsson.cms.sites.core.entities.DistributionStatus;

/**
 * Exports the site titles of a distribution site through its export plug-in
 * (JNDI cms/SiteExportManager/local).
 */
@Local
public interface ISiteExportManager {

	/** Exports the site's titles in the given statuses to a new file; answers its path. */
	String exportTitles(int siteId, List<DistributionStatus> statuses);

	/** Exports the site's titles in the given statuses to the given file; answers its path. */
	String exportTitles(int siteId, List<DistributionStatus> statuses, String filePath);

	Set<ExportPlugin> getAllPlugins();
}
