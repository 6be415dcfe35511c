package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiPageInfo;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Interface for managing titles referenced by offers.
 * 
 * 
 */
@RemoteServiceRelativePath("service/content/title/" + "IOffersTitleService")
public interface IOffersTitleService extends RemoteService {

    /**
     * Searches and retrieves matching referenced titles.
     * 
     * @param allowClearAll
     *            the allowClearAll flag
     * @param selectedOfferIds
     *            the selected ids
     * @return UISearchResult the search result
     * @throws NeptuneException
     *             if the search parameters is not valid.
     */
    UISearchResult getReferenceTitles(final boolean allowClearAll,
            final List<Long> selectedOfferIds) throws NeptuneException;

    /**
     * Add selected reference titles to an offer.
     * 
     * @param selectedKeys
     * @param offerId
     */
    void addTitlesToOffer(List<Long> selectedKeys, Long offerId)
            throws NeptuneException;

    /**
     * Remove a list of referenced titles from an offer.
     * 
     * @param selectedTitleIds
     * @param offerId
     * @throws NeptuneException
     */
    void removeTitleListFromOffer(List<Long> selectedTitleIds, Long offerId)
            throws NeptuneException;

    /**
     * Remove a title from an offer.
     * 
     * @param offerReferendeTitleId
     * @param offerId
     * @throws NeptuneException
     */
    void removeTitleFromOffer(Long offerReferendeTitleId, Long offerId)
            throws NeptuneException;

    /**
     * If current editing offer is not referencing anything, leave the metadata
     * empty, otherwise parse the metadata of referenced selected titles by
     * ingest sequence.
     * 
     * @param offerId
     * @throws NeptuneException
     */
    void parseSelectedTitlesToOfferMetadata(List<Long> offerId)
            throws NeptuneException;

    /**
     * Get currently adding titles.
     * 
     * @return
     */
    List<Long> getSelectedAddingTitles();

    /**
     * get all referenced title Id List.
     * 
     * @param pageInfo
     * @param selectedOfferId
     * @return
     * @throws NeptuneException
     */
    List<Long> getReferencedTitleIdList(UiPageInfo pageInfo, Long selectedOfferId)
            throws NeptuneException;

    /**
     * Get the number of referenced titles of current offer.
     * 
     * @return Long
     */
    public Long getTotalRefTitleCountByOfferId(Long selectedOfferId);

    /**
     * Clear adding items.
     */
    void clearSelectedAddingTitles();

    /**
     * Load all referenced titles of current offer.
     * 
     * @param b
     * @param selectedOfferId
     * @return
     * @throws NeptuneException
     */
    UISearchResult getOfferTitles(final boolean b, Long selectedOfferId)
            throws NeptuneException;

    /**
     * Get AddingTitleColumns for UISearchResult.
     * 
     * @return List<UiColumn>
     */
    List<UiColumn> getRefTitleSearchColumns();

    /**
     * Unlike getRefTitleSearchColumns, this method declares NeptuneException. GWT RPC can deliver
     * only declared checked exceptions to the async callback's onFailure as their own type.
     */
    List<UiColumn> getInPlaceSearchColumns() throws NeptuneException;
}
