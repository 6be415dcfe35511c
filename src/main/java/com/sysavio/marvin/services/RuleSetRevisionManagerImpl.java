/*
 * Records and reads the revision history of rule sets in the tre_ruleset_revision table through
 * native SQL. Saving takes a copy of the rule set and adds to it a site tree from the site manager
 * and any missing MSO names. The copy is serialized with the shared Jackson mapper and stored
 * under the next revision number with the current user's name. Reading a revision reverses the
 * storage encoding and parses it with the same mapper. Revision listings turn each stored
 * description key into a localized message.
 */
package com.sysavio.marvin.services;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.mediapath.IMSOManager;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.sysavio.cms.rules.service.category.IRuleSetRevisionManager;
import com.sysavio.marvin.udt.RuleSetRevisionSite;
import com.sysavio.marvin.udt.TreMsoOverrrideRuleSet;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreRuleSetRevision;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Houses the logic needed to support Rule Set History (Revisions).
 */
@Stateless
public class RuleSetRevisionManagerImpl implements IRuleSetRevisionManager {

	private static final Logger logger = Logger.getLogger(RuleSetRevisionManagerImpl.class);

	@PersistenceContext(unitName = "rulesds")
	private EntityManager entityManager;

	@EJB
	private IAuthorizationService authorizationService;

	@EJB
	private ISiteManager siteManager;

	@EJB
	private IMSOManager msoManager;

	private ResourceBundle resourceBundle;

	/**
	 * One mapper serves both writing and reading, so the root wrapping applied on save is the same
	 * one expected when a revision is parsed back.
	 */
	private final ObjectMapper objectMapper = getObjectMapper();

	private static final String RULE_I18N_BASE_FOLDER = "/opt/tandbergtv/cms/conf/ruleMgmt/i18n";

	private static final String RULE_I18N_BASE_FILE = "ruleMessage";

	private static final String MESSAGE_DELEMITER = "-";
	
	private static final String SITE_TYPE_LOGICAL = "LOGICAL";
	
	private static final String SITE_TYPE_DISTRIBUTION = "DISTRIBUTION";

	/**
	 * Resolves the message key taken from a stored description in getDescription.
	 */
	private LocalizedMessageUtil localizedMessageUtil = new LocalizedMessageUtil("rule");

	public List<TreRuleSetRevision> getRuleSetRevisions(int ruleSetId) {
		// Rows come back newest revision first, and the column order here fixes the array indexes
		// used below.
		Query query = entityManager
				.createNativeQuery("select rulesetid,revision,username,createdate,description from tre_ruleset_revision where rulesetid = ? order by revision desc");
		query.setParameter(1, ruleSetId);
		@SuppressWarnings("unchecked")
		List<Object[]> resultList = query.getResultList();
		if (!CollectionUtils.isEmpty(resultList)) {
			return resultList.stream().map(rows -> {
				// Numeric columns are cast through Number so that whatever numeric type the driver
				// returns can be narrowed with intValue.
				return new TreRuleSetRevision.TreRuleSetRevisionBuilder().ruleSetId(((Number) rows[0]).intValue())
						.revision(((Number) rows[1]).intValue()).username((String) rows[2]).createDate((Date) rows[3])
						.description(getDescription((String) rows[4])).build();
			}).collect(Collectors.toList());
		}
		// A null or empty result gives an immutable empty list, never null.
		return Collections.emptyList();
	}

	@Override
	public void saveRuleSetRevision(TreRuleSet ruleSet, String description) throws JsonProcessingException {
		// to_json turns the serialized text into a JSON string value, which is why
		// getRuleSetByRevision has to strip quotes and unescape it.
		Query query = entityManager
				.createNativeQuery("insert into tre_ruleset_revision(rulesetid,revision,username,description,details) values (?,?,?,?,to_json(?))");
		int ruleSetId = ruleSet.getRuleSetId();
		query.setParameter(1, ruleSetId);
		// The revision number is the current maximum plus one. With no earlier rows
		// getLatestRevision returns 0, so a rule set's first revision is 1.
		query.setParameter(2, getLatestRevision(ruleSetId) + 1);
		query.setParameter(3, authorizationService.getUserName());
		query.setParameter(4, description);
		// Stores the enriched copy returned by enhanceRuleSet, including its revision sites and
		// filled-in MSO names.
		query.setParameter(5, objectMapper.writeValueAsString(enhanceRuleSet(ruleSet)));
		query.executeUpdate();
	}

	public int getLatestRevision(int ruleSetId) {
		// coalesce turns the null max of a rule set with no revisions into 0.
		Query query = entityManager.createNativeQuery("select coalesce(max(revision),0) from tre_ruleset_revision where rulesetid = ?");
		query.setParameter(1, ruleSetId);
		return ((Number) query.getSingleResult()).intValue();
	}

	@Override
	public void deleteRuleSetRevisions(Integer ruleSetId) {
		Query query = entityManager.createNativeQuery("delete from tre_ruleset_revision where rulesetid=?");
		query.setParameter(1, ruleSetId);
		query.executeUpdate();
	}

	public TreRuleSet getRuleSetByRevision(int ruleSetId, int revision) {
		// Casting the JSON string column to text yields it wrapped in double quotes. The trim
		// removes them, and unescapeJava below removes the backslash escapes, restoring the
		// mapper's original JSON.
		Query query = entityManager.createNativeQuery("select trim( both '\"' from cast(details as text)) from tre_ruleset_revision where rulesetid=? and revision=?");
		query.setParameter(1, ruleSetId);
		query.setParameter(2, revision);
		// getSingleResult throws when no row matches this rule set and revision.
		String json = StringEscapeUtils.unescapeJava((String) query.getSingleResult());
		try {
			TreRuleSet ruleSet = objectMapper.readValue(json, TreRuleSet.class);
			// Sets the requested revision number on the parsed object. If the JSON cannot be
			// parsed, the error is logged and null is returned instead.
			ruleSet.setRevision(revision);
			return ruleSet;
		} catch (IOException e) {
			logger.error("fail to get the history ruleSet ruleSetId:" + ruleSetId + " revision :" + revision, e);
			return null;
		}
	}

	private ObjectMapper getObjectMapper() {
		SimpleModule module = new SimpleModule();
		ObjectMapper mapper = new ObjectMapper();
		// enable root element in serialization
		mapper.enable(SerializationFeature.WRAP_ROOT_VALUE);
		// remove null and empty array
		mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
		// enable unwrap root element in deserialization
		mapper.configure(DeserializationFeature.UNWRAP_ROOT_VALUE, true);
		// JSON fields with no matching TreRuleSet property are skipped instead of failing the
		// read.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.registerModule(module);
		return mapper;
	}

	/**
	 * A key has the form "k-a-b": "k" selects the message, and "a" and "b" fill {0} and {1}. A key
	 * with no "-" returns the bare message, and a null or empty key gives null.
	 */
	private String getDescription(String key) {
		if (StringUtils.isEmpty(key)) {
			return null;
		}
		String[] keyParams = key.split(MESSAGE_DELEMITER);
		String message = localizedMessageUtil.getMessageValue(keyParams[0]);
		if (keyParams.length == 1) {
			return message;
		}
		return MessageFormat.format(message, Arrays.copyOfRange(keyParams, 1, keyParams.length));
	}

	/**
	 * Any failure while enriching is logged and swallowed, so the save still stores the copy. If
	 * the MSO step fails, site data already added stays on the copy.
	 */
	TreRuleSet enhanceRuleSet(TreRuleSet ruleSet) {
		TreRuleSet copyRuleSet = ruleSet.copyRuleSet();
		try {
			enhanceSite(copyRuleSet);
			enhanceMSO(copyRuleSet);
		} catch (Exception e) {
			logger.error("fail to enhance ruleset.", e);
		}
		return copyRuleSet;
	}

	/**
	 * Acts only on MSO override rule sets, looking up by id the name of each MSO whose name is
	 * empty.
	 */
	private void enhanceMSO(TreRuleSet copyRuleSet) throws Exception {
		if (copyRuleSet instanceof TreMsoOverrrideRuleSet) {
			TreMsoOverrrideRuleSet msoOverrrideRuleSet = (TreMsoOverrrideRuleSet) copyRuleSet;
			for (MSO mso : msoOverrrideRuleSet.getMsos()) {
				if (StringUtils.isEmpty(mso.getMsoName())) {
					mso.setMsoName(msoManager.getMSOById(mso.getId()).getMsoName());
				}
			}
		}
	}

	/**
	 * revisionSites is left untouched when the rule set has no sites.
	 */
	private void enhanceSite(TreRuleSet revisionRuleSet) {
		Set<Site> sites = revisionRuleSet.getSites();
		if (!CollectionUtils.isEmpty(sites)) {
			Collection<RuleSetRevisionSite> revisionSites = covertToRevisionSite(sites);
			revisionRuleSet.setRevisionSites(revisionSites);
		}
	}

	/**
	 * Groups the rule set's sites under their top-level site id. The map key is a logical site's
	 * id, or the id of a distribution site that has no parent.
	 */
	private Collection<RuleSetRevisionSite> covertToRevisionSite(Set<Site> sites) {
		// the key is the top level site id
		Map<Integer, RuleSetRevisionSite> topLevelSites = new HashMap<>();

		for (Site site : sites) {
			// Each site is reloaded by id from the site manager. Results that are neither logical
			// nor distribution sites, null included, are skipped.
			Site dbSite = siteManager.getSite(site.getId());
			if (dbSite instanceof LogicalSite) {
				// A logical site replaces any entry already built for its id, using its full child
				// list. Take sites D1 (parent L) and L. If D1 comes first, it creates L with
				// children [D1], and then L overwrites that entry with all of L's children. If L
				// comes first, D1 is already among L's children and is not added again.
				topLevelSites.put(dbSite.getId(), convertLogicalSite((LogicalSite) dbSite));
			} else if (dbSite instanceof DistributionSite) {
				convertDistributionSite(topLevelSites, dbSite);
			}
		}
		return topLevelSites.values();
	}

	/**
	 * A distribution site becomes a top-level entry when it has no parent. Otherwise it joins its
	 * parent's entry if that entry exists and lacks it, or else a new logical entry for the parent
	 * is created holding just this child.
	 */
	private void convertDistributionSite(Map<Integer, RuleSetRevisionSite> topLevelSites, Site dbSite) {
		LogicalSite parent = ((DistributionSite) dbSite).getParent();
		RuleSetRevisionSite site = convertSimpleSite(dbSite);
		site.setSiteType(SITE_TYPE_DISTRIBUTION);
		if (parent == null) {
			topLevelSites.put(dbSite.getId(), site);
		} else if (topLevelSites.containsKey(parent.getId())) {
			if (topLevelSites.get(parent.getId()).getChildren().stream()
					.noneMatch(child -> Objects.equals(child.getId(), dbSite.getId()))) {
				topLevelSites.get(parent.getId()).getChildren().add(site);
			}
		} else {
			RuleSetRevisionSite parentRevisionSite = convertSimpleSite(parent);
			parentRevisionSite.setSiteType(SITE_TYPE_LOGICAL);
			List<RuleSetRevisionSite> chidlren = new ArrayList<>();
			chidlren.add(site);
			parentRevisionSite.setChildren(chidlren);
			topLevelSites.put(parent.getId(), parentRevisionSite);
		}
	}

	/**
	 * Includes every distribution child of the logical site, not only the ones chosen in the rule
	 * set.
	 */
	private RuleSetRevisionSite convertLogicalSite(Site site) {
		RuleSetRevisionSite revisionSite = convertSimpleSite(site);
		Set<DistributionSite> childDistirbutionSite = ((LogicalSite) site).getChildren();
		if (!CollectionUtils.isEmpty(childDistirbutionSite)) {
			List<RuleSetRevisionSite> children = new ArrayList<>();
			for (DistributionSite distSite : childDistirbutionSite) {
				RuleSetRevisionSite childSite = convertSimpleSite(distSite);
				childSite.setSiteType(SITE_TYPE_DISTRIBUTION);
				children.add(childSite);
			}
			revisionSite.setChildren(children);
		}
		revisionSite.setSiteType(SITE_TYPE_LOGICAL);
		return revisionSite;
	}

	private RuleSetRevisionSite convertSimpleSite(Site site) {
		RuleSetRevisionSite revisionSite = new RuleSetRevisionSite();
		revisionSite.setId(site.getId());
		revisionSite.setName(site.getName());
		return revisionSite;
	}

	/**
	 * Builds the bundle once from the "ruleMessage" properties in the fixed folder for the default
	 * locale, then caches it in the field. The class loader is closed once the bundle is loaded.
	 */
	public ResourceBundle getResourceBundle() {
		if (resourceBundle == null) {
			File propertiesFolder = new File(RULE_I18N_BASE_FOLDER);
			URL[] urls;
			try {
				urls = new URL[] { propertiesFolder.toURI().toURL() };
			} catch (MalformedURLException e) {
				throw new IllegalArgumentException("fail to get rule i18n folder " + RULE_I18N_BASE_FOLDER, e);
			}
			try (URLClassLoader loader = new URLClassLoader(urls)) {
				resourceBundle = ResourceBundle.getBundle(RULE_I18N_BASE_FILE, Locale.getDefault(), loader);
			} catch (IOException e) {
				throw new UncheckedIOException("fail to open rule i18n folder " + RULE_I18N_BASE_FOLDER, e);
			}
		}
		return resourceBundle;
	}
}
