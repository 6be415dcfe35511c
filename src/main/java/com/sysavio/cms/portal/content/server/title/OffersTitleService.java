/*
 * Serves the offer-title screens. It builds the column lists for title searches and loads
 * reference titles and offer titles as display rows. It also adds titles to an offer and removes
 * them through the injected title manager. Both title loaders resolve the caller's partner ids,
 * convert the column list to search columns, run one id-filtered search through getTitleInfos, and
 * rebuild the rows in the order of the requested ids. Each change is sent with an action source
 * that names the current user, and checked and EJB exceptions are turned into service exceptions.
 * The titles picked for adding are kept in the HTTP session under one key: they are written after
 * validation and later read or cleared.
 */
package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.portal.content.client.model.NoPartnersException;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleService;
import com.sysavio.cms.portal.content.server.title.offer.RefTitleSearchFieldProvider;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiPageInfo;
import com.sysavio.cms.title.basicsearch.BasicSearchFieldProvider;
import com.sysavio.cms.title.basicsearch.InvalidBasicSearchPathException;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.BasicSearchField;
import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.server.dispatcher.NeptuneRemoteServiceDispatcher;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.search.SearchPartnerProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ejb.EJBException;
import javax.servlet.http.HttpSession;

public class OffersTitleService implements IOffersTitleService, NeptuneRemoteService 
{
	
	//Keeping track of the selected adding Titles, per HTTP session
	private static final String SELECTED_ADDING_TITLES = "OffersTitleService.selectedAddingTitles";

	/**
	 * Looked up once per service instance, and used for the id-filtered searches of both title
	 * loaders.
	 */
	private final ITitleSearchService searchService = InjectionUtil.
			injectInstance("cms/TitleSearchServiceProxy/local",
					ITitleSearchService.class);
	/**
	 * Handles reading and changing offer membership, and the validation done before a title is
	 * added.
	 */
	private ITitleManager titleManager = InjectionUtil.
			injectInstance("cms/TitleManagerProxy/local",
					ITitleManager.class);
	
	/**
	 * Page size for every id search; getTitleInfos always asks for the page that starts at 0 with
	 * this many rows.
	 */
	private final int MAX_PAGE_SIZE = 10000;
	
public OffersTitleService()
		
	{
		
	}
	
	public String getRelativePath() {
		return "service/content/title/IOffersTitleService";
	}

	public Class<?> getServiceImplementation() {
		return this.getClass();
	}
	
	/**
	 * The title status column comes first, followed by the columns derived from the master-mode
	 * basic search fields. A basic-search path error is rethrown carrying only its message.
	 */
	public List<UiColumn> getInPlaceSearchColumns() throws NeptuneException
	{
		Locale locale = ClientLocaleProvider.getClientLocaleProvider().getLocale();

		List<BasicSearchField> bsf;
		try 
		{
			bsf = BasicSearchFieldProvider.getInstance().getSearchFieldBase(
					CriteriaMode.MASTER,
					true);
		} 
		catch (InvalidBasicSearchPathException e) 
		{
			throw new NeptuneException(e.getMessage());
		}
		
		List<UiColumn> assetColumns = RefTitleSearchFieldProvider.getInstance().getColumnInfos(bsf);
		
		List<UiColumn> columns = new ArrayList<UiColumn>();
		columns.add(RefTitleSearchFieldProvider.getInstance().getTitleStatusColumn());
		columns.addAll(assetColumns);
		
		return columns;
	}

	/**
	 * The distribution status column is inserted at index 2 after the asset columns are appended.
	 * With asset columns A and B the order is status, A, distribution, B. At least one asset
	 * column is needed, otherwise add(2, ...) throws IndexOutOfBoundsException.
	 */
	@Override
	public List<UiColumn> getRefTitleSearchColumns() 
	{
		List<UiColumn> assetColumns = RefTitleSearchFieldProvider.getInstance().getColumnInfos();
		
					
		List<UiColumn> columns = new ArrayList<UiColumn>();
		
		columns.add(RefTitleSearchFieldProvider.getInstance().getTitleStatusColumn());
		columns.addAll(assetColumns);
		columns.add(2, RefTitleSearchFieldProvider.getInstance().getDistributionStatusColumn());
		
		
		return columns;
	}



	/**
	 * Loads the given reference titles as display rows. A user with no partner ids gets
	 * NoPartnersException. A null or empty id list returns an empty result and runs no search.
	 */
	@Override
	public UISearchResult getReferenceTitles(boolean isSiteTitle, List<Long> refTitleIds) 
			throws NeptuneException 
	{
	
		NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");
		
		List<UISearchResultRec> uiTitles  = new ArrayList<UISearchResultRec>();

		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		List<Long> partnerIds;
		try 
		{
			partnerIds = SearchPartnerProvider.getParnterIds(userName);
		} 
		catch (UnauthorizedUserException e) 
		{
			throw new NoPartnersException();
		}
		
	
		if(refTitleIds != null && !refTitleIds.isEmpty())
		{
			List<UiColumn> assetColumns = RefTitleSearchFieldProvider.getInstance().getColumnInfos();
			
			// The order here is status, then distribution status, then the asset columns. The
			// search columns are built from this same list, so row values line up with it by
			// position.
			List<UiColumn> columns = new ArrayList<UiColumn>();
			columns.add(RefTitleSearchFieldProvider.getInstance().getTitleStatusColumn());
			columns.add(RefTitleSearchFieldProvider.getInstance().getDistributionStatusColumn());
			columns.addAll(assetColumns);
			
			List<SearchColumn> searchColumns = convertSeachColumns(columns);
			
			TitleSearchResult results = getTitleInfos(isSiteTitle, refTitleIds, partnerIds, searchColumns);
			
			List<TitleSearchResult.SearchRow> searchResults = results.getRows();
			
			// Rows are keyed by id so the output can follow the caller's id order instead of the
			// search's ascending id sort.
			Map <Long, UISearchResultRec> recordsById = new HashMap<Long, UISearchResultRec>();
			
			for (TitleSearchResult.SearchRow row : searchResults) 
			{
				List<UiField> fields = new ArrayList<UiField>();
					
				// Value i of a row belongs to column i only because searchColumns was converted
				// from this list in this order.
				for(int i=0; i<columns.size(); i++)
				{
					UiColumn uiCol = columns.get(i);
					
					String value = row.getFirstValueAsString(i);
					
					// Asset fields keep their section name; all other fields use the constructor
					// that takes none.
					if(uiCol.getFieldType().equals(UIFieldType.ASSET))
					{	
						fields.add(new UiField(uiCol.getName(), uiCol.getSectionName(), uiCol.getDisplayName(), value));
					}
					else
					{
						fields.add(new UiField(uiCol.getName(), uiCol.getDisplayName(), value));
					}
				}
				
				UISearchResultRec uiObj = new UISearchResultRec(row.getId(), fields);
				
				recordsById.put(row.getId(), uiObj);
			}
			
			// Ids with no matching row are dropped, and an id repeated in the input adds the same
			// record twice. For example, ids [7, 3, 9] with rows found only for 3 and 7 give
			// record 7, then record 3.
			for(Long id : refTitleIds)
			{
				if(recordsById.get(id) != null)
				{
					uiTitles.add(recordsById.get(id));
				}
			}
			
		
			// The total passed in is the number of records actually returned.
			UISearchResult srchRes = new UISearchResult(uiTitles.size(), uiTitles, false);

			return srchRes;
		}
		return new UISearchResult(uiTitles.size(), uiTitles, false);
	}
	
	
	/**
	 * Follows the same flow as getReferenceTitles, but the ids are the offer ids that the title
	 * manager links to referenceTitleId. Each record is built with an extra true argument. A
	 * validation failure is printed and rethrown with the message of its cause.
	 */
	public UISearchResult getOfferTitles(boolean isSiteTitle, Long referenceTitleId) 
			throws NeptuneException 
	{
		NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");
		
		List<Long> offerTitleIds = new ArrayList<Long>();
		try {
			offerTitleIds = titleManager.getOfferIds(referenceTitleId);
		} 
		catch (TitleValidationException e1) {
			e1.printStackTrace();
			throw new NeptuneException(e1.getCause().getMessage());
		}
		
		List<UISearchResultRec> uiTitles  = new ArrayList<UISearchResultRec>();
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		List<Long> partnerIds;
		try 
		{
			partnerIds = SearchPartnerProvider.getParnterIds(userName);
		} 
		catch (UnauthorizedUserException e) 
		{
			throw new NoPartnersException();
		}
		
		if(offerTitleIds != null && !offerTitleIds.isEmpty())
		{
			List<UiColumn> assetColumns = RefTitleSearchFieldProvider.getInstance().getColumnInfos();
			
			List<UiColumn> columns = new ArrayList<UiColumn>();
			columns.add(RefTitleSearchFieldProvider.getInstance().getTitleStatusColumn());
			columns.add(RefTitleSearchFieldProvider.getInstance().getDistributionStatusColumn());
			columns.addAll(assetColumns);
			
			List<SearchColumn> searchColumns = convertSeachColumns(columns);
			
			TitleSearchResult results = getTitleInfos(isSiteTitle, offerTitleIds, partnerIds, searchColumns);
			
			List<TitleSearchResult.SearchRow> searchResults = results.getRows();
			
			Map <Long, UISearchResultRec> recordsById = new HashMap<Long, UISearchResultRec>();
			
			for (TitleSearchResult.SearchRow row : searchResults) 
			{
				List<UiField> fields = new ArrayList<UiField>();
					
				for(int i=0; i<columns.size(); i++)
				{
					UiColumn uiCol = columns.get(i);
					String value = row.getFirstValueAsString(i);
					
					if(uiCol.getFieldType().equals(UIFieldType.ASSET))
					{	
						fields.add(new UiField(uiCol.getName(), uiCol.getSectionName(), uiCol.getDisplayName(), value));
					}
					else
					{
						fields.add(new UiField(uiCol.getName(), uiCol.getDisplayName(), value));
					}
				}
				
				UISearchResultRec uiObj = new UISearchResultRec(row.getId(), fields,true);
				
				recordsById.put(row.getId(), uiObj);
			}
			
			for(Long id : offerTitleIds)
			{
				if(recordsById.get(id) != null)
				{
					uiTitles.add(recordsById.get(id));
				}
			}
			
			
			UISearchResult srchRes = new UISearchResult(uiTitles.size(), uiTitles, false);
			
			return srchRes;
		}
		return new UISearchResult(uiTitles.size(), uiTitles, false);
	}
		
		
	/**
	 * Runs one search for exactly the given ids. The criteria mode is SITE when isSiteTitle is
	 * true and MASTER otherwise. The filter is an id IN predicate, and the result is the first
	 * MAX_PAGE_SIZE rows sorted by id ascending.
	 */
	private TitleSearchResult getTitleInfos(boolean isSiteTitle, List<Long> titleIds, 
			List<Long> partnerIds, List<SearchColumn> searchColumns)
	{
	
			TitleFilter filter = new TitleFilter();
	
			if(isSiteTitle)
			{
				filter.setCriteriaMode(CriteriaMode.SITE);
			}
			else
			{
				filter.setCriteriaMode(CriteriaMode.MASTER);
			}
			
		
			
			filter.setRootNode(getTitleIdsCriteria(titleIds));
			filter.setPageInfo(new PagingInfo(0, MAX_PAGE_SIZE));
			filter.setSortInfo(new SortingInfo("id", SortOrder.ASCENDING, null, FieldType.PMM_TITLE));
			
			
			TitleSearchResult results = searchService.getSearchResults(filter, partnerIds, searchColumns);
			return results;
			
	}
	
	/*
	 * Returns the criteria expression for search filter.
	 */
	private ExpValue getTitleIdsCriteria(List<Long> titleIds)
	{
		// The ids go as strings into one IN predicate on the title id field, typed as integer. For
		// example, [5, 12] becomes the values "5" and "12".
		List<String> titleIdsStr = new ArrayList<String>();
		
		for(Long id : titleIds)
		{
			titleIdsStr.add(String.valueOf(id));
		}
		
		PredicateRightValue condition = new PredicateRightValue("id", "", 
				FieldType.PMM_TITLE, titleIdsStr, LogicalOperator.IN, "integer", false);
		 
		return new ExpValue(condition);
	}
	
	/**
	 * Returns the searchable columns corresponding to the 
	 * supplied UI search columns.
	 * 
	 * @param uiColumns	the UI search columns.
	 * @return	the search columns.
	 */
	public static List<SearchColumn> convertSeachColumns(List<UiColumn> uiColumns)
	{
		List<SearchColumn> result = new ArrayList<SearchColumn>();
		
		for(UiColumn uiCol : uiColumns)
		{
				// The field type is mapped by enum constant name, so each UI field type needs a
				// FieldType constant with the same name, or valueOf throws
				// IllegalArgumentException. The data type is passed as its enum name.
				SearchColumn sc = new SearchColumn(uiCol.getSectionName(), uiCol.getName(), 
						FieldType.valueOf(uiCol.getFieldType().name()), uiCol.getDataType().name(),
						uiCol.isMultiValued());
				
				// The quick-info flag is set only when true; otherwise the column keeps its
				// default.
				if(uiCol.isQuickInfoField())
				{
					sc.setQuickInfoField(true);
				}
				result.add(sc);
		
		}
		return result;
	}
	
	
	/**
	 * Adds one title to an offer as the current user. Persistence and validation failures become a
	 * service exception with no message, while an EJB exception passes on its cause's message.
	 */
	private void addTitleToOffer(Long titleId, Long offerTitleId)
			throws NeptuneException
	{
		 try 
		  {
			 titleManager.addTitleToOffer(titleId,offerTitleId, new TitleActionSource("Content Management", 
					 "Offer Title Service", getCurrentUser()));
		  } 
		  catch(TitlePersistenceException tpe)
		  {
			 throw new NeptuneException();	 
		  }
		  catch (TitleValidationException e)
		  {
			throw new NeptuneException();
		  }
		  catch(javax.ejb.EJBException ejbE)
		  {
			  throw new NeptuneException(ejbE.getCause().getMessage());
		  }
	}
	
	
	
	/**
	 * Removes every occurrence of titleId from the offer. It reads the offer's reference list and
	 * repeats the single-remove call once per occurrence. A title referenced three times gets
	 * three removals, and a title that is not referenced gets none.
	 */
	@Override
	public void removeTitleFromOffer(Long titleId, Long offerTitleId)
			throws NeptuneException 
	{
		 try 
		 {
			 
			 List<Long> refTitlesList = titleManager.getReferencedTitleIdsFromOffer(offerTitleId);
			 int occurrences = Collections.frequency(refTitlesList, titleId);
			 
			 for(int i=0; i < occurrences; i++)
			 {
				 titleManager.removeTitleFromOffer(titleId,offerTitleId, new TitleActionSource("Content Management", 
						 "Offer Title Service", getCurrentUser()));
			 }
		  } 
		  catch(TitlePersistenceException tpe)
		  {
			 throw new NeptuneException();	 
		  }
		  catch (TitleValidationException e)
		  {
			throw new NeptuneException();
		  }
		  catch(javax.ejb.EJBException ejbE)
		  {
			  throw new NeptuneException(ejbE.getCause().getMessage());
		  }
	}
	
	/**
	 * Removes the whole list in one manager call. Unlike the single remove, a validation error
	 * keeps its message here.
	 */
	@Override
	public void removeTitleListFromOffer(List<Long> titleIds, Long offerTitleId)
			throws NeptuneException
	{
		try
		{
			titleManager.removeTitleListFromOffer(titleIds, offerTitleId, new TitleActionSource("Content Management",
					"Offer Title Service", getCurrentUser()));
		}
		catch (TitleValidationException e)
		{
			throw new NeptuneException(e.getMessage());
		}
		catch(javax.ejb.EJBException ejbE)
		{
			throw new NeptuneException(ejbE.getCause().getMessage());
		}
	}

	/**
	 * Returns one page of referenced ids as a new ArrayList. The start index and max count of
	 * UiPageInfo map directly onto PagingInfo.
	 */
	@Override
	public List<Long> getReferencedTitleIdList(UiPageInfo pageInfo, Long offerTitleId)
			throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized("AssetManagement_View");
		try
		{
			return new ArrayList<Long>(titleManager.getReferencedTitleIdsFromOffer(
					new PagingInfo(pageInfo.getStartIndex(), pageInfo.getMaxCount()), offerTitleId));
		}
		catch (TitleValidationException e)
		{
			throw new NeptuneException(e.getMessage());
		}
	}

	/**
	 * Makes no authorization call, unlike the other reads, and returns the manager's count as it
	 * is.
	 */
	@Override
	public Long getTotalRefTitleCountByOfferId(Long offerTitleId)
	{
		return titleManager.getTotalRefTitleCountByOfferId(offerTitleId);
	}

	/**
	 * Looks up the authorization service on every call; the user name it returns goes into each
	 * action source.
	 */
	private String getCurrentUser()
	{
		IAuthorizationService service =
				InjectionUtil.injectInstance("cms/AuthorizationService/local", 
			    		 IAuthorizationService.class);
		
		return service.getUserName();
	}

	/**
	 * Adds the titles one at a time in list order. A failure ends the loop, and the titles added
	 * before it stay added.
	 */
	@Override
	public void addTitlesToOffer(List<Long> titleIds, Long offerTitleId) 
			throws NeptuneException 
	{
		for (Long titleId : titleIds)
		{
			addTitleToOffer(titleId,offerTitleId);
		}
	}
	/**
	 * Validates each title for adding to an offer. Only when the loop finishes is the list stored
	 * in the session for getSelectedAddingTitles. An EJB failure ends the loop and leaves the
	 * stored selection unchanged.
	 */
	@Override
	public void parseSelectedTitlesToOfferMetadata(List<Long> titleIds)
			throws NeptuneException
	{
		 try 
		 {
			 for (Long titleId : titleIds)
			 {
				 titleManager.addTitleToOfferValidation(titleId);
			 }
		  } 
		  catch(javax.ejb.EJBException ejbE)
		  {
			  throw new NeptuneException(ejbE.getCause().getMessage());
		  }
		 
		 getHttpSession().setAttribute(SELECTED_ADDING_TITLES, titleIds);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<Long> getSelectedAddingTitles() 
	{
		// Returns a new empty list when nothing is stored, so callers never get null.
		List<Long> titleIdList = (List<Long>) getHttpSession().getAttribute(SELECTED_ADDING_TITLES);
		return titleIdList == null ? new ArrayList<Long>() : titleIdList;
	}
	
	@Override
	public void clearSelectedAddingTitles() 
	{
		getHttpSession().removeAttribute(SELECTED_ADDING_TITLES);
	}
	
	/**
	 * The session of the request being dispatched; HttpServletRequest.getSession() creates one if
	 * none exists.
	 */
	private HttpSession getHttpSession()
	{
		return NeptuneRemoteServiceDispatcher.getRequest().getSession();
	}
}
