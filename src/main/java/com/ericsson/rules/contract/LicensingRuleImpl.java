/*
 * Stateless bean that queries the rules datasource for licence assignments. Both queries share the
 * ASSIGNMENTS fragment, which keeps only parameters named licenseId on rule actions in rule sets
 * of package LICENSING. Parameter values are text, so ids are bound and parsed as strings. Each
 * method runs in a container transaction, which defaults to REQUIRED.
 */
package com.ericsson.rules.contract;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Answers from the rule sets of package LICENSING which licence each of them assigns: the value of
 * the action parameter licenseId.
 */
@Stateless
@Local(ILicensingRule.class)
public class LicensingRuleImpl implements ILicensingRule {

    private static final Logger logger = Logger.getLogger(LicensingRuleImpl.class);

    private static final String ASSIGNMENTS = "FROM TrePackage p JOIN p.ruleSets tr JOIN tr.rules r JOIN r.actions a "
            + "JOIN a.params lic WHERE p.name = 'LICENSING' AND lic.name = 'licenseId'";

    @PersistenceContext(unitName = "rulesds")
    private EntityManager entityManager;

    /**
     * @return the first rule set (lowest id) that assigns the licence, or null
     */
    @Override
    @TransactionAttribute
    public LicensingRule getLicensingRule(Long licenseId) {
        Query query = entityManager.createQuery("SELECT tr.ruleSetId, tr.ruleName " + ASSIGNMENTS
                + " AND lic.value = :licenseId ORDER BY tr.ruleSetId");
        // The id is bound as its text, so 42 matches the stored value "42" but not " 42"; a null
        // id becomes the text "null".
        query.setParameter("licenseId", String.valueOf(licenseId));
        // Together with the ascending order, this keeps only the lowest rule set id, even when
        // several rule sets assign the licence.
        query.setMaxResults(1);
        @SuppressWarnings("unchecked")
        List<Object[]> rows = query.getResultList();
        if (rows.isEmpty()) {
            return null;
        }
        Object[] row = rows.get(0);
        // The id column is read as a Number and widened to long, so any numeric id mapping works.
        return new LicensingRule(Long.valueOf(((Number) row[0]).longValue()), (String) row[1]);
    }

    /**
     * @return the ids of the licences that a rule set assigns
     */
    @Override
    @TransactionAttribute
    public Set<Long> getAllAssigendLicences() {
        Query query = entityManager.createQuery("SELECT DISTINCT lic.value " + ASSIGNMENTS);
        @SuppressWarnings("unchecked")
        List<String> values = query.getResultList();
        Set<Long> ids = new HashSet<Long>();
        // Example: the values "7", " 7", null and "x" give {7}: null is skipped, "x" is logged,
        // and the set merges the two 7s.
        for (String value : values) {
            if (value == null) {
                continue;
            }
            try {
                ids.add(Long.valueOf(value.trim()));
            } catch (NumberFormatException e) {
                logger.warn("Licensing rule with a licence id that is no number: " + value);
            }
        }
        return ids;
    }
}
