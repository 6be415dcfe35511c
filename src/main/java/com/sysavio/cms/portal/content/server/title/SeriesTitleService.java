/*
 * Serves remote requests to list a series' episode titles, to read an episode's series information
 * and overview, and to link an episode to a series and season or unlink it. Each public operation
 * hands its work to a static helper. That helper looks up the container's TransactionManager and
 * starts a new transaction only when none is active; otherwise it runs inside the caller's
 * transaction. The work methods reach backend services through instance fields that are resolved
 * when the service is constructed. The episode search builds one ordered column list, sends it as
 * search columns, and reads each result row back by the same positions.
 */
package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.cms.portal.content.client.model.NoPartnersException;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.content.client.model.UISearchResultRec;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.title.model.UITitleOverview;
import com.sysavio.cms.portal.content.client.title.model.series.UISeriesInfo;
import com.sysavio.cms.portal.content.client.title.service.ISeriesTitleService;
import com.sysavio.cms.portal.content.server.ServiceLocator;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitleBuilder;
import com.sysavio.cms.portal.content.server.title.series.EpisodeSearchFieldProvider;
import com.sysavio.cms.portal.content.server.title.series.SeriesFieldsBuilder;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.title.search.entities.UnauthorizedUserException;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.search.SearchPartnerProvider;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Remote service for series-related title operations.
 *
 */
public class SeriesTitleService implements ISeriesTitleService, NeptuneRemoteService {


	/**
	 * Backend services are resolved once per instance, when the field initializers run. Every
	 * static work method reads them through the service argument it receives.
	 */
	private final ITitleSearchService searchService = InjectionUtil
		.injectInstance(
				"cms/TitleSearchServiceProxy/local",
				ITitleSearchService.class
			);
	
	private final ITitleManager titleManagerService = 
		  ServiceLocator.getService(
				"TitleManagerProxy",
				ITitleManager.class
			);
	
	private final ISiteManager siteManager = ServiceLocator.getService(
			"SiteManager",
			ISiteManager.class
			);
	
	private final ITitleCopyService titleCopyService = ServiceLocator.getService("TitleCopyServiceProxy",
	          ITitleCopyService.class);
	
	private final IContentClassService ccService = ServiceLocator.getService(
			"ContentClassService",
			IContentClassService.class
			);
	
	/**
	 * The path under which this remote service is exposed to clients.
	 */
	@Override
	public String getRelativePath() {
		return "service/content/title/ISeriesTitleService";
	}

	/**
	 * Returns the runtime class of this instance, so a subclass reports itself rather than this
	 * class.
	 */
	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}
	
	
	/**
	 * This returns the static list of columns displayed in the 
	 * episode search window region.
	 * 
	 */
	@Override
	public List<UiColumn> getEpisodeSearchColumns() throws NeptuneException {
		// The title status column goes first and the provider's asset columns follow.
		// fetchEpisodeTitles builds the same order, so the columns shown here line up with the
		// fields of each search row.
		List<UiColumn> assetColumns = EpisodeSearchFieldProvider.getInstance().getColumnInfos();
		List<UiColumn> columns = new ArrayList<UiColumn>();
		columns.add(EpisodeSearchFieldProvider.getInstance().getTitleStatusColumn());
		columns.addAll(assetColumns);
		return columns;
	}
	
	
	/**
	 * Searches the episode titles of a series (and optionally of one
	 * of its seasons), running the search inside a transaction.
	 */
	@Override
	@Transactional
	public UISearchResult getEpisodeTitles(Long seriesDocumentId, Long seasonAssetId)
			throws NeptuneException {
		try {
			// The Transactional annotation is read reflectively from this method and passed on,
			// with a null closure. Any failure, including a checked NoSuchMethodException from the
			// lookup, is caught as a Throwable and rethrown unchanged.
			return (UISearchResult) fetchEpisodeTitlesInTransaction(this, seriesDocumentId, seasonAssetId,
					TransactionEnforcer.aspectOf(),
					SeriesTitleService.class.getDeclaredMethod("getEpisodeTitles", Long.class, Long.class)
							.getAnnotation(Transactional.class), null);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	
	/**
	 * Returns the series infos and title overview of an episode title.
	 */
	@Override
	@Transactional
	public UISeriesInfo getSeriesTitleInfos(Long episodeTitleId)
			throws NeptuneException {
		try {
			// Same hand-off as getEpisodeTitles: the annotation of this method goes to the
			// transactional helper, and whatever it throws is passed on as is.
			return (UISeriesInfo) fetchSeriesTitleInfosInTransaction(this, episodeTitleId,
					TransactionEnforcer.aspectOf(),
					SeriesTitleService.class.getDeclaredMethod("getSeriesTitleInfos", Long.class)
							.getAnnotation(Transactional.class), null);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	
	/**
	 * This will associate the title with series and season.
	 * 
	 * @param episodeTitleID the id of the title
	 * @param seriesDocumentId the document id of the series asset record
	 * @param seasonAssetId the unique id for the season asset record
	 */
	@Override
	@Transactional
	public UISeriesInfo associateTitleToSeries(Long episodeTitleID, 
			Long seriesDocumentId, Long seasonAssetId) throws NeptuneException {
		try {
			// Delegates to the transactional helper. A failed association reaches the caller as
			// the RuntimeException that doAssociateTitleToSeries wraps it in.
			return (UISeriesInfo) doAssociateTitleToSeriesInTransaction(this, episodeTitleID, seriesDocumentId,
					seasonAssetId, TransactionEnforcer.aspectOf(),
					SeriesTitleService.class
							.getDeclaredMethod("associateTitleToSeries", Long.class, Long.class, Long.class)
							.getAnnotation(Transactional.class), null);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	
	/**
	 * Will disassociate the title from its series and season
	 * info.
	 * 
	 * @param episodeTitleID the id of the episode title.
	 * @return the series infos of the title after the disassociation
	 */
	@Override
	@Transactional
	public UISeriesInfo disassociateTitleFromSeries(Long episodeTitleID)
			throws NeptuneException {
		try {
			// Delegates to the transactional helper. Only a failure of the dissociate call itself
			// is wrapped in a RuntimeException; the later reads throw their own exceptions.
			return (UISeriesInfo) doDisassociateTitleFromSeriesInTransaction(this, episodeTitleID,
					TransactionEnforcer.aspectOf(),
					SeriesTitleService.class.getDeclaredMethod("disassociateTitleFromSeries", Long.class)
							.getAnnotation(Transactional.class), null);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	/**
	 * Builds the search criteria. One predicate matches the series document id, and a second
	 * either matches the given season or requires an empty season id. For series 42 and season
	 * null, that gives an equality predicate on ["42"] plus an ISEMPTY predicate, so only episodes
	 * outside any season match.
	 */
	private ExpNode buildConditions(Long seriesDocumentId, Long seasonAssetId) {
		ExpList el = new ExpList();
		ExpValue exp;
		List<String> criterias = new ArrayList<String>();
		// seriesDocumentId must be non-null here; fetchEpisodeTitles returns early before calling
		// this when it is null.
		criterias.add(seriesDocumentId.toString());
		
		PredicateRightValue predicate = new PredicateRightValue("/@seriesDocumentId", "ECMFSpec", FieldType.ASSET, criterias, LogicalOperator.EQUAL, false);
		exp = new ExpValue(predicate);
		el.addItem(exp);
		if ( seasonAssetId != null ) {
			// A fresh list is needed because the first predicate still holds the series criteria
			// list.
			criterias = new ArrayList<String>();
			criterias.add(seasonAssetId.toString());
			predicate = new PredicateRightValue("/@seasonAssetId", "ECMFSpec", FieldType.ASSET, criterias, LogicalOperator.EQUAL, false);
			exp = new ExpValue(predicate);
			el.addItem(exp);
		} else {
			// With no season given, the search is limited to episodes that have no season id
			// rather than all episodes of the series.
			Predicate pred = new Predicate("/@seasonAssetId", "ECMFSpec", FieldType.ASSET, LogicalOperator.ISEMPTY, false);
			exp = new ExpValue(pred);
			el.addItem(exp);
		}
		return el;
	}
	
	/**
	 * Converts UI columns to search columns in the same order. FieldType.valueOf takes the UI
	 * field type's enum name, so both enums must share constant names or an
	 * IllegalArgumentException is thrown. An empty input gives an empty list.
	 */
	public static List<SearchColumn> convertSeachColumns(List<UiColumn> uiColumns) {
		List<SearchColumn> result = new ArrayList<SearchColumn>();
		for(UiColumn uiCol: uiColumns) {
			SearchColumn sc = new SearchColumn(uiCol.getSectionName(),
					uiCol.getName(),
					FieldType.valueOf(uiCol.getFieldType().name()), 
					uiCol.getDataType().name(), 
					uiCol.isMultiValued());
			// The quick-info flag is only ever set to true here, never cleared.
			if ( uiCol.isQuickInfoField() ) {
				sc.setQuickInfoField(true);
			}
			result.add(sc);
		}
		return result;
	}

	/* START JOINPOINT: public UISearchResult com.sysavio.cms.portal.content.client.title.service.ISeriesTitleService.getEpisodeTitles(java.lang.Long, java.lang.Long) */
	private static final UISearchResult fetchEpisodeTitles(SeriesTitleService service, Long seriesDocumentId, Long seasonAssetId)
			throws NeptuneException {
		
		// Requires the asset-view permission before any lookup is made.
		NeptuneAuthorizationManager.isAuthorized(
				 new String[] {"AssetManagement_View" });
		
		List<UISearchResultRec> uiTitles = new ArrayList<UISearchResultRec>();
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		List<Long> partnerIds;
		try {
			// Partner lookup runs before the null series check, so a user with no partner access
			// gets NoPartnersException even when no series is given.
			partnerIds = SearchPartnerProvider.getParnterIds(userName);
		} catch (UnauthorizedUserException e) {
			throw new NoPartnersException();
		}
		
		// With no series, the result is empty and has a count of 0; no search is run.
		if ( seriesDocumentId == null ) {
			return new UISearchResult(uiTitles.size(), uiTitles, false);
		}
		
		//Collect from the episode search column provider search columns 
		//that will be used to build the ui title representation,
		//with the TitleStatus column first.
		List<UiColumn> assetColumns = EpisodeSearchFieldProvider.getInstance().getColumnInfos();
		List<UiColumn> columns = new ArrayList<UiColumn>();
		columns.add(EpisodeSearchFieldProvider.getInstance().getTitleStatusColumn());
		columns.addAll(assetColumns);
		// searchColumns keeps the order of columns, which is what lets the loop below pair field i
		// of a row with columns.get(i).
		List<SearchColumn> searchColumns = convertSeachColumns(columns);
		
		TitleFilter filter = new TitleFilter();
		filter.setRootNode(service.buildConditions(seriesDocumentId, seasonAssetId));
		// Results are restricted to the user's partners and carry one field per search column.
		List<TitleSearchResult.SearchRow> searchResults = service.searchService.getSearchResults(filter, partnerIds, searchColumns).getRows();

		for ( TitleSearchResult.SearchRow row : searchResults ) {
			List<UiField> fields = new ArrayList<UiField>();
			UiField field;
			for(int i =0; i<columns.size(); ++i) {
				UiColumn uiCol = columns.get(i);
				// Each field value is cast to String, so the search must return string values for
				// every column.
				String value = (String) row.getFields().get(i);
				// Asset-type fields keep their section name; other field types are built without
				// one.
				if (uiCol.getFieldType().equals(UIFieldType.ASSET)) {
					field = new UiField(uiCol.getName(), uiCol.getSectionName(), uiCol.getDisplayName(), value);
				} else {
					field = new UiField(uiCol.getName(), uiCol.getDisplayName(), value);
				}
				fields.add(field);
				
			}
			UISearchResultRec uiObj = new UISearchResultRec(row.getId(), fields);
			uiTitles.add(uiObj);
		}
		// The reported count is the number of rows built here, the same as the list size.
		UISearchResult srchRes = new UISearchResult(uiTitles.size(), uiTitles, false);
		return srchRes;
	}

	/**
	 * Runs fetchEpisodeTitles under a transaction. If a transaction is already active, the work
	 * joins it and any failure propagates for the outer owner to handle. Otherwise this method
	 * begins, commits or rolls back on its own.
	 */
	private static final Object fetchEpisodeTitlesInTransaction(SeriesTitleService service, Long seriesDocumentId, Long seasonAssetId, TransactionEnforcer aspect, Transactional transactional, AroundClosure aroundClosure)
			throws NeptuneException {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;

		try {
			// A failed JNDI lookup is turned into a RuntimeException carrying the lookup's
			// localized message.
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			// The caller owns a new transaction only when no transaction is bound to the current
			// thread.
			isTransactionOwner = (transactionManager.getTransaction() == null);
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			AroundClosure closure = aroundClosure;
			Transactional transactionalAnnotation = transactional;
			return fetchEpisodeTitles(service, seriesDocumentId, seasonAssetId);
		} else {
			try {
				transactionManager.begin();

				AroundClosure closure = aroundClosure;
				Transactional transactionalAnnotation = transactional;
				Object object = fetchEpisodeTitles(service, seriesDocumentId, seasonAssetId);

				transactionManager.commit();
				return object;
			} catch (Exception e) {
				// On any failure inside an owned transaction, the rollback is attempted and its
				// own failure is only logged, so the original exception is the one thrown.
				Logger.getLogger(TransactionEnforcer.class).error("Transaction Rollback", e);
				try {
					transactionManager.rollback();
				} catch (Exception rollbackException) {
					Logger.getLogger(TransactionEnforcer.class).error("Exception rolling back the transaction", rollbackException);
				}
				// Runtime exceptions pass through unchanged; checked ones, such as a
				// NeptuneException from the search, are wrapped in TransactionalException.
				if (e instanceof RuntimeException) {
					throw ((RuntimeException) e);
				}
				throw new TransactionalException(e);
			}
		}
	}

	/* END JOINPOINT */

	/* START JOINPOINT: public UISeriesInfo com.sysavio.cms.portal.content.client.title.service.ISeriesTitleService.getSeriesTitleInfos(java.lang.Long) */
	private static final UISeriesInfo fetchSeriesTitleInfos(SeriesTitleService service, Long episodeTitleId)
			throws NeptuneException {
		// Requires the same view permission as the episode search.
		NeptuneAuthorizationManager.isAuthorized(
				 new String[] {"AssetManagement_View" });
		
		Title episodeTitle = service.titleManagerService.get(episodeTitleId);
		
		SeriesFieldsBuilder builder = SeriesFieldsBuilder.getInstance();
		// Series infos are scoped to the episode's own partner, taken from the loaded title.
		UISeriesInfo srchRes = builder.getAllSeriesInfos(episodeTitleId, episodeTitle.getPartnerId());
		
		UITitleBuilder titleBuilder = new UITitleBuilder(service.siteManager, service.titleCopyService);
		// The overview is built first so the content class name can be set on it afterwards.
		UITitleOverview titleOverView = titleBuilder.buildUITitleOverview(episodeTitle);
		try {
			ContentClass contentClass = service.ccService.getContentClassById(episodeTitle.getContentClassId());
			titleOverView.setContentClassName(contentClass.getName());
		} catch (ContentClassPersistenceException ex) {
			// Only the message of the persistence failure is kept; the cause is not attached.
			throw new NeptuneException(ex.getMessage());
		}
		// The returned series info object carries the overview alongside the series data.
		srchRes.setTitleOverView(titleOverView);
		return srchRes;
	}

	/**
	 * Transaction handling for fetchSeriesTitleInfos, following the same rules as
	 * fetchEpisodeTitlesInTransaction: join an active transaction, or else begin, commit and roll
	 * back on failure.
	 */
	private static final Object fetchSeriesTitleInfosInTransaction(SeriesTitleService service, Long episodeTitleId, TransactionEnforcer aspect, Transactional transactional, AroundClosure aroundClosure)
			throws NeptuneException {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;

		try {
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (transactionManager.getTransaction() == null);
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			AroundClosure closure = aroundClosure;
			Transactional transactionalAnnotation = transactional;
			return fetchSeriesTitleInfos(service, episodeTitleId);
		} else {
			try {
				transactionManager.begin();

				AroundClosure closure = aroundClosure;
				Transactional transactionalAnnotation = transactional;
				Object object = fetchSeriesTitleInfos(service, episodeTitleId);

				transactionManager.commit();
				return object;
			} catch (Exception e) {
				Logger.getLogger(TransactionEnforcer.class).error("Transaction Rollback", e);
				try {
					transactionManager.rollback();
				} catch (Exception rollbackException) {
					Logger.getLogger(TransactionEnforcer.class).error("Exception rolling back the transaction", rollbackException);
				}
				if (e instanceof RuntimeException) {
					throw ((RuntimeException) e);
				}
				throw new TransactionalException(e);
			}
		}
	}

	/* END JOINPOINT */

	/* START JOINPOINT: public UISeriesInfo com.sysavio.cms.portal.content.client.title.service.ISeriesTitleService.associateTitleToSeries(java.lang.Long, java.lang.Long, java.lang.Long) */
	private static final UISeriesInfo doAssociateTitleToSeries(SeriesTitleService service, Long episodeTitleID, Long seriesDocumentId, Long seasonAssetId) {
		// Every failure, checked or not, is wrapped in a RuntimeException, so the transactional
		// caller rethrows it as is instead of wrapping it in TransactionalException.
		try {
			SeriesFieldsBuilder builder = SeriesFieldsBuilder.getInstance();
			service.titleManagerService.associateTitleToSeries(episodeTitleID, seriesDocumentId, seasonAssetId, null);
			// The title is read after the association so the returned infos reflect the new series
			// and season.
			Title episodeTitle = service.titleManagerService.get(episodeTitleID);
			return builder.getAllSeriesInfos(episodeTitleID, episodeTitle.getPartnerId());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Transaction handling for doAssociateTitleToSeries. It declares no checked exceptions because
	 * the work method only throws runtime ones.
	 */
	private static final Object doAssociateTitleToSeriesInTransaction(SeriesTitleService service, Long episodeTitleID, Long seriesDocumentId, Long seasonAssetId, TransactionEnforcer aspect, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;

		try {
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (transactionManager.getTransaction() == null);
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			AroundClosure closure = aroundClosure;
			Transactional transactionalAnnotation = transactional;
			return doAssociateTitleToSeries(service, episodeTitleID, seriesDocumentId, seasonAssetId);
		} else {
			try {
				transactionManager.begin();

				AroundClosure closure = aroundClosure;
				Transactional transactionalAnnotation = transactional;
				Object object = doAssociateTitleToSeries(service, episodeTitleID, seriesDocumentId, seasonAssetId);

				transactionManager.commit();
				return object;
			} catch (Exception e) {
				Logger.getLogger(TransactionEnforcer.class).error("Transaction Rollback", e);
				try {
					transactionManager.rollback();
				} catch (Exception rollbackException) {
					Logger.getLogger(TransactionEnforcer.class).error("Exception rolling back the transaction", rollbackException);
				}
				if (e instanceof RuntimeException) {
					throw ((RuntimeException) e);
				}
				throw new TransactionalException(e);
			}
		}
	}

	/* END JOINPOINT */

	/* START JOINPOINT: public UISeriesInfo com.sysavio.cms.portal.content.client.title.service.ISeriesTitleService.disassociateTitleFromSeries(java.lang.Long) */
	private static final UISeriesInfo doDisassociateTitleFromSeries(SeriesTitleService service, Long episodeTitleID) {
		try {
			// Only the dissociate call is wrapped; errors from reloading the title or building the
			// infos propagate as thrown.
			service.titleManagerService.dissociateTitleFromSeries(episodeTitleID);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		SeriesFieldsBuilder builder = SeriesFieldsBuilder.getInstance();
		Title episodeTitle = service.titleManagerService.get(episodeTitleID);
		// The infos are rebuilt from the reloaded title so they show the state after dissociation.
		return builder.getAllSeriesInfos(episodeTitleID, episodeTitle.getPartnerId());
	}

	/**
	 * Transaction handling for doDisassociateTitleFromSeries, with the same join-or-own rules as
	 * the other helpers.
	 */
	private static final Object doDisassociateTitleFromSeriesInTransaction(SeriesTitleService service, Long episodeTitleID, TransactionEnforcer aspect, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;

		try {
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = (transactionManager.getTransaction() == null);
		} catch (RuntimeException re) {
			throw re;
		} catch (Exception e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			AroundClosure closure = aroundClosure;
			Transactional transactionalAnnotation = transactional;
			return doDisassociateTitleFromSeries(service, episodeTitleID);
		} else {
			try {
				transactionManager.begin();

				AroundClosure closure = aroundClosure;
				Transactional transactionalAnnotation = transactional;
				Object object = doDisassociateTitleFromSeries(service, episodeTitleID);

				transactionManager.commit();
				return object;
			} catch (Exception e) {
				Logger.getLogger(TransactionEnforcer.class).error("Transaction Rollback", e);
				try {
					transactionManager.rollback();
				} catch (Exception rollbackException) {
					Logger.getLogger(TransactionEnforcer.class).error("Exception rolling back the transaction", rollbackException);
				}
				if (e instanceof RuntimeException) {
					throw ((RuntimeException) e);
				}
				throw new TransactionalException(e);
			}
		}
	}

	/* END JOINPOINT */

	// Rethrows any throwable unchanged, bypassing checked-exception rules.
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		// The unchecked cast to T lets a checked throwable leave a method that does not declare
		// it. The declared return value is never produced; callers write throw rethrow(...) only
		// so the compiler sees the branch end.
		throw (T) throwable;
	}

}
