package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TitleSearch;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class TitleSearchPersistenceService implements ITitleSearchPersistenceService
{
	private static final Logger logger = Logger.getLogger(TitleSearchPersistenceService.class);

    private Session getCurrentSession() {
    	return HibernateContext.getContext().getCurrentSession();
    }

    /**
     * Delete the specified title search from the database.
     * @param titleSearchId ID of the title search to delete.
     */
    @Transactional
    public void deleteTitleSearch(Serializable titleSearchId) {
    	// Deleting an id with no stored search only logs a warning. Callers never see the
    	// not-found exception.
    	try {
	        TitleSearch titleSearch = getTitleSearch( titleSearchId);
	        getCurrentSession().delete(titleSearch);
    	} catch (TitleSearchNotFoundException ex) {
    		logger.warn("Not deleting something that isn't there.", ex);
    	}
    }

    /**
     * Retrieve the {@link TitleSearch} associated with the specified id from the database.
     * @param titleSearchId ID of the title search to retrieve.
     * @return {@link TitleSearch} associated with the specified title search ID.
     */
    @Transactional
    public TitleSearch getTitleSearch(Serializable titleSearchId) throws TitleSearchNotFoundException {
        // Session.get returns null when no row matches. That null is turned into
        // TitleSearchNotFoundException, so callers never receive null.
        TitleSearch result = (TitleSearch) getCurrentSession().get(TitleSearch.class, titleSearchId);
        if (result == null) {
        	String msg = "Wow this is embarassing but I cound't find the title search you asked for. TitleSearchId"+titleSearchId.toString();
        	throw new TitleSearchNotFoundException(msg);
        }

        return result;
    }

    /**
     * Retrieve all {@link TitleSearch}s associated with the specified user.
     * @param userName       User whose title search is to be retrieved.
     * @param getAllVisibleToUser set to true if you want to include shared objects not owned by the userName. 
     				These objects will be included in the result in addition to those owned by userName.
     * @return Title searches associated with the specified user.
     */
    @Transactional
    public List<TitleSearch> getTitleSearchByUserName(String userName, boolean getAllVisibleToUser, int offset, int count) {
    	String queryStr = null;
    	// With getAllVisibleToUser, shared searches owned by other users are returned as well.
    	// Both queries sort by name so pages follow a fixed order.
    	if (getAllVisibleToUser)
    		queryStr = 
    			"SELECT \tts " +
            	"FROM\t\tTitleSearch ts " +
            	"WHERE\t"+
            		"(userName = :userName OR shared = 1) "+
            	"ORDER BY ts.name";
    	else 
    		queryStr = 
    			"SELECT \tts " +
    			"FROM\t\tTitleSearch ts " +
    			"WHERE\t" +
    				"userName = :userName " +
    			"ORDER BY ts.name";
        Query query = getCurrentSession().createQuery(queryStr);
        query.setParameter("userName", userName);
        // A count of 0 means no limit, and offset is then ignored. With offset 20 and count 10,
        // rows 21 to 30 in name order are returned.
        if (count != 0) {
        	query.setMaxResults(count);
        	query.setFirstResult(offset);
        }
        return query.list();
    }

    /**
     * Store or update the specified {@link TitleSearch} in the database.
     * @param titleSearch Title search to store or update in the database.
     */
    @Transactional
    public void saveTitleSearch(TitleSearch titleSearch) {
        // saveOrUpdate inserts a new search and updates one that already has an identifier.
        getCurrentSession().saveOrUpdate(titleSearch);
    }

	/**
	 * TitleActivator registers this service under this name.
	 */
	public String getServiceName() {
		return "Title Search Persistence";
	}

	public void start() {
		//nothing needed
	}

	public void stop() {
		//nothing needed
	}
}
