/*
 * Stateless EJB that reads event entities from the "rulesds" persistence unit through JPQL, open
 * only to callers in the view role. getRulesByEvent builds on getEvent, so its rule that exactly
 * one event must match a name applies to both, and no method writes to the database.
 */
package com.sysavio.marvin.services;

import com.sysavio.cms.rules.service.category.EventRetrivalException;
import com.sysavio.cms.rules.service.category.IEventManager;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreRuleSet;

import java.util.List;
import java.util.Set;

import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class EventManagerImpl implements IEventManager {

    @PersistenceContext(unitName = "rulesds")
    private EntityManager entityManager;

    /* (non-Javadoc)
     * @see com.sysavio.cms.rules.service.category.IEventManager#getEvents()
     */
    @RolesAllowed("RulesManagement_View")
    @TransactionAttribute
    public List<TreEvent> getEvents() {
        // Ordering by eventId keeps the list order the same from call to call.
        final Query query = entityManager.createQuery("select ev FROM TreEvent ev order by eventId");
        return query.getResultList();
    }

    /* (non-Javadoc)
     * @see com.sysavio.cms.rules.service.category.IEventManager#getEvent(java.lang.String)
     */
    @RolesAllowed("RulesManagement_View")
    @TransactionAttribute
    public TreEvent getEvent(final String eventName)
            throws EventRetrivalException {
        final Query query = entityManager
                .createQuery("select ev FROM TreEvent ev WHERE name = :ename");
        query.setParameter("ename", eventName);
        final List<TreEvent> events = query.getResultList();
        // There are three outcomes: one match is returned, two or more matches (a duplicated name)
        // throw, and zero matches also throw, with a different message so the cases can be told
        // apart.
        if (events.size() == 1) {
            return events.get(0);
        } else if (events.size() >= 1) {
            throw new EventRetrivalException(
                    "There is more than one event with the name: " + eventName);
        } else {
            throw new EventRetrivalException(
                    "There are no events with the name: " + eventName);
        }
    }

    /* (non-Javadoc)
     * @see com.sysavio.cms.rules.service.category.IEventManager#getRulesByEvent(java.lang.String)
     */
    @RolesAllowed("RulesManagement_View")
    @TransactionAttribute
    public Set<TreRuleSet> getRulesByEvent(final String eventName) throws EventRetrivalException {
        // Any EventRetrivalException from getEvent propagates unchanged, and the set comes
        // straight from the event's getRules.
        return getEvent(eventName).getRules();
    }

}
