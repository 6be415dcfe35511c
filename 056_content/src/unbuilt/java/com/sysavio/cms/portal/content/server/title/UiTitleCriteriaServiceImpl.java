/*
 * Serves a user's saved title searches to the UI, backed by the persistence service looked up from
 * the default ServiceRegistry at construction. It can list a user's searches as id, name and user
 * summaries, load one search with its filter converted to UI form, save one, and delete one by id.
 * Saving updates an existing search when the id is set and inserts otherwise. A unique-name
 * constraint violation during a save is turned into TitleSearchNameUniqueException.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.portal.content.client.rpc.title.UiTitleCriteriaService;
import com.sysavio.cms.portal.content.client.tab.search.SearchNotFoundException;
import com.sysavio.cms.portal.content.client.tab.search.TitleSearchNameUniqueException;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleSearch;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleSearchBase;
import com.sysavio.cms.portal.ui.title.server.search.UiTitleFilterService;
import com.sysavio.cms.portal.ui.title.server.search.UiTitleFilterServiceImpl;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TitleSearch;
import com.sysavio.watchpoint.pmm.entities.titlefilter.TreTitleFilter;
import com.sysavio.watchpoint.pmm.title.ITitleSearchPersistenceService;
import com.sysavio.watchpoint.pmm.title.TitleSearchNotFoundException;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.exception.ConstraintViolationException;

/**
 * GWT Implementation of the UiTitleCriteria Service
 */
public class UiTitleCriteriaServiceImpl implements UiTitleCriteriaService,NeptuneRemoteService{

    private static final Logger logger = Logger.getLogger(UiTitleCriteriaServiceImpl.class);

    /**
     * Converts filters both ways: from a stored filter to a UITitleFilter when reading, and from a
     * UI filter into a given TreTitleFilter when writing.
     */
    private UiTitleFilterService titleFilterService=new UiTitleFilterServiceImpl();

    private ITitleSearchPersistenceService tsps;

    public UiTitleCriteriaServiceImpl() {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        // Resolved once per instance, and every service method goes through it.
        tsps = (ITitleSearchPersistenceService) registry.lookup(ITitleSearchPersistenceService.class);
    }

    @Override
    public String getRelativePath() {
        return "service/title/uiTitleCriteriaService";
    }
    
    @Override
    public Class<?> getServiceImplementation() {
        return UiTitleCriteriaServiceImpl.class;
    }    

    //--------------------------------------------
    // UiTitleCriteriaService Implementation
    //--------------------------------------------
    @Override
    @Transactional
    public List<UITitleSearchBase> getTitleSearches(int offset, int count, String userName) {
        // Paging by offset and count is left to the persistence service. Each result is cut down
        // to id, name and user name, and its filter is not converted.
        List<TitleSearch> titleFilters=tsps.getTitleSearchByUserName(userName, true, offset, count);
        List<UITitleSearchBase> resultFilters=new ArrayList<UITitleSearchBase>();
        for (TitleSearch ts:titleFilters){
            UITitleSearchBase uiTitleSearch= new UITitleSearchBase(ts.getTitleSearchId(),ts.getName(),ts.getUserName());
            resultFilters.add(uiTitleSearch);
        }                
        return resultFilters;
    }

    @Override
    @Transactional
    public UITitleSearch getTitleSearch(int titleSearchId) throws NeptuneException {
        try {
            TitleSearch ts=tsps.getTitleSearch(titleSearchId);
            // The stored filter is converted so the client gets the full criteria along with the
            // shared flag.
            UITitleFilter filter=this.titleFilterService.convertTitleFilter(ts.getFilter());
            UITitleSearch result=new UITitleSearch(ts.getTitleSearchId(),ts.getUserName(),ts.getName(),filter,ts.getShared());
            return result;
        } catch (TitleSearchNotFoundException e) {
            // The original not-found cause is only logged, and the client gets a generic
            // SearchNotFoundException.
            logger.warn("Unable to locate title search with id " + titleSearchId, e);
            throw new SearchNotFoundException("Search not found.");

        }
    }

    @Override
    public int saveTitleSearch(UITitleSearch ts) throws NeptuneException{
        try {
            // -1 marks a search that was never stored. Any other id is tried as an update first.
            // If no search has that id, control falls through to an insert, so the returned id can
            // differ from the one sent, e.g. id 7 missing becomes a new row.
            if (ts.getTitleSearchId()!=-1){
            try {
                return updateTitleSearch(ts).getTitleSearchId();    
            } catch (TitleSearchNotFoundException e) {
                String msg="Unable to locate title search with id " + ts.getTitleSearchId() + "Will save title search as a new one.";
                logger.warn(msg, e);
            }
        }
        return saveNewTitleSearch(ts).getTitleSearchId();
        } catch (RuntimeException e) {
            // Each link of the cause chain is checked through its own getCause(). A constraint
            // whose name ends with TRE_TITLESEARCH_UNIQ becomes TitleSearchNameUniqueException,
            // and any other runtime failure is rethrown unchanged.
            for (Throwable currEx = e; currEx != null; currEx = currEx.getCause()) {
                if (currEx.getCause() instanceof ConstraintViolationException){
                    ConstraintViolationException ve=((ConstraintViolationException)currEx.getCause());
                    if (ve.getConstraintName().endsWith("TRE_TITLESEARCH_UNIQ")){
                       throw new TitleSearchNameUniqueException();
                    }
                }
            }
            throw e;
        }
    }
    
    @Transactional
    private TitleSearch saveNewTitleSearch(UITitleSearch ts) {
        TreTitleFilter tf=new TreTitleFilter();
        titleFilterService.convertTitleFilter(tf,ts.getTitleFilter());
        // A fresh TreTitleFilter is filled from the UI filter, so a new search never shares a
        // filter object with an existing one. The same entity is returned so the caller can read
        // its id after the save.
        TitleSearch titleSearch=new TitleSearch(ts.getName(),ts.getUserName(),ts.isShare(),tf);
        tsps.saveTitleSearch(titleSearch);
        return titleSearch;
    }

    /**
     * update the title search in the database.
     *
     * @param ts to be updated.
     * @return updated title search.
     */
    @Transactional
    private TitleSearch updateTitleSearch(UITitleSearch ts) throws NeptuneException,TitleSearchNotFoundException{
        TitleSearch result=tsps.getTitleSearch(ts.getTitleSearchId());
        // Only the stored owner may change a search. The owner is compared with the user of the
        // current authorization service, and any other user gets InsufficientRolesException before
        // anything is modified.
        if (!result.getUserName().equals(NeptuneAuthorizationManager.getAuthorizationService().getUserName())) {
            throw new InsufficientRolesException();
        }
        result.setName(ts.getName());
        // The owner check uses the stored user name, and this line then replaces it with the user
        // name sent from the UI.
        result.setUserName(ts.getUserName());
        result.setShared(ts.isShare());
        // The UI filter is written into the loaded entity's existing filter instead of a new one.
        titleFilterService.convertTitleFilter(result.getFilter(),  ts.getTitleFilter());
        return result;
    }

    /**
     * delete the title search from the database.
     *
     * @param titleSearchId to be deleted.
     */
    @Override
    @Transactional
    public void deleteTitleSearch(int titleSearchId) {
        this.tsps.deleteTitleSearch(titleSearchId);
    }


}
