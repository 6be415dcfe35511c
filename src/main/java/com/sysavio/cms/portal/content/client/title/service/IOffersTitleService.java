/*
 * Declares the synchronous GWT RPC contract for linking titles to offers. It covers searching
 * referenced and offer titles, adding and removing titles, paging referenced title ids and
 * fetching search column definitions.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.model.UISearchResult;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiPageInfo;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/content/title/IOffersTitleService")
public interface IOffersTitleService extends RemoteService {
    
    public UISearchResult getReferenceTitles(boolean metadataChanged, List<Long> titleIds ) throws NeptuneException;
    
    public void addTitlesToOffer(List<Long> titleIds, Long offerId) throws NeptuneException;
    
    public void removeTitleFromOffer(Long titleId, Long offerId) throws NeptuneException;

    public void removeTitleListFromOffer(List<Long> titleIds, Long offerId) throws NeptuneException;

    public List<Long> getReferencedTitleIdList(UiPageInfo pageInfo, Long offerId) throws NeptuneException;

    /**
     * Unlike most methods here, this one and the two selected-adding-titles methods declare no
     * NeptuneException, so a server error from them cannot reach the client as that checked type.
     */
    public Long getTotalRefTitleCountByOfferId(Long offerId);

    public void parseSelectedTitlesToOfferMetadata(List<Long> titleIds) throws NeptuneException;
    
    public List<Long> getSelectedAddingTitles();
    
    public void clearSelectedAddingTitles();
    
    public UISearchResult getOfferTitles( boolean metadataChanged, Long offerId ) throws NeptuneException;
    
    public List<UiColumn> getRefTitleSearchColumns() throws NeptuneException;
    
    public List<UiColumn>  getInPlaceSearchColumns() throws NeptuneException;
    
}
