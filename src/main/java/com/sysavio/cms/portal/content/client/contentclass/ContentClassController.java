/*
 * Turns each request of the content class screens into one asynchronous call on the view service
 * and routes the answer back into the shared view. Every method follows the same pattern. It shows
 * the busy indicator, makes the call, and in either callback hides the indicator before showing
 * the result or reporting the failure with that request's ContentClassCommand. Calls do not wait
 * for each other, so their callbacks run in the order the answers arrive.
 */
package com.sysavio.cms.portal.content.client.contentclass;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.content.client.contentclass.model.SaveStatus;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassPartner;
import com.sysavio.cms.portal.content.client.contentclass.service.IContentClassViewService;
import com.sysavio.cms.portal.content.client.contentclass.service.IContentClassViewServiceAsync;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.Collection;
import java.util.List;

/**
 * Runs the requests of the content class screens against the content class view service and
 * shows their results, or their failures, in the view.
 */
public class ContentClassController implements IContentClassController {

	/**
	 * Single view that receives every result and every error from all callbacks of this
	 * controller.
	 */
	private final ContentClassView view;
	/**
	 * Async proxy of the RPC service, created once for each controller.
	 */
	private final IContentClassViewServiceAsync service = (IContentClassViewServiceAsync) GWT
			.create(IContentClassViewService.class);

	public ContentClassController(ContentClassView view) {
		this.view = view;
	}

	@Override
	public void getContentClassList() {
		// Each request shows the indicator here and both of its callbacks hide it first, so no
		// answer, success or failure, leaves it visible.
		view.showBusyIndicator();
		service.getContentClassListWithoutMetadata(new NeptuneAsyncCallback<List<UIContentClass>>() {
			@Override
			public void onNeptuneSuccess(List<UIContentClass> result) {
				view.hideBusyindicator();
				view.showContentClassListView(result);
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				view.hideBusyindicator();
				// The command lets the view tell a failed list load from other failures; the
				// message is the exception's localized text.
				view.onError(ContentClassCommand.List, caught.getLocalizedMessage());
			}
		});
	}

	@Override
	public void getNewContentClass() {
		view.showBusyIndicator();
		service.getNewContentClass(new NeptuneAsyncCallback<UIContentClass>() {
			@Override
			public void onNeptuneSuccess(UIContentClass result) {
				view.hideBusyindicator();
				view.showContentClassNewView(result);
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				view.hideBusyindicator();
				// Creating a new content class fails under the Get command, the same as loading an
				// existing one, so the view cannot tell the two apart.
				view.onError(ContentClassCommand.Get, caught.getLocalizedMessage());
			}
		});
	}

	@Override
	public void getContentClass(long id) {
		view.showBusyIndicator();
		service.getContentClassById(id, new NeptuneAsyncCallback<UIContentClass>() {
			@Override
			public void onNeptuneSuccess(UIContentClass result) {
				view.hideBusyindicator();
				view.showContentClassEditView(result);
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				view.hideBusyindicator();
				view.onError(ContentClassCommand.Get, caught.getLocalizedMessage());
			}
		});
	}

	@Override
	public void getContentClassPartner(long contentClassId, long partnerId) {
		view.showBusyIndicator();
		service.getContentClassPartner(contentClassId, partnerId, new NeptuneAsyncCallback<UIContentClassPartner>() {
			@Override
			public void onNeptuneSuccess(UIContentClassPartner result) {
				view.hideBusyindicator();
				view.showContentClassPartnerEditView(result);
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				view.hideBusyindicator();
				view.onError(ContentClassCommand.GetPartner, caught.getLocalizedMessage());
			}
		});
	}

	/**
	 * Saves the content class after the server has validated its partner overrides; validation
	 * errors are shown instead of saving.
	 */
	@Override
	public void saveContentClass(UIContentClass contentClass) {
		view.showBusyIndicator();
		service.saveAndValidateContentClass(contentClass, new NeptuneAsyncCallback<SaveStatus>() {
			@Override
			public void onNeptuneSuccess(SaveStatus result) {
				view.hideBusyindicator();
				// A non-null, non-empty errors collection goes to onCCPError and the save callback
				// is skipped; null or empty errors count as success, e.g. an empty list reaches
				// onAfterContentClassSave.
				if (result.errors != null && !result.errors.isEmpty()) {
					view.onCCPError(result.errors);
				} else {
					// The id comes from the server's SaveStatus rather than from the object that
					// was sent.
					view.onAfterContentClassSave(result.contentClassId);
				}
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				view.hideBusyindicator();
				view.onError(ContentClassCommand.Save, caught.getLocalizedMessage());
			}
		});
	}

	@Override
	public void saveContentClassPartner(UIContentClassPartner contentClassPartner) {
		view.showBusyIndicator();
		// The partner save returns nothing, so the view learns only that the save finished, with
		// no id or status.
		service.saveContentClassPartner(contentClassPartner, new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneSuccess(Void result) {
				view.hideBusyindicator();
				view.onAfterContentClassPartnerSave();
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				view.hideBusyindicator();
				view.onError(ContentClassCommand.SavePartner, caught.getLocalizedMessage());
			}
		});
	}

	/**
	 * Deletes the content classes and shows the list that remains.
	 */
	@Override
	public void deleteContentClasses(Collection<Long> ids) {
		view.showBusyIndicator();
		// The service answers with the remaining list, so the list view is refreshed in the same
		// round trip without a separate getContentClassList call.
		service.deleteContentClassesById(ids, new NeptuneAsyncCallback<List<UIContentClass>>() {
			@Override
			public void onNeptuneSuccess(List<UIContentClass> result) {
				view.hideBusyindicator();
				view.showContentClassListView(result);
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				view.hideBusyindicator();
				view.onError(ContentClassCommand.Delete, caught.getLocalizedMessage());
			}
		});
	}
}
