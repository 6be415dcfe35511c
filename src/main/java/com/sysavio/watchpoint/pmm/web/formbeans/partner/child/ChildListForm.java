/*
 * Holds a list of partner forms shown through the "PartnerListTable" table definition, along with
 * a name filter, a self flag kept as a string, the selected ids and page fields such as spec, name
 * and type name. The table is resolved once in the constructor, as in PartnerListForm. The
 * inherited pagination reads the record count from getTotalRecords, which here comes from the size
 * of the list currently held.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.partner.child;

import com.sysavio.watchpoint.pmm.util.TableConfigExt;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;
import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.web.formbeans.PaginationAndSortingForm;
import com.sysavio.workflow.web.table.Table;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class ChildListForm
    extends PaginationAndSortingForm
{
    private static final long serialVersionUID = -53805544288460000L;
    /**
     * Same table id as PartnerListForm, so both lists are laid out from one table definition.
     */
    private static final String TABLE_ID = "PartnerListTable";
    private String contextId = null;
    private Table table = null;
    private int totalRecords = 0;
    /**
     * Defaults to an empty string rather than null, so a form that never received a filter still
     * holds a string.
     */
    private String partnerNameFilter = "";
    /**
     * A flag kept as text, starting as "false".
     */
    private String self = "false";
    
    private String[] selectedPartners = {};
    private Collection<PartnerForm> childList = new ArrayList<PartnerForm>();

    private String spec;
    private String name = null;
    private String typeName;

    public ChildListForm() {
        super();
        // Runs once per instance; later calls to getTable return this table until setTable
        // replaces it.
        setTable(TABLE_ID, PMMTableConfigHelper.getTableConfigFile());
    }

    @Override
    public Table getTable()
    {
        return table;
    }

    protected void setTable(String tableId, File configFile)
    {
        this.table = TableConfigExt.getInstance().getTable(tableId, configFile);
    }

    public Collection<PartnerForm> getChildList()
    {
        return childList;
    }

    public void setChildList(Collection<PartnerForm> childList)
    {
        this.childList = childList;
    }

    @Override
    public int getTotalRecords()
    {
        // The count is the size of childList, not the stored totalRecords field. With 7 partner
        // forms in the list, it reports 7 whatever setTotalRecords last received. If setChildList
        // is given null, this call throws a NullPointerException.
        return childList.size();
    }

    @Override
    public void setTotalRecords(int totalRecords)
    {
        this.totalRecords = totalRecords;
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

    public String getSpec()
    {
        return spec;
    }

    public void setSpec(String spec)
    {
        this.spec = spec;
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

    public String getPartnerNameFilter()
    {
        return partnerNameFilter;
    }

    public void setPartnerNameFilter(String partnerNameFilter)
    {
        this.partnerNameFilter = partnerNameFilter;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf( String self ) {
        this.self = self;
    }
}
