package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Stores asset trees as documents with their revisions.
 */
public interface IDocumentDAO {

	Asset saveAsset(Asset asset) throws MetadataException;

	void deleteAsset(Asset asset) throws MetadataException;

	/**
	 * @param revisionNumber 0 for the latest revision
	 */
	Asset getAsset(TTVId identifier, int revisionNumber, boolean withCurrentSession) throws SearchException, InvalidRevisionException;

	/**
	 * @return the documents that the SQL selects (first column: the document text)
	 */
	List<Document> getDocuments(String sql);
}
