/*
 * Runs native SQL from SqlConstants on the Hibernate session that is current in HibernateContext.
 * It counts and lists deleted or distributed titles and reads and writes named bookmark values.
 * The count and list queries map their column aliases onto WoTitleResult properties with an
 * alias-to-bean transformer and bind from and to from the criteria; the count queries also bind
 * limit. Bookmarks are rows keyed by a fixed name, stored as strings and converted to long on
 * read. The class never opens, commits or closes a session, so each call needs a current session
 * already in place.
 */
package com.sysavio.cms.wocleanup.service;

import com.sysavio.cms.wocleanup.constants.SqlConstants;
import com.sysavio.cms.wocleanup.domain.WoTitleCriteria;
import com.sysavio.cms.wocleanup.domain.WoTitleResult;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

public class CleanupQueryServiceImpl implements CleanupQueryService {

    /**
     * Bookmark row names passed as the name parameter; each kind of cleanup keeps its own stored
     * value under one of these two keys.
     */
    private static final String DELETED_TITLE_BOOKMARKER = "deleted_title_bookmarker";

    private static final String DISTRIBUTED_TITLE_BOOKMARKER = "distributed_title_bookmarker";

    public static final String UPDATE_DATE_NAME = "updateDate";

    public WoTitleResult countDeletedTitle(final WoTitleCriteria woTitleCriteria) {

        // The scalar aliases rowCount and updateDate must match both the SQL column aliases and
        // the WoTitleResult setter names, or the transformer cannot fill the bean.
        final Query query = getCurrentSession().createSQLQuery(SqlConstants.COUNT_DELETED_TITLE)
                .addScalar("rowCount", StandardBasicTypes.LONG)
                .addScalar(UPDATE_DATE_NAME, StandardBasicTypes.TIMESTAMP)
                .setResultTransformer(Transformers.aliasToBean(WoTitleResult.class))
                .setParameter("from", woTitleCriteria.getFrom())
                .setParameter("to", woTitleCriteria.getTo())
                .setParameter("limit", woTitleCriteria.getLimit());
        // uniqueResult gives null when the query returns no row and throws if it returns more than
        // one.
        return (WoTitleResult) query.uniqueResult();
    }

    public List<WoTitleResult> queryDeletedTitle(final WoTitleCriteria woTitleCriteria) {
        // No limit parameter is bound here, and each result fills titleId and updateDate instead
        // of rowCount.
        final Query query = getCurrentSession().createSQLQuery(SqlConstants.QUERY_DELETED_TITLE)
                .addScalar("titleId", StandardBasicTypes.LONG)
                .addScalar(UPDATE_DATE_NAME, StandardBasicTypes.TIMESTAMP)
                .setResultTransformer(Transformers.aliasToBean(WoTitleResult.class))
                .setParameter("from", woTitleCriteria.getFrom())
                .setParameter("to", woTitleCriteria.getTo());
        return query.list();
    }

    public WoTitleResult countDistributedTitle(final WoTitleCriteria woTitleCriteria) {

        final Query query = getCurrentSession().createSQLQuery(SqlConstants.COUNT_DISTRIBUTED_TITLE)
                .addScalar("rowCount", StandardBasicTypes.LONG)
                .addScalar(UPDATE_DATE_NAME, StandardBasicTypes.TIMESTAMP)
                .setResultTransformer(Transformers.aliasToBean(WoTitleResult.class))
                .setParameter("from", woTitleCriteria.getFrom())
                .setParameter("to", woTitleCriteria.getTo())
                .setParameter("limit", woTitleCriteria.getLimit());
        return (WoTitleResult) query.uniqueResult();
    }

    public List queryDistributedTitle(final WoTitleCriteria woTitleCriteria) {
        final Query query = getCurrentSession().createSQLQuery(SqlConstants.QUERY_DISTRIBUTED_TITLE)
                .addScalar("titleId", StandardBasicTypes.LONG)
                .addScalar(UPDATE_DATE_NAME, StandardBasicTypes.TIMESTAMP)
                .setResultTransformer(Transformers.aliasToBean(WoTitleResult.class))
                .setParameter("from", woTitleCriteria.getFrom())
                .setParameter("to", woTitleCriteria.getTo());
        return query.list();
    }

    public long getDeletedBookMarker() {
        final String bookMakerValue = getBookMakerValue(DELETED_TITLE_BOOKMARKER);
        // A missing row reads as 0; a stored value that is not a decimal long makes Long.valueOf
        // throw NumberFormatException.
        return bookMakerValue == null ? 0L : Long.valueOf(bookMakerValue);
    }

    public long getDistributedBookMarker() {
        final String bookMakerValue = getBookMakerValue(DISTRIBUTED_TITLE_BOOKMARKER);
        return bookMakerValue == null ? 0L : Long.valueOf(bookMakerValue);
    }

    public void updateDeletedBookMaker(final Long bookmaker) {
        // The value is stored as its decimal string, which is the form getDeletedBookMarker parses
        // back.
        updateBookMakerValue(DELETED_TITLE_BOOKMARKER, String.valueOf(bookmaker));
    }

    public void updateDistributedBookMaker(final Long bookmaker) {
        updateBookMakerValue(DISTRIBUTED_TITLE_BOOKMARKER, String.valueOf(bookmaker));
    }

    private Session getCurrentSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    @SuppressWarnings(value = {"unchecked"})
    private String getBookMakerValue(final String name) {

        final Query query = getCurrentSession().createSQLQuery(SqlConstants.GET_BOOKMAKER_VALUE)
                .addScalar("bookMaker", StandardBasicTypes.STRING)
                .setParameter("name", name);
        final List list = query.list();
        // Only the first row is used when several rows share the name; an empty result becomes
        // null.
        return list.isEmpty() ? null : (String) list.get(0);
    }

    private void updateBookMakerValue(final String name, final String value) {
        final Query query = getCurrentSession().createSQLQuery(SqlConstants.UPDATE_BOOKMAKER_VALUE)
                .setParameter("name", name)
                .setParameter("value", value);
        // The affected-row count returned by executeUpdate is discarded.
        query.executeUpdate();
    }
}
