/*
 * Holds a paged, sortable list of partner forms, together with the search inputs, the selected
 * partner ids and a map of partner form lists that a partner list page reads and posts back. The
 * constructor resolves the configured table definition once, and getTable hands that same object
 * to the inherited pagination and sorting support. getSearchCriteria turns the inherited page
 * number, page size and sort column and order into a SearchCriteria that selects one page of
 * records.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.partner;

import com.sysavio.watchpoint.pmm.util.TableConfigExt;
import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;
import com.sysavio.workflow.web.formbeans.PaginationAndSortingForm;
import com.sysavio.workflow.web.table.Table;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartnerListForm extends PaginationAndSortingForm
{
    private static final long serialVersionUID = -7996958089327875838L;
    /**
     * Id of the table definition looked up in the table config file; ChildListForm uses the same
     * id.
     */
    private static final String TABLE_ID = "PartnerListTable";

    private String contextId = null;
    /**
     * Starts as an empty array, so reading it before any selection is posted gives no entries
     * rather than null.
     */
    private String[] selectedPartners = {};
    private Collection<PartnerForm> partnerList = new ArrayList<PartnerForm>();
    /**
     * Starts empty; the Long keys and their lists come only from callers through
     * setExpandPartners.
     */
    private Map<Long, List<PartnerForm>> expandPartners = new HashMap<Long, List<PartnerForm>>();
    private Table table = null;
    private String searchBy;
    private String searchValue;
    private String spec;

    public PartnerListForm()
    {
        super();
        // The table is resolved here, once per form instance, and getTable returns this object
        // until setTable is called again.
        setTable(TABLE_ID, PMMTableConfigHelper.getTableConfigFile());
    }

    public Collection<PartnerForm> getPartnerList()
    {
        return partnerList;
    }

    public void setPartnerList(Collection<PartnerForm> partnerList)
    {
        this.partnerList = partnerList;
    }

    public String getContextId()
    {
        return contextId;
    }

    public void setContextId(String id)
    {
        this.contextId = id;
    }

    public String[] getSelectedPartners()
    {
        return selectedPartners;
    }

    public void setSelectedPartners(String[] selectedPartners)
    {
        this.selectedPartners = selectedPartners;
    }

    @Override
    public Table getTable()
    {
        return table;
    }

	/**
	 * Protected so a subclass can load a different table id or config file after construction.
	 */
	protected void setTable(String tableId, File configFile)
    {
        this.table = TableConfigExt.getInstance().getTable(tableId, configFile);
    }

    public String getSearchBy() {
        return searchBy;
    }

    public void setSearchBy( String searchBy ) {
        this.searchBy = searchBy;
    }

    public String getSearchValue() {
        return searchValue;
    }

    public void setSearchValue( String searchValue ) {
        this.searchValue = searchValue;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec( String spec ) {
        this.spec = spec;
    }

    /**
     * @return criteria for the page shown: its first record, its size and the sorting column
     */
    public SearchCriteria getSearchCriteria()
    {
        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.setRecordsCount(getPageSize());
        // Page numbers are treated as starting at 1. For example, page 3 with size 20 starts at
        // record 40, while page 1, page 0 or a negative page starts at record 0 because of the
        // Math.max clamp.
        searchCriteria.setStartingRecordNumber(Math.max(0, getCurrentPageNo() - 1) * getPageSize());
        String sortingColumnName = getSortingColumnName();
        // A sort parameter is added only when both the column name and the order are set. The
        // order string is passed to SortingOrder.valueOf, so it must be a value that method
        // accepts.
        if (sortingColumnName != null && getSortingOrder() != null)
        {
            searchCriteria.addParameter(new SortParameter(sortingColumnName, SortingOrder.valueOf(getSortingOrder())));
        }
        return searchCriteria;
    }

    public Map<Long, List<PartnerForm>> getExpandPartners() {
        return expandPartners;
    }

    public void setExpandPartners( Map<Long, List<PartnerForm>> expandPartners ) {
        this.expandPartners = expandPartners;
    }

}
