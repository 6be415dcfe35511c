package com.sysavio.watchpoint.pmm.web.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.web.formbeans.title.TitleForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Form holding the selected titles and the outcome of an operation on external titles.
 */

public class ExternalTitleForm extends TitleForm {
    private static final long serialVersionUID = 5296701851181616266L;
    /**
     * Defaults to an empty array, so callers can iterate it before any selection has been set.
     */
    private String[] selectedTitles = {}; // Titles that have already been selected, if returning after a failed attempt to operate on one or more of the titles.
    private List<Title> successfulTitles; // List of titles that were successful, if we're returning after a failed operation.
    private Map<String, ?> failedTitles; // Map of titles that failed.
    private String operationName;


    /**
     * @return the selectedTitles
     */
    public String[] getSelectedTitles() {
        return selectedTitles;
    }


    /**
     * @param selectedTitles the selectedTitles to set
     */
    public void setSelectedTitles(String[] selectedTitles) {
        this.selectedTitles = selectedTitles;
    }


    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.pmm.web.formbeans.title.TitleForm#setTitle(com.sysavio.watchpoint.pmm.entities.Title)
     */
    @Override
    public void setTitle(Title title) {
        // Setting a single title replaces any earlier successful list with a new one holding only
        // that title, so getSuccessCount reports 1 afterwards.
        this.successfulTitles = new ArrayList<Title>();
        this.successfulTitles.add(title);
    }


    /**
     * @return the successfulTitles
     */
    public List<Title> getSuccessfulTitles() {
        return successfulTitles;
    }


    /**
     * @param successfulTitles the successfulTitles to set
     */
    public void setSuccessfulTitles(List<Title> successfulTitles) {
        this.successfulTitles = successfulTitles;
    }


    /**
     * @return the failedTitles
     */
    public Map<String, ?> getFailedTitles() {
        return failedTitles;
    }


    /**
     * @param failedTitles the failedTitles to set
     */
    public void setFailedTitles(Map<String, ?> failedTitles) {
        this.failedTitles = failedTitles;
    }

    /**
     * Reports 0 while the list is unset, so totals can be read before any operation has run.
     */
    public int getSuccessCount(){
        return (successfulTitles != null ? successfulTitles.size() : 0);
    }

    /**
     * Failures are counted by map entries, so each distinct key counts once and an unset map gives
     * 0.
     */
    public int getFailureCount(){
        return (failedTitles != null ? failedTitles.size() : 0);
    }


    /**
     * @return the operationName
     */
    public String getOperationName() {
        return operationName;
    }


    /**
     * @param operationName the operationName to set
     */
    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }
}
