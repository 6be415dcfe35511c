package com.sysavio.watchpoint.pmm.web.formbeans.partner.user;

import com.sysavio.watchpoint.pmm.util.TableConfigExt;
import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.web.table.Table;

/**
 * Form of the partner's user page: the users found by name (PartnerUserSearchTable) or linked to
 * the partner, the users ticked, and, as a row of those lists, one user with its link.
 */
public class PartnerUserManagerForm extends PartnerUserListForm
{
    private static final long serialVersionUID = 1L;
    private static final String SEARCH_TABLE_ID = "PartnerUserSearchTable";

    private String[] selectedUsers = {};
    private String userNameFilter;

    private String id;
    private String userName;
    private String firstName;
    private String lastName;
    private String roles;
    private boolean active;
    private boolean inherited;

    public Table getUserSearchTable()
    {
        return TableConfigExt.getInstance().getTable(SEARCH_TABLE_ID, PMMTableConfigHelper.getTableConfigFile());
    }

    public String[] getSelectedUsers()
    {
        return selectedUsers;
    }

    public void setSelectedUsers(String[] selectedUsers)
    {
        this.selectedUsers = selectedUsers;
    }

    public String getUserNameFilter()
    {
        return userNameFilter;
    }

    public void setUserNameFilter(String userNameFilter)
    {
        this.userNameFilter = userNameFilter;
    }

    /**
     * @return the id of the partner-user link
     */
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    /**
     * @return the user's role names, comma separated
     */
    public String getRoles()
    {
        return roles;
    }

    public void setRoles(String roles)
    {
        this.roles = roles;
    }

    public boolean getActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * @return true when the link comes from a parent partner
     */
    public boolean getInherited()
    {
        return inherited;
    }

    public void setInherited(boolean inherited)
    {
        this.inherited = inherited;
    }
}
