/*
 * Builds Hibernate Work objects for inserting, updating, deleting and reading metadata, choosing
 * the Oracle classes or the Pg classes by the configured dialect. isOracle is checked again on
 * each call from the template's session factory, so setHibernateTemplate must run before any
 * create method. Id generation and the original check have a single implementation and are built
 * the same way under either dialect. Get workers are returned as GetMetadata, the type callers
 * read documents from, whichever class backs them.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.oracle.AssetIdGen;
import com.sysavio.metadatamanager.oracle.DeleteMetadata;
import com.sysavio.metadatamanager.oracle.GetMetadata;
import com.sysavio.metadatamanager.oracle.InsertMetadata;
import com.sysavio.metadatamanager.oracle.OriginalCheckQuery;
import com.sysavio.metadatamanager.oracle.UpdateMetadata;
import com.sysavio.metadatamanager.pg.PgDeleteMetadata;
import com.sysavio.metadatamanager.pg.PgGetMetadata;
import com.sysavio.metadatamanager.pg.PgInsertMetadata;
import com.sysavio.metadatamanager.pg.PgUpdateMetadata;
import com.sysavio.metadatamanager.search.MDMTable;

import java.util.List;

import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.jdbc.Work;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.w3c.dom.Document;

public class MetadataWorkerFactory {

	private HibernateTemplate template ;
	
	public void setHibernateTemplate(HibernateTemplate template) {
		this.template = template;
	}

	private boolean isOracle() {
		// Any dialect whose class name contains "Oracle" counts as Oracle, and every other dialect
		// gets the Pg classes; the cast requires the session factory to be a SessionFactoryImpl.
		return ((SessionFactoryImpl)template.getSessionFactory()).getDialect().getClass().getName().contains("Oracle");
	}

	/**
	 * DocumentDAO passes its isOriginal flag as isRevisionTable.
	 */
	public Work createInsertMetadataWorker(boolean isRevisionTable, Document ecmfDoc) throws MetadataException {
		if (isOracle()) {
			return new InsertMetadata(isRevisionTable, ecmfDoc);
		} else {
			return new PgInsertMetadata(isRevisionTable, ecmfDoc);	
		}
	}
	    
	public Work createUpdateMetadataWorker(long documentId, Document ecmfDoc, boolean isNewRevision, boolean isOriginal) throws MetadataException {
		if (isOracle()) {
			return new UpdateMetadata(documentId,ecmfDoc, isNewRevision,isOriginal);
		} else {
			return new PgUpdateMetadata(documentId, ecmfDoc, isNewRevision, isOriginal);
		}
	}
	
	public Work createDeleteMetadataWorker(boolean isOriginal, long documentId) {
		if (isOracle()) {
			return new DeleteMetadata(isOriginal,documentId);
		} else {
			return new PgDeleteMetadata(isOriginal,documentId);			
		}
	}
	
	public Work createAssetIdGenWorker(List<Asset> newAssets) {
		return new AssetIdGen(newAssets);
	}

	/**
	 * When reading the latest from MASTER or COPY, DocumentDAO passes the requested number
	 * unchanged, which can be Integer.MAX_VALUE.
	 */
	public GetMetadata createGetMetadataWorker(MDMTable mdmType, long documentId, int revision) {
		if (isOracle()) {		    
	        return new GetMetadata(mdmType,documentId,revision);
	    }  else {
			return new PgGetMetadata(mdmType,documentId,revision);	    	
	    }	
	}
	
	/**
	 * Free-form SQL variant, used by DocumentDAO.getDocuments.
	 */
	public GetMetadata createGetMetadataWorker(String sql) {
		if (isOracle()) {		    
	        return new GetMetadata(sql);
	    }  else {
			return new PgGetMetadata(sql);	    	
	    }	
	}
	
	public OriginalCheckQuery createOrinalCheckQueryWorker(long documentId) {
		return new OriginalCheckQuery(documentId);
	}

}
