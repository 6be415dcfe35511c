/*
 * Two cases are checked against one shared DefaultTitleSearchStrategy. A Title entity with a
 * quoted string condition and a numeric greater-than condition must yield an exact HQL select and
 * count query. Criteria with no entity at all must throw.
 */
package com.sysavio.watchpoint.pmm.title.provider.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

import org.junit.Test;

/**
 * PM16: the internal title provider's search turns the search criteria into HQL (QueryBuilder):
 * distinct titles under numbered aliases, conditions joined with and, string values quoted with
 * their quotes doubled; criteria that are empty or hold no entity are refused.
 */
public class DefaultTitleSearchStrategyTest {

    private final DefaultTitleSearchStrategy strategy = new DefaultTitleSearchStrategy();

    /**
     * Collapses every whitespace run to one space and trims, so the assertions ignore how the
     * strategy breaks or indents its HQL; "select distinct title0\n   from X" becomes "select
     * distinct title0 from X".
     */
    private static String oneLine(String hql) {
        return hql.replaceAll("\\s+", " ").trim();
    }

    @Test
    public void criteriaOnTheTitleBecomeTheQueryAndItsCount() {
        SearchCriteria criteria = new SearchCriteria();
        // The expected HQL names this entity title0, not by the alias "title" given here.
        Entity title = new Entity("Title", Title.class, "title");
        title.addParameter(new ValueParameter("status", SearchType.STRING, "O'Brien"));
        // A NUMERIC value is expected unquoted and GREATERTHAN as ">", giving "title0.id > 5".
        title.addParameter(new ValueParameter("id", SearchType.NUMERIC, 5L, SearchOperator.GREATERTHAN));
        criteria.addParameter(title);

        String where = "from com.sysavio.watchpoint.pmm.entities.Title title0"
                + " where title0.status = 'O''Brien' and title0.id > 5";
        assertEquals("select distinct title0 " + where, oneLine(strategy.getQuery(criteria)));
        // where starts with "from" and no space, so the count query must put from directly after
        // the closing parenthesis to match.
        assertEquals("select count(distinct title0)" + where, oneLine(strategy.getCountQuery(criteria)));
    }

    @Test
    public void criteriaWithoutATitleEntityAreRefused() {
        try {
            // Criteria with no parameters must fail with IllegalArgumentException specifically.
            strategy.getQuery(new SearchCriteria());
            fail("empty criteria");
        } catch (IllegalArgumentException expected) {
        }
        SearchCriteria loose = new SearchCriteria();
        loose.addParameter(new ValueParameter("status", SearchType.STRING, "DRAFT"));
        try {
            // A value parameter added straight to the criteria only needs some RuntimeException,
            // but its message is pinned exactly.
            strategy.getQuery(loose);
            fail("a parameter outside any entity");
        } catch (RuntimeException expected) {
            assertEquals("Criteria must contain only entities or associations", expected.getMessage());
        }
    }
}
