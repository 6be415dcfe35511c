/*
 * getServiceParameters fetches every title list from the RPC service and formats each one with
 * PARAMETER_SEPARATOR. The user's pick comes back as the titleList string of executeAddAssets,
 * which parses the id back out, checks that some asset is chosen and calls the service. On success
 * it hands gotoResultPage a result that holds the list id and any spec.
 */
package com.sysavio.cms.portal.content.titlelist.client.services;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.titlelist.client.i18n.TitleListConstants;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleLists;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListService;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListServiceAsync;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleAssetActionService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.TitleListActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Title action that adds the selected assets of the selected titles to a title list. Its
 * parameter is the title list, offered as "id: name"; afterwards the title list is shown.
 */
public class AddAssetToTitleList implements ITitleAssetActionService {

	/**
	 * Shared by getServiceParameters, which writes it between id and name, and executeAddAssets,
	 * which cuts the id off before it, so changing it here keeps both in step.
	 */
	private static final String PARAMETER_SEPARATOR = ": ";

	private TitleListConstants displayConstants = GWT.create(TitleListConstants.class);
	private ITitleListServiceAsync service = GWT.create(ITitleListService.class);

	/** assets must be chosen: the title list takes assets, not whole titles */
	public void execute(List<Long> titleIds, String titleList, IActionInput input, AsyncCallback<IOperationResult> callback) {
		callback.onFailure(new IllegalArgumentException(displayConstants.assetSelectionRequired()));
	}

	public void executeAddAssets(Map<Long, List<Long>> selectedTitlesAssetsMapping, String titleList,
			IActionInput input, final AsyncCallback<IOperationResult> callback) {
		final long titleListId;
		try {
			// Takes the text before the first separator as the id: "42: News" gives "42", then 42.
			// A null string, a missing separator (indexOf returns -1, so substring throws) or a
			// non-numeric id all raise RuntimeException subtypes, which are caught below.
			titleListId = Long.parseLong(titleList.substring(0, titleList.indexOf(PARAMETER_SEPARATOR)).trim());
		} catch (RuntimeException e) {
			callback.onFailure(new IllegalArgumentException(displayConstants.assetSelectionRequired()));
			return;
		}
		// True if any title maps to a non-null, non-empty asset list: {1=[], 2=[7]} passes, while
		// {1=[]} or an empty map fails here, before any RPC.
		boolean hasAssets = false;
		for (List<Long> assets : selectedTitlesAssetsMapping.values()) {
			hasAssets |= assets != null && !assets.isEmpty();
		}
		if (!hasAssets) {
			callback.onFailure(new IllegalArgumentException(displayConstants.assetSelectionRequired()));
			return;
		}
		// Only a TitleListActionInput carries a spec. For any other input, including null, it
		// stays null and gotoResultPage leaves it out of the token.
		final String spec = input instanceof TitleListActionInput ? ((TitleListActionInput) input).getSpec() : null;
		service.addAssetsToTitleList(titleListId, selectedTitlesAssetsMapping, new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneSuccess(Void result) {
				// The result carries the list id and spec on to gotoResultPage.
				callback.onSuccess(new AddAssetToTitleListResult(spec, titleListId));
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				callback.onFailure(caught);
			}
		});
	}

	/** shows the title list the assets went to */
	public void gotoResultPage(IOperationResult result, IView sourceView) {
		AddAssetToTitleListResult added = (AddAssetToTitleListResult) result;
		// For list 42 with spec S the token is Content.TitleLists.View?titleListId=42&spec=S.
		// History.newItem adds it to the browser history and, by default, fires the history change
		// event.
		StringBuilder token = new StringBuilder("Content.TitleLists.View?titleListId=").append(added.getTitleListId());
		if (added.getSpec() != null) {
			token.append("&spec=").append(added.getSpec());
		}
		History.newItem(token.toString());
	}

	/** the title lists, as "id: name" */
	public void getServiceParameters(IActionInput input, final NeptuneAsyncCallback<List<String>> callback) {
		// Asks for lists from index 0 with a count of Integer.MAX_VALUE so that all of them are
		// offered, ordered on name.
		service.getTitlelists(0, Integer.MAX_VALUE, "name", true, new NeptuneAsyncCallback<UiTitleLists>() {
			@Override
			public void onNeptuneSuccess(UiTitleLists result) {
				List<String> parameters = new ArrayList<String>();
				// A null list set yields an empty parameter list rather than a failure.
				if (result.getLists() != null) {
					for (UiTitleList list : result.getLists()) {
						parameters.add(list.getKey().getId() + PARAMETER_SEPARATOR + list.getName());
					}
				}
				callback.onSuccess(parameters);
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				callback.onFailure(caught);
			}
		});
	}

	public Map<String, String> getServiceActionParameters() {
		return null;
	}

	public String getName() {
		return displayConstants.addAssetToTitleListServiceName();
	}

	public String getDescription() {
		return displayConstants.addAssetToTitleListServiceDescription();
	}

	public boolean getConfirmation() {
		return false;
	}

	public boolean isSelected(ViewInput inputData) {
		return true;
	}

	public boolean needTitlesTobeSelected() {
		return true;
	}
}
