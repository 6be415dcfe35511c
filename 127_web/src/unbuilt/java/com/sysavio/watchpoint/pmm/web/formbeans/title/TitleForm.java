package com.sysavio.watchpoint.pmm.web.formbeans.title;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.web.util.CustomArrayList;
import com.sysavio.watchpoint.pmm.web.util.HTMLOption;
import com.sysavio.workflow.web.formbeans.BaseForm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Form bean for titles.
 * 
 */
public class TitleForm extends BaseForm
{
    private static final long serialVersionUID = -3096716673598687070L;
    private long    id;
    private String  type;
    private String  assetDB; 
    private String  assetDBName;
    private String  status;
    private String  metadataLocation;
    private String  externalKey;
    private String  externalRefURL; 

    private List<HTMLOption> types = new ArrayList<HTMLOption>();
    private List<HTMLOption> assetDBs = new ArrayList<HTMLOption>();
    private List<HTMLOption> statuses = new ArrayList<HTMLOption>();
    /**
     * Only this initial list is a CustomArrayList. setTitlesData stores whatever it is given, and
     * addTitleData replaces a null list with a plain ArrayList.
     */
    private List<TitleData> titlesData = new CustomArrayList<TitleData>(TitleData.class);
    private List<HTMLOption> unmappedFiles = new ArrayList<HTMLOption>();
    private boolean titleDeleted; 
    
    private Title title;
    private TitleActivity titleActivity;

    /**
     * Returns the id.
     * 
     * @return The id.
     */

    public long getId()
    {
        return id;
    }

    /**
     * Returns the type.
     * 
     * @return The type.
     */

    public String getType()
    {
        return type;
    }

    /**
     * Sets the id.
     * 
     * @param id
     *            The id to set.
     */

    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * Sets the type.
     * 
     * @param type
     *            The type to set.
     */

    public void setType(String type)
    {
        // Blank input is stored as null (see trim). The same holds for assetDB, status and
        // metadataLocation, but not for assetDBName, externalKey or externalRefURL, which are
        // stored as given.
        this.type = trim(type);
    }

    /**
     * This is the uuid of selected AD in the UI
     * 
     * @return Selected AD uuid in the UI.
     */
    public String getAssetDB()
    {
        return assetDB;
    }

    /**
     * Sets the asset DB for title 
     * @param assetDB AD uuid.
     */
    public void setAssetDB(String assetDB)
    {
        this.assetDB = trim(assetDB);
    }

    /**
     * This determines if a title is having an asset DB associated with it
     * 
     * @return true if when the title has an asset DB associated to it
     */
    public boolean getHasAssetDB()
    {
        // A blank or whitespace-only submission gives false, because setAssetDB stores it as null.
        return (this.assetDB != null && assetDB.length() > 0); 
    }
    
    /**
     * Returns the name of the AD that title is associated with
     * 
     * @return Name of the AD.
     */
    public String getAssetDBName()
    {
        return assetDBName;
    }

    /**
     * Sets the asset DB name associated with title
     * 
     * @param assetDBName Name of the AD.
     */
    public void setAssetDBName(String assetDBName)
    {
        this.assetDBName = assetDBName;
    }
    
    /**
     * Returns the status.
     * 
     * @return The status.
     */

    public String getStatus()
    {
        return status;
    }

    /**
     * Sets the status.
     * 
     * @param status
     *            The status to set.
     */

    public void setStatus(String status)
    {
        this.status = trim(status);
    }

    /**
     * Returns the list of types.
     * 
     * @return The list of types.
     */

    public List<HTMLOption> getTypes()
    {
        return types;
    }

    /**
     * Sets the list of types.
     * 
     * @param types
     *            The list of types to set.
     */

    public void setTypes(List<HTMLOption> types)
    {
        this.types = types;
    }

    /**
     * Returns the list of statuses.
     * 
     * @return The list of statuses.
     */

    public List<HTMLOption> getStatuses()
    {
        return statuses;
    }

    /**
     * Sets the list of statuses.
     * 
     * @param statuses
     *            The list of statuses to set.
     */

    public void setStatuses(List<HTMLOption> statuses)
    {
        this.statuses = statuses;
    }

    /**
     * Returns the list of title data.
     * 
     * @return The list of title data.
     */

    public List<TitleData> getTitlesData()
    {
        return titlesData;
    }

    /**
     * Sets the list of title data.
     * 
     * @param titlesData
     *            The list of title data to set.
     */

    public void setTitlesData(List<TitleData> titlesData)
    {
        this.titlesData = titlesData;
    }

    /**
     * Returns the location of the metadata file.
     * 
     * @return The location of the metadata file.
     */

    public String getMetadataLocation()
    {
        return metadataLocation;
    }

    /**
     * Sets the location of the metadata data file.
     * 
     * @param metadataLocation
     *            The location of the metadata data file.
     */

    public void setMetadataLocation(String metadataLocation)
    {
        this.metadataLocation = trim(metadataLocation);
    }

    /**
     * Returns the list of unmapped files.
     * 
     * @return The list of unmapped files.
     */

    public List<HTMLOption> getUnmappedFiles()
    {
        return unmappedFiles;
    }

    /**
     * Sets the list of unmapped files.
     * 
     * @param unmappedFiles
     *            The list of unmapped files.
     */

    public void setUnmappedFiles(List<HTMLOption> unmappedFiles)
    {
        this.unmappedFiles = unmappedFiles;
    }
    
    /**
     * @return List of Asset Databases
     */
    public List<HTMLOption> getAssetDBs()
    {
        return assetDBs;
    }

    /**
     * Sets the AD list.
     * @param assetDBs List of AD.
     */
    public void setAssetDBs(List<HTMLOption> assetDBs)
    {
        this.assetDBs = assetDBs;
    }

    /**
     * Return the title data value with specified name.
     * 
     * @param name
     *            The title data name.
     * @return The value of the title data with the specified name, or null
     *         when the name can't be found.
     */

    public TitleData getTitleData(String name)
    {
        if (titlesData != null)
        {
            TitleData td;
            
            for (Iterator<TitleData> i = titlesData.iterator(); i.hasNext();)
            {
                td = (TitleData)i.next();
                
                // The first entry with a matching name wins, so later duplicates are never
                // returned. A null name matches nothing. An entry whose own name is null throws
                // NullPointerException.
                if (td.getName().equals(name))
                {
                    return td;
                }
            }
        }

        return null;
    }

    /**
     * Add the title data to the list of title data.
     * 
     * @param td
     *            The title data to add.
     */

    public void addTitleData(TitleData td)
    {
        // The setter may have stored null, so the list is recreated on demand. The other add
        // methods do the same.
        if (titlesData == null)
        {
            titlesData = new ArrayList<TitleData>();
        }

        titlesData.add(td);
    }

    /**
     * Add the HTML option to the list of types.
     * 
     * @param type
     *            The html option to add.
     */

    public void addType(HTMLOption type)
    {
        if (types == null)
        {
            types = new ArrayList<HTMLOption>();
        }

        types.add(type);
    }

    /**
     * Add the HTML option to the list of statuses.
     * 
     * @param status
     *            The html option to add.
     */

    public void addStatus(HTMLOption status)
    {
        if (statuses == null)
        {
            statuses = new ArrayList<HTMLOption>();
        }

        statuses.add(status);
    }

    /**
     * Add the file to the unmapped files list.
     * 
     * @param filePath
     *            The file path to add.
     */

    public void addUnmappedFile(String filePath)
    {
        if (unmappedFiles == null)
        {
            unmappedFiles = new ArrayList<HTMLOption>();
        }

        // The raw path is wrapped in an option, and duplicates are kept.
        unmappedFiles.add(new HTMLOption(filePath));
    }

    /**
     * Add the Asset DB to the asset DB list
     * 
     * @param assetDB AD to add.
     * 
     */
    public void addAssetDB(HTMLOption assetDB)
    {
        if (assetDBs == null)
        {
            assetDBs = new ArrayList<HTMLOption>();
        }
        
        assetDBs.add(assetDB);
    }
    
    /**
     * Has the title been approved.
     * 
     * @return True if the status is approved.
     */

    public boolean isStatusApproved()
    {
        // status must be the exact, case-sensitive name of a TitleStatus constant. Any other
        // non-blank value makes valueOf throw IllegalArgumentException. Only null or blank returns
        // false without a lookup.
        if (status != null && status.trim().length() > 0 && TitleStatus.valueOf(status) == TitleStatus.APPROVED)
        {
            return true;
        }

        return false;
    }

    /**
     * Is the title editable.
     * 
     * @return True if the title is editable.
     */

    public boolean isEditable()
    {
        // Either an associated asset DB or approved status makes the title read-only.
        return (!getHasAssetDB() && !isStatusApproved());
    }

    /**
     * @return the external identifier as a string
     */
    public String getExternalKey()
    {
        return externalKey;
    }

    /**
     * @param extenalKey the external identifier to set
     */
    public void setExternalKey(String extenalKey)
    {
        // Stored untrimmed, unlike type and status.
        this.externalKey = extenalKey;
    }

    /**
     * @return the externalRefURL
     */
    public String getExternalRefURL()
    {
        return externalRefURL;
    }

    /**
     * @param externalRefURL the externalRefURL to set
     */
    public void setExternalRefURL(String externalRefURL)
    {
        this.externalRefURL = externalRefURL;
    }
    
    /**
     * @return the title
     */
    public Title getTitle()
    {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(Title title)
    {
        this.title = title;
    }

    /**
     * @return the titleActivity
     */
    public TitleActivity getTitleActivity()
    {
        return titleActivity;
    }

    /**
     * @param titleActivity the titleActivity to set
     */
    public void setTitleActivity(TitleActivity titleActivity)
    {
        this.titleActivity = titleActivity;
    }
    
    /**
     * @param s
     * @return the trimmed string, or null if the string is empty or null 
     */
    private String trim(String s)
    {
        // Setters use this so blank input is stored as null, never as "". For example, "  x "
        // becomes "x", and "" or "   " becomes null.
        if (s == null)
        {
            return null;
        }
        
        String result = s.trim();
        
        if (result.length() == 0)
        {
            result = null;
        }
        return result;
    }

    /**
     * @return the titleDeleted
     */
    public boolean getTitleDeleted()
    {
        return titleDeleted;
    }

    /**
     * @param titleDeleted the titleDeleted to set
     */
    public void setTitleDeleted(boolean titleDeleted)
    {
        this.titleDeleted = titleDeleted;
    }
    
}
