/*
 * Validates the parameters of a title-list request and keeps the parsed values for the caller.
 * Each set method returns false on bad input and leaves a ready error Response for
 * getErrorResponse, so the caller should stop at the first false. buildSearchColumns reads
 * listDetail and mediaType, so setDetailAndPageInfo and setMediaType must run before it. A later
 * failure overwrites an earlier error response.
 */
package com.sysavio.cms.services.titles;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.InvalidSortException;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.cms.util.PartnerUtils;
import com.sysavio.cms.util.ResponseTypeUtilities;
import com.sysavio.metadatamanager.util.DateParseException;
import com.sysavio.metadatamanager.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

public class TitleListParameterBuilder {

	private static final String TITLE_VIEW = "AssetManagement_View";
	private final static String ECMF_DOC = "doc";
	
	private Response errorResponse;
	private List<Long> partnerIds;
	private List<Integer> siteIds;
	private ListDetail listDetail;
	private PagingInfo pagingInfo;
	private SortingInfo sortInfo;
	private MediaType mediaType;
	
	public Response getErrorResponse() {
		return errorResponse;
	}

	public List<Long> getPartnerIds() {
		return partnerIds;
	}

	public List<Integer> getSiteIds() {
		return siteIds;
	}

	public ListDetail getListDetail() {
		return listDetail;
	}

	public PagingInfo getPagingInfo() {
		return pagingInfo;
	}

	public SortingInfo getSortInfo() {
		return sortInfo;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public boolean setPartnerIds(List<Long> partnerIds) {
		try {
			// Replaces the requested ids with the ones the current user may see; an unauthorized
			// user gets an unauthorized response rather than a bad request.
			this.partnerIds = PartnerUtils.getAuthorizedPartnerIds(partnerIds);
		} catch (UnauthorizedUserException ex) {
			errorResponse = ResponseUtil.createUnauthorizedResponse(ex.getMessage());
			return false;
		}
		return true;
	}
	
	public boolean setDetailAndPageInfo(String detail, Integer start, Integer count) {
		try {
			// valueOf needs an exact constant name, so a null or unknown detail, or a case
			// mismatch, lands in the catch.
			listDetail = ListDetail.valueOf(detail);
		} catch (Exception e) {
			errorResponse = ResponseUtil.createBadRequestResponse("Invalid detail value: "+ detail);
			return false;
		}
		
		if (start < 0) {
		    errorResponse = ResponseUtil.createBadRequestResponse("The start can't be less than 0.");
		    return false;
		}
		
		if (count < 1) {
		    errorResponse = ResponseUtil.createBadRequestResponse("The count can't be less than 1 and greater than 100.");
		    return false;
		}
		
		// Full detail is capped at 10 and other details at 100. For example, full with 50 gives
		// 10, summary with 500 gives 100, and full with 5 stays 5.
		if (listDetail.equals(ListDetail.full) && count > 10) {
		    count = 10;
		} else if (count > 100){
		    count = 100;
		}
		pagingInfo = new PagingInfo(start, count);
		return true;
	}
	
	public boolean setSiteIds(List<Integer> siteIds, List<String> siteHrefs) {
		// Giving both lists is rejected; empty lists count as absent, and giving neither leaves
		// siteIds unset.
		if ((siteIds != null && !siteIds.isEmpty()) && (siteHrefs != null && !siteHrefs.isEmpty())) {
			errorResponse = ResponseUtil.createBadRequestResponse("Please provide either siteIds or siteHrefs, not both.");
			return false;
		} 
		
		if (siteIds != null && !siteIds.isEmpty()) {
			this.siteIds = siteIds;
		}
		
		if (siteHrefs != null && !siteHrefs.isEmpty()) {
			siteIds = new ArrayList<Integer>();
			String[] split = null;
			for (String href : siteHrefs) {
				split = href.split(".+/services/sites/"); 
				try {
					siteIds.add(Integer.parseInt(split[1]));
					this.siteIds = siteIds;
				} catch(Exception e) {
					errorResponse = ResponseUtil.createBadRequestResponse("Error parsing siteHref: "+ href);
					return false;
				}
			} 
		}
		return true;
	}
	
	public boolean setModifiedAfter(String modifiedAfter) {
		 if(modifiedAfter != null && !modifiedAfter.isEmpty()) {
			 try {
				 // The parsed date is discarded; this only rejects unparseable input, and null or
				 // empty passes.
				 DateUtil.convertDate(modifiedAfter);
			 } catch (DateParseException e) {
				 String msg = "Could not parse date \"" + modifiedAfter + "\". Date should be in format yyyy-MM-dd'T'HH:mm:ss";
				errorResponse = ResponseUtil.createBadRequestResponse(msg);
				return false;
			 }
		
		 }
		 return true;
	}
	
	public boolean setSortInfo(String sort, String order) {
		SortOrder sortOrder;
		try {
			 // The order is checked first, so a bad order is reported even when the sort value is
			 // also bad.
			 sortOrder = SortOrder.lookup(order);
		} catch (InvalidSortException e) {
			errorResponse = ResponseUtil.createBadRequestResponse("Invalid sort order: "+ order);
			return false;
		}
		try {
			sortInfo = SearchHelper.buildSortInfo(sort, sortOrder);
		} catch (IllegalArgumentException e) {
			errorResponse = ResponseUtil.createBadRequestResponse("Invalid sort value: "+ sort);
			return false;
		}
		return true;
	}
	
	public boolean setMediaType(Request rsRequest) {
		// Never fails; whatever media type the request negotiates is kept for buildSearchColumns.
		mediaType =  ResponseTypeUtilities.getMediaTypeFromRequest(rsRequest);
		return true;
	}
	
	public List<SearchColumn> buildSearchColumns(String fields) {
		List<SearchColumn> searchColumns;
		// Build search column info
		if (listDetail == ListDetail.full) {
			if (mediaType.equals(MediaType.APPLICATION_JSON_TYPE)) {
				errorResponse = ResponseUtil.createBadRequestResponse("JSON not supported for full");
				return null;
			}
			searchColumns = new ArrayList<SearchColumn>();
			searchColumns.add(new SearchColumnExt(null, ECMF_DOC, FieldType.PMM_TITLE, "", false,
					"metadata"));
		} else {
			try {
				// Any failure in building the columns becomes a bad request carrying that
				// exception's message.
				searchColumns = SearchHelper.buildSearchColumns(listDetail, fields);
			} catch (Exception ex) {
				errorResponse = ResponseUtil.createBadRequestResponse(ex.getMessage());
				return null;
			}
		}
		return searchColumns;
	}
}
