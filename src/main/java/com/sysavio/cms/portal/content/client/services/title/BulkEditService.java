package com.sysavio.cms.portal.content.client.services.title;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.rpc.title.ContentClassCheck;
import com.sysavio.cms.portal.content.client.rpc.title.ContentClassCheckAsync;
import com.sysavio.cms.portal.content.client.rpc.title.ContentClassCheckResponse;
import com.sysavio.cms.portal.content.client.tab.list.TitleListPanel;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bulk edit service, which shows the details of the selected titles when they all belong to one content class
 */
public class BulkEditService implements ITitleService
{
    private static final Map<String, String> SERVICE_ACTION_PARAMETERS = new HashMap<String, String>();

    static
    {
        SERVICE_ACTION_PARAMETERS.put("TITLE_TYPE", "MASTER");
        SERVICE_ACTION_PARAMETERS.put("UPDATE_TYPE", "MULTIPLE");
    }

	/**
	 * A reference to the content constants
	 */
	private ContentConstants displayConstants;
	
	/**
	 * The common RPC service to verify if all the titles belong to the same content class
	 */
	private static final ContentClassCheckAsync checker = GWT.create(ContentClassCheck.class);
	
	private TitleListPanel view;
	
	/**
	 * The ids of the title that are selected when launching this service
	 */
	private List<Long> titleIds = null;
	
	/**
	 * The content class id that is verified by the service and will be used to show the title details
	 */
	private long contentClassId = 0;

	private BusyIndicator busyIndicator;
	
	public BulkEditService()
	{
		this.displayConstants = (ContentConstants) GWT.create(ContentConstants.class);
		busyIndicator = new BusyIndicator();
	}

	@Override
	public void execute(final List<Long> titleIds, String serviceParameter, IActionInput actionInput, final AsyncCallback<IOperationResult> callback)
	{
		// Hidden in both callback branches, so every outcome of the check clears it.
		busyIndicator.center();
		//Ensure all titles selected, belong to the same content class
		this.checker.titlesAreOfTheSameContentClass(titleIds, new NeptuneAsyncCallback<ContentClassCheckResponse>()
		{
			public void onNeptuneFailure(Throwable caught)
			{
				busyIndicator.hide();
				callback.onFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(ContentClassCheckResponse result)
			{
				busyIndicator.hide();
				// An empty selection is reported only when the server check succeeds; a failed
				// check always yields the content class error, even with no titles.
				if(titleIds.size() > 0 && result.isSuccess())
				{
					contentClassId = result.getContentClassId();
					callback.onSuccess(new BulkEditResult());
				}
				else if (!result.isSuccess())
				{
					callback.onFailure(new RuntimeException(displayConstants.bulkEditServiceContentClassError()));
				}
				else
				{
					callback.onFailure(new RuntimeException(displayConstants.bulkdEditServiceTileSelectionError()));
				}
			}
		});
		// Set before any callback can run, because GWT RPC callbacks fire only after execute
		// returns; gotoResultPage reads it.
		this.titleIds  = titleIds;
	}

	@Override
	public String getDescription()
	{
		return displayConstants.bulkEditServiceDescription();
	}

	@Override
	public String getName()
	{
		return displayConstants.bulkEditServiceName();
	}

	/**
	 * The source view must be a TitleListPanel. execute must already have succeeded, so that
	 * titleIds and contentClassId hold the checked selection.
	 */
	public void gotoResultPage(IOperationResult result, IView sourceView)
	{
		view  = (TitleListPanel)sourceView;
		view.showTitleDetails(titleIds, contentClassId);
	}

	@Override
	public void getServiceParameters(IActionInput actionInput, NeptuneAsyncCallback<List<String>> callback)
	{
		// There are no parameters to choose, and null is passed rather than an empty list.
		callback.onSuccess(null);
	}

	@Override
	public boolean getConfirmation()
	{
		return false;
	}

	@Override
	public boolean isSelected(ViewInput input)
	{
		return false;
	}

    /**
     * The kinds of titles (TITLE_TYPE) and of selection (UPDATE_TYPE) this action applies to.
     */
    @Override
    public Map<String, String> getServiceActionParameters()
    {
        return SERVICE_ACTION_PARAMETERS;
    }

    @Override
    public boolean needTitlesTobeSelected()
    {
        return true;
    }
}
