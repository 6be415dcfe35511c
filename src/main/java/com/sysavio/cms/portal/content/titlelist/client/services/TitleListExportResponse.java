/*
 * Reports the outcome of exporting title lists as two maps from title list id to text, one for
 * exports that succeeded and one for those that failed. getMessage turns both maps into a single
 * newline-separated message. The no-argument constructor starts with empty maps, while the
 * two-argument one stores the given maps as they are.
 */
package com.sysavio.cms.portal.content.titlelist.client.services;

import com.sysavio.cms.portal.content.titlelist.client.i18n.I18nTitleListConstants;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TitleListExportResponse implements IOperationResult {

	private Map<Long, String> sucessfulExportTitleList;
	private Map<Long, String> failedExportTitleList;
	private String NEWLINE_CHAR = "\n";

	public TitleListExportResponse() {
		sucessfulExportTitleList = new HashMap<Long, String>();
		failedExportTitleList = new HashMap<Long, String>();
	}

	public TitleListExportResponse(Map<Long, String> sucessfulExportTitleList, Map<Long, String> failedExportTitleList) {
		this.sucessfulExportTitleList = sucessfulExportTitleList;
		this.failedExportTitleList = failedExportTitleList;
	}

	public Map<Long, String> getSucessfulExportTitleList() {
		return sucessfulExportTitleList;
	}

	public void setSucessfulExportTitleList(Map<Long, String> sucessfulExportTitleList) {
		this.sucessfulExportTitleList = sucessfulExportTitleList;
	}

	public Map<Long, String> getFailedExportTitleList() {
		return failedExportTitleList;
	}

	public void setFailedExportTitleList(Map<Long, String> failedExportTitleList) {
		this.failedExportTitleList = failedExportTitleList;
	}

	@Override
	public String getMessage() {
		// Both maps must be non-null here, since size() is called on each.
		I18nTitleListConstants _displayConstants = new I18nTitleListConstants();
	        StringBuilder sb = new StringBuilder();
		boolean _addDelim = false;
		// Each section is written only if its map has entries, so an empty response yields an
		// empty string.
		if (sucessfulExportTitleList.size() > 0) {
			sb.append(_displayConstants.titleListExportSuccessPrefix()+ NEWLINE_CHAR);
			// Lines follow the map's iteration order, which a HashMap does not define.
			for (Iterator<Map.Entry<Long, String>> iter = sucessfulExportTitleList.entrySet().iterator(); iter.hasNext();)
			{
				Map.Entry<Long, String> sucessfullMessage = iter.next();
				// The flag puts a newline between entries but not after the last one.
				if (_addDelim)
				{
					sb.append(NEWLINE_CHAR);
				}	
				sb.append("TitleList " + sucessfullMessage.getKey() + " [" + sucessfullMessage.getValue() + "]");
				_addDelim = true;
			}
		}

		if (failedExportTitleList.size() > 0) {
			// Separates the two sections only when both exist. For success {5: "ok"} and failure
			// {7: "err"}, the message has four lines: the success prefix, "TitleList 5 [ok]", the
			// failure prefix, and "TitleList 7 : err".
			if (sucessfulExportTitleList.size() > 0) {
				sb.append(NEWLINE_CHAR);
			}
			sb.append(_displayConstants.titleListExportFailurePrefix() + NEWLINE_CHAR);
			// Reset so the first failure line gets no leading newline.
			_addDelim = false;
			for (Iterator<Map.Entry<Long, String>> iter = failedExportTitleList.entrySet().iterator(); iter.hasNext();)
			{
				Map.Entry<Long, String> faildMessage = iter.next();
				if (_addDelim)
				{
					sb.append(NEWLINE_CHAR);
				}	
				sb.append("TitleList " + faildMessage.getKey() + " : " + faildMessage.getValue());
				_addDelim = true;
			}
		}
		return sb.toString();
	}

}
