package com.sysavio.watchpoint.pmm.web.title;

import com.sysavio.workflow.web.page.Field;
import com.sysavio.workflow.web.page.Page;

/**
 * Holds the search page setup, the optional schedule and the chosen search type for a title
 * search; the type-name accessors work the same way as those in TitleListForm.
 */
public class TitleSearchForm {
    private Field specificationField;
    private Page searchPage; // User-interface parameters for the title search.
    private String scheduleId; // The Schedule, if any, for which the results will be displayed. Can be null.
    private String specification; // Data specification name used to render the metadata fields in the search result.
    /**
     * Never null, because setSearchType substitutes INTERNAL.
     */
    private TitleSearchType searchType = TitleSearchType.INTERNAL;

    private static final long serialVersionUID = 7605460873200576786L;

    public TitleSearchForm() {
        super();
    }

    /**
     * @return the specificationField
     */
    public Field getSpecificationField() {
        return specificationField;
    }

    /**
     * @param specificationField the specificationField to set
     */
    public void setSpecificationField(Field specificationField) {
        this.specificationField = specificationField;
    }

    /**
     * @return the searchPage
     */
    public Page getSearchPage() {
        return searchPage;
    }

    /**
     * @param searchPage the searchPage to set
     */
    public void setSearchPage(Page searchPage) {
        this.searchPage = searchPage;
    }

    /**
     * @return the scheduleId
     */
    public String getScheduleId() {
        return scheduleId;
    }

    /**
     * @param scheduleId the scheduleId to set
     */
    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    /**
     * @return the searchType
     */
    public TitleSearchType getSearchType() {
        return searchType;
    }

    /**
     * @param searchType the searchType to set
     */
    protected void setSearchType(TitleSearchType searchType) {
        if(searchType == null){
            searchType = TitleSearchType.INTERNAL;
        }
        this.searchType = searchType;
    }

    /**
     * @return the specification
     */
    public String getSpecification() {
        return specification;
    }

    /**
     * @param specification the specification to set
     */
    public void setSpecification(String specification) {
        this.specification = specification;
    }



    /**
     * Returns the constant's name, for example "EXTERNAL", which setTitleSearchType accepts back
     * unchanged.
     */
    public String getTitleSearchType() {
        return searchType.name();
    }

    /**
     * @param searchTypeValue the name of the searchType to set; INTERNAL if blank
     */
    public void setTitleSearchType(String searchTypeValue) {
        // Null or blank input means INTERNAL. Any other text must equal a constant name exactly,
        // or valueOf throws IllegalArgumentException.
        TitleSearchType searchType = TitleSearchType.INTERNAL;
        if(searchTypeValue != null && searchTypeValue.trim().length()>0){
            searchType = TitleSearchType.valueOf(searchTypeValue);
        }
        setSearchType(searchType);
    }

}
