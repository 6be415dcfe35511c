/*
 * Adds the selected titles to an offer title as a title action. execute rejects inputs with no
 * offer id, shows a busy indicator and calls the offers RPC. When the call succeeds it alerts the
 * count and passes on a result holding the offer id and the titles. gotoResultPage reads that
 * result to navigate to the offer's reference-titles view, so it expects results produced by
 * execute. isSelected and the check in execute both treat an offer id of 0 as no offer chosen.
 */
package com.sysavio.cms.portal.content.client.services.title;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleService;
import com.sysavio.cms.portal.content.client.title.service.IOffersTitleServiceAsync;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.TitleActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddTitlesToOffer implements ITitleService
{

    private I18nContentConstants                  displayConstants = new I18nContentConstants("content");
    
    /**
     * The RPC proxy is created once per instance and reused for every execute call.
     */
    private IOffersTitleServiceAsync        offerTitleService = (IOffersTitleServiceAsync)GWT.create(IOffersTitleService.class);
    
    private I18nContentMessages messages = new I18nContentMessages();

    /**
     * Static and shared: the action applies only to master titles and accepts multiple titles.
     */
    private static final Map<String,String>  _serviceActionParameters = new HashMap<String,String>();
    
    static {
        _serviceActionParameters.put("TITLE_TYPE", "MASTER"); 
        _serviceActionParameters.put("UPDATE_TYPE", "MULTIPLE");
    }
    
    @Override
    public void execute(List<Long> titleIds, String value, final IActionInput actionInput,
            final AsyncCallback<IOperationResult> callback)
    {
        // Inputs that are not TitleActionInput throw ClassCastException here.
        final TitleActionInput input = (TitleActionInput)actionInput;
        final long offerId = input.getOfferTitleId();
        // 0 means no offer was chosen. The caller gets a failure carrying the localized error, and
        // no RPC is made.
        if (offerId == 0)
        {
            callback.onFailure(new RuntimeException(displayConstants.selectOfferTitleError()));
            return;
        }
        
        final BusyIndicator busyIndicator = new BusyIndicator();
        // Shown before the call and hidden in both callbacks below.
        busyIndicator.center();
        
        offerTitleService.addTitlesToOffer(titleIds, offerId, new NeptuneAsyncCallback<Void>()
        {

            @Override
            public void onNeptuneFailure(Throwable cause)
            {
                // The indicator is hidden on both paths. On failure the error is shown in an
                // alert and passed on to the caller.
                busyIndicator.hide();
                Window.alert(cause.getLocalizedMessage());
                callback.onFailure(cause);
            }

            @Override
            public void onNeptuneSuccess(Void result)
            {
                busyIndicator.hide();
                // The alert reports how many titles were sent; three ids give "3".
                Window.alert(messages.notifySucceedAddReferenced(String.valueOf(titleIds.size())));
                // The offer id is read again from the input, and the same titleIds list is passed
                // on for gotoResultPage.
                callback.onSuccess(new AddTitleToOfferResult(input.getOfferTitleId(), titleIds));
            }
        });
        
    }

    @Override
    public String getDescription()
    {
        return displayConstants.addTitleToOffer();
    }

    @Override
    public String getName()
    {
        return displayConstants.addTitleToOfferServiceName();
    }

    @Override
    public void getServiceParameters(IActionInput input, NeptuneAsyncCallback<List<String>> callback)
    {
        callback.onSuccess(null);
    }

    @Override
    public Map<String, String> getServiceActionParameters()
    {
        return _serviceActionParameters;
    }

    @Override
    public void gotoResultPage(IOperationResult result, IView sourceView) {
        // Builds an anchor from Id and Asset=ReferenceTitles and prefixes it with
        // "Content.Search.". History.newItem then adds the token, which triggers navigation to
        // that view. A result of any type other than AddTitleToOfferResult throws
        // ClassCastException.
        Map<String ,String> map = new HashMap<String, String>();
        map.put("Id",String.valueOf(((AddTitleToOfferResult)result).getOfferTitleId()));
        map.put("Asset","ReferenceTitles");
        String link = new StringBuilder("Content.Search.").append(new AnchorTokenizer().buildAnchor(map)).toString();
        History.newItem(link);
    }

	@Override
	public boolean getConfirmation() {		
		// No confirmation is asked; the RPC starts as soon as the action runs.
		return false;
	}

    @Override
    public boolean isSelected(ViewInput inputData) {
        // Same rule as the check in execute: the action counts as selectable only when an offer id
        // other than 0 is set.
        return inputData.getOfferTitleId()!=0;
    }

	@Override
	public boolean needTitlesTobeSelected() {
		// At least one title must be selected before this action is offered.
		return true;
	}

}
