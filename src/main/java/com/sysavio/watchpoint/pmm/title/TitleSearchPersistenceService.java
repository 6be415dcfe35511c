package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.criteria.ExpNode;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchPersistenceService;
import com.sysavio.cms.title.search.entities.TitleSearch;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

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
     * Retrieve the {@link TitleSearch}s of the specified user, with the shared searches of the
     * other users, whose criteria are of the given mode.
     * @param userName User whose title searches are to be retrieved.
     * @param orderByCreatedonDesc true for the newest first (ids grow with creation), else by name.
     * @param criteriaMode Mode of the searches' criteria (master, series or site titles).
     * @param offset First search of the page; count, the page size (0: no limit).
     * @return Title searches visible to the specified user.
     */
    @Transactional
    @SuppressWarnings("unchecked")
    public List<TitleSearch> getTitleSearchByUserName(String userName, boolean orderByCreatedonDesc,
            CriteriaMode criteriaMode, int offset, int count) {
        // The criteria mode is part of the stored filter, so it is matched here and the page is
        // cut after the match.
        String queryStr = "SELECT ts FROM TitleSearch ts WHERE (ts.userName = :userName OR ts.shared = :shared) "
                + (orderByCreatedonDesc ? "ORDER BY ts.titleSearchId DESC" : "ORDER BY ts.name");
        Query query = getCurrentSession().createQuery(queryStr);
        query.setParameter("userName", userName);
        query.setParameter("shared", Boolean.TRUE);
        List<TitleSearch> matching = new ArrayList<TitleSearch>();
        for (TitleSearch search : (List<TitleSearch>) query.list()) {
            CriteriaMode mode = search.getFilter() != null ? search.getFilter().getCriteriaMode() : null;
            if (criteriaMode == null || criteriaMode == mode) {
                matching.add(search);
            }
        }
        if (count == 0) {
            return matching;
        }
        int from = Math.min(offset, matching.size());
        return new ArrayList<TitleSearch>(matching.subList(from, Math.min(from + count, matching.size())));
    }

    /**
     * The criteria tree is stored inside its search's row (the serialized filter), so it has no
     * rows of its own to delete: deleting or re-saving the search replaces it.
     */
    public void deleteExpNode(ExpNode root) {
    }

    @Transactional
    public void deleteTitleSearches(Set<Integer> searches) {
        for (Integer id : searches) {
            deleteTitleSearch(id);
        }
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
