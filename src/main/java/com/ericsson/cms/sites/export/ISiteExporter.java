package com.ericsson.cms.sites.export;

import java.util.Collection;
import java.util.Map;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;

/**
 * An export plug-in: writes the titles of a distribution site to a file.
 */
public interface ISiteExporter {

	/** The export parameters of the site (DistributionSite.getExportConfParams()). */
	void setParams(Map<String, String> params);

	void exportTitles(DistributionSite distSite, Collection<DistributionSiteTitle> siteTitles, String filePath);
}
