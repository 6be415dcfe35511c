package com.ericsson.cms.sites.core.mediapath;

import java.util.List;

import javax.ejb.Local;

import com.ericsson.cms.sites.core.entities.mediapath.MSO;

/**
 * Manages the MSOs and their media path sites (JNDI cms/MSOManager/local).
 */
@Local
public interface IMSOManager {

	List<MSO> getAllMSOs();

	MSO getMSOById(Integer id);

	MSO getMSOByName(String msoName);

	/** The MSOs fed by the distribution site of a site title. */
	List<MSO> getMSOsForSiteTitle(Long siteTitleId);

	void saveMSO(MSO mso);

	void deleteMSO(MSO mso);
}
