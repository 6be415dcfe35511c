package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiPageInfo;

import java.util.List;

/**
 * Async version of the IOffersTitleService interface.
 * 
 * 
 */
public interface IOffersTitleServiceAsync {

    /**
     * @param allowClearAll
     * @param selectedKeys
     * @param asyncCallback
     * @see com.sysavio.cms.portal.content.client.title.service.IOffersTitleService#getReferenceTitles(boolean,
     *      List)
     */
    void getReferenceTitles(boolean allowClearAll, List<Long> selectedKeys,
            AsyncCallback<UISearchResult> asyncCallback);

    /**
     * @param selectedKeys
     * @param offerId
     * @param asyncCallback
     * @see com.sysavio.cms.portal.content.client.title.service.IOffersTitleService#addTitlesToOffer(java.util.List,
     *      java.lang.Long)
     */
    void addTitlesToOffer(List<Long> selectedKeys, Long offerId,
            AsyncCallback<Void> asyncCallback);

    /**
     * @param selectedTitleIds
     * @param offerId
     * @param asyncCallback
     * @see com.sysavio.cms.portal.content.client.title.service.IOffersTitleService#removeTitleListFromOffer(java.util.List,
     *      java.lang.Long)
     */
    void removeTitleListFromOffer(List<Long> selectedTitleIds, Long offerId,
            AsyncCallback<Void> asyncCallback);

    /**
     * @param offerReferendeTitleId
     * @param offerId
     * @param asyncCallback
     * @see com.sysavio.cms.portal.content.client.title.service.IOffersTitleService#removeTitleFromOffer(java.lang.Long,
     *      java.lang.Long)
     */
    void removeTitleFromOffer(Long offerReferendeTitleId, Long offerId,
            AsyncCallback<Void> asyncCallback);

    /**
     * @param offer
     * @param asyncCallback
     * @see com.sysavio.cms.portal.content.client.title.service.IOffersTitleService#parseSelectedTitlesToOfferMetadata(java.util.List)
     */
    void parseSelectedTitlesToOfferMetadata(List<Long> offer,
            AsyncCallback<Void> asyncCallback);

    /**
     * @param asyncCallback
     * @see com.sysavio.cms.portal.content.client.title.service.IOffersTitleService#getSelectedAddingTitles()
     */
    void getSelectedAddingTitles(AsyncCallback<List<Long>> asyncCallback);

    /**
     * @param pageInfo
     * @param selectedOfferId - the selected OfferId
     * @param asyncCallback
     * @see com.sysavio.cms.portal.content.client.title.service.IOffersTitleService#getReferencedTitleIdList(com.sysavio.cms.portal.ui.title.client.model.search.UiPageInfo,
     *      java.lang.Long)
     */
    void getReferencedTitleIdList(UiPageInfo pageInfo, Long selectedOfferId,
            AsyncCallback<List<Long>> asyncCallback);

    /**
     * @param offerId
     * @param asyncCallback
     * @see com.sysavio.cms.portal.content.client.title.service.IOffersTitleService#getTotalRefTitleCountByOfferId(java.lang.Long)
     */
    void getTotalRefTitleCountByOfferId(Long offerId,
            AsyncCallback<Long> asyncCallback);

    /**
     * @param asyncCallback
     * @see com.sysavio.cms.portal.content.client.title.service.IOffersTitleService#clearSelectedAddingTitles()
     */
    void clearSelectedAddingTitles(AsyncCallback<Void> asyncCallback);

    /**
     * @param b
     * @param offerId
     * @param asyncCallback
     * @see com.sysavio.cms.portal.content.client.title.service.IOffersTitleService#getOfferTitles(boolean,
     *      java.lang.Long)
     */
    void getOfferTitles(final boolean b, Long offerId,
            AsyncCallback<UISearchResult> asyncCallback);

    /**
     * @param asyncCallback
     * @see com.sysavio.cms.portal.content.client.title.service.IOffersTitleService#getRefTitleSearchColumns()
     */
    void getRefTitleSearchColumns(AsyncCallback<List<UiColumn>> asyncCallback);
    /**
     * InPlaceSearch Columns
     * 
     * @param asyncCallback
     */
    void getInPlaceSearchColumns(AsyncCallback<List<UiColumn>> asyncCallback);
}
