/*
 * Runs asset searches through an AssetKeyHandler built over the injected IdDAO, timing each search
 * in milliseconds at debug level, and reads single field values with raw SQL. For field reads, the
 * query text comes from whichever builder QueryBuilderFactory picks, and the target table decides
 * between current and revision metadata. The SQL runs as a Hibernate Work inside doWork, which
 * opens its own session and closes it afterwards. Every setter must be called before use, because
 * hibernateTemplate, queryBuilderFactory and assetIdDAO are used without null checks.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.assetkey.AssetKeyHandler;
import com.sysavio.metadatamanager.assetkey.IdDAO;
import com.sysavio.metadatamanager.model.SearchCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

/**
 * Searches assets through the injected IdDAO and reads field values
 * from the metadata tables.
 */
public class AssetSearchServiceImpl implements AssetSearchService {
	
	private HibernateTemplate hibernateTemplate;
	private QueryBuilderFactory queryBuilderFactory;
	private IdDAO assetIdDAO;
	
	private static final Logger logger = Logger.getLogger(AssetSearchServiceImpl.class);
	
    /**
     * Getter.
     */
    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }
    
    public void setQueryBuilderFactory(QueryBuilderFactory factory) {
    	this.queryBuilderFactory = factory;
    }
    
	/**
     * Sets the hibernate template.
     * @param hibernateTemplate the hibernate template
     */
    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }
    
	public void setAssetIdDAO(IdDAO assetIdDAO) {
		this.assetIdDAO = assetIdDAO;
	}
    
	private List<Long> executeQuery(final String queryStr) {
    	
    	final List<Long> ids = new ArrayList<Long>();
    	
		Work work = new Work() {
		    public void execute(Connection conn) throws SQLException {
		        PreparedStatement statement = conn.prepareStatement(queryStr);
		        ResultSet results = statement.executeQuery();
		        while (results.next()) {
		            ids.add(results.getLong(1));
		        }
		    }
		};

		doWork(work);
		
    	return ids;
    }
	
    /**
     * Opens a separate session from the template's factory, so the Work uses that session's
     * connection. On a RuntimeException it attempts cancelQuery and discards any second failure,
     * so the original exception is what the caller sees. The session is closed on every path.
     */
    private void doWork(Work work) {
		Session session = hibernateTemplate.getSessionFactory().openSession();
		try {
			session.doWork(work);
		} catch (RuntimeException e) {
			try {
				session.cancelQuery();
			} catch (Exception e1) {
				//ignore we are already in deeper problems and this might 
				//well throw an exception again
			}
			throw e;
		} finally {
			session.close();
		}
	}
	
	/**
	 * REQUIRES_NEW suspends any caller transaction and runs the search in a fresh read-only one.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW, readOnly=true)
	public List<Document> search(SearchCriteria assetKeyMap) {
		AssetKeyHandler akHandler = new AssetKeyHandler(assetIdDAO);
		// Elapsed time is only formatted into a message when debug logging is on, so the string
		// concatenation costs nothing otherwise.
		Long start = System.currentTimeMillis();
		List<Document> docs = akHandler.searchForFullDoc(assetKeyMap);
		if (logger.isDebugEnabled()) {
			logger.debug("searchForFullDoc t=" + (System.currentTimeMillis() - start) + " ms");
		}
		return docs;
	}
	
	public Collection<Long> searchForDocId(SearchCriteria keyMap) {
		
		AssetKeyHandler akHandler = new AssetKeyHandler(assetIdDAO);
		Long start = System.currentTimeMillis();
		Collection<Long> ids = akHandler.searchForDocId(keyMap);
		if (logger.isDebugEnabled()) {
			logger.debug("searchForDocId t=" + (System.currentTimeMillis() - start) + " ms");
		}
		return ids;
	}

	
	@Transactional
	public List<String> getFieldValuesFromForRevision(String path, Long documentId) {
		return getFieldValuesHelper(path, documentId, "mdm_metadata_revision");
	}
	
	@Transactional
	public List<String> getFieldValues(String fieldXpath, Long documentId) {
		return getFieldValuesHelper(fieldXpath, documentId, "mdm_metadata");
	}
	
	/**
	 * Returns the first column of each row as a string, in result-set order, or an empty list when
	 * no row matches. The list is final so the anonymous Work can fill it, and it is complete once
	 * doWork returns.
	 */
	private List<String> getFieldValuesHelper(String path, Long documentId, String tableName) {

		final String queryStr = queryBuilderFactory.getAssetSearchQueryBuilder().buildGetFieldValuesQuery(path, documentId, tableName);
		logger.debug(queryStr);
		
		final List<String> results = new ArrayList<String>();
		
		Work work = new Work() {
		    public void execute(Connection conn) throws SQLException {
		        PreparedStatement statement = conn.prepareStatement(queryStr);
		        // The nested finally blocks close the result set, then the statement, even if
		        // reading a row throws.
		        try {
		            ResultSet resultSet = statement.executeQuery();
		            try {
		                while (resultSet.next()) {
		                    results.add(resultSet.getString(1));
		                }
		            } finally {
		                resultSet.close();
		            }
		        } finally {
		            statement.close();
		        }
		    }
		};
		
		doWork(work);
		return results;	
	}
}
