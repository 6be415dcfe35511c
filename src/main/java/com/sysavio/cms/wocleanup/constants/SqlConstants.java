/*
 * Holds native SQL for work order cleanup. It covers paged counts and row lists for pmm_title rows
 * with titlestatusid 5 and for sites_distsitetitle rows with status 3, plus a read and an upsert
 * of a named bookmark value. Parameters are bound by name.
 */
package com.sysavio.cms.wocleanup.constants;

/**
 * A constants class to store the query used to DB for title information.
 */
public class SqlConstants {

    /**
     * SQL to query the features that get deleted during the time frame (from, to]. 
     */
    public final static String COUNT_DELETED_TITLE = new StringBuilder()
        .append("select max(updatedate) as updateDate, count(1) as rowCount ")         
        .append("from (select updatedate from pmm_title ")
        .append(" where titlestatusid = 5 and updatedate > :from and updatedate <= :to order by updatedate limit :limit)")
        .append(" as paging_search").toString();

    /**
     * Uses the same (from, to] window as the count query but has no limit or ordering. The count
     * query's max updateDate over its first :limit rows by date can bound one page; with a limit
     * of 100, that is the hundredth change after :from.
     */
    public final static String QUERY_DELETED_TITLE = new StringBuilder()
            .append("select id_ as titleId, updatedate as updateDate ")         
            .append("from pmm_title ")
            .append("where titlestatusid = 5 and updatedate > :from and updatedate <= :to ").toString();
    
    /**
     * SQL to query the features that are already DISTRIBUTED during the time frame (from, to].
     * 
     */
    public final static String COUNT_DISTRIBUTED_TITLE = new StringBuilder()
            .append("select max(status_updated_time) as updateDate, count(1) as rowCount ")         
                .append("from (select status_updated_time from sites_distsitetitle ")
                .append("where status = 3 and  status_updated_time>:from and status_updated_time <=:to order by status_updated_time ")
                .append("limit :limit)").append(" as paging_search").toString();
    
    /**
     * Returns every matching row in the window, with no limit, pairing it with the count query
     * above.
     */
    public final static String QUERY_DISTRIBUTED_TITLE = new StringBuilder()
            .append("select titleid as titleId,status_updated_time as updateDate ")         
                .append("from  sites_distsitetitle ")
                .append("where status = 3 and  status_updated_time>:from and status_updated_time <=:to ").toString();
    
    /**
     * Returns no row when nothing has been stored under the name.
     */
    public final static String GET_BOOKMAKER_VALUE = new StringBuilder().append("select value as bookMaker ")
            .append("from cms_wocleaner_bookmarker ").append("where name = :name").toString();
    
    /**
     * Upsert: inserts a new name, or on a name conflict overwrites the value and updatedate while
     * keeping the original createdate. ON CONFLICT (name) needs a unique constraint on name.
     */
    public final static String UPDATE_BOOKMAKER_VALUE = new StringBuilder()
            .append("INSERT INTO cms_wocleaner_bookmarker( ")
            .append(" name, value, createdate, updatedate) ")
            .append(" VALUES (:name, :value, now(), now()) ")
            .append(" ON CONFLICT (name) do update set value = excluded.value,updatedate=now()").toString();
    /**
     * Constants only; the private constructor blocks instances.
     */
    private SqlConstants() {
        // deny instantiate
    }
}
