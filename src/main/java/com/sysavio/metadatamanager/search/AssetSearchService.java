/*
 * Declares searches over stored asset documents: whole-document and id searches driven by
 * SearchCriteria, an existence check over expression conditions, and field-value lookups by path
 * for one document.
 */
package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpNode;
import com.sysavio.metadatamanager.model.SearchCriteria;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

public interface AssetSearchService {
	List<Document> search(SearchCriteria assetKeyMap);
	Collection<Long> searchForDocId(SearchCriteria keyMap);
	boolean checkExistence(ExpNode condition, boolean onlyOriginals, ExpNode generalConditions);
	List<String> getFieldValues(String fieldXpath, Long documentId);
	List<String> getFieldValuesFromForRevision(String fieldXpath, Long documentId);

}
