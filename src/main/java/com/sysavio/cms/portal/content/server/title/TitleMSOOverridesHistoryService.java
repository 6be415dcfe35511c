/*
 * Serves the UI a title's MSO list and a paged, sortable history of MSO overrides by converting
 * between UI types and back-end types. getMSOs resolves the site title to its distribution site
 * through the site manager, then asks the overrides manager for that site's MSOs.
 * getMSOOverridesHistory copies the UI request into a back-end request and passes it to the
 * overrides manager. It then converts the response, formatting each applied time with a
 * per-request copy of the preferred date format. Both managers are injected when an instance's
 * fields are initialized and are then shared by all calls on that instance.
 */
package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverrideHistory;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesHistoryRequest;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesHistoryResponse;
import com.ericsson.cms.sites.core.mediapath.IMSOOverridesManager;
import com.sysavio.cms.portal.content.client.title.service.ITitleMSOOverridesHistoryService;
import com.sysavio.cms.portal.content.client.title.view.msooverrideshistory.UIMSOOverrideHistory;
import com.sysavio.cms.portal.content.client.title.view.msooverrideshistory.UIMSOOverridesHistoryRequest;
import com.sysavio.cms.portal.content.client.title.view.msooverrideshistory.UIMSOOverridesHistoryResponse;
import com.sysavio.cms.portal.content.server.infoprovider.PreferenceProvider;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSO;
import com.sysavio.cms.portal.ui.title.server.msooverrides.DisplayNameLookup;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Title MSO Overrides History Service
 *
 */
public class TitleMSOOverridesHistoryService implements ITitleMSOOverridesHistoryService, NeptuneRemoteService {
	/**
	 * Shared static fallback format with a 12-hour clock and AM/PM marker. SimpleDateFormat keeps
	 * mutable state, so callers clone whatever format they get before formatting with it.
	 */
	private static final DateFormat DEFAULT_DATE_FORMAT_TIME_APPLIED = new SimpleDateFormat("yyyy-MM-dd h:mm:ss a");
	/**
	 * Preference key looked up to pick the format for the time-applied column, with the static
	 * format above passed as the default.
	 */
	private static final String DATE_FORMAT_KEY_TIME_APPLIED = "ContentComponent.TitleView.MSOOverridesHistory.dateFormat";

	/**
	 * Both managers are resolved by their local names through InjectionUtil once per service
	 * instance, not once per call.
	 */
	private IMSOOverridesManager msoOverridesManager = InjectionUtil.injectInstance("cms/MSOOverridesManager/local", IMSOOverridesManager.class);
	private ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
	PreferenceProvider preferenceProvider = new PreferenceProvider();

	@Override
	/**
	 * @see com.sysavio.cms.portal.content.client.title.service.ITitleMSOOverridesHistoryService#getMSOs(long siteTitleId)
	 */
	@Transactional
	public List<UIMSO> getMSOs(long siteTitleId) throws NeptuneException {
		// Starts empty so a site title with no associated distribution site yields an empty list
		// rather than null.
		List<UIMSO> uiMSOs = new ArrayList<UIMSO>();
		// Get distribution site Id
		DistributionSite distSite = siteManager.getAssociatedDistributionSite(siteTitleId);
		if(distSite != null) {
			Integer siteId = distSite.getId();
    		// MSOs are looked up by the distribution site's id, not by the site title id passed
    		// in.
    		List<MSO> msos = msoOverridesManager.getMSOs(siteId);
    		uiMSOs = convertMSOs(msos);
		}
		return uiMSOs;
	}

	@Override
	/**
	 * @see com.sysavio.cms.portal.content.client.title.service.ITitleMSOOverridesHistoryService#getMSOOverridesHistory(UIMSOOverridesHistoryRequest uiMSOOverridesHistoryRequest)
	 */
	@Transactional
	public UIMSOOverridesHistoryResponse getMSOOverridesHistory(UIMSOOverridesHistoryRequest uiMSOOverridesHistoryRequest) throws NeptuneException {
		// A null request gives a null response rather than an empty one, so callers must handle
		// null.
		UIMSOOverridesHistoryResponse uiMSOOverridesHistoryResponse = null;
		if(uiMSOOverridesHistoryRequest != null) {
			MSOOverridesHistoryRequest msoOverridesHistoryRequest = convert(uiMSOOverridesHistoryRequest);
			MSOOverridesHistoryResponse msoOverridesHistoryResponse = msoOverridesManager.getMSOOverridesHistory(msoOverridesHistoryRequest);
			uiMSOOverridesHistoryResponse = convert(msoOverridesHistoryResponse);
		}
		return uiMSOOverridesHistoryResponse;
	}

	/**
	 * Relative path reported through NeptuneRemoteService for this service.
	 */
	public String getRelativePath() {
		return "service/content/title/ITitleMSOOverridesHistoryService";
	}

	public Class<?> getServiceImplementation() {
		return this.getClass();
	}

	/**
	 * Convert from list of back-end MSOs into list of UIMSOs.
	 *
	 * @param msos the back-end MSOs
	 * @return the list of UIMSOs
	 */
	private List<UIMSO> convertMSOs(List<MSO> msos){
		List<UIMSO> uiMsos = new ArrayList<UIMSO>();
		// Output keeps the input order and size, and a null MSO becomes a null entry because
		// convertMSO returns null for it.
		for(MSO mso : msos){
			UIMSO uiMSO = convertMSO(mso);
			uiMsos.add(uiMSO);
		}
		return uiMsos;
	}

	/**
	 * Convert from back-end MSO into UIMSO.
	 *
	 * @param mso the back-end MSO
	 * @return the UIMSO
	 */
	private UIMSO convertMSO(MSO mso) {
		UIMSO uiMSO = null;
		if(mso != null){
			uiMSO = new UIMSO();
			uiMSO.setMsoId(mso.getId());
			uiMSO.setMsoName(mso.getMsoName());
		}
		return uiMSO;
	}

	/**
	 * Convert from UIMSOOverridesHistoryRequest into MSOOverridesHistoryRequest.
	 *
	 * @param uiMSOOverridesHistoryRequest the request from the UI
	 * @return the new MSOOverridesHistoryRequest
	 */
	private MSOOverridesHistoryRequest convert(UIMSOOverridesHistoryRequest uiMSOOverridesHistoryRequest) {
		MSOOverridesHistoryRequest msoOverridesHistoryRequest = null;
		if(uiMSOOverridesHistoryRequest != null) {
			msoOverridesHistoryRequest = new MSOOverridesHistoryRequest();
			msoOverridesHistoryRequest.setSiteTitleId(uiMSOOverridesHistoryRequest.getSiteTitleId());
			// The UI id is narrowed with intValue to fit the back-end field; a null id stays null
			// instead of being unboxed.
			msoOverridesHistoryRequest.setMsoId(uiMSOOverridesHistoryRequest.getMsoId() == null ? null : uiMSOOverridesHistoryRequest.getMsoId().intValue());
			// Paging (start index, record count) and sorting (column, direction) are copied
			// unchanged, so their meaning is decided by the overrides manager.
			msoOverridesHistoryRequest.setStartIndex(uiMSOOverridesHistoryRequest.getStartIndex());
			msoOverridesHistoryRequest.setNumRecords(uiMSOOverridesHistoryRequest.getNumRecords());
			msoOverridesHistoryRequest.setSortColumnName(uiMSOOverridesHistoryRequest.getSortColumnName());
			msoOverridesHistoryRequest.setAscending(uiMSOOverridesHistoryRequest.isAscending());
		}
		return msoOverridesHistoryRequest;
	}

	/**
	 * Convert MSOOverridesHistoryReponse into UIMSOOverridesHistoryResponse.
	 *
	 * @param msoOverridesHistoryResponse the response from the proxy method
	 * @return the UI response
	 */
	private UIMSOOverridesHistoryResponse convert(MSOOverridesHistoryResponse msoOverridesHistoryResponse) {
		UIMSOOverridesHistoryResponse uiMSOOverridesHistoryResponse = null;
		if(msoOverridesHistoryResponse != null) {
			// Cloned once per response so concurrent requests never share a DateFormat instance,
			// including the shared static default. The same clone is then reused for every row in
			// this response.
			DateFormat dateFormat = (DateFormat) preferenceProvider.getDateFormat(DATE_FORMAT_KEY_TIME_APPLIED, DEFAULT_DATE_FORMAT_TIME_APPLIED ).clone();
			uiMSOOverridesHistoryResponse = new UIMSOOverridesHistoryResponse();
			// The count is copied even when the history list is null, in which case the UI list is
			// left unset rather than set to an empty list.
			uiMSOOverridesHistoryResponse.setCount(msoOverridesHistoryResponse.getCount());
			List<MSOOverrideHistory> msoOverridesHistories = msoOverridesHistoryResponse.getMsoOverridesHistories();
			if(msoOverridesHistories != null) {
				List<UIMSOOverrideHistory> uiMSOOverridesHistories = new ArrayList<UIMSOOverrideHistory>();
				// Rows keep the back-end order, which reflects the sort requested in the request,
				// and a null row becomes a null UI entry.
				for(MSOOverrideHistory msoOverrideHistory : msoOverridesHistories) {
					UIMSOOverrideHistory uiMSOOverrideHistory = convertMSOOverrideHistory(msoOverrideHistory, dateFormat);
					uiMSOOverridesHistories.add(uiMSOOverrideHistory);
				}
				uiMSOOverridesHistoryResponse.setUiMSOOverrideHistories(uiMSOOverridesHistories);
			}
		}
		return uiMSOOverridesHistoryResponse;
	}

	/**
	 * Convert MSOOverrideHistory into UIMSOOverrideHistory.
	 *
	 * @param msoOverrideHistory the MSOOverrideHistory
	 * @param dateFormat the format for the time applied, used by this request only
	 * @return the UIMSOOverrideHistory
	 */
	private UIMSOOverrideHistory convertMSOOverrideHistory(MSOOverrideHistory msoOverrideHistory, DateFormat dateFormat) {
		UIMSOOverrideHistory uiMSOOverrideHistory = null;
		if(msoOverrideHistory != null) {
			uiMSOOverrideHistory = new UIMSOOverrideHistory();
			uiMSOOverrideHistory.setOverrideHistoryId(msoOverrideHistory.getId());
			// The applied time is sent to the UI as preformatted text, so the client does no date
			// formatting of its own.
			uiMSOOverrideHistory.setTimeApplied(dateFormat.format(msoOverrideHistory.getTimeApplied()));
			uiMSOOverrideHistory.setDistributedVersion(msoOverrideHistory.getDistributedVersion());
			uiMSOOverrideHistory.setFieldXPath(msoOverrideHistory.getFieldXPath());
			uiMSOOverrideHistory.setSearchValue(msoOverrideHistory.getSearchValue());
			uiMSOOverrideHistory.setReplacementValue(msoOverrideHistory.getReplacementValue());
			// The display name is derived from the field XPath through DisplayNameLookup, while
			// the raw XPath is also kept on the row.
			uiMSOOverrideHistory.setFieldDisplayName(DisplayNameLookup.getFieldDisplayName(msoOverrideHistory.getFieldXPath()));
		}
		return uiMSOOverrideHistory;
	}

}
