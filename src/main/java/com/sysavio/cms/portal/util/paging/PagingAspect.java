/*
 * Pages HQL queries for methods that opt in through annotations. A method annotated PageSource
 * with an (int, int, String, boolean) signature has its start, length, sort column and direction
 * stored in thread-locals for the length of its call. While that call is running on the same
 * thread, any Session.createQuery(String) made inside a PageTarget-annotated method is rewritten
 * with ORDER BY, first result and max results, and a count query records the total. When the page
 * source returns, the total is pushed into its result through a setter, and every thread-local is
 * cleared.
 */
package com.sysavio.cms.portal.util.paging;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Simple paging aspect.
 */
@Aspect
public class PagingAspect {

    private static Logger LOGGER = Logger.getLogger(PagingAspect.class);

    /**
     * Sort columns that may be placed into the ORDER BY clause: plain property paths only.
     */
    private static final Pattern SORT_COLUMN_PATTERN = Pattern
            .compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");

    /**
     * The start index of the current page.
     */
    private ThreadLocal<Integer> startIndex = new ThreadLocal<Integer>();

    /**
     * The length of the current page.
     */
    private ThreadLocal<Integer> pageLength = new ThreadLocal<Integer>();

    /**
     * The sort column
     */
    private ThreadLocal<String> sortColumn = new ThreadLocal<String>();

    /**
     * Whether to sort ascending.
     */
    private ThreadLocal<Boolean> ascending = new ThreadLocal<Boolean>();

    /**
     * The total count
     */
    private ThreadLocal<Integer> totalCount = new ThreadLocal<Integer>();

    /**
     * Binds the session and the HQL string of each createQuery(String) call so the advice can
     * rewrite the string and reuse the session.
     */
    @Pointcut(value = "call(org.hibernate.Query org.hibernate.Session.createQuery(java.lang.String)) && args(queryString) && target(session)",
            argNames = "session,queryString")
    void pageableQueryCreation(Session session, String queryString) {
    }

    @Pointcut(value = "execution(@com.sysavio.cms.portal.util.paging.PageTarget * *(..)) && @annotation(pageTarget)",
            argNames = "pageTarget")
    void pagingTargetCall(PageTarget pageTarget) {
    }

    /**
     * Matches only the exact (int, int, String, boolean) parameter list; other PageSource
     * signatures are not advised.
     */
    @Pointcut(value = "execution(@com.sysavio.cms.portal.util.paging.PageSource * *(int, int, java.lang.String, boolean)) " +
            "&& args(beginIndex, length, sortBy, isAscending) && @annotation(pageSource)",
            argNames = "pageSource,beginIndex,length,sortBy,isAscending")
    void pagingSourceCall(PageSource pageSource, int beginIndex, int length, String sortBy, boolean isAscending) {
    }

    @SuppressAjWarnings("adviceDidNotMatch")
    @Around(value = "pagingSourceCall(pageSource, start, length, sortBy, isAscending)",
            argNames = "pageSource,start,length,sortBy,isAscending")
    public Object aroundPagingSource(ProceedingJoinPoint joinPoint, PageSource pageSource, int start, int length,
            String sortBy, boolean isAscending) throws Throwable {
        // Set before proceeding so the query advice, running deeper on the same thread, can read
        // them.
        this.startIndex.set(start);
        this.pageLength.set(length);
        this.sortColumn.set(sortBy);
        this.ascending.set(isAscending);

        try {
            Object returnValue = joinPoint.proceed();

            // Hand the total count to the result through its "set<CountProperty>(int)" setter
            try {
                // Derives the setter name from the annotation, e.g. "totalCount" becomes
                // "setTotalCount".
                StringBuilder builder = new StringBuilder(pageSource.countBeanPropertyName());
                builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
                builder.insert(0, "set");
                // The total is set only when a count query ran during this call; otherwise the
                // result is returned untouched.
                if (this.totalCount.get() != null) {
                    // Finds only a public method taking a primitive int; a missing setter or a
                    // null result throws, is logged, and the result is still returned.
                    Method method = returnValue.getClass().getMethod(builder.toString(), int.class);
                    method.invoke(returnValue, this.totalCount.get());
                }
            } catch (Exception e) {
                LOGGER.error(e);
            }

            return returnValue;
        } finally {
            // Cleared even when proceed throws, so a later call on the same thread cannot pick up
            // stale paging state.
            this.startIndex.set(null);
            this.pageLength.set(null);
            this.sortColumn.set(null);
            this.ascending.set(null);
            this.totalCount.set(null);
        }
    }

    /*
     * Adds ordering and paging to queries created within a page target and records the total row count for the
     * enclosing page source.
     */
    @SuppressAjWarnings("adviceDidNotMatch")
    @Around(value = "pageableQueryCreation(session, queryString) && !within(com.sysavio.cms.portal.util.paging.PagingAspect) && cflow(pagingTargetCall(pageTarget))",
            argNames = "pageTarget,session,queryString")
    public Query aroundPageableQuery(ProceedingJoinPoint joinPoint, PageTarget pageTarget, Session session,
            String queryString) throws Throwable {
        // Without an enclosing page source the query is created unchanged; the sort column alone
        // is optional.
        if (this.startIndex.get() == null || this.pageLength.get() == null
                || this.ascending.get() == null) {
            return (Query) joinPoint.proceed();
        }

        StringBuilder builder = new StringBuilder(queryString);

        // Only dotted property paths are appended. For example, "author.name" with entityName "d"
        // adds " ORDER BY d.author.name ASC". A value like "name desc" fails the pattern and the
        // query stays unsorted.
        if (this.sortColumn.get() != null && SORT_COLUMN_PATTERN.matcher(this.sortColumn.get()).matches()) {
            builder.append(" ORDER BY ").append(pageTarget.entityName()).append('.').append(this.sortColumn.get()).append(' ');

            if (this.ascending.get()) {
                builder.append("ASC");
            } else {
                builder.append("DESC");
            }
        }

        // Proceeds with the rewritten string; the !within clause keeps the count query below from
        // being advised again.
        Query query = (Query) joinPoint.proceed(new Object[] { session, builder.toString() });
        query.setFirstResult(this.startIndex.get());
        query.setMaxResults(this.pageLength.get());

        // Wraps the original, unsorted query, giving "select count(d) from <entityClass> d where d
        // in (<queryString>)".
        builder = new StringBuilder("select count(").append(pageTarget.entityName()).append(") from ")
                .append(pageTarget.entityClass()).append(' ').append(pageTarget.entityName()).append(' ').append("where ")
                .append(pageTarget.entityName()).append(" in (").append(queryString).append(')');
        Query countQuery = session.createQuery(builder.toString());

        // If several queries are created in one page source, the last count wins; intValue keeps
        // only the low 32 bits of the Long.
        this.totalCount.set(((Long) countQuery.uniqueResult()).intValue());

        return query;
    }

}
