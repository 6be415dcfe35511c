package com.ericsson.cms.sites.core.mediapath;

import java.util.List;

import javax.ejb.Local;

import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverrideHistory;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesHistoryRequest;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesHistoryResponse;

/**
 * Records and reads the MSO overrides applied to site titles (JNDI cms/MSOOverridesManager/local).
 */
@Local
public interface IMSOOverridesManager {

	/** The MSOs fed by a distribution site. */
	List<MSO> getMSOs(Integer siteId);

	void save(List<MSOOverrideHistory> histories);

	/** Whether the title is a site title of a media path distribution site. */
	Boolean isMediaPathSiteTitle(Long titleId);

	MSOOverridesHistoryResponse getMSOOverridesHistory(MSOOverridesHistoryRequest request);
}
