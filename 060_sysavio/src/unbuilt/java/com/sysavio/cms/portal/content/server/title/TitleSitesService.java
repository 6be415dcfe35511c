/*
 * Serves title-to-site operations to the remote client: reading a title's site data, targeting one
 * title by rules or to chosen sites, listing active distribution sites, and targeting several
 * titles at once. Each of the five interface methods reads its own Transactional annotation by
 * reflection and hands off to a static ...Transactional wrapper. That wrapper joins the
 * transaction already bound to the thread, or begins and commits its own, around a static fetch...
 * worker. The workers check a permission and then call the injected site and title managers. Most
 * of them pass runtime failures through the shared errorHandler and throw what it returns. The
 * single-title targeting workers finish by calling getTitleSites again, so the returned UITitle is
 * read back inside the same transaction that wrote the targets.
 */
package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.TargetResult;
import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.sites.UILocalTitleSites;
import com.sysavio.cms.portal.content.client.title.model.sites.UITitleSites;
import com.sysavio.cms.portal.content.client.title.service.ITitleSitesService;
import com.sysavio.cms.portal.content.client.title.service.TargetSitesResponse;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitleBuilder;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitleSitesBuilder;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Server side service implementation for {@link ITitleSitesService} 
 */
public class TitleSitesService implements ITitleSitesService, NeptuneRemoteService
{
    /**
     * Used by fetchTitleSites to load the title, and by buildSites to load the original of a
     * copied title.
     */
    private ITitleManager titleManager;
    /**
     * Only passed on to UITitleBuilder when the client title is built.
     */
    private ITitleCopyService copyService;
    /**
     * Shared by every worker for targeting and site queries, and handed to both builders.
     */
    private ISiteManager siteManager;
	/**
	 * Maps the RuntimeExceptions caught in the workers to the exception that is thrown to the
	 * caller.
	 */
	private TitleActionExceptionHandler errorHandler = new TitleActionExceptionHandler();
	
	/**
	 * Static so the static fetch workers can log without going through a service instance.
	 */
	private static final Logger logger = Logger.getLogger(TitleViewService.class);
	
	/**
	 * Constructor to set up some variables
	 */
	public TitleSitesService()
	{
		// Each collaborator is resolved once, by its local name, so every later call on this
		// instance reuses the same references.
		this.titleManager = (ITitleManager)InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
		this.siteManager = (ISiteManager)InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		this.copyService = (ITitleCopyService) InjectionUtil.injectInstance("cms/TitleCopyServiceProxy/local", ITitleCopyService.class);
	}
	
    public String getRelativePath()
    {
		// The path is built from the interface's simple name, giving
		// "service/content/title/ITitleSitesService".
		return "service/content/title/" + ITitleSitesService.class.getSimpleName();
    }

	@SuppressWarnings("unchecked")
	public Class<? extends TitleSitesService> getServiceImplementation()
    {
		// Returns the runtime class, so a subclass reports itself rather than TitleSitesService.
		return this.getClass();
    }

	/**
	 * Gets the sites for the given title
	 * 
	 * @param titleId
	 * 
	 * @return a UITitle populated with sites data
	 */
	@Override
	@Transactional
	public UITitle getTitleSites(Long titleId) throws NeptuneException
	{
		try
		{
			// Finds this method by exact name and parameter types to read its Transactional
			// annotation. Renaming the method or changing its parameters makes getDeclaredMethod
			// throw NoSuchMethodException, which the catch below passes on.
			return (UITitle) fetchTitleSitesTransactional(this, titleId, TransactionEnforcer.aspectOf(),
					TitleSitesService.class.getDeclaredMethod("getTitleSites", Long.class).getAnnotation(Transactional.class), null);
		}
		catch (Throwable t)
		{
			// Catching Throwable also takes in reflection failures; rethrow throws each one
			// unchanged, whether checked or unchecked, so the caller sees the worker's own
			// exception without wrapping.
			throw rethrow(t);
		}
	}


	
	/**
	 * Targets the title to the sites selected by the rules and returns the title with its sites,
	 * including the names of the active and inactive targeted sites.
	 */
    @Override
    @Transactional
	public UITitle targetWithRules(Long masterTitleId) throws NeptuneException
    {
		try
		{
			// Same pattern as getTitleSites; the wrapper returns Object, so the result is cast
			// back to UITitle.
			return (UITitle) fetchTargetWithRulesTransactional(this, masterTitleId, TransactionEnforcer.aspectOf(),
					TitleSitesService.class.getDeclaredMethod("targetWithRules", Long.class).getAnnotation(Transactional.class), null);
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
    }

	/**
	 * Pass-through method to {@link ISiteManager#target(Long, List)}
	 * 
	 * @param masterTitleId the title to target
	 * @param siteIds the site ids to be targeted.
	 * 
	 * @return object containing the site associations that resulted from the target operation
	 * 
	 */
	@Override
	@Transactional
	public UITitle target(Long masterTitleId, List<Integer> siteIds) throws NeptuneException
    {
		try
		{
			// The lookup must name (Long, List) exactly, because a second target overload takes
			// (List, List).
			return (UITitle) fetchTargetToSitesTransactional(this, masterTitleId, siteIds, TransactionEnforcer.aspectOf(),
					TitleSitesService.class.getDeclaredMethod("target", Long.class, List.class).getAnnotation(Transactional.class), null);
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
    }
	
	
	/**
	 * get all active distribution sites
	 */
	@Override
	@Transactional
	public List<String> getActiveDistributionSiteNames() throws NeptuneException
	{
		try
		{
			// The raw cast relies on fetchActiveDistributionSiteNames filling its list with site
			// names only.
			return (List) fetchActiveDistributionSiteNamesTransactional(this, TransactionEnforcer.aspectOf(),
					TitleSitesService.class.getDeclaredMethod("getActiveDistributionSiteNames").getAnnotation(Transactional.class), null);
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional
	public TargetSitesResponse target(List<Long> titleIds, List<String> activeSiteNames) throws NeptuneException
	{
		try
		{
			// The (List, List) lookup selects this bulk overload rather than the single-title
			// target.
			return (TargetSitesResponse) fetchTargetTitlesTransactional(this, titleIds, activeSiteNames, TransactionEnforcer.aspectOf(),
					TitleSitesService.class.getDeclaredMethod("target", List.class, List.class).getAnnotation(Transactional.class), null);
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
	}
	
	/**
	 * Constructs a UITitle with fully populated sites.
	 * 
	 * @param title Title object to retrieve the site information for.
	 */
	private UITitle buildSites(Title title)
	{
		// A master title fills uiSites directly. A copy fills a UILocalTitleSites, built with the
		// help of its original title, and only that local part is set on uiSites.
		UITitleSites uiSites = new UITitleSites();
        UITitleSitesBuilder sitesBuilder = new UITitleSitesBuilder(siteManager);
        if (! title.isCopy()) // if this is a master title, build its site items
        	sitesBuilder.buildSiteItemsForMasterTitle(title, uiSites);
        else
        {
        	UILocalTitleSites uiLocal = new UILocalTitleSites();
        	// This extra lookup happens only for copies; the original is handed to the builder
        	// together with the copy.
        	Title originalTitle = titleManager.get(title.getOriginalId());
        	sitesBuilder.buildSiteItemsForLocalTitle(title, originalTitle, uiLocal);
        	uiSites.setLocal(uiLocal);
        }
        
        UITitleBuilder titleBuilder = new UITitleBuilder(siteManager, copyService);
        // The title fields are built separately; the site data built above is attached only after
        // that.
        UITitle uiTitle = titleBuilder.buildUITitle(title);
        uiTitle.setSites(uiSites);
        
        return uiTitle;
	}
	
	/**
	 * Maps each active distribution site name to its id; if two sites share a name, the later one
	 * in the manager's list wins. Example: sites (3, "East") and (7, "West") give {East=3,
	 * West=7}.
	 */
	private Map<String, Integer> getActiveDistribitionSiteIdLookup()
	{
		List<DistributionSite> activeDistSites = siteManager.getActiveDistributionSites(); // get all active distribution sites
		Map<String, Integer> lookUp = new HashMap<String, Integer>();
		for (DistributionSite activeDistSite : activeDistSites)
			lookUp.put(activeDistSite.getName(), activeDistSite.getId());
		return lookUp;
	}
	
	/**
	 * Gets the title for the given title id and builds a <code>UITitle</code> object with its sites.
	 */
	private static final UITitle fetchTitleSites(TitleSitesService service, Long titleId) throws NeptuneException
	{
		// The view permission is checked before the title is loaded.
		NeptuneAuthorizationManager.isAuthorized(new String[]
		{ "AssetManagement_View" });
		
		UITitle uiTitle = null;

		try
        {
            Title title = service.titleManager.get(titleId);
            // Inactive titles are rejected with the TPS-003 persistence exception instead of being
            // built.
            if (! title.getIsActive())
            	throw new TitlePersistenceException("TPS-003");
            
            uiTitle = service.buildSites(title);
        }
        catch (RuntimeException e)
        {
            // Only RuntimeExceptions are logged here; the errorHandler's result is thrown, so
            // callers see the exception it chooses.
            logger.error ("Error getting the title sites for title[" + titleId + "]: " + e.getLocalizedMessage(), e);
            throw service.errorHandler.handleException(e);
        }
		
        return uiTitle;
	}
	
	/**
	 * Owns the transaction only when none is bound to the current thread. As owner it begins, runs
	 * fetchTitleSites, and commits; on any exception it logs, rolls back, rethrows runtime
	 * exceptions as they are and wraps the others in TransactionalException. When it is not the
	 * owner it runs the worker directly, so the outer transaction decides commit or rollback.
	 */
	private static final Object fetchTitleSitesTransactional(TitleSitesService service, Long titleId, TransactionEnforcer aspectInstance, Transactional transactionalAnnotation, AroundClosure closure) throws NeptuneException
	{
	    TransactionManager tm = null;
	    boolean owner = false;
	    try
        {
            Context ctx = new InitialContext();
            // The container's TransactionManager is found through JNDI on every call.
            tm = (TransactionManager) ctx.lookup("java:TransactionManager");
            // Example: a direct client call finds no transaction and owns one; the nested
            // getTitleSites call made by fetchTargetWithRules finds that transaction and does not
            // begin another.
            owner = (null == tm.getTransaction());
        }
	    catch (RuntimeException e)
        {
            // Runtime failures from the lookup pass through unchanged.
            throw e;
        }
        catch (Exception e)
        {
            // Checked JNDI failures become a RuntimeException that keeps the cause.
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
	    
	    if (!owner)
        {
	        // Joined transaction, so there is no begin, commit or rollback at this level.
	        return fetchTitleSites(service, titleId);
        }
	    else
	    {
	        Object result = null;
	        try
            {
                tm.begin();
                
                result = fetchTitleSites(service, titleId);
                
                // commit is inside the try, so a failure while committing also goes down the
                // rollback branch.
                tm.commit();
            }
            catch (Exception e)
            {
                // Logs through TransactionEnforcer's logger rather than this class's logger.
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback",e);
                try
                {
                    // A failed rollback is only logged, so the exception thrown is still the
                    // original one.
                    tm.rollback();
                }
                catch (Exception ex)
                {
                    TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction",ex);
                }
                if (e instanceof RuntimeException)
                {
                    throw (RuntimeException) e;
                }
                else
                {
                    // Checked exceptions from begin, commit or the worker reach the caller as
                    // TransactionalException.
                    throw new TransactionalException(e);
                }
            }
	        return result;
	    }
	}
    
	/**
	 * Targets the master title by rules and builds a <code>UITitle</code> object with the targeted site names.
	 */
	private static final UITitle fetchTargetWithRules(TitleSitesService service, Long masterTitleId) throws NeptuneException
	{
		// Targeting requires the Sites_Target permission, not the view permission used for reads.
		NeptuneAuthorizationManager.isAuthorized(new String[]{"Sites_Target"});
        
        // TreeSet keeps the names sorted and drops duplicates; active sites named B, A, B give [A,
        // B]. Either set stays empty when the result holds null for it.
        Set<String> activeSiteNames = new TreeSet<String>();
        Set<String> inactiveSiteNames = new TreeSet<String>();
 
        try
        {
            // This call writes the site associations; its result is used only for the site names.
            TargetResult res = service.siteManager.targetWithRules(masterTitleId);

            Set<Site> activeSites = res.getActiveSites();
            Set<Site> inactiveSites = res.getInactiveSites();
            
            if (activeSites != null)
            {
                for (Site activeSite : activeSites)
                    activeSiteNames.add(activeSite.getName());
            }
            if (inactiveSites != null)
            {
                for (Site inactiveSite : inactiveSites)
                    inactiveSiteNames.add(inactiveSite.getName());
            }
        }
        catch (RuntimeException e)
        {
            logger.error("Failed in target to sites with rules [" + masterTitleId + "] from the server.", e);
            throw service.errorHandler.handleException(e);
        }
        
        // Reads the title back through the public transactional method, which joins the current
        // transaction, so the sites include the targets just written. This path also runs
        // fetchTitleSites' AssetManagement_View check.
        UITitle uiTitle = service.getTitleSites(masterTitleId);
        // getSites is non-null here because buildSites always sets it; the name sets are added on
        // top of the read-back sites.
        uiTitle.getSites().setActiveSiteNames(activeSiteNames);  
        uiTitle.getSites().setInactiveSiteNames(inactiveSiteNames);          
        
        return uiTitle;
	}
	
	/**
	 * Same ownership logic as fetchTitleSitesTransactional, wrapped around fetchTargetWithRules.
	 */
	private static final Object fetchTargetWithRulesTransactional(TitleSitesService service, Long masterTitleId, TransactionEnforcer aspectInstance, Transactional transactionalAnnotation, AroundClosure closure) throws NeptuneException
	{
	    TransactionManager tm = null;
	    boolean owner = false;
	    try
        {
            Context ctx = new InitialContext();
            tm = (TransactionManager) ctx.lookup("java:TransactionManager");
            owner = (null == tm.getTransaction());
        }
	    catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
	    
	    if (!owner)
        {
	        // Joined transaction: the rules targeting and the read-back both commit or roll back
	        // with the caller's transaction.
	        return fetchTargetWithRules(service, masterTitleId);
        }
	    else
	    {
	        Object result = null;
	        try
            {
                tm.begin();
                
                // As owner, the targeting and the read-back share this one transaction, so a
                // failure in the read-back rolls back the targeting too.
                result = fetchTargetWithRules(service, masterTitleId);
                
                tm.commit();
            }
            catch (Exception e)
            {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback",e);
                try
                {
                    tm.rollback();
                }
                catch (Exception ex)
                {
                    TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction",ex);
                }
                if (e instanceof RuntimeException)
                {
                    throw (RuntimeException) e;
                }
                else
                {
                    throw new TransactionalException(e);
                }
            }
	        return result;
	    }
	}
	
	/**
	 * Targets the master title to the given sites and builds a <code>UITitle</code> object with its sites.
	 */
	private static final UITitle fetchTargetToSites(TitleSitesService service, Long masterTitleId, List siteIds) throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized(new String[]{"Sites_Target"});

        try
        {
            // The site ids go to the manager unchanged; if this throws, the read-back below does
            // not run.
            service.siteManager.target(masterTitleId,siteIds);
        }
        catch (RuntimeException e)
        {
            logger.error("Failed in target to selected sites [" + masterTitleId + "] from the server.", e);
            throw service.errorHandler.handleException(e);
        }
        
        // Returns the read-back site view, taken in the same transaction as the targeting.
        return service.getTitleSites(masterTitleId);
	}
	
	/**
	 * Same ownership logic as fetchTitleSitesTransactional, wrapped around fetchTargetToSites.
	 */
	private static final Object fetchTargetToSitesTransactional(TitleSitesService service, Long masterTitleId, List siteIds, TransactionEnforcer aspectInstance, Transactional transactionalAnnotation, AroundClosure closure) throws NeptuneException
	{
	    TransactionManager tm = null;
	    boolean owner = false;
	    try
        {
            Context ctx = new InitialContext();
            tm = (TransactionManager) ctx.lookup("java:TransactionManager");
            owner = (null == tm.getTransaction());
        }
	    catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
	    
	    if (!owner)
        {
	        return fetchTargetToSites(service, masterTitleId, siteIds);
        }
	    else
	    {
	        Object result = null;
	        try
            {
                tm.begin();
                
                // A failure in either the targeting or the read-back rolls back both.
                result = fetchTargetToSites(service, masterTitleId, siteIds);
                
                tm.commit();
            }
            catch (Exception e)
            {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback",e);
                try
                {
                    tm.rollback();
                }
                catch (Exception ex)
                {
                    TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction",ex);
                }
                if (e instanceof RuntimeException)
                {
                    throw (RuntimeException) e;
                }
                else
                {
                    throw new TransactionalException(e);
                }
            }
	        return result;
	    }
	}
	
	/**
	 * Gets the names of all active distribution sites.
	 */
	private static final List fetchActiveDistributionSiteNames(TitleSitesService service) throws NeptuneException
	{
		NeptuneAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View"});
		// Names are added in the order the manager returns the sites.
		List activeSiteNames = new ArrayList();
		List<DistributionSite> activeDistSites;
		
		try
		{
			activeDistSites = service.siteManager.getActiveDistributionSites();
		}
		catch (RuntimeException e)
		{
			logger.error("Failed to retrive active distribution sites from the server.", e);
			throw service.errorHandler.handleException(e);
		}
		
		// Names are read outside the try, so failures while reading them are not mapped by the
		// errorHandler.
		for (DistributionSite activeDistSite : activeDistSites)
		    activeSiteNames.add(activeDistSite.getName());
		
		return activeSiteNames;
	}
	
	
	/**
	 * Same ownership logic as fetchTitleSitesTransactional, wrapped around
	 * fetchActiveDistributionSiteNames.
	 */
	private static final Object fetchActiveDistributionSiteNamesTransactional(TitleSitesService service, TransactionEnforcer aspectInstance, Transactional transactionalAnnotation, AroundClosure closure) throws NeptuneException
	{
	    TransactionManager tm = null;
	    boolean owner = false;
	    try
        {
            Context ctx = new InitialContext();
            tm = (TransactionManager) ctx.lookup("java:TransactionManager");
            owner = (null == tm.getTransaction());
        }
	    catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
	    
	    if (!owner)
        {
	        return fetchActiveDistributionSiteNames(service);
        }
	    else
	    {
	        Object result = null;
	        try
            {
                tm.begin();
                
                result = fetchActiveDistributionSiteNames(service);
                
                tm.commit();
            }
            catch (Exception e)
            {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback",e);
                try
                {
                    tm.rollback();
                }
                catch (Exception ex)
                {
                    TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction",ex);
                }
                if (e instanceof RuntimeException)
                {
                    throw (RuntimeException) e;
                }
                else
                {
                    throw new TransactionalException(e);
                }
            }
	        return result;
	    }

	}
	
	/**
	 * Checks every site name first, then targets each title on its own. A RuntimeException for one
	 * title is recorded instead of thrown, so the remaining titles are still targeted, and an
	 * owning wrapper commits the titles that succeeded.
	 */
	private static final TargetSitesResponse fetchTargetTitles(TitleSitesService service, List titleIds, List activeSiteNames) 
	{
		NeptuneAuthorizationManager.isAuthorized(new String[]{"Sites_Target"});
		// The lookup is built once per call and shared by all the names.
		Map<String, Integer> idLookUp = service.getActiveDistribitionSiteIdLookup();
		List siteIds = new ArrayList();
		TargetSitesResponse response = new TargetSitesResponse();
		
		for (String activeSiteName : (List<String>) activeSiteNames)
		{
			Integer siteId = idLookUp.get(activeSiteName);
			// An unknown or inactive name aborts the call before any title is targeted; rethrow
			// lets the NeptuneException escape even though this method declares no checked
			// exceptions.
			if (siteId == null)
				throw rethrow(new NeptuneException("Site is not an active distribution site: " + activeSiteName));
			// A name given twice adds its id twice.
			siteIds.add(siteId);
		}
		
		// Example: titles [10, 11] and names [East] with lookup {East=3} give siteIds [3]. If
		// targeting 11 throws, the response holds target ids [10] and failedIds {11=message}.
		for (Long titleId : (List<Long>) titleIds)
		{
			try
	        {
				service.siteManager.target(titleId,siteIds);
				response.getTargetTitleIds().add(titleId);
	        }
	        catch (RuntimeException e)
	        {
	            logger.error("Failed in target to selected sites [" + titleId + "] from the server.", e);
	            response.getFailedIds().put(titleId, e.getLocalizedMessage());
	        }
		}
		
        return response;
	}
	
	
	/**
	 * Same ownership logic as the other wrappers. As owner, the NeptuneException from a bad site
	 * name is caught by the catch (Exception) below; it is rolled back and wrapped in
	 * TransactionalException unless it is a RuntimeException.
	 */
	private static final Object fetchTargetTitlesTransactional(TitleSitesService service, List titleIds, List activeSiteNames, TransactionEnforcer aspectInstance, Transactional transactionalAnnotation, AroundClosure closure)
	{
	    TransactionManager tm = null;
	    boolean owner = false;
	    try
        {
            Context ctx = new InitialContext();
            tm = (TransactionManager) ctx.lookup("java:TransactionManager");
            owner = (null == tm.getTransaction());
        }
	    catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
	    
	    if (!owner)
        {
	        return fetchTargetTitles(service, titleIds, activeSiteNames);
        }
	    else
	    {
	        Object result = null;
	        try
            {
                tm.begin();
                
                result = fetchTargetTitles(service, titleIds, activeSiteNames);
                
                tm.commit();
            }
            catch (Exception e)
            {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback",e);
                try
                {
                    tm.rollback();
                }
                catch (Exception ex)
                {
                    TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction",ex);
                }
                if (e instanceof RuntimeException)
                {
                    throw (RuntimeException) e;
                }
                else
                {
                    throw new TransactionalException(e);
                }
            }
	        return result;
	    }
	}
	
	/**
	 * Rethrows the given throwable unchanged, checked or not.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the throwable is thrown as is. The
		// RuntimeException return type lets a method that must return a value end with throw
		// rethrow(t).
		throw (T) thrown;
	}
	
}
