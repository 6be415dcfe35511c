/*
 * Stateless EJB that queries, saves, updates and deletes rule sets in the "rulesds" persistence
 * unit, with each method gated by a view, create, modify or delete role. Lookups use JPQL joins
 * from packages or events to their rule sets, and most are ordered by order_. Deletion runs in two
 * phases: checkIfCanDelete asks every IRuleService on the class path whether a rule set may go,
 * and only when none objects is the rule set taken out of its package's ruleSets collection.
 */
package com.sysavio.marvin.services;

import com.sysavio.cms.rules.service.IRuleService;
import com.sysavio.cms.rules.service.RuleDeleteException;
import com.sysavio.cms.rules.service.RuleServiceStatus;
import com.sysavio.cms.rules.service.category.EventRetrivalException;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRuleSet;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class RuleManagerImpl implements IRuleManager {

    @PersistenceContext(unitName = "rulesds")
    private EntityManager entityManager;

    /* (non-Javadoc)
     * @see com.sysavio.cms.rules.service.category.IRuleManager#getRule(int)
     */
    @Override
    @RolesAllowed("RulesManagement_View")
    @TransactionAttribute
    public TreRuleSet getRule(int ruleSetId) {
        final Query query = entityManager
                .createQuery("SELECT rs FROM\tTreRuleSet rs WHERE\truleSetId = :rsid");
        query.setParameter("rsid", ruleSetId);
        // getSingleResult throws NoResultException for an unknown id rather than returning null.
        final TreRuleSet result = (TreRuleSet) query.getSingleResult();
        return result;
    }

    /* (non-Javadoc)
     * @see com.sysavio.cms.rules.service.category.IRuleManager#getRuleSets(java.util.List)
     */
    @Override
    @RolesAllowed("RulesManagement_View")
    @TransactionAttribute
    public List<TreRuleSet> getRuleSets(List<Integer> ruleSetIds) {
        // An empty IN list would be invalid JPQL, so null or empty input returns a new empty list
        // without running a query.
        if (ruleSetIds == null || ruleSetIds.size() == 0) {
            return new ArrayList<TreRuleSet>();
        }
        final StringBuffer str = new StringBuffer();
        str.append("SELECT rs ");
        str.append("FROM\tTreRuleSet rs ");
        str.append("WHERE\truleSetId IN (");
        // There is one named parameter per id, so for ids [4, 7] the query ends "IN
        // (:rsid0,:rsid1)", and the loop below binds rsid0 to 4 and rsid1 to 7.
        for (int i = 0; i < ruleSetIds.size(); i++) {
            if (i > 0) {
                str.append(',');
            }
            str.append(":rsid" + i);
        }
        str.append(')');
        final Query query = entityManager.createQuery(str.toString());
        for (int i = 0; i < ruleSetIds.size(); i++) {
            query.setParameter("rsid" + i, ruleSetIds.get(i));
        }
        // Results come back in database order rather than input order, and unknown ids are simply
        // absent.
        final List<TreRuleSet> result = query.getResultList();
        return result;
    }

    /* (non-Javadoc)
     * @see com.sysavio.cms.rules.service.category.IRuleManager#getRulesByPackage(java.lang.String)
     */
    @Override
    @RolesAllowed("RulesManagement_View")
    @TransactionAttribute
    public List<TreRuleSet> getRulesByPackage(String packageName) {
        // Unlike PackageManagerImpl.getRulesByPackage, the name is bound as given with no
        // upper-casing, and an unknown package gives an empty list instead of an exception.
        final String queryString = "SELECT tr FROM\t TrePackage p JOIN\t p.ruleSets tr WHERE  p.name = :pname order by tr.order_";
        final Query query = entityManager.createQuery(queryString);
        query.setParameter("pname", packageName);
        final List<TreRuleSet> result = query.getResultList();
        return result;
    }

    /* (non-Javadoc)
     * @see com.sysavio.cms.rules.service.category.IRuleManager#getRulesByEvent(java.lang.String)
     */
    @SuppressWarnings("unchecked")
    @RolesAllowed("RulesManagement_View")
    @TransactionAttribute
    public List<TreRuleSet> getRulesByEvent(final String eventName)
            throws EventRetrivalException {
        // An unknown event gives an empty list rather than an exception, and no ordering is
        // applied.
        final String queryString = "SELECT tr FROM\t TreEvent e JOIN\t e.rules tr WHERE\t e.name = :ename ";
        final Query query = entityManager.createQuery(queryString);
        query.setParameter("ename", eventName);
        final List<TreRuleSet> result = query.getResultList();
        return result;
    }

    /* (non-Javadoc)
     * @see com.sysavio.cms.rules.service.category.IRuleManager#saveRule(com.sysavio.marvin.udt.TreRuleSet)
     */
    @RolesAllowed({ "RulesManagement_Create", "RulesManagement_Modify" })
    @TransactionAttribute
    public void saveRule(TreRuleSet rule) {
        // persist is for a new rule set, while changes to one that already exists go through the
        // merge in updateRule.
        entityManager.persist(rule);
    }

    /* (non-Javadoc)
     * @see com.sysavio.cms.rules.service.category.IRuleManager#updateRule(com.sysavio.marvin.udt.TreRuleSet)
     */
    @RolesAllowed("RulesManagement_Modify")
    @TransactionAttribute
    public void updateRule(TreRuleSet rule) {
        entityManager.merge(rule);
    }

    /* (non-Javadoc)
     * @see com.sysavio.cms.rules.service.category.IRuleManager#deleteRuleSet(com.sysavio.marvin.udt.TreRuleSet)
     */
    @RolesAllowed("RulesManagement_Delete")
    @TransactionAttribute
    public void deleteRuleSet(TreRuleSet ruleSet) throws RuleDeleteException {

        // A null rule set, for example from deleteRuleSet(int) with an unknown id, returns quietly
        // without consulting the rule services.
        if (ruleSet == null) {
            return;
        }

        // Every service's objection is gathered before throwing, so the exception carries all the
        // reasons and not just the first.
        final List<RuleServiceStatus> reasons = checkIfCanDelete(ruleSet
                .getRuleSetId());
        if (reasons.size() > 0) {
            throw new RuleDeleteException(reasons);
        }

        if (ruleSet != null) {
            // Deletion here means removing the rule set from its package's ruleSets collection,
            // and its effect on the stored row follows from how TrePackage maps that collection.
            final TrePackage tpack = ruleSet.getTpackage();
            tpack.getRuleSets().remove(ruleSet);
        }

    }

    /* (non-Javadoc)
     * @see com.sysavio.cms.rules.service.category.IRuleManager#deleteRuleSet(int)
     */
    @RolesAllowed("RulesManagement_Delete")
    @TransactionAttribute
    public void deleteRuleSet(int ruleSetId) throws RuleDeleteException {

        // find returns null for an unknown id, and the overload then treats that as nothing to
        // delete.
        final TreRuleSet ruleSet = entityManager.find(TreRuleSet.class,
                ruleSetId);
        deleteRuleSet(ruleSet);
    }

    /* (non-Javadoc)
     * @see com.sysavio.cms.rules.service.category.IRuleManager#getRuleByPackageAndEvent(java.lang.String, java.lang.String)
     */
    @Override
    @RolesAllowed("RulesManagement_View")
    @TransactionAttribute
    public List<TreRuleSet> getRuleByPackageAndEvent(String packageName, String eventName) {

        final String queryString = "SELECT tr "
                + "FROM\tTreEvent e JOIN\te.rules tr JOIN\ttr.tpackage p "
                + "WHERE p.name = :pname " + "AND\te.name = :ename order by tr.order_ ";

        // Both names must match, so only rule sets of package pname that are also attached to
        // event ename are returned, ordered by order_.
        final Query query = entityManager.createQuery(queryString);
        query.setParameter("pname", packageName);
        query.setParameter("ename", eventName);
        final List<TreRuleSet> result = query.getResultList();
        return result;
    }

    /* (non-Javadoc)
     * @see com.sysavio.cms.rules.service.category.IRuleManager#deleteRuleSets(java.util.List)
     */
    @RolesAllowed("RulesManagement_Delete")
    @TransactionAttribute
    public void deleteRuleSets(List<Integer> ruleSetIds) throws RuleDeleteException {

        // do a check for all rule sets
        final List<RuleServiceStatus> blockers = new ArrayList<RuleServiceStatus>();
        // Every id is checked before any is removed, so a single objection leaves the whole list
        // untouched, and blockers collects the reasons for all ids together.
        for (Integer id : ruleSetIds) {
            final List<RuleServiceStatus> reasons = checkIfCanDelete(id);
            blockers.addAll(reasons);
        }

        if (blockers.size() > 0) {
            throw new RuleDeleteException(blockers);
        }

        // Ids that no longer exist are skipped by the helper rather than failing the batch.
        for (Integer id : ruleSetIds) {
            deleteRuleSetHelper(id);
        }
    }

    @RolesAllowed("RulesManagement_View")
    public List<ShallowRuleSet> getShallowRuleSets(String eventName) {

        // A constructor expression builds one ShallowRuleSet per row from the id, rule name and
        // package name, so no rule set entities are loaded, and rows follow order_.
        final String queryString = "SELECT new com.sysavio.marvin.udt.ShallowRuleSet(tr.ruleSetId, tr.ruleName, p.name)"
                + "FROM\tTreEvent e JOIN\te.rules tr JOIN\ttr.tpackage p WHERE e.name = :ename order by tr.order_ ";
        final Query query = entityManager.createQuery(queryString);
        query.setParameter("ename", eventName);
        final List<ShallowRuleSet> result = query.getResultList();
        return result;
    }

    /*
     * performs the rule check for a single rule set id
     */
    private List<RuleServiceStatus> checkIfCanDelete(int ruleSetId) {

        // Providers are looked up anew on each call from the class path's service entries, and
        // with none registered the reasons list stays empty, so deletion is allowed.
        final ServiceLoader<IRuleService> services = ServiceLoader
                .load(IRuleService.class);

        final List<RuleServiceStatus> reasons = new ArrayList<RuleServiceStatus>();

        // go through every rule service available at the moment in class path
        for (final IRuleService service : services) {
            final RuleServiceStatus serviceStatus = service
                    .canDelete(ruleSetId);
            // Only statuses whose canProceed is false are kept, so an empty result means every
            // service allowed the deletion.
            if (!serviceStatus.canProceed()) {
                reasons.add(serviceStatus);
            }
        }
        return reasons;

    }

    /*
     * removes the rule set with the given id from its package, if it exists
     */
    @TransactionAttribute
    private void deleteRuleSetHelper(int ruleSetId) {

        // This is the same removal step as in deleteRuleSet, reached only after deleteRuleSets has
        // checked every id, and a missing id is ignored.
        final TreRuleSet ruleSet = (TreRuleSet) entityManager.find(TreRuleSet.class, ruleSetId);
        if (ruleSet != null) {
            final TrePackage tpack = ruleSet.getTpackage();
            tpack.getRuleSets().remove(ruleSet);
        }
    }

}
