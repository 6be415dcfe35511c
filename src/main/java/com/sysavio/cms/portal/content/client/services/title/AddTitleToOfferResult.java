package com.sysavio.cms.portal.content.client.services.title;

import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;

import java.util.List;

/**
 * Result of adding titles to an offer: the offer title and the titles that were added to it.
 */
public class AddTitleToOfferResult implements IOperationResult
{
    private Long offerTitleId;
    private List<Long> titleIds;

    public AddTitleToOfferResult()
    {
    }

    public AddTitleToOfferResult(Long offerTitleId, List<Long> titleIds)
    {
        this.offerTitleId = offerTitleId;
        this.titleIds = titleIds;
    }

    public Long getOfferTitleId()
    {
        return offerTitleId;
    }

    public List<Long> getTitleIds()
    {
        return titleIds;
    }

    /**
     * The result is shown by opening the offer title, so it carries no message.
     */
    @Override
    public String getMessage()
    {
        return null;
    }
}
