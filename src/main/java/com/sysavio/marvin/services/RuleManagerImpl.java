/*
 * Stateless EJB that reads, saves, deletes, enables and reorders rule sets through JPA queries on
 * the "rulesds" persistence unit, keeping each rule set's scheduler job and full-text search
 * column in step with the entity. Write methods work inside the caller's container transaction and
 * register commit callbacks that update or reload the rule cache by package, so the cache changes
 * only once the data is committed. Several site-scoped lookups widen a site id to that site plus
 * all of its ancestors before querying. Normalization reordering shifts a range of order_ values
 * under a cluster-wide Hazelcast lock that is released when the transaction completes.
 */
package com.sysavio.marvin.services;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.ScheduleAssociatedEntityType;
import com.ericsson.cms.scheduler.ScheduleMessageBundle;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.ILock;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.cms.rules.service.IRuleService;
import com.sysavio.cms.rules.service.RuleDeleteException;
import com.sysavio.cms.rules.service.RuleServiceStatus;
import com.sysavio.cms.rules.service.category.EventRetrivalException;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.IRuleManagerCache;
import com.sysavio.cms.rules.service.category.IRuleSetRevisionManager;
import com.sysavio.cms.rules.service.category.RuleSetsNotAssocWSiteExpception;
import com.sysavio.cms.rules.service.category.TreRuleSetCachable;
import com.sysavio.marvin.exception.BuildRuleTextSearchDocumentException;
import com.sysavio.marvin.scheduler.RuleSetSchedulerCallback;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreMsoOverrrideRuleSet;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.configuration.service.IConfigurationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.annotation.Resource;
import javax.transaction.Synchronization;
import javax.transaction.TransactionSynchronizationRegistry;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

/**
 * Fields other than the injected ones belong to one pooled bean instance: haz is filled lazily on
 * first use, and fullTextBuilder is created with the instance.
 */
@Stateless
public class RuleManagerImpl implements IRuleManager {

	private static final Logger logger = Logger.getLogger(RuleManagerImpl.class);

	private static final String ASSOCIATED_ENTITY_TYPE_RULESET = ScheduleAssociatedEntityType.RULESET.getEntityType();
	/**
	 * Both prefixes come from the scheduler message bundle with a trailing space appended, so a
	 * rule set named "Nightly" gets the job name prefix + " " + "Nightly".
	 */
	private static final String ASSOCIATION_DESCRIPTION_PREFIX_RULESET = ScheduleMessageBundle.getString("scheduleDiscriptionPrefix.ruleset") + " ";
	private static final String JOB_PREFIX_RULESET = ScheduleMessageBundle.getString("scheduleNamePrefix.ruleset") + " ";
	/**
	 * Permissions checked while deleting a rule set: one allows its schedule jobs to be removed,
	 * the other allows removing a rule set that still has sites.
	 */
	protected static final String PERMISSION_SCHEDULER_DELETE = "Scheduler_Delete";
	protected static final String PERMISSION_SITES_MODIFY = "Sites_Modify";

	/**
	 * Configuration key read from the NEPTUNE_GROUP properties; its value is the newest
	 * search-document version, compared against ts_doc_version to find outdated rule sets.
	 */
	private static final String VERSION_NEPTUNE_KEY = "latestTextSearchDocumentVersion";
	private static final String NEPTUNE_GROUP = "com.ericsson.cms.rules";
	/**
	 * The language setting is a comma-separated list of entries, each split on ":" with the second
	 * part taken as an FTS configuration name, e.g. "en:english,fr:french" gives {english,
	 * french}.
	 */
	private static final String NEPTUNE_SETTING = "languageConfiguration";
	private static final String LANGUAGE_DELIMITER = ",";
	private static final String CONFIGURATION_DELIMITER = ":";
	/**
	 * Search-document version used when the configuration key is missing or empty.
	 */
	private static final Integer DEFAULT_VERSION = 1;
	/**
	 * Caps how many outdated rule sets batchUpdateOutdatedRuleSet rebuilds in one call.
	 */
	private static final Integer MIGRATE_BATCH_SIZE = 100;
	
	/**
	 * FTS configuration used when the language setting yields no configurations, so a text search
	 * still produces one fts clause.
	 */
	private static final String DEFAULT_FTS_CONFIG = "simple";

	private static final String PARAM_NAME_ENAME = "ename";
	private static final String PARAM_NAME_PNAME = "pname";
	private static final String PARAM_NAME_SITES = "sites";
	private static final String PARAM_NAME_SITE_ID = "siteId";
	private static final String PARAM_NAME_RUN_ON_GLOBAL = "runOnGlobal";
	private static final String QUERY_PARAM_NEW_ORDER = "newOrder";
	private static final String QUERY_PARAM_RANGE_RIGHT = "rangeRight";
	private static final String QUERY_PARAM_RANGE_LEFT = "rangeLeft";
	private static final String ERR_MSG_RULE_SET_NOT_FOUND = "Rule set for uuid %s not found.";

	@PersistenceContext(unitName = "rulesds")
	private EntityManager entityManager;

	@EJB private IScheduler scheduler;
	@EJB private IAuthorizationService authorizationService;
	@EJB IRuleManagerCache ruleCache;
	@EJB IConfigurationService configurationService;
	@EJB IRuleSetRevisionManager ruleSetRevisionManager;

	/**
	 * Builds the native SQL that rewrites a rule set's tsv_ruleset search column for a given
	 * document version.
	 */
	private RuleSearchTextBuilder fullTextBuilder = new RuleSearchTextBuilder();
	
	/**
	 * Hazelcast instance that supplies the reorder lock; looked up on first use by
	 * getHazelcastInstance.
	 */
	private HazelcastInstance haz;

	/**
	 * Used to defer releasing the reorder lock until the surrounding transaction has finished.
	 */
	@Resource
	private TransactionSynchronizationRegistry transactionSynchronizationRegistry;
	
	@Override
	@TransactionAttribute
	public TreRuleSet getRuleSet(int ruleSetId) {
		// getSingleResult throws NoResultException for an unknown id, unlike getRuleSetByUuid,
		// which returns null.
		Query query = entityManager.createQuery(""
				+ "SELECT rs "
				+ "FROM\tTreRuleSet rs "
				+ "WHERE\truleSetId = :rsid"
				);
		query.setParameter("rsid", ruleSetId);
		return (TreRuleSet) query.getSingleResult();
	}
	
	/**
	 * save ruleset order only.
	 * @param ruleSet
	 */
	@TransactionAttribute
	public void saveRuleSetOrder(TreRuleSet ruleSet){
		// Bulk JPQL update of order_ alone; it goes straight to the database, so managed
		// TreRuleSet instances and the rule cache are not refreshed by it.
		String queryString = "UPDATE TreRuleSet rs set order_ = :order_ where ruleSetId = :ruleSetId";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("ruleSetId", ruleSet.getRuleSetId());
		query.setParameter("order_", ruleSet.getOrder_());
		query.executeUpdate();		
	}

	public TreRuleSet getExistingRuleSet(TreRuleSet treRuleSet) {
		TreRuleSet treRuleSetRet = null ;
		// Looks up the newest stored row with the same uuid; a null argument gives null.
		if(treRuleSet != null && !StringUtils.isEmpty(treRuleSet.getUuid().toString())) {
			treRuleSetRet = this.getRuleSetByUuid(treRuleSet.getUuid().toString());
		}
		return treRuleSetRet;
	}
	
	@TransactionAttribute
	public List<TreRuleSet> getRuleSets(String pkgName, Boolean status, String searchText) {
		// Delegates with no sort, so results use the default package-then-order_ ordering.
		return getRuleSets(pkgName, status, searchText, null, null);
	}

	@TransactionAttribute
	public List<TreRuleSet> getRuleSets(String pkgName, Boolean status, String searchText, String sort, String order) {
		// Parameters are bound only when composeSql added the matching clause; binding one that is
		// absent from the query string would make setParameter fail, so the conditions here must
		// match buildClauses.
		final String sql = composeSql(pkgName, status, searchText, sort, order);
		Query q = entityManager.createQuery(sql);
		if (StringUtils.isNotBlank(pkgName))
			q.setParameter("pkgName", pkgName.toUpperCase());
		if (StringUtils.isNotBlank(searchText)) {
			// The search text is trimmed before binding, while blankness was already checked on
			// the raw value.
			String ts = StringUtils.trim(searchText);
			q.setParameter("searchText", ts);
		}
		List<TreRuleSet> ruleSets = q.getResultList();
		return ruleSets;
	}

	public String composeSql(String pkgName, Boolean status, String searchText) {
		// Same query with the default ordering by package name, then order_.
		return composeSql(pkgName, status, searchText, null, null);
	}

	/**
	 * As above, but sorted by the property sort (a plain property name, else ignored) in the order
	 * ASC or DESC (any case; ascending when blank or other).
	 */
	public String composeSql(String pkgName, Boolean status, String searchText, String sort, String order) {
		// Clauses are appended after a constant 1=1 so an empty list still gives a valid where;
		// e.g. pkgName "ingest" and status true give "from TreRuleSet where 1=1 and tpackage.name
		// = :pkgName and enabled = true order by tpackage.name, order_ ".
		List<String> clauseList = buildClauses(pkgName, status, searchText);

		StringBuilder composeClauses = new StringBuilder("1=1");
		for (String clause: clauseList) {
			composeClauses.append(" and " + clause);
		}
		String orderBy = "tpackage.name, order_";
		// The pattern admits only one identifier, so a value such as "ruleName desc" or "a.b" is
		// ignored and the default ordering kept; sort "ruleName" with order " DESC " yields
		// "ruleName desc".
		if (sort != null && sort.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			orderBy = sort + ("DESC".equalsIgnoreCase(StringUtils.trim(order)) ? " desc" : " asc");
		}
		return String.format("from TreRuleSet where %s order by %s ", composeClauses, orderBy);
	}
	
	/**
	 * get ftsConfiguration from neptune
	 * @return
	 */
	protected Set<String> getFtsConfigurations() {
		// Reads the language setting from the configuration service on each call; nothing here
		// caches it.
		String languageSetting = configurationService.getProperties(NEPTUNE_GROUP).get(NEPTUNE_SETTING);
		try {
			// A null setting or an entry without a colon throws inside the try, which logs the
			// setting and returns an empty set; identical configuration names collapse into one
			// set element.
			String[] languagesConfs = languageSetting.split(LANGUAGE_DELIMITER);
			return Arrays.stream(languagesConfs).map(lanConf->lanConf.split(CONFIGURATION_DELIMITER)[1]).collect(Collectors.toSet());
		}catch(Exception e) {
			logger.error("invalid FTS configuration:" + languageSetting, e);
			return Collections.emptySet();
		}
	}

	/**
	 * status is written into the query as the literal true or false, while pkgName and searchText
	 * become named parameters that getRuleSets binds.
	 */
	private List<String> buildClauses(String pkgName, Boolean status, String searchText) {
		List<String> clauseList = new ArrayList<>();

		if (StringUtils.isBlank(pkgName) == false)
			clauseList.add("tpackage.name = :pkgName");

		if (status != null) {
			clauseList.add("enabled = " + status.toString());
		}

		if (StringUtils.isBlank(searchText) == false)
			clauseList.add(composeFtsClause());
		
		return clauseList;
	}

	private String composeFtsClause() {
		// The result is copied into a HashSet because the empty set returned on a configuration
		// error cannot take the default added on the next line.
		Set<String> configs = new HashSet<>(this.getFtsConfigurations()); 
		if(configs.isEmpty()) configs.add(DEFAULT_FTS_CONFIG);
		// One fts clause per configuration, joined with " or " and wrapped in parentheses so it
		// combines correctly with the other "and" clauses; e.g. {english, french} gives "(
		// fts('english', tsv_ruleset, :searchText) = true  or  fts('french', tsv_ruleset,
		// :searchText) = true )", in set order.
		Set<String> clauses = configs.stream().map(RuleManagerImpl::composeFtsClause).collect(Collectors.toSet());
		String result = StringUtils.join(clauses, " or ");
		return "(" + result + ")";
	}
	
	private static String composeFtsClause(String ftsConfig) {
		// An empty configuration name selects the two-argument fts form without a configuration.
		if(StringUtils.isEmpty(ftsConfig)){
			return " fts(tsv_ruleset, :searchText) = true ";
		}else {
			return " fts('" + ftsConfig + "', tsv_ruleset, :searchText) = true ";
		}
	}

	@Override
	@TransactionAttribute
	public List<TreRuleSet> getRuleSets(Collection<Integer> ruleSetIds) {

		// A null or empty collection returns a new mutable list without querying, avoiding an
		// empty IN list.
		if (ruleSetIds == null || ruleSetIds.isEmpty())
			return new ArrayList<TreRuleSet>();

		StringBuilder str = new StringBuilder();
		str.append("SELECT rs ");
		str.append("FROM TreRuleSet rs ");
		str.append("WHERE ruleSetId IN (:ruleSetIds)");

		Query query = entityManager.createQuery(str.toString());
		query.setParameter("ruleSetIds", ruleSetIds);

		return query.getResultList();
	}

	@TransactionAttribute
	public List<TreRuleSet> getRuleSetsByPackage(String packageName) {

		// Rule sets of one package, upper-cased name, in execution order order_.
		String queryString = "SELECT tr FROM\t TrePackage p JOIN p.ruleSets tr WHERE p.name = :pname order by tr.order_";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("pname", packageName.toUpperCase());
		return query.getResultList();
	}

	@TransactionAttribute
	public List<TreRuleSet> getRulesByEvent(String eventName) throws EventRetrivalException {
		// Event names are matched exactly, without the upper-casing used for package names.
		String queryString = "SELECT tr FROM TreEventWrapper e JOIN e.rules tr WHERE e.name = :ename ";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("ename", eventName);
		return query.getResultList();
	}

	@TransactionAttribute
	public TreRuleSet getRuleSetByUuid(String uuid) {
		// Several rows can share one uuid; ordering by updateDate descending and limiting to one
		// makes getSingleResult return the newest row instead of failing on duplicates.
		String queryString = "SELECT rs FROM TreRuleSet rs WHERE uuid = :uuid ORDER BY rs.updateDate DESC ";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("uuid", uuid);
		query.setMaxResults(1);
		try {
			return (TreRuleSet) query.getSingleResult();		
		} catch (NoResultException e) {
			logger.debug("Not found rule set with uuid [" + uuid + "]",  e);
			return null;
		}
	}

	@TransactionAttribute
	public List<TreRuleSet> getRuleSetsByUuid(String uuid) {
		// All rows sharing the uuid, newest update first, with no limit.
		String queryString = "SELECT rs FROM TreRuleSet rs WHERE uuid = :uuid ORDER BY rs.updateDate DESC ";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("uuid", uuid);
		return query.getResultList();		
	}

	private void deleteRuleSetHelper(TreRuleSet ruleSet) throws RuleDeleteException {
		// A null rule set, e.g. from find with an unknown id, is ignored without error.
		if (ruleSet == null) return;
		
		// All refusal reasons are gathered before throwing, so the exception reports every
		// blocking check at once; schedule jobs may already have been deleted by the check when
		// the user holds the scheduler delete permission.
		List<RuleServiceStatus> reasons = checkForDeleteAssociatedStuff(ruleSet);
		if (reasons.isEmpty() == false) {
			throw new RuleDeleteException(reasons);
		}
		
		// The copy is taken before remove, because the commit callback runs after the entity has
		// been removed and the transaction has ended.
		TreRuleSet ruleSetForDelete = ruleSet.copyRuleSetForDelete();
		
		// Revisions of the rule set are deleted before the rule set row itself.
		ruleSetRevisionManager.deleteRuleSetRevisions(ruleSet.getRuleSetId());
		TrePackage tpack = ruleSet.getTpackage();
		// Dropping the rule set from its package's collection keeps the in-memory package in step
		// with the removed row.
		tpack.getRuleSets().remove(ruleSet);
		this.entityManager.remove(ruleSet);
		// Flushing here makes database errors from the delete surface within this call rather than
		// at commit.
		this.entityManager.flush();
		TransactionalRegister.getInstance().registerCommitCallback(t -> {
			// The cache receives the pre-delete copy with the flag true; saves pass false to the
			// same method.
			ruleCache.updateCache(ruleSetForDelete, true);
	        });

	}

	/**
	 * An empty list means the rule set may be deleted; each entry is a status whose canProceed is
	 * false.
	 */
	protected List<RuleServiceStatus> checkForDeleteAssociatedStuff(TreRuleSet ruleSet) {
		List<RuleServiceStatus> reasons = new ArrayList<>();
		checkForDeleteAssociatedSchedule(ruleSet, reasons);
		checkForDeleteAssociatedSite(ruleSet, reasons);
		// Every IRuleService on the class path (META-INF/services) may refuse, e.g. a PMM job using the rule set.
		for (IRuleService service : ServiceLoader.load(IRuleService.class)) {
			RuleServiceStatus status = service.canDelete(ruleSet.getRuleSetId());
			if (!status.canProceed()) reasons.add(status);
		}
		return reasons;
	}

	private void checkForDeleteAssociatedSchedule(TreRuleSet ruleSet, List<RuleServiceStatus> reasons) {
		List<Job> jobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_RULESET, ruleSet.getRuleSetId());
		// With jobs and the Scheduler_Delete permission, every job is deleted at once; without the
		// permission a refusal with code errScheduleDeleteNotPermitted and the rule set id is
		// recorded and the jobs stay.
		if (CollectionUtils.isEmpty(jobs) == false ) {
			if (authorizationService.isAuthorized(PERMISSION_SCHEDULER_DELETE)) {
				for (Job ruleSetJob : jobs) {
					scheduler.delete(ruleSetJob.getId());
				}
			} else {
				String deleteDisallowedReasonErrorCode = "errScheduleDeleteNotPermitted";
				reasons.add(new RuleServiceStatus(false, deleteDisallowedReasonErrorCode, String.valueOf(ruleSet.getRuleSetId())));
			}
		}
	}

	private void checkForDeleteAssociatedSite(TreRuleSet ruleSet, List<RuleServiceStatus> reasons) {
		Set<Site> sites = ruleSet.getSites();
		// A refusal is recorded only when the rule set has sites, a user name is known and that
		// user lacks Sites_Modify; with no user name the site check does not refuse.
		if (CollectionUtils.isEmpty(sites) == false && authorizationService.getUserName() != null && !authorizationService.isAuthorized(PERMISSION_SITES_MODIFY)) {
			String deleteDisallowedReasonErrorCode = "errSiteModifyNotAuthorized";
			reasons.add(new RuleServiceStatus(false, deleteDisallowedReasonErrorCode, String.valueOf(ruleSet.getRuleSetId())));
		}
	}

	@TransactionAttribute
	public void deleteRuleSet(int ruleSetId) throws RuleDeleteException {
		// find returns null for an unknown id, which deleteRuleSetHelper treats as nothing to
		// delete.
		TreRuleSet ruleSet = this.entityManager.find(TreRuleSet.class, ruleSetId);
		deleteRuleSetHelper(ruleSet);
	}

	@TransactionAttribute
	public void deleteRuleSet(List<TreRuleSet> ruleSets) throws RuleDeleteException {
		// Rule sets are processed in list order; the first refused one throws and the rest are not
		// attempted.
		if (CollectionUtils.isEmpty(ruleSets))
			return;
		for (TreRuleSet ruleSet : ruleSets) {
			deleteRuleSetHelper(ruleSet);
		}
	}

	@TransactionAttribute
	public List<TreRuleSet> getRuleSetsByPackAndEvnt(String packageName, String eventName) {

		// Rule sets of a package that are attached to a given event, ordered by order_.
		String queryString = "SELECT tr "
				+ "FROM TreEventWrapper e JOIN\te.rules tr JOIN\ttr.tpackage p "
				+ "WHERE p.name = :pname AND e.name = :ename "
				+ "order by tr.order_ ";
		Query query = entityManager.createQuery(queryString);
		query.setParameter("pname", packageName.toUpperCase());
		query.setParameter("ename", eventName);
		return query.getResultList();
	}

	@TransactionAttribute
	public void deleteRuleSets(List<Integer> ruleSetIds) throws RuleDeleteException {
		Set<String> tpacks = new HashSet<>();
		// Ids with no stored rule set are skipped; the others are deleted in list order, the first
		// refusal ending the loop by throwing.
		for (Integer id : ruleSetIds) {
			TreRuleSet ruleSet = this.entityManager.find(TreRuleSet.class, id);
			if (ruleSet == null)
				continue;
			tpacks.add(ruleSet.getTpackage().getName());
			deleteRuleSetHelper(ruleSet);
		}
	}

	public List<ShallowRuleSet> getShallowRuleSets(String eventName) {

		// Projects only id, name and package name into ShallowRuleSet for rule sets bound to the
		// event, in order_ order.
		String queryString = ""
				+ "SELECT "
				+ "new com.sysavio.marvin.udt.ShallowRuleSet("
				+ "tr.ruleSetId, "
				+ "tr.ruleName, "
				+ "p.name)"
				+ "FROM\tTreEventWrapper e JOIN e.rules tr JOIN\ttr.tpackage p "
				+ "WHERE e.name = :ename "
				+ "order by tr.order_ ";

		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("ename", eventName);
		return query.getResultList();
	}

	public List<TreRuleSet> getRuleSetBySitePackage(Integer siteId, String packageName) {
		// sites holds the given site and all its ancestors, so rule sets attached to a parent site
		// also match.
		List<Integer> sites = this.getSitePaternity(siteId);
		String queryString = "SELECT tr FROM TrePackage p JOIN p.ruleSets tr JOIN tr.sites s WHERE p.name = :pname AND s.id in (:sites) order by tr.order_ ";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("pname", packageName.toUpperCase());
		query.setParameter("sites", sites);
		return query.getResultList();

	}

	@Override
	public List<TreRuleSet> getRuleSetBySitePackageEvent(Integer siteId, String packageName, TreEvent event) {
		// Same ancestor expansion; the event is matched by its enum constant name.
		List<Integer> sites = this.getSitePaternity(siteId);
		String queryString = ""
				+ "SELECT tr "
				+ "FROM TreEventWrapper e JOIN e.rules tr JOIN tr.sites s JOIN tr.tpackage p "
				+ "WHERE s.id in (:sites) "
				+ "AND p.name = :pname "
				+ "AND e.name = :ename "
				+ "order by tr.order_ ";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("sites", sites);
		query.setParameter("pname", packageName.toUpperCase());
		query.setParameter("ename", event.name());
		return query.getResultList();
	}

	@TransactionAttribute
	public void disassociateRuleSetsSite(List<Integer> ruleSetIds, Integer siteId) {
		Set<String> tpacks = new HashSet<>();
		List<Integer> ruleSetsMissingSite = new ArrayList<>();
		// Ids with no stored rule set are simply absent from the result and are not reported as
		// missing.
		String queryString = "SELECT tr FROM TreRuleSet tr WHERE tr.ruleSetId in (:ruleSetIds)";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("ruleSetIds", ruleSetIds);

		List<TreRuleSet> ruleSets = query.getResultList();

		for (TreRuleSet ruleSet : ruleSets) {
			tpacks.add(ruleSet.getTpackage().getName());
			Iterator<Site> siteIterator = ruleSet.getSites().iterator();
			boolean foundSite = false;
			// Only the first matching site is removed from each rule set; the removal reaches the
			// database when the managed entity is flushed.
			while (siteIterator.hasNext()) {
				Site s = siteIterator.next();
				if (s.getId().equals(siteId)) {
					siteIterator.remove();
					foundSite = true;
					break;
				}
			}
			// Rule sets that were not linked to the site are collected, and the exception below
			// lists all of them.
			if (!foundSite) {
				ruleSetsMissingSite.add(ruleSet.getRuleSetId());
			}
		}

		if (!CollectionUtils.isEmpty(ruleSetsMissingSite))
			throw new RuleSetsNotAssocWSiteExpception(ruleSetsMissingSite);

		// Each affected package is reloaded once, after commit.
		TransactionalRegister.getInstance().registerCommitCallback(t -> {
			for (String pack : tpacks) {
				ruleCache.loadCache(pack);
			}
		});

	}

	@TransactionAttribute
	public void dissociateFromSite(Integer siteId) {

		Set<String> tpacks = new HashSet<>();
		String queryString = "SELECT tr FROM TreRuleSet tr JOIN tr.sites s WHERE s.id = :siteId";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("siteId", siteId);
		@SuppressWarnings("unchecked")
		List<TreRuleSet> result = query.getResultList();

		// Every occurrence of the site is removed from every rule set linked to it; a site with no
		// rule sets changes nothing but still registers an empty reload.
		for (TreRuleSet tr : result) {
			tpacks.add(tr.getTpackage().getName());
			Iterator<Site> sites = tr.getSites().iterator();
			while (sites.hasNext()) {
				if (sites.next().getId().equals(siteId)) {
					sites.remove();
				}
			}
		}

		TransactionalRegister.getInstance().registerCommitCallback(t -> {
			for (String pack : tpacks) {
				ruleCache.loadCache(pack);
			}
		});

	}
	
	public List<ShallowRuleSet> getSchedulableRuleSets() {
		// Global candidates for scheduling: rule sets bound to the SCHEDULE event with runOnGlobal
		// true.
		String queryString = ""
				+ "SELECT "
				+ "new com.sysavio.marvin.udt.ShallowRuleSet("
				+ "tr.ruleSetId, "
				+ "tr.ruleName, "
				+ "p.name)"
				+ "FROM\tTreEventWrapper e JOIN e.rules tr JOIN tr.tpackage p "
				+ "WHERE e.name = :ename AND tr.runOnGlobal = :runOnGlobal "
				+ "order by tr.order_ ";

		Query query = this.entityManager.createQuery(queryString);
		query.setParameter(PARAM_NAME_ENAME, TreEvent.SCHEDULE.name());
		query.setParameter(PARAM_NAME_RUN_ON_GLOBAL, true);
		return query.getResultList();
	}	

	/**
	 * Site-scoped variant over the site and its ancestors; unlike the global variant it does not
	 * filter on runOnGlobal.
	 */
	public List<ShallowRuleSet> getSchedulableRuleSets(Integer siteId) {
		List<Integer> sites = this.getSitePaternity(siteId);
		String queryString = ""
				+ "SELECT "
				+ "new com.sysavio.marvin.udt.ShallowRuleSet("
				+ "tr.ruleSetId, tr.ruleName, p.name) "
				+ "FROM\tTreEventWrapper e JOIN e.rules tr JOIN tr.sites s JOIN tr.tpackage p "
				+ "WHERE e.name = :ename and s.id in (:sites) "
				+ "order by tr.order_ ";

		Query query = this.entityManager.createQuery(queryString);
		query.setParameter(PARAM_NAME_ENAME, TreEvent.SCHEDULE.name());
		query.setParameter(PARAM_NAME_SITES, sites);
		return query.getResultList();
	}
	
	public List<TreRuleSet> getGlobalRuleSetsByPackage(String packageName) {
		// Global rule sets of one package, i.e. runOnGlobal true, in order_ order.
		String queryString = ""
				+ "SELECT tr "
				+ "FROM\t TrePackage p JOIN\t p.ruleSets tr "
				+ "WHERE  p.name = :pname AND tr.runOnGlobal = :runOnGlobal "
				+ "order by tr.order_";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter(PARAM_NAME_PNAME, packageName.toUpperCase());
		query.setParameter(PARAM_NAME_RUN_ON_GLOBAL, true);
		return query.getResultList();
	}

	@Override
	@TransactionAttribute
	public void batchUpdateOutdatedRuleSet(Collection<Integer> excludeRuleSetId) {
		// At most MIGRATE_BATCH_SIZE outdated rule sets, skipping ids already in excludeRuleSetId.
		Query query = constructOutDateQuery(excludeRuleSetId, false);
		query.setMaxResults(MIGRATE_BATCH_SIZE);
		List<TreRuleSet> rulests = query.getResultList();
		for (TreRuleSet ruleset : rulests) {
			try {
				// The schedule rule is attached first because the search document is built from
				// the whole rule set object.
				ruleset.setScheduleRule(this.getRuleSetScheduleRule(ruleset.getRuleSetId()));
				updateFullTextSearchDoc(ruleset);
			} catch (BuildRuleTextSearchDocumentException ex) {
				logger.error("fail to upgrade ruleSet ,id=" + ruleset.getRuleSetId(), ex);
				// Failed ids are added to the caller's collection, which therefore must be
				// mutable, so the next batch and the count skip them instead of retrying them on
				// every call.
				excludeRuleSetId.add(ruleset.getRuleSetId());
			}
		}
	}

	@Override
	public Long getTextSearchOutdatedRuleSetCount(Collection<Integer> excludeRuleSetId) {
		// Same filter as the batch query, returning count(*) as a Long; callers can loop batches
		// until it reaches zero.
		Query query = constructOutDateQuery(excludeRuleSetId, true);
		return (Long) query.getSingleResult();
	}

	public List<TreRuleSet> getGlobalRSByPackAndEvnt(String packageName, String eventName) {
		// Global rule sets of a package bound to one event, ordered by order_.
		String queryString = ""
				+ "SELECT tr "
				+ "FROM TreEventWrapper e JOIN\te.rules tr JOIN\ttr.tpackage p "
				+ "WHERE p.name = :pname AND tr.runOnGlobal = :runOnGlobal "
				+ "AND e.name = :ename "
				+ "order by tr.order_";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter(PARAM_NAME_PNAME, packageName.toUpperCase());
		query.setParameter(PARAM_NAME_ENAME, eventName);
		query.setParameter(PARAM_NAME_RUN_ON_GLOBAL, true);
		return query.getResultList();
	}
	
	/**
	 * Gets a list including the siteId specified, and the parents sitesId
	 *
	 * @param siteId
	 * @return
	 */
	private List<Integer> getSitePaternity(int siteId){

		// The list starts with the site itself, followed by its ancestors depth-first; e.g. site 5
		// with parent 3 whose parent is 1 gives [5, 3, 1].
		List<Integer> result = new ArrayList<>();
		result.add(siteId);

		String queryString = "SELECT s FROM Site s WHERE id = :siteId";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("siteId", siteId);

		// getSingleResult throws when the site id does not exist, so the site-scoped lookups fail
		// rather than return an empty list.
		Site site = (Site) query.getSingleResult();
		if (site.getSiteParents() != null){
			recurseParents(site.getSiteParents(), result);
		}

		return result;
	}

	/**
	 * Recurses the up chain of site parents, for a site.
	 *
	 * @param sites
	 * @param siteIds
	 */
	private void recurseParents(Collection<Site> sites, List<Integer> siteIds){
		// Each parent is added and then its own parents, depth-first; an ancestor reachable by two
		// paths is added twice, which does not change an IN query.
		for (Site site : sites){
			siteIds.add(site.getId());
			if (site.getSiteParents() != null)
				recurseParents(site.getSiteParents(), siteIds);
		}
	}
	
	@TransactionAttribute
	public List<ShallowRuleSet> getAllRuleSetsBySite(Integer siteId) {
		// Only rule sets attached directly to the site; no ancestor expansion happens here.
		String queryString = "SELECT "
				+ "new com.sysavio.marvin.udt.ShallowRuleSet("
					+ "rs.ruleSetId, "
					+ "rs.ruleName, "
					+ "rs.tpackage.name) "
				+ "FROM\tTreRuleSet rs JOIN rs.sites s where s.id = :siteId";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter(PARAM_NAME_SITE_ID, siteId);
		return query.getResultList();
	}
	

	public void saveRuleSetExtended(TreRuleSet ruleSet) {
		ScheduleRule scheduleRule = ruleSet.getScheduleRule();
		Integer ruleSetId = ruleSet.getRuleSetId();

		// persist the schedule, if present
		List<Job> jobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_RULESET, ruleSetId);
		Job ruleSetJob = new Job();

		if (scheduleRule != null) {
			if (!jobs.isEmpty()) {
				// Reusing the first existing job's id makes schedule update that job instead of
				// creating a second one.
				ruleSetJob.setId(jobs.get(0).getId());
			}

			String associatedEntityType = ASSOCIATED_ENTITY_TYPE_RULESET;
			Set<Long> associatedEntities = new HashSet<>();
			// The Integer id becomes the Long the scheduler association expects, via its string
			// form.
			associatedEntities.add(Long.valueOf(String.valueOf(ruleSetId)));

			ruleSetJob.setRule(scheduleRule);
			ruleSetJob.setAssociatedEntityType(associatedEntityType);
			ruleSetJob.setAssociatedEntities(associatedEntities);
			ruleSetJob.setCallbackClass(RuleSetSchedulerCallback.class);

			String ruleSetName = ruleSet.getRuleName();
			String jobName = JOB_PREFIX_RULESET + ruleSetName;
			String associationDescription = ASSOCIATION_DESCRIPTION_PREFIX_RULESET + ruleSetName;
			ruleSetJob.setName(jobName);
			ruleSetJob.setAssociationDescription(associationDescription);
			logger.debug("RuleSet ignoreSchedule: " + ruleSet.isIgnoreInvalidSchedule() + " - " + scheduleRule.getEndDate());

			ruleSetJob.setIgnoreInvalidSchedule(ruleSet.isIgnoreInvalidSchedule());
			// With ignoreInvalidSchedule set, any scheduling failure is logged and swallowed so
			// the rule set is still saved; otherwise it propagates to the caller.
			if (ruleSet.isIgnoreInvalidSchedule()) {
				try {
					Job job = scheduler.schedule(ruleSetJob);
					// The job's active flag follows the rule set's enabled flag, and is changed
					// only when they differ.
					if (job.isActive() != ruleSet.getEnabled()) {
						scheduler.setActive(job.getId(), ruleSet.getEnabled());
					}
				} catch (Exception e) {
					logger.warn("Cannot save schedule since it's invalid, but still importing events", e);
				}
			} else {
				Job job = scheduler.schedule(ruleSetJob);
				if (job.isActive() != ruleSet.getEnabled()) {
					scheduler.setActive(job.getId(), ruleSet.getEnabled());
				}
			}
		} else {
			// No schedule rule: the first associated job, if any, is deleted.
			if (!CollectionUtils.isEmpty(jobs)) {
				ruleSetJob = jobs.get(0);
				Long ruleSetJobId = ruleSetJob.getId();
				scheduler.delete(ruleSetJobId);
			}
		}
		// A cluster-sync clone is taken now so the commit callback works from the state as saved
		// here.
		final TreRuleSet copyRuleSet = ruleSet.cloneForClusterSync();
		TransactionalRegister.getInstance().registerCommitCallback(t -> {
			ruleCache.updateCache(copyRuleSet, false);
		});
	}

	@TransactionAttribute
	public TreRuleSet saveRuleSet(TreRuleSet ruleSet) {
		// Saves without a revision description.
		return this.saveRuleSet(ruleSet, null);
	}

	@TransactionAttribute
	public TreRuleSet saveRuleSet(TreRuleSet ruleSet, String description) {
		TreRuleSet existingRuleSet = null;
		TreRuleSet dbRuleSet = null;
		TreRuleSet ruleSetToSave = ruleSet;
		boolean isUpdate = false;
		
		// UI saves of a new rule set go straight to persist; UI saves of an existing one are
		// merged into the stored row.
		if(ruleSet.isUiUpdate()) {
			if(!this.isNewRuleSet(ruleSet)) {
				// Clearing the persistence context makes the load below read database state
				// instead of a managed instance; any unflushed changes in this context are
				// discarded.
				entityManager.clear();
				dbRuleSet = this.getRuleSetWithSchedule(ruleSet.getRuleSetId());
				// A copy of the stored state is the baseline for hasChanges; for new rule sets the
				// baseline stays null.
				existingRuleSet = dbRuleSet.copyRuleSet();
				ruleSetToSave = this.mergeResult(dbRuleSet, ruleSet);
				isUpdate = true;
			}
		}else {
			// Non-UI saves, such as imports, may carry an id that no longer exists; then the id is
			// nulled and the rule set persisted as new.
			entityManager.clear();
			if(!this.isNewRuleSet(ruleSet)) {
				try {
					dbRuleSet = this.getRuleSetWithSchedule(ruleSet.getRuleSetId());
				}catch(Exception e) {
					logger.error("Fail to get the ruleSet using id "+ruleSet.getRuleSetId(),e);
				}
				if(dbRuleSet == null) {
					ruleSetToSave.setRuleSetId(null);
				} else {
					existingRuleSet = dbRuleSet.copyRuleSet();
					ruleSetToSave = this.mergeResult(dbRuleSet, ruleSet);
					isUpdate = true;	
				}
			}
			logger.debug("Persisted RuleSet: Id=" + ruleSetToSave.getRuleSetId() + " uuid=" + ruleSetToSave.getUuid().toString());
		}
		// Decides both whether updateDate is taken from the incoming rule set and whether a
		// revision is written.
		boolean ruleSetChanged = ruleSetToSave.hasChanges(existingRuleSet);
		if(isUpdate) {
			if (ruleSetChanged) {
				ruleSetToSave.setUpdateDate(ruleSet.getUpdateDate());
			}
			entityManager.merge(ruleSetToSave);
		}else {
			entityManager.persist(ruleSetToSave);
		}
		// Flushing assigns the id of a newly persisted rule set before the scheduler job and
		// search document are built from it.
		entityManager.flush();
		
		this.saveRuleSetExtended(ruleSetToSave);
		this.updateFullTextSearchDoc(ruleSetToSave);
		if (ruleSetChanged) {
			this.saveRuleRevision(ruleSetToSave, description);
		}
		
		// Returns the argument, not ruleSetToSave; for updates the merged values live on the
		// managed entity, not on the returned object.
		return ruleSet;
	}
	
	private boolean isNewRuleSet(TreRuleSet ruleSet) {
		// A null or zero id marks a rule set that has not been stored yet.
		return ruleSet.getRuleSetId() == null || ruleSet.getRuleSetId().intValue() == 0;
	}
	
	private TreRuleSet mergeResult(TreRuleSet dbRuleSet, TreRuleSet ruleSet) {
		// Copies only these editable fields onto the stored entity; fields not listed, such as
		// uuid, package and order_, keep their stored values.
		dbRuleSet.setEvents(ruleSet.getEvents());
		dbRuleSet.setEventsHibernate(ruleSet.getEventsHibernate());
		dbRuleSet.setRules(ruleSet.getRules());
		dbRuleSet.setEnabled(ruleSet.getEnabled());
		dbRuleSet.setIsEmailNotify(ruleSet.getIsEmailNotify());
		dbRuleSet.setFilter(ruleSet.getFilter());
		dbRuleSet.setRuleName(ruleSet.getRuleName());
		dbRuleSet.setScheduleRule(ruleSet.getScheduleRule());
		dbRuleSet.setSites(ruleSet.getSites());
		dbRuleSet.setIgnoreInvalidSchedule(ruleSet.isIgnoreInvalidSchedule());
		dbRuleSet.setRunOnGlobal(ruleSet.isRunOnGlobal());
		dbRuleSet.setJobLimit(ruleSet.getJobLimit());
		this.updateExtendedFields(ruleSet, dbRuleSet);
		return dbRuleSet;
	}
	
	void saveRuleRevision(TreRuleSet newRuleSet, String descritpion) {
		try {
			// A JSON serialization failure is logged and the save carries on without a revision.
			ruleSetRevisionManager.saveRuleSetRevision(newRuleSet, descritpion);
		} catch(JsonProcessingException e) {
			logger.error("fail to save ruleSet revision", e);
		}
	}

	@TransactionAttribute
	public void updateFullTextSearchDoc(TreRuleSet ruleSet) {
		// Runs the builder's native SQL with the latest configured document version, rewriting the
		// rule set's search column.
		this.entityManager.createNativeQuery(fullTextBuilder.buildUpdateFullTextSearchColumnSql(ruleSet, this.getLatestTextSearchVersion())).executeUpdate();
	}
	
	private void updateExtendedFields(TreRuleSet ruleSet, TreRuleSet existingRuleSet) {
		// The stored entity is assumed to be of the same override subtype as the incoming one,
		// since it is cast without a check.
		if(ruleSet instanceof TreMsoOverrrideRuleSet) {
			((TreMsoOverrrideRuleSet) existingRuleSet).setMsos(((TreMsoOverrrideRuleSet)ruleSet).getMsos());
		}
	}
	
	@TransactionAttribute
	public TreRuleSet getRuleSetWithSchedule(int ruleSetId) {

		Query query = entityManager.createQuery(""
				+ "SELECT rs "
				+ "FROM TreRuleSet rs "
				+ "WHERE ruleSetId = :rsid");
		query.setParameter("rsid", ruleSetId);

		// getRuleSet throws for an unknown id; the schedule rule is then read from the scheduler
		// and attached, or null when there is no job.
		TreRuleSet result = this.getRuleSet(ruleSetId);
		
		ScheduleRule scheduleRule = getRuleSetScheduleRule(ruleSetId);
		result.setScheduleRule(scheduleRule);

		return result;
	}

	@TransactionAttribute
	public List<TreRuleSet> getRuleSetsWithSchedule(List<Integer> ruleSetIds) {
		// One scheduler lookup per rule set to attach its schedule rule.
		List<TreRuleSet> ruleSets = getRuleSets(ruleSetIds);
		for (TreRuleSet ruleSet : ruleSets) {
			int ruleSetId = ruleSet.getRuleSetId();
			ScheduleRule scheduleRule = getRuleSetScheduleRule(ruleSetId);
			ruleSet.setScheduleRule(scheduleRule);
		}
		return ruleSets;
	}

	@TransactionAttribute
	public List<TreRuleSet> getRuleSetsByPackageWithSchedule(String packageName) {
		// Same schedule attachment for every rule set of a package, in order_ order.
		List<TreRuleSet> ruleSets = this.getRuleSetsByPackage(packageName);
		for (TreRuleSet ruleSet : ruleSets) {
			int ruleSetId = ruleSet.getRuleSetId();
			ScheduleRule scheduleRule = getRuleSetScheduleRule(ruleSetId);
			ruleSet.setScheduleRule(scheduleRule);
		}
		return ruleSets;
	}

	private ScheduleRule getRuleSetScheduleRule(int ruleSetId) {
		ScheduleRule scheduleRule = null;
		// Only the first associated job's rule is used; null when there is none.
		Job ruleSetJob = this.getRuleSetScheduleJob(ruleSetId);
		if (ruleSetJob != null) {
			scheduleRule = ruleSetJob.getRule();
		}
		return scheduleRule;
	}

	private Job getRuleSetScheduleJob(int ruleSetId) {
		Job job = null;
		List<Job> jobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_RULESET, ruleSetId);
		if (!CollectionUtils.isEmpty(jobs)) {
			job = jobs.get(0);
		}
		return job;
	}

	/**
	 * Rule sets are managed entities here, so the enabled change is written at flush; each
	 * associated job whose active flag differs is toggled to match.
	 */
	@TransactionAttribute
	public void setRuleSetsEnabled(List<Integer> ruleSetIds, boolean enabled) {
		Set<String> tpacks = new HashSet<>();
		List<TreRuleSet> ruleSets = this.getRuleSets(ruleSetIds);
		for (TreRuleSet rs : ruleSets) {
			tpacks.add(rs.getTpackage().getName());
			rs.setEnabled(enabled);
			List<Job> jobs = scheduler.getJobsByAssociatedEntity(ASSOCIATED_ENTITY_TYPE_RULESET, rs.getRuleSetId());
			if (CollectionUtils.isEmpty(jobs)) 
				continue;
			for (Job job : jobs) {
				if (enabled != job.isActive()) {
					scheduler.setActive(job.getId(), enabled);
				}
			}
		}
		// Packages of all changed rule sets are reloaded into the cache once, after commit.
		TransactionalRegister.getInstance().registerCommitCallback(t -> {
			for (String pack : tpacks) {
				ruleCache.loadCache(pack);
			}
		});

	}

	@TransactionAttribute
	public Collection<ShallowRuleSet> getRuleSetsAssociatedMsos(Integer msoId) {
		String queryString = ""
				+ "SELECT "
				+ "new com.sysavio.marvin.udt.ShallowRuleSet("
					+ "rs.ruleSetId, "
					+ "rs.ruleName, "
					+ "p.name) "
				+ "FROM TreMsoOverrrideRuleSet rs JOIN rs.msos m JOIN rs.tpackage p "
				+ "WHERE m.id = :msoId";
		Query query = this.entityManager.createQuery(queryString);
		query.setParameter("msoId", msoId);
		List<ShallowRuleSet> result = query.getResultList();
		// A null result becomes an empty list, so callers always receive a collection.
		if(result != null) {
			return result;
		}else {
			return new ArrayList<>(0);
		}
	}
	
	/**
	 * Delete the reference using native sql 
	 * Update rule set cache
	 */
	@TransactionAttribute
	public void deleteMsoReference(Integer msoId) {
		// Native delete of the link rows, bypassing the persistence context, followed by a full
		// reload of the MSOOVERRIDE package cache after commit.
		Query q  = entityManager.createNativeQuery("delete from TRE_RULESET_MSO where msoId = ?");
		q.setParameter(1, msoId);
		q.executeUpdate();
		TransactionalRegister.getInstance().registerCommitCallback(t -> {
			ruleCache.loadCache("MSOOVERRIDE");
		});
	}

	@Override
	@TransactionAttribute
	public List<ShallowRuleSet> getShallowRuleSetsByPackage(String packageName) {

		String queryString = "SELECT "
				+ "new com.sysavio.marvin.udt.ShallowRuleSet("
					+ "tr.ruleSetId, "
					+ "tr.ruleName, "
					+ "p.name) "
				+ "FROM\tTrePackage p JOIN p.ruleSets tr "
				+ "WHERE p.name = :pname order by tr.order_ ";
		Query query = this.entityManager.createQuery(queryString);
		// The package name is bound as given, without the upper-casing done by
		// getRuleSetsByPackage.
		query.setParameter("pname", packageName);
		return query.getResultList();

	}
	
	public List<Integer> getRuleSetsByName(String ruleSetName) {
		// Names need not be unique, so every matching id is returned.
		Query query = this.entityManager.createQuery("SELECT rs.ruleSetId FROM TreRuleSet rs WHERE ruleName = :rsName");
		query.setParameter("rsName", ruleSetName);
		return query.getResultList();
	}


	/**
	 * SUPPORTS runs in the caller's transaction if there is one and without one otherwise.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isFieldUsedInRules(String fieldXPath) {
		// Action parameter values are checked first; the predicate table is queried only when no
		// action parameter uses the path.
		Query query  = entityManager.createNativeQuery("select value from tre_actionparametervalue where value=? ");
		query.setParameter(1, fieldXPath);
		List<?> result = query.getResultList();
		if (result != null && !result.isEmpty()) {
			return true;
		} else {
			// A match on either side of a predicate counts as a use.
			Query queryPredicate = entityManager.createNativeQuery("select fieldleft, fieldright from tre_predicate where fieldleft = :fieldPath or fieldright = :fieldPath");
			queryPredicate.setParameter("fieldPath", fieldXPath);
			List<?> predicateResult = queryPredicate.getResultList();
			if (predicateResult != null && !predicateResult.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * {@inheritDoc}
	 * @throws IllegalArgumentException RunBefore or runAfter is illegal
	 * @throws NoSuchElementException Rule set not exist
	 */
	public Integer moveNormalizationRuleSetsOrder(String uuid, String runBefore, String runAfter) {
		/** acquire a cluster-wide lock to prevent concurrent modification */
		final ILock lock = this.getMoveOrderLock();
		// The same named lock is used on every node, so moves are applied one at a time across the
		// cluster. It is released when the transaction completes, on failure too.
		lock.lock();
		try {
			// Validation happens after taking the lock, so the finally block still releases it
			// when arguments are rejected.
			checkIfRunBeforeOrAfterAreBothNotNull(runBefore, runAfter);
			if (Objects.isNull(runBefore) && Objects.isNull(runAfter)) {
				throw new IllegalArgumentException("One of the query parameter \"runBefore\" and \"runAfter\" "
						+ "should be provided.");
			}
			// Both the moved rule set and the anchor must be present in the rule cache and belong
			// to the NORMALIZATION package.
			checkIfRuleSetCachableAvailable(uuid, (!Objects.isNull(runBefore)) ? runBefore : runAfter);

			// The current position is read from the newest row for the uuid.
			int order = this.getRuleSetByUuid(uuid).getOrder_();
			// An empty map means the rule set already sits next to the anchor; then no rows shift,
			// newOrder is null, the order is not reset and null is returned.
			Map<String, Object> queryParams = setMoveRuleSetsQueryParams(order, runBefore, runAfter);
			moveNormalizationRuleSetsOrderInDb(queryParams);

			Integer newOrder = (Integer)queryParams.get(QUERY_PARAM_NEW_ORDER);
			// The moved rule set takes newOrder only after the range has shifted, filling the slot
			// the shift freed.
			resetRuleSetOrder(uuid, newOrder);
			TransactionalRegister.getInstance().registerCommitCallback(t -> {
				ruleCache.loadCache("NORMALIZATION");
			});
			return newOrder;
		} catch (Exception e) {
			logger.error("Move normalization rule set failed", e);
			// The exception is logged and rethrown unchanged, so the container sees the original
			// failure.
			throw e;
		} finally {
			unlockAfterCompletion(lock);
		}
	}

	public void validateRunBeforeOrAfterForUpsert(String runBefore, String runAfter) {
		// Accepts neither or one of the two anchors; a given anchor must be a cached normalization
		// rule set.
		checkIfRunBeforeOrAfterAreBothNotNull(runBefore, runAfter);
		if (runBefore != null || runAfter != null)
			checkIfRuleSetCachableAvailable((!Objects.isNull(runBefore)) ? runBefore : runAfter);
	}

	/**
	 * add the nullness check on runBefore and runAfter to a same place, to make sure runBefore and
	 * runAfter will not be triggers simultaneously in rule set update, insert, move etc.
	 */
	private void checkIfRunBeforeOrAfterAreBothNotNull(String runBefore, String runAfter) {
		// Called by both move and upsert validation so the two paths reject the same combination.
		if (Objects.nonNull(runBefore) && Objects.nonNull(runAfter)) {
			throw new IllegalArgumentException("Query parameter \"runBefore\" and \"runAfter\" "
					+ "should not be provided at the same time.");
		}
	}

	/**
	 * construct query to find ruleset which ts_doc_version < latest version or ts_doc_version is null
	 * add ruleSet id as exclude parameter to find rule set which not process
	 * to avoid retry failed ruleset forever.
	 * @param excludeRuleSetId
	 * @param queryCount
	 * @return
	 */
	private Query constructOutDateQuery(Collection<Integer> excludeRuleSetId, boolean queryCount) {
		// The same filter serves counting and fetching; with queryCount the select is count(*).
		String selectKey = queryCount ? "count(*)" : "tr";
		String querySql = String.format("select %s from TreRuleSet tr where (ts_doc_version is null or ts_doc_version < :latestVersion)", selectKey);
		boolean hasExcludeRuleSet = !CollectionUtils.isEmpty(excludeRuleSetId);
		if (hasExcludeRuleSet) {
			// The exclusion clause is added only for a non-empty collection, since an empty IN
			// list is not valid.
			querySql += " and tr.ruleSetId not in (:execludeRuleSetIds)";
		}
		Query query = entityManager.createQuery(querySql);
		query.setParameter("latestVersion", this.getLatestTextSearchVersion());
		if (hasExcludeRuleSet) {
			query.setParameter("execludeRuleSetIds", excludeRuleSetId);
		}
		return query;
	}

	private Integer getLatestTextSearchVersion() {
		// Read on each call; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		String latestTsVersion = configurationService.getProperties(NEPTUNE_GROUP).get(VERSION_NEPTUNE_KEY);
		if (StringUtils.isEmpty(latestTsVersion)) {
			return DEFAULT_VERSION;
		} else {
			return Integer.valueOf(latestTsVersion);
		}
	}

	/**
	 * Find if all of the rule sets specified with given uuids are available to move.
	 *
	 * @param uuids uuids of the rule sets to validate
	 * @throws NoSuchElementException if rule set does not exist
	 * @throws IllegalArgumentException if a rule set is not a normalization rule set
	 */
	private void checkIfRuleSetCachableAvailable(String... uuids) {
		// Availability is checked against the rule cache, not the database, and fails on the first
		// uuid that is missing or outside NORMALIZATION.
		for (String uuid: uuids) {
			final TreRuleSetCachable ruleSetCachableRef = ruleCache.getRuleSet(uuid);
			if (Objects.isNull(ruleSetCachableRef)) {
				throw new NoSuchElementException(String.format(ERR_MSG_RULE_SET_NOT_FOUND, uuid));
			}
			if (!"NORMALIZATION".equalsIgnoreCase(ruleSetCachableRef.getTpackage().getName())) {
				throw new IllegalArgumentException("Only moving Normalization rule set is available.");
			}
		}
	}

	@TransactionAttribute
	private void resetRuleSetOrder(String uuid, Integer order) {
		// A null order, from an unchanged position, leaves the rule set as it is.
		if (Objects.isNull(order))
			return;
		final Query query = entityManager.createQuery("UPDATE TreRuleSet SET order_=:newOrder WHERE uuid=:uuid");
		query.setParameter(QUERY_PARAM_NEW_ORDER, order);
		query.setParameter("uuid", uuid);
		query.executeUpdate();
	}

	private Map<String, Object> setMoveRuleSetsQueryParams(int order, String runBefore, String runAfter) {
		// Before: order 7, anchor 3 shifts 3..6 up by one and moves the rule set to 3; order 2,
		// anchor 6 shifts 3..5 down and puts it at 5, just before the anchor now at 6. Order 5
		// with anchor 6 is already in place and returns an empty map.
		final Map<String, Object> params = new HashMap<>();
		if (!Objects.isNull(runBefore)) {
			int runBeforeOrder = getRuleSetByUuid(runBefore).getOrder_();
			if (order == runBeforeOrder - 1) {
				return new HashMap<>();
			};
			setRunBeforeParams(params, order, runBeforeOrder);
		} else {
			int runAfterOrder = getRuleSetByUuid(runAfter).getOrder_();
			if (order == runAfterOrder + 1) {
				return new HashMap<>();
			};
			setRunAfterParams(params, order, runAfterOrder);
		}
		return params;
	}

	private void setRunBeforeParams(Map<String, Object> params, int order, int runBeforeOrder) {
		boolean isRuleSetAfterRunBefore = order > runBeforeOrder;
		params.put("move", isRuleSetAfterRunBefore ? "+" : "-");
		params.put(QUERY_PARAM_RANGE_LEFT, isRuleSetAfterRunBefore ? runBeforeOrder : (order + 1));
		params.put(QUERY_PARAM_RANGE_RIGHT, isRuleSetAfterRunBefore ? order - 1 : runBeforeOrder - 1);
		params.put(QUERY_PARAM_NEW_ORDER, isRuleSetAfterRunBefore ? runBeforeOrder : (runBeforeOrder - 1));
	}

	/**
	 * After: order 2, anchor 6 shifts 3..6 down to 2..5 and puts the rule set at 6, behind the
	 * anchor now at 5; order 8, anchor 3 shifts 4..7 up and puts it at 4.
	 */
	private void setRunAfterParams(Map<String, Object> params, int order, int runAfterOrder) {
		boolean isRuleSetBeforeRunAfter = order < runAfterOrder;
		params.put("move", isRuleSetBeforeRunAfter ? "-" : "+");
		params.put(QUERY_PARAM_RANGE_LEFT, isRuleSetBeforeRunAfter ? order + 1 : runAfterOrder + 1);
		params.put(QUERY_PARAM_RANGE_RIGHT, isRuleSetBeforeRunAfter ? runAfterOrder : order - 1);
		params.put(QUERY_PARAM_NEW_ORDER, isRuleSetBeforeRunAfter ? runAfterOrder : (runAfterOrder + 1));
	}

	@TransactionAttribute
	private void moveNormalizationRuleSetsOrderInDb(Map<String, Object> params) {
		String move = (String)params.get("move");
		Integer rangeLeft = (Integer)params.get(QUERY_PARAM_RANGE_LEFT);
		Integer rangeRight = (Integer)params.get(QUERY_PARAM_RANGE_RIGHT);
		// An empty map, from an unchanged position, leaves all rows untouched.
		if (params.isEmpty() || Objects.isNull(move) || Objects.isNull(rangeLeft) || Objects.isNull(rangeRight))
			return;
		// The format only inserts "+" or "-" from the parameter map; the range is bound as
		// parameters and only rows in the NORMALIZATION package are shifted.
		final Query query = entityManager.createQuery(
				String.format("UPDATE TreRuleSet SET order_=order_ %s 1 WHERE order_ BETWEEN :rangeLeft AND :rangeRight"
						+ " AND tpackage IN (SELECT p FROM TrePackage p WHERE p.name = :pname)",
						move));
		query.setParameter(PARAM_NAME_PNAME, "NORMALIZATION");
		query.setParameter(QUERY_PARAM_RANGE_LEFT, rangeLeft);
		query.setParameter(QUERY_PARAM_RANGE_RIGHT, rangeRight);
		query.executeUpdate();
	}

	private ILock getMoveOrderLock() {
		// The lock name is fixed, so every node in the cluster obtains the same lock.
		return getHazelcastInstance().getLock("moveOrderLock_");
	}

	private void unlockAfterCompletion(final ILock lock) {
		try {
			// afterCompletion runs for commit and rollback alike, so the lock is held until the
			// transaction's outcome is final.
			transactionSynchronizationRegistry.registerInterposedSynchronization(new Synchronization() {
				@Override
				public void beforeCompletion() {
				}

				@Override
				public void afterCompletion(int status) {
					lock.unlock();
				}
			});
		} catch (IllegalStateException e) {
			lock.unlock();
		}
	}

	private HazelcastInstance getHazelcastInstance() {
        // The cluster service is looked up only on first use, and the instance is kept on this
        // bean instance for later calls.
        if (haz == null) {
            haz = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance();
        }
        return haz;
    }

}
