package com.sysavio.watchpoint.pmm.entities.titlefilter;

/**
 * This is a wrapper class for a title search. A title search can be made using
 * the main search UI or it can be saved as a named title search. An ordinary
 * title search has null values in the following fields: - name - userName -
 * shared A saved title search can be either shared with the public or available
 * as a private search for an individual user. We use the below fields to
 * determine if a title search is shared or private, and if private, what user
 * it is bound to.
 */
public class TitleSearch {

    /**
     * Unique PK.
     */
    private Integer titleSearchId;

    /**
     * The name of a saved search. This field should be null for primary title
     * searches.
     */
    private String name;

    /**
     * The login name of an individual user who has access to a named search.
     * This field should be null for primary title searches or for saved title
     * searches which are shared among many users via the shared bit.
     */
    private String userName;

    /**
     * Indicates if a named search is shared among all users or not. This field
     * should be null for an ordinary primary title search.
     */
    private Boolean shared;

    /**
     * The actual filter tree that executes and represents a primary or a secondary
     * search.
     */
    private TreTitleFilter filter;

    /*
     * Hibernate requires no-arg constructor
     */
    public TitleSearch() {
    }

    /**
     * Used to create a search to be saved to the database. Note that userName
     * may be null if shared is "true".
     *
     * @param name The name of the saved search.
     * @param userName The user that search is being saved for.
     * @param shared Indicates if the search is public.
     * @param titleFilter The title filter for the saved search.
     */
    public TitleSearch(String name, String userName, Boolean shared, TreTitleFilter titleFilter) {
        // The setters do no checking, so any mix of name, userName and shared is accepted. Whether
        // this is a primary, private or shared search rests only on which of these the caller
        // leaves null.
        setName(name);
        setUserName(userName);
        setShared(shared);
        setFilter(titleFilter);
    }

    /**
     * Used to init from a database.
     *
     * @param titleSearchId The unique PK. May be null.
     * @param name The name of the search (or null if for a primary title search).
     * @param userName The login name of the user that the search is associated
     * with (or null for a public primary title search or a named search ).
     * @param shared Denotes if a named search is shared among all users does not
     * apply to a primary search. For specific users this value should
     * be null.
     * @param titleFilter The actual title search object. May be null.
     */
    public TitleSearch(Integer titleSearchId, String name, String userName, Boolean shared, TreTitleFilter titleFilter) {
        // In Java the delegating this(...) call must come first, so the id can only be assigned
        // after the other fields are set. A null id is kept as is, as for a search not yet stored.
        this(name, userName, shared, titleFilter);
        this.setTitleSearchId(titleSearchId);
    }

    /**
     * Sets the name for this title search.
     *
     * @param name The name of the title search. Null for primary title
     * searches. Required for secondary searches.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get this search's name.
     *
     * @return The name of this title search. Null for primary title searches.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the user for secondary title searches. This field is not relevant to
     * a primary search. If a secondary search is not truly shared among all
     * users, the login name for the user that this secondary search is locked
     * to should be specified for this field.
     *
     * @param userName The login name of the user that this secondary search is
     * locked to. Should be null for primary title searches or for a secondary
     * search that is designated as truly shared among all users.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Gets the user for a secondary title search.
     *
     * @return The name of the user for whom this secondary title search is
     * exclusive for. Otherwise, return null.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Sets the shared status of a secondary title search. This field is
     * irrelevant for a primary search.
     *
     * @param shared The flag indicating that the secondary search is shared
     * among all users. If this is set to <b>true</b> then the <code>userName</code> field
     * should be null.
     */
    public void setShared(Boolean shared) {
        // Kept as a Boolean rather than a boolean so null can mark a primary search apart from
        // false for a user-specific one. Callers that unbox the result must allow for null.
        this.shared = shared;
    }

    /**
     * Gets the shared status for a secondary title search.
     *
     * @return <code>true</code> if this secondary title search is shared among all users.
     * Either <code>null</code> or <code>false</code> if this is a primary title search or
     * a user-specific search.
     */
    public Boolean getShared() {
        return shared;
    }

    /**
     * Sets the actual title filter which represents this primary or secondary
     * title search.
     *
     * @param filter The title search title filter.
     */
    public void setFilter(TreTitleFilter filter) {
        // Only the reference is stored, so later changes made to the same TreTitleFilter object
        // show through getFilter.
        this.filter = filter;
    }

    /**
     * Gets the actual title search title filter.
     *
     * @return The title filter that this title search represents.
     */
    public TreTitleFilter getFilter() {
        return filter;
    }

    /**
     * Sets the unique PK for this title search.
     *
     * @param titleSearchId The unique PK
     */
    public void setTitleSearchId(Integer titleSearchId) {
        // Nothing here generates or checks the id. Null is accepted and stays null until it is set
        // again.
        this.titleSearchId = titleSearchId;
    }

    /**
     * Gets the unique PK for this title search.
     *
     * @return The unique PK
     */
    public Integer getTitleSearchId() {
        return titleSearchId;
    }
}
