package com.sysavio.cms.portal.content.client.model.portlet.modified;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * Transfer object for GWT RPC. IsSerializable needs the public no-argument constructor kept. The
 * list passed to setMetadata or the constructor is stored as given, and isOffer may be null.
 */
public class ModifiedTitleRecord implements IsSerializable
{
	/**
     * The titleId for this record.
     */
    private long titleId;
    
    /**
     * The list of TitleMetadata for this record.
     */
    private List<TitleMetadata> metadata;
    
    /**
     * The title status.
     */
    private String status;
    
    /**
     * The last modified time.
     */
    private String lastModifiedTime;
    
    /**
     * Represents whether the title is a Title or OfferableTitle
     */
    private Boolean isOffer;
    
    /**
     * Create a new instance of ModifiedTitleRecord.
     */
    public ModifiedTitleRecord()
    {
    }

    /**
     * @return titleId
     */
    public long getTitleId()
    {
        return titleId;
    }
    
    /**
     * @return isOffer
     */
    public Boolean getIsOffer()
    {
        return isOffer;
    }
    
    /**
     * @param isOffer
     */
    public void setIsOffer(Boolean isOffer)
    {
        this.isOffer = isOffer;
    }

    /**
     * @param titleId
     */
    public void setTitleId(long titleId)
    {
        this.titleId = titleId;
    }

    /**
     * @return metadata
     */
    public List<TitleMetadata> getMetadata()
    {
        return metadata;
    }

    /**
     * @param metadata
     */
    public void setMetadata(List<TitleMetadata> metadata)
    {
        this.metadata = metadata;
    }
    
    /**
     * @return status
     */
    public String getStatus()
    {
    	return status;
    }
    
    /**
     * @param status
     */
    public void setStatus(String status)
    {
    	this.status = status;
    }
    
    /**
     * @return lastModifiedTime
     */
    public String getLastModifiedTime()
    {
    	return lastModifiedTime;
    }
    
    /**
     * @param lastModifiedTime
     */
    public void setLastModifiedTime(String lastModifiedTime)
    {
    	this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * Stores every argument as given, including the metadata list reference and a possibly null
     * isOffer.
     */
    public ModifiedTitleRecord(long titleId, List<TitleMetadata> metadata, String status, String lastModifiedTime)
    {
    	this(titleId, metadata, status, lastModifiedTime, null);
    }

    public ModifiedTitleRecord(long titleId, List<TitleMetadata> metadata, String status, String lastModifiedTime, Boolean isOffer)
    {
    	this.titleId = titleId;
    	this.metadata = metadata;
    	this.status = status;
    	this.lastModifiedTime = lastModifiedTime;
    	this.isOffer = isOffer;
    }
    
}
