/*
 * Builds, through one shared instance, a JSON audit string for a change of a rule set's enabled
 * flag; the entity type supplies the top-level key and the rule name names the audited entity.
 */
package com.sysavio.cms.rules.service.audit;

import com.ericsson.neptune.security.audit.AbstractAuditor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sysavio.marvin.udt.TreRuleSet;

import java.util.Objects;

/**
 * Audits a change of the enabled status of a rule set.
 */
public class RulesetStatusAuditor extends AbstractAuditor<TreRuleSet> {

	private static final RulesetStatusAuditor instance = new RulesetStatusAuditor();

	protected RulesetStatusAuditor() {
	}

	public static RulesetStatusAuditor getInstance() {
		return instance;
	}

	/**
	 * For example {"RuleSet":{"id":"12","package":"NORMALIZATION","enabled":"false"}}; null when
	 * the status did not change.
	 */
	@Override
	protected String auditEntity(TreRuleSet oldEntity, TreRuleSet newEntity) {
		// A null old entity counts as a change, so a rule set with no prior state is always
		// recorded; Objects.equals treats two null flags as equal, and newEntity must not be null.
		if (oldEntity != null && Objects.equals(oldEntity.getEnabled(), newEntity.getEnabled())) {
			return null;
		}
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode jsonNode = mapper.createObjectNode();
		ObjectNode changeNode = mapper.createObjectNode();
		changeNode.put("id", String.valueOf(newEntity.getRuleSetId()));
		// The package key is left out when the rule set has no package.
		if (newEntity.getTpackage() != null) {
			changeNode.put("package", newEntity.getTpackage().getName());
		}
		changeNode.put("enabled", String.valueOf(newEntity.getEnabled()));
		jsonNode.set(getEntityType(), changeNode);
		return jsonNode.toString();
	}

	@Override
	protected String getEntityType() {
		return "RuleSet";
	}

	@Override
	protected String getEntityName(TreRuleSet entity) {
		return entity.getRuleName();
	}
}
