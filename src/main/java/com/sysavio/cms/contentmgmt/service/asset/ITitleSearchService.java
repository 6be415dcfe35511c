package com.sysavio.cms.contentmgmt.service.asset;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.Collection;

import javax.ejb.Local;

/**
 * Local EJB view for title searches run through Solr. Each call comes in two forms. The plain
 * search and count apply the 'mine' field and the workflow-specific logic. The WithLessSecurity
 * forms apply only the minimum security settings. The count forms return only the number of
 * matches, with no results attached.
 */
@Local
public interface ITitleSearchService {

  /**
   * Translate a web search request into a Solr query, and run the search. The 'mine' field is
   * automatically brought into consideration to map resources created by the current user. This
   * also includes any workflow-specific logic in the query.
   * 
   * @param criteria the SearchCriteria, including pagination settings
   * @return the results, with totalResults being the full length of the results, irrespective of
   *         pagination
   */
  public Collection<Title> search(SearchCriteria criteria);

  /**
   * Translate a web search request into a Solr query, and run the search, with the minimum
   * security settings allowed to be used on the query.
   * 
   * @param criteria the SearchCriteria, including pagination settings
   * @return the results, with totalResults being the full length of the results, irrespective of
   *         pagination
   */
  public Collection<Title> searchWithLessSecurity(SearchCriteria criteria);

  /**
   * Translate a web search request into a Solr query, and run the count query only, no results will
   * be sent with SolrQuery's result. The 'mine' field is automatically brought into consideration
   * to map resources created by the current user. This also includes any workflow-specific logic in
   * the query.
   * 
   * @param criteria the SearchCriteria, including pagination settings
   * @return int
   */
  public int count(SearchCriteria criteria);

  /**
   * Translate a web search request into a Solr query, and run the count query only, no results will
   * be sent with SolrQuery's result with the minimum security settings allowed to be used on the
   * query.
   * 
   * @param criteria the SearchCriteria, including pagination settings
   * @return int
   */
  public int countWithLessSecurity(SearchCriteria criteria);
}
