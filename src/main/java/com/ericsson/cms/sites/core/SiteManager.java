/*
 * Keeps the site graph in the PMM Hibernate session, with logical sites over distribution sites
 * over tracking sites, and moves master titles through it as per-site copies whose status drives
 * distribution. Targeting expands logical sites, then creates or re-targets one copy per active
 * distribution site. Distribution checks the copy and its site, parks the copy as
 * WAITING_FOR_DEPENDENCY while any site it depends on lacks a DISTRIBUTED copy of the same master
 * title, and otherwise sends a create-work-order control message to the workflow routing service.
 * Status callbacks then record the outcome, release waiting copies on success, and on failure may
 * schedule EJB timer retries that re-enter distribute.
 */
package com.ericsson.cms.sites.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.Stateless;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Session;

import com.ericsson.cms.sites.core.entities.ActionOnFailureOption;
import com.ericsson.cms.sites.core.entities.DistributionFailureInfo;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TargetResult;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.ericsson.cms.sites.distribution.TemplateInfo;
import com.ericsson.cms.sites.distribution.TemplateVariable;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Templates;
import com.sysavio.workflow.api.model.process.Template;
import com.sysavio.workflow.api.model.process.Variable;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

/**
 * The sites, their graph (logical site -> distribution sites -> tracking sites), and the
 * targeting and distribution of titles to them (cms/SiteManager/local), over the PMM Hibernate
 * session. A title is distributed by a work order of the site's distribution template, started
 * through the workflow routing service with the site title, the site and the site's
 * distribution parameters.
 */
@Stateless
public class SiteManager implements ISiteManager {

	/**
	 * Shared by all instances; it logs targeting skips, distribution starts, status changes,
	 * retries and errors.
	 */
	private static final Logger logger = Logger.getLogger(SiteManager.class);

	/** The control message that asks the workflow engine to create a work order. */
	private static final String CREATE_WORK_ORDER_MESSAGE = "CM0104";
	/**
	 * Name of the WPCL create-command parameter that carries the site's distribution template
	 * name.
	 */
	private static final String TEMPLATE_PARAMETER = "_template";
	/**
	 * Payload keys under which the work order receives the site title id and the site id, both
	 * written as decimal strings.
	 */
	private static final String SITE_TITLE_ID = "titleId";
	private static final String SITE_ID = "siteId";
	/**
	 * Upper bound passed as the count of the single template listing query, so at most this many
	 * templates are reported.
	 */
	private static final int MAX_TEMPLATES = 1000;

	/**
	 * Container timer service used for failure retries; each timer's info is the site title id,
	 * which retryDistribution and removeSiteTitleAttempts read back.
	 */
	@Resource
	private TimerService timerService;

	/**
	 * Every query and entity change in this bean goes through the current session of the PMM
	 * Hibernate context, so changes are written when that session is flushed or committed.
	 */
	private Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}

	/**
	 * The collaborating beans are looked up by JNDI name on every call rather than held in fields.
	 */
	private ISiteTitleManager getSiteTitleManager() {
		return InjectionUtil.injectInstance("cms/SiteTitleManager/local", ISiteTitleManager.class);
	}

	private ISitePartnerManager getSitePartnerManager() {
		return InjectionUtil.injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);
	}

	private ISitesDepCacheService getDepCache() {
		return InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
	}

	private ITitleManager getTitleManager() {
		return InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
	}

	private IRuleExecutionHandler getRuleHandler() {
		return InjectionUtil.injectInstance("cms/EventHandler/local", IRuleExecutionHandler.class);
	}

	// ---- sites

	@Override
	public Site getSite(Integer siteId) {
		return (Site) getSession().get(Site.class, siteId);
	}

	/**
	 * Shared lookup that turns a missing id into an unchecked SiteNotFoundException, so the public
	 * methods below never work on a null site.
	 */
	private Site getExistingSite(Integer siteId) {
		Site site = getSite(siteId);
		if (site == null) {
			throw new SiteNotFoundException("Site not found: " + siteId);
		}
		return site;
	}

	/**
	 * Narrows to a distribution site; a logical or tracking site id raises SiteManagementException
	 * instead of failing later on a cast.
	 */
	private DistributionSite getExistingDistributionSite(Integer siteId) {
		Site site = getExistingSite(siteId);
		if (!(site instanceof DistributionSite)) {
			throw new SiteManagementException("Not a distribution site: " + siteId);
		}
		return (DistributionSite) site;
	}

	@Override
	public Site getSiteByName(String siteName) {
		// uniqueResult yields null when no site has the name and throws if several do.
		return (Site) getSession().createQuery("from Site s where s.name = :name")
				.setParameter("name", siteName).uniqueResult();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Site> getSitesByIds(List<Integer> siteIds) {
		// Returns a new empty list without querying, because an empty in-list would give an
		// invalid query.
		if (siteIds == null || siteIds.isEmpty()) {
			return new ArrayList<Site>();
		}
		return getSession().createQuery("from Site s where s.id in (:ids) order by s.name")
				.setParameterList("ids", siteIds).list();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Site> getAllSites() {
		return getSession().createQuery("from Site s order by s.name").list();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Site> getTopLevelSites() {
		return getSession().createQuery("from Site s where s.siteParents is empty order by s.name").list();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Site> List<T> getAllDistributionSites() {
		return getSession().createQuery("from DistributionSite s order by s.name").list();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<DistributionSite> getActiveDistributionSites() {
		return getSession().createQuery("from DistributionSite s where s.active = :active order by s.name")
				.setParameter("active", Boolean.TRUE).list();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Site> List<T> getAllTrackingSites() {
		return getSession().createQuery("from TrackingSite s order by s.name").list();
	}

	@Override
	public boolean isExternalSiteIdAlreadyUsed(String externalSiteId, SiteType type) {
		// Any type other than DISTRIBUTION or TRACKING, including null, is checked against logical
		// sites, so uniqueness is per site type and the same external id can be used by sites of
		// different types.
		String entity = type == SiteType.DISTRIBUTION ? "DistributionSite"
				: type == SiteType.TRACKING ? "TrackingSite" : "LogicalSite";
		Number count = (Number) getSession()
				.createQuery("select count(s) from " + entity + " s where s.externalId = :externalId")
				.setParameter("externalId", externalSiteId).uniqueResult();
		return count != null && count.longValue() > 0;
	}

	@Override
	public Boolean hasMPWithTrackingSites() {
		// Counts media path distribution sites joined to children of the tracking class; any such
		// pair gives true, and a null count is read as zero.
		Number count = (Number) getSession().createQuery("select count(s) from MediapathDistributionSite s "
				+ "join s.siteChildren c where c.class = TrackingSite").uniqueResult();
		return count != null && count.longValue() > 0;
	}

	@Override
	public void save(Site site) {
		// A site without an id is new and saved; otherwise merge copies its state onto the managed
		// instance, and the merged instance is the one handed to the dependency cache.
		if (site.getId() == null) {
			getSession().save(site);
		} else {
			site = (Site) getSession().merge(site);
		}
		if (site instanceof DistributionSite) {
			// Only distribution sites take part in the dependency graph, so only they refresh it;
			// false marks the site as kept rather than removed.
			getDepCache().updateSitesGraph((DistributionSite) site, false);
		}
	}

	@Override
	public void createDistributionSite(DistributionSite site, Integer logicalSiteId, SitePartner partner) {
		// The site is saved before it is linked so that both ends of the parent and child
		// association refer to a persistent entity.
		getSession().save(site);
		if (logicalSiteId != null) {
			Site logical = getExistingSite(logicalSiteId);
			logical.getSiteChildren().add(site);
			site.getSiteParents().add(logical);
		}
		// Flushing writes the site and its link before the partner manager is given the site id.
		getSession().flush();
		if (partner != null) {
			getSitePartnerManager().createPartnerForSite(site.getId(), partner);
		}
		getDepCache().updateSitesGraph(site, false);
	}

	@Override
	public void createTrackingSite(TrackingSite site, Integer distributionSiteId) {
		// Tracking sites are linked under their distribution site on both sides of the
		// association, but they do not enter the dependency graph.
		getSession().save(site);
		if (distributionSiteId != null) {
			DistributionSite distributionSite = getExistingDistributionSite(distributionSiteId);
			distributionSite.getSiteChildren().add(site);
			site.getSiteParents().add(distributionSite);
		}
	}

	@Override
	public void delete(Integer siteId) throws EntitiesAssociatedException {
		Site site = getExistingSite(siteId);
		// Deletion is refused while the distribution site still has site titles or another
		// distribution site lists it among its dependencies; for example a site that two titles
		// were targeted to throws with a count of 2 and nothing is removed.
		if (site instanceof DistributionSite) {
			Number titles = (Number) getSession()
					.createQuery("select count(t) from DistributionSiteTitle t where t.distributionSite.id = :siteId")
					.setParameter("siteId", siteId).uniqueResult();
			if (titles != null && titles.longValue() > 0) {
				throw new EntitiesAssociatedException("Site " + site.getName() + " has " + titles + " site titles");
			}
			Number dependents = (Number) getSession().createQuery("select count(s) from DistributionSite s "
					+ "where :siteId in elements(s.dependsOnSites)").setParameter("siteId", siteId).uniqueResult();
			if (dependents != null && dependents.longValue() > 0) {
				throw new EntitiesAssociatedException("Sites depend on site " + site.getName());
			}
		}
		if (site instanceof TrackingSite) {
			Number titles = (Number) getSession()
					.createQuery("select count(t) from TrackingSiteTitle t where t.trackingSite.id = :siteId")
					.setParameter("siteId", siteId).uniqueResult();
			if (titles != null && titles.longValue() > 0) {
				throw new EntitiesAssociatedException("Site " + site.getName() + " has " + titles + " site titles");
			}
		}
		// Each parent's children set is edited from a copy of the parents, so the link is removed
		// on both sides before the site's own sets are cleared.
		for (Site parent : new ArrayList<Site>(site.getSiteParents())) {
			parent.getSiteChildren().remove(site);
		}
		site.getSiteParents().clear();
		site.getSiteChildren().clear();
		// Media path sites also have rows in a table outside the mapped associations, removed by
		// native SQL before the site row.
		if (site instanceof MediapathDistributionSite) {
			getSession().createSQLQuery("delete from sites_mso_site where site_id = :siteId")
					.setParameter("siteId", siteId).executeUpdate();
		}
		// The partner is looked up with the site id as its key, so a site has at most one partner
		// and it is removed together with the site.
		Object partner = getSession().get(SitePartner.class, siteId);
		if (partner != null) {
			getSession().delete(partner);
		}
		getSession().delete(site);
		if (site instanceof DistributionSite) {
			// true tells the dependency cache that the site is gone; this runs after the session
			// delete so the graph no longer keeps it.
			getDepCache().updateSitesGraph((DistributionSite) site, true);
		}
	}

	@Override
	public void activate(Integer siteId) {
		setActive(getExistingSite(siteId), true, true);
	}

	@Override
	public void inactivate(Integer siteId) {
		setActive(getExistingSite(siteId), false, true);
	}

	@Override
	public void activateNoCascade(Integer siteId) {
		setActive(getExistingSite(siteId), true, false);
	}

	@Override
	public void inactivateNoCascade(Integer siteId) {
		setActive(getExistingSite(siteId), false, false);
	}

	/**
	 * Cascading recurses down the children, so inactivating a logical site also inactivates its
	 * distribution sites and their tracking sites; the no-cascade variants change only the given
	 * site.
	 */
	private void setActive(Site site, boolean active, boolean cascade) {
		site.setActive(active);
		if (cascade) {
			for (Site child : site.getSiteChildren()) {
				setActive(child, active, true);
			}
		}
	}

	@Override
	public void associateLogicalSite(Integer logicalSiteId, Collection<Integer> distributionSiteIds) {
		// A distribution site keeps at most one logical parent: any logical parents it already has
		// are unlinked before it is linked under the new one.
		Site logical = getExistingSite(logicalSiteId);
		if (!(logical instanceof LogicalSite)) {
			throw new SiteManagementException("Not a logical site: " + logicalSiteId);
		}
		for (Integer distributionSiteId : distributionSiteIds) {
			DistributionSite site = getExistingDistributionSite(distributionSiteId);
			// The parents are iterated from a copy because the loop removes entries from that same
			// set.
			for (Site parent : new ArrayList<Site>(site.getSiteParents())) {
				if (parent instanceof LogicalSite) {
					parent.getSiteChildren().remove(site);
					site.getSiteParents().remove(parent);
				}
			}
			logical.getSiteChildren().add(site);
			site.getSiteParents().add(logical);
		}
	}

	@Override
	public void associateTrackingSites(Collection<Integer> trackingSiteIds, Integer distributionSiteId) {
		DistributionSite distributionSite = getExistingDistributionSite(distributionSiteId);
		// Links are only added, so a tracking site may sit under several distribution sites; a
		// non-tracking id throws midway, leaving earlier links in place.
		for (Integer trackingSiteId : trackingSiteIds) {
			Site site = getExistingSite(trackingSiteId);
			if (!(site instanceof TrackingSite)) {
				throw new SiteManagementException("Not a tracking site: " + trackingSiteId);
			}
			distributionSite.getSiteChildren().add(site);
			site.getSiteParents().add(distributionSite);
		}
	}

	@Override
	public void dissociateTrackingSite(Integer trackingSiteId, Integer distributionSiteId) {
		DistributionSite distributionSite = getExistingDistributionSite(distributionSiteId);
		Site site = getExistingSite(trackingSiteId);
		// Removing from both sets keeps the bidirectional association consistent; a site that was
		// not linked is left unchanged.
		distributionSite.getSiteChildren().remove(site);
		site.getSiteParents().remove(distributionSite);
	}

	@Override
	public List<Integer> getDependsOnSites(Integer siteId) {
		Site site = getExistingSite(siteId);
		// Logical and tracking sites, and distribution sites without a dependency list, answer an
		// empty list; otherwise a copy is returned so callers cannot edit the entity's list.
		if (!(site instanceof DistributionSite) || ((DistributionSite) site).getDependsOnSites() == null) {
			return new ArrayList<Integer>();
		}
		return new ArrayList<Integer>(((DistributionSite) site).getDependsOnSites());
	}

	/**
	 * Keeps the dependency graph current and distributes the titles that waited for a
	 * dependency that the site no longer has, or that is now met.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void handleDependsOnAndDistributionOptionChanges(DistributionSite oldSite, DistributionSite newSite) {
		// The graph is refreshed first; each waiting copy of this site then goes through
		// distribute again, which starts it if its dependencies are now met or leaves it waiting,
		// and any failure propagates to the caller.
		getDepCache().updateSitesGraph(newSite, false);
		List<Long> waiting = getSession().createQuery("select t.id from DistributionSiteTitle t "
				+ "where t.distributionSite.id = :siteId and t.status = :status")
				.setParameter("siteId", newSite.getId())
				.setParameter("status", DistributionStatus.WAITING_FOR_DEPENDENCY).list();
		for (Long siteTitleId : waiting) {
			distribute(siteTitleId);
		}
	}

	/** The workflow templates and the variables each requires. */
	@Override
	public Collection<TemplateInfo> getDistributionTemplatesInfo() {
		List<TemplateInfo> infos = new ArrayList<TemplateInfo>();
		try {
			// One listing query returns the templates, then each is fetched again by id for its
			// full detail; if that lookup is empty the listed item is used.
			Templates list = new API.Builder().build().templates();
			list.query().count(MAX_TEMPLATES);
			for (Template item : list.execute().getItems()) {
				Templates one = new API.Builder().build().templates();
				one.query().id(item.getId());
				List<Template> found = one.execute().getItems();
				Template template = found.isEmpty() ? item : found.get(0);
				TemplateInfo info = new TemplateInfo(template.getName());
				if (template.getVariables() != null) {
					for (Variable variable : template.getVariables()) {
						// Only required variables are reported, keyed by name, with the variable
						// name used for both values of the TemplateVariable.
						if (variable.getRequired()) {
							info.getRequiredVariables().put(variable.getName(),
									new TemplateVariable(variable.getName(), variable.getName()));
						}
					}
				}
				infos.add(info);
			}
		} catch (IOException e) {
			// IOException from the workflow API is wrapped as the unchecked
			// SiteManagementException.
			throw new SiteManagementException(e);
		}
		return infos;
	}

	// ---- targeting

	@Override
	public Set<Site> target(Long titleId, List<Integer> siteIds) {
		// The result keeps the order of the expanded ids and holds only the sites actually
		// targeted, leaving out inactive ones.
		Set<Site> targeted = new LinkedHashSet<Site>();
		// A non-logical id that is not a distribution site, such as a tracking site, makes
		// getExistingDistributionSite throw.
		for (Integer siteId : distributionSiteIds(siteIds)) {
			DistributionSite site = getExistingDistributionSite(siteId);
			if (!Boolean.TRUE.equals(site.isActive())) {
				logger.info("Site " + site.getName() + " is inactive, title " + titleId + " not targeted to it");
				continue;
			}
			// Targeting is idempotent per site: an existing copy is reset to TARGETED with its
			// failure reason cleared instead of getting a second copy.
			DistributionSiteTitle existing = getSiteCopy(titleId, siteId);
			if (existing == null) {
				getSiteTitleManager().createSiteCopy(titleId, siteId);
			} else {
				setStatus(existing, DistributionStatus.TARGETED);
				existing.setFailureReason(null);
			}
			targeted.add(site);
		}
		return targeted;
	}

	/** The given sites, where a logical site stands for the distribution sites under it. */
	private Set<Integer> distributionSiteIds(List<Integer> siteIds) {
		// A linked set removes duplicates, so a logical site with children D1 and D2 given
		// together with D1 yields D1 and D2 once each, in first-seen order.
		Set<Integer> ids = new LinkedHashSet<Integer>();
		for (Integer siteId : siteIds) {
			Site site = getExistingSite(siteId);
			if (!(site instanceof LogicalSite)) {
				ids.add(siteId);
				continue;
			}
			// Only distribution children of a logical site are taken; other children are skipped.
			for (Site child : site.getSiteChildren()) {
				if (child instanceof DistributionSite) {
					ids.add(child.getId());
				}
			}
		}
		return ids;
	}

	@Override
	public TargetResult targetWithRules(Long titleId) {
		Title title;
		try {
			// Any exception from the title manager is wrapped so callers see only
			// SiteManagementException.
			title = getTitleManager().get(titleId);
		} catch (Exception e) {
			throw new SiteManagementException(e);
		}
		if (title == null) {
			throw new SiteManagementException("Title not found: " + titleId);
		}
		TargetResult result = new TargetResult();
		List<Integer> activeIds = new ArrayList<Integer>();
		// The rule handler's site ids are loaded in name order; inactive sites are reported as
		// such, and active ones, which may be logical, go to target for expansion.
		for (Site site : getSitesByIds(new ArrayList<Integer>(getRuleHandler().getTargetedSites(title)))) {
			if (Boolean.TRUE.equals(site.isActive())) {
				activeIds.add(site.getId());
			} else {
				result.getInactiveSites().add(site);
			}
		}
		// Active sites in the result are those target returned, that is, the distribution sites
		// reached after expansion, not the ids chosen by the rules.
		result.getActiveSites().addAll(target(titleId, activeIds));
		return result;
	}

	private DistributionSiteTitle getSiteCopy(Long masterTitleId, Integer siteId) {
		// uniqueResult throws if more than one row matches, so at most one copy of a master title
		// per distribution site is expected; null means the title has not been targeted there.
		return (DistributionSiteTitle) getSession().createQuery("from DistributionSiteTitle t "
				+ "where t.title.originalId = :masterTitleId and t.distributionSite.id = :siteId")
				.setParameter("masterTitleId", masterTitleId).setParameter("siteId", siteId).uniqueResult();
	}

	// ---- site titles

	@Override
	public DistributionSiteTitle getDistributionSiteTitle(Long siteTitleId) {
		DistributionSiteTitle siteTitle = (DistributionSiteTitle) getSession().get(DistributionSiteTitle.class, siteTitleId);
		if (siteTitle != null) {
			// Callers outside a transaction read the site.
			Hibernate.initialize(siteTitle.getDistributionSite());
		}
		return siteTitle;
	}

	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitles(Long masterTitleId) {
		// Both lookups by master title return the same list ordered by site title id.
		return getDistributionSiteTitlesByMasterTitleId(masterTitleId);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<DistributionSiteTitle> getDistributionSiteTitlesByMasterTitleId(Long masterTitleId) {
		return getSession().createQuery("from DistributionSiteTitle t where t.title.originalId = :masterTitleId "
				+ "order by t.id").setParameter("masterTitleId", masterTitleId).list();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<Long> getDistributionSiteTitleIds(Integer siteId, Date from, Date to) {
		// With either bound missing, every site title of the site is returned; otherwise the
		// window is half open, so a status changed exactly at to is left out.
		if (from == null || to == null) {
			return getSession().createQuery("select t.id from DistributionSiteTitle t "
					+ "where t.distributionSite.id = :siteId order by t.id").setParameter("siteId", siteId).list();
		}
		return getSession().createQuery("select t.id from DistributionSiteTitle t where t.distributionSite.id = :siteId "
				+ "and t.statusUpdatedTime >= :from and t.statusUpdatedTime < :to order by t.id")
				.setParameter("siteId", siteId).setParameter("from", from).setParameter("to", to).list();
	}

	/** The master title's copies on the distribution sites above the tracking site: copy id to site id. */
	@Override
	@SuppressWarnings("unchecked")
	public Map<Integer, Long> getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(Long masterTitleId,
			String trackingSiteExternalId) {
		// Joins copies of the master title to their distribution sites and those sites' tracking
		// children with the given external id.
		List<Object[]> rows = getSession().createQuery("select t.id, d.id from DistributionSiteTitle t "
				+ "join t.distributionSite d join d.siteChildren c where c.class = TrackingSite "
				+ "and c.externalId = :externalId and t.title.originalId = :masterTitleId")
				.setParameter("externalId", trackingSiteExternalId).setParameter("masterTitleId", masterTitleId)
				.list();
		Map<Integer, Long> ids = new HashMap<Integer, Long>();
		for (Object[] row : rows) {
			// The first column, the copy id, becomes the key after narrowing to int, and the
			// second, the distribution site id, becomes the value as a long.
			ids.put(((Long) row[0]).intValue(), ((Integer) row[1]).longValue());
		}
		return ids;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<TrackingSiteTitle> getTrackingSiteTitles(Long siteTitleId) {
		// Tracking site titles are matched on the id of the title they hold, here the site title
		// id.
		return getSession().createQuery("from TrackingSiteTitle t where t.title.id = :siteTitleId order by t.id")
				.setParameter("siteTitleId", siteTitleId).list();
	}

	@Override
	public DistributionSite getAssociatedDistributionSite(Long siteTitleId) {
		DistributionSiteTitle siteTitle = getDistributionSiteTitle(siteTitleId);
		return siteTitle == null ? null : siteTitle.getDistributionSite();
	}

	@Override
	public Integer getDistributionSiteId(Long siteTitleId) {
		DistributionSite site = getAssociatedDistributionSite(siteTitleId);
		return site == null ? null : site.getId();
	}

	// ---- distribution

	@Override
	public void validateTitleforDistribution(DistributionSiteTitle siteTitle, Long siteTitleId, Integer siteId) {
		// Checks run in order: the copy must exist, must belong to siteId when one is given, and
		// must not already be IN_PROGRESS, which keeps a copy from being sent twice.
		if (siteTitle == null) {
			throw new SiteManagementException("Site title not found: " + siteTitleId);
		}
		if (siteId != null && !siteId.equals(siteTitle.getDistributionSite().getId())) {
			throw new SiteManagementException("Site title " + siteTitleId + " does not belong to site " + siteId);
		}
		if (siteTitle.getStatus() == DistributionStatus.IN_PROGRESS) {
			throw new SiteManagementException("Site title " + siteTitleId + " is already being distributed");
		}
	}

	@Override
	public void validateDistributionSiteforDistribution(DistributionSite site) {
		// A site must exist, be active, where null counts as inactive, and name a non-blank
		// distribution template before a work order can be built.
		if (site == null) {
			throw new SiteManagementException("No distribution site");
		}
		if (!Boolean.TRUE.equals(site.isActive())) {
			throw new SiteManagementException("Site " + site.getName() + " is inactive");
		}
		if (site.getDistTemplateName() == null || site.getDistTemplateName().trim().isEmpty()) {
			throw new SiteManagementException("Site " + site.getName() + " has no distribution template");
		}
	}

	/**
	 * Distributes the site title, unless a site that its site depends on has not received the
	 * master title yet: then it waits for that dependency.
	 */
	@Override
	public void distribute(Long siteTitleId) {
		// The site is taken from the copy itself, so validation passes null for siteId and skips
		// the ownership check.
		DistributionSiteTitle siteTitle = getDistributionSiteTitle(siteTitleId);
		validateTitleforDistribution(siteTitle, siteTitleId, null);
		DistributionSite site = siteTitle.getDistributionSite();
		validateDistributionSiteforDistribution(site);
		// Example: site B depends on site A; B's copy waits until A's copy of the same master
		// title is DISTRIBUTED, and updateDistributionStatus on A's copy then calls distribute for
		// it again.
		if (!areDependenciesDistributed(siteTitle)) {
			setStatus(siteTitle, DistributionStatus.WAITING_FOR_DEPENDENCY);
			return;
		}
		startDistribution(siteTitle);
	}

	@Override
	public void distributeImmediately(Integer siteId, List<Long> siteTitleIds) {
		DistributionSite site = getExistingDistributionSite(siteId);
		validateDistributionSiteforDistribution(site);
		for (Long siteTitleId : siteTitleIds) {
			DistributionSiteTitle siteTitle = getDistributionSiteTitle(siteTitleId);
			validateTitleforDistribution(siteTitle, siteTitleId, siteId);
			startDistribution(siteTitle);
		}
	}

	private boolean areDependenciesDistributed(DistributionSiteTitle siteTitle) {
		// An empty or missing dependency list means nothing to wait for; otherwise one dependency
		// site without a DISTRIBUTED copy, or with no copy at all, is enough to wait.
		List<Integer> dependsOn = siteTitle.getDistributionSite().getDependsOnSites();
		if (dependsOn == null || dependsOn.isEmpty()) {
			return true;
		}
		Long masterTitleId = siteTitle.getTitle().getOriginalId();
		for (Integer dependencySiteId : dependsOn) {
			DistributionSiteTitle dependency = getSiteCopy(masterTitleId, dependencySiteId);
			if (dependency == null || dependency.getStatus() != DistributionStatus.DISTRIBUTED) {
				return false;
			}
		}
		return true;
	}

	private void startDistribution(DistributionSiteTitle siteTitle) {
		DistributionSite site = siteTitle.getDistributionSite();
		// Builds the create-work-order control message whose create command names the site's
		// distribution template.
		WorkflowMessage message = WorkflowMessageFactory.createControlMessage(CREATE_WORK_ORDER_MESSAGE);
		WPCLCommand command = new WPCLCommand("create");
		command.addParameter(TEMPLATE_PARAMETER, site.getDistTemplateName());
		message.setCommand(command);
		// The site's distribution parameters go into the payload before the titleId and siteId
		// keys are written.
		if (site.getDistConfParams() != null) {
			for (Map.Entry<String, String> param : site.getDistConfParams().entrySet()) {
				message.getPayload().putValue(param.getKey(), param.getValue());
			}
		}
		message.getPayload().putValue(SITE_TITLE_ID, String.valueOf(siteTitle.getId()));
		message.getPayload().putValue(SITE_ID, String.valueOf(site.getId()));
		try {
			// If sending fails the status is not touched and the error is wrapped, so the copy
			// keeps its previous status.
			RoutingServiceFactory.newInstance().createRoutingService().send(new WPCLConverter().convert(message));
		} catch (Exception e) {
			throw new SiteManagementException(e);
		}
		// IN_PROGRESS is set only after the send succeeded; validateTitleforDistribution then
		// refuses another start until the status changes.
		setStatus(siteTitle, DistributionStatus.IN_PROGRESS);
		siteTitle.setFailureReason(null);
		logger.info("Distribution of site title " + siteTitle.getId() + " to site " + site.getName() + " started");
	}

	/**
	 * Every status change stamps the current time, which getDistributionSiteTitleIds filters on.
	 */
	private void setStatus(DistributionSiteTitle siteTitle, DistributionStatus status) {
		siteTitle.setStatus(status);
		siteTitle.setStatusUpdatedTime(new Date());
	}

	/**
	 * Records the new status; once a title is distributed, its copies that waited for this site
	 * are distributed in turn.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void updateDistributionStatus(Long siteTitleId, DistributionStatus status, ITitleActionSource source) {
		DistributionSiteTitle siteTitle = getDistributionSiteTitle(siteTitleId);
		if (siteTitle == null) {
			throw new SiteManagementException("Site title not found: " + siteTitleId);
		}
		// The new status is recorded whatever it is; the extra bookkeeping below runs only for
		// DISTRIBUTED.
		setStatus(siteTitle, status);
		logger.info("Site title " + siteTitleId + " is " + status + (source == null ? "" : " (" + source + ")"));
		if (status == DistributionStatus.DISTRIBUTED) {
			// A successful distribution records the distributed version, clears the changed flag
			// and failure reason, and resets the retry count.
			siteTitle.setDistributedVersion(siteTitle.getTitle() == null ? null : siteTitle.getTitle().getVersion());
			siteTitle.setChangedAfterDistribution(false);
			siteTitle.setFailureReason(null);
			siteTitle.setAttempts(0);
			// Every waiting copy of the same master title, on any site, is retried, since this
			// copy may have been the dependency it lacked; distribute rechecks all its
			// dependencies and may leave it waiting.
			List<Long> waiting = getSession().createQuery("select t.id from DistributionSiteTitle t "
					+ "where t.title.originalId = :masterTitleId and t.status = :status")
					.setParameter("masterTitleId", siteTitle.getTitle().getOriginalId())
					.setParameter("status", DistributionStatus.WAITING_FOR_DEPENDENCY).list();
			for (Long waitingId : waiting) {
				try {
					distribute(waitingId);
				} catch (RuntimeException e) {
					logger.error("Distribution of waiting site title " + waitingId + " could not start", e);
				}
			}
		}
	}

	@Override
	public void updateDistributionStatusFailed(Long siteTitleId, DistributionFailureInfo failureInfo,
			ITitleActionSource source) {
		DistributionSiteTitle siteTitle = getDistributionSiteTitle(siteTitleId);
		if (siteTitle == null) {
			throw new SiteManagementException("Site title not found: " + siteTitleId);
		}
		setStatus(siteTitle, DistributionStatus.FAILED);
		// A missing failure info leaves no reason; the retry count is not changed here.
		siteTitle.setFailureReason(failureInfo == null ? null : failureInfo.getFailureReason());
		logger.info("Site title " + siteTitleId + " failed" + (source == null ? "" : " (" + source + ")"));
	}

	/**
	 * Applies the site's action on a failed distribution work order: with RETRY, while the
	 * site's retry attempts last, the title is distributed again after the site's retry wait time
	 * (minutes); otherwise it is failed.
	 */
	@Override
	public void executeActionOnFailure(Long siteTitleId, Long workOrderId, String failureReason) {
		DistributionSiteTitle siteTitle = getDistributionSiteTitle(siteTitleId);
		if (siteTitle == null) {
			throw new SiteManagementException("Site title not found: " + siteTitleId);
		}
		DistributionSite site = siteTitle.getDistributionSite();
		// A null retry count allows no retries. With RETRY and a count of 3, failures with
		// attempts 0, 1 and 2 are retried and the fourth failure sets FAILED.
		int maxAttempts = site.getRetryAttempt() == null ? 0 : site.getRetryAttempt();
		if (site.getActionOnFailure() == ActionOnFailureOption.RETRY && siteTitle.getAttempts() < maxAttempts) {
			siteTitle.setAttempts(siteTitle.getAttempts() + 1);
			siteTitle.setFailureReason(failureReason);
			// The wait is the site's retry wait time in minutes turned into milliseconds, for
			// example 5 gives 300000 ms; a null wait gives 0.
			long wait = site.getRetryWaitTime() == null ? 0L : site.getRetryWaitTime() * 60L * 1000L;
			logger.info("Work order " + workOrderId + " of site title " + siteTitleId + " failed, retry "
					+ siteTitle.getAttempts() + "/" + maxAttempts + " in " + wait + " ms");
			// The timer fires at least 1 ms later, since a zero or negative duration is not
			// accepted; false makes it non-persistent, and its info carries the site title id for
			// retryDistribution.
			timerService.createSingleActionTimer(Math.max(1L, wait), new TimerConfig(siteTitleId, false));
		} else {
			setStatus(siteTitle, DistributionStatus.FAILED);
			siteTitle.setFailureReason(failureReason);
		}
	}

	@Timeout
	public void retryDistribution(Timer timer) {
		// The timer info is the site title id set by executeActionOnFailure; a copy deleted in the
		// meantime ends the retry silently.
		Long siteTitleId = (Long) timer.getInfo();
		DistributionSiteTitle siteTitle = getDistributionSiteTitle(siteTitleId);
		if (siteTitle == null) {
			return;
		}
		// The retry starts anew even when the failed work order left the title in progress.
		setStatus(siteTitle, DistributionStatus.READY_FOR_DISTRIBUTION);
		// A retry that cannot start marks the copy FAILED with the exception's message instead of
		// propagating the error.
		try {
			distribute(siteTitleId);
		} catch (RuntimeException e) {
			logger.error("Retry of the distribution of site title " + siteTitleId + " failed", e);
			setStatus(siteTitle, DistributionStatus.FAILED);
			siteTitle.setFailureReason(e.getMessage());
		}
	}

	@Override
	public void removeSiteTitleAttempts(Long siteTitleId) {
		// Resets the retry count and cancels every pending retry timer of this site title, so no
		// scheduled retry fires afterwards.
		DistributionSiteTitle siteTitle = getDistributionSiteTitle(siteTitleId);
		if (siteTitle != null) {
			siteTitle.setAttempts(0);
		}
		if (timerService != null) {
			for (Timer timer : timerService.getTimers()) {
				// Timer info is compared with equals on the Long id, so timers of other site
				// titles are left running.
				if (siteTitleId.equals(timer.getInfo())) {
					timer.cancel();
				}
			}
		}
	}
}
