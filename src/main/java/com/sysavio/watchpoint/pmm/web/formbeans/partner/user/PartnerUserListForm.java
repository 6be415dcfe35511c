/*
 * Loads the definition of the partner-user table when the form is constructed and holds the
 * partner's identity and the rows to show. getSearchCriteria turns the paging and sorting state
 * inherited from the base form into the search criteria that select one page of users.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.partner.user;

import com.sysavio.watchpoint.pmm.util.TableConfigExt;
import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;
import com.sysavio.workflow.web.formbeans.PaginationAndSortingForm;
import com.sysavio.workflow.web.table.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the list of the users linked to a partner (PartnerUserTable of the table config file).
 */
public class PartnerUserListForm extends PaginationAndSortingForm
{
    private static final long serialVersionUID = 1L;
    /**
     * Must match a table id in the table configuration file, because the constructor looks it up
     * there.
     */
    private static final String TABLE_ID = "PartnerUserTable";

    private String contextId;
    private String name;
    private String typeName;
    private String spec;
    /**
     * Starts empty rather than null, so the page can iterate it before rows are set.
     */
    private List<PartnerUserManagerForm> userList = new ArrayList<PartnerUserManagerForm>();
    private Table table;

    public PartnerUserListForm()
    {
        super();
        // The table is looked up once for each new form. setTable can replace it later, and
        // getTable returns whichever instance is held.
        table = TableConfigExt.getInstance().getTable(TABLE_ID, PMMTableConfigHelper.getTableConfigFile());
    }

    @Override
    public Table getTable()
    {
        return table;
    }

    public void setTable(Table table)
    {
        this.table = table;
    }

    /**
     * @return criteria for the page shown: its first record, its size and the sorting column
     */
    public SearchCriteria getSearchCriteria()
    {
        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.setRecordsCount(getPageSize());
        // Page numbers are 1-based. Page 3 with a page size of 20 starts at record 40, and page 0
        // or below is clamped so it starts at record 0.
        searchCriteria.setStartingRecordNumber(Math.max(0, getCurrentPageNo() - 1) * getPageSize());
        String sortingColumnName = getSortingColumnName();
        // A sort parameter is added only when both the column and the order are present. Otherwise
        // the criteria carry no sorting.
        if (sortingColumnName != null && getSortingOrder() != null)
        {
            // Enum valueOf matches names exactly, including case, and throws
            // IllegalArgumentException for an order string that names no SortingOrder constant.
            searchCriteria.addParameter(new SortParameter(sortingColumnName, SortingOrder.valueOf(getSortingOrder())));
        }
        return searchCriteria;
    }

    public String getContextId()
    {
        return contextId;
    }

    public void setContextId(String contextId)
    {
        this.contextId = contextId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }

    public String getSpec()
    {
        return spec;
    }

    public void setSpec(String spec)
    {
        this.spec = spec;
    }

    public List<PartnerUserManagerForm> getUserList()
    {
        return userList;
    }

    public void setUserList(List<PartnerUserManagerForm> userList)
    {
        this.userList = userList;
    }
}
