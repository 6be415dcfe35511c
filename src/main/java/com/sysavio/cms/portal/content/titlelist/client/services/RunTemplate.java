/*
 * Turns a chosen processing template into work orders. getServiceParameters offers the template
 * names from the RPC service, and execute sends the selected list ids with the chosen name. It
 * then joins the response's queued and failed ids into one message, which gotoResultPage shows by
 * refreshing the source view.
 */
package com.sysavio.cms.portal.content.titlelist.client.services;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.rpc.WorkOrderCreateResponse;
import com.sysavio.cms.portal.content.titlelist.client.i18n.TitleListConstants;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListServiceAsync;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleListService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ViewInput;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.List;
import java.util.Map;

/**
 * Run template action of the title lists table: queues a work order from the chosen title list
 * processing template for each selected title list, and reports which were queued and which
 * failed.
 */
public class RunTemplate implements ITitleListService {

	private TitleListConstants displayConstants = GWT.create(TitleListConstants.class);

	/** the RPC interface is named in full: the imported ITitleListService is the action interface */
	private ITitleListServiceAsync service = GWT.create(com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListService.class);

	public void execute(List<Long> listIds, String template, IActionInput input, final AsyncCallback<IOperationResult> callback) {
		// A null or blank template fails at once, so no request is sent.
		if (template == null || template.trim().isEmpty()) {
			callback.onFailure(new IllegalArgumentException(displayConstants.titleListRunTemplateTemplateSelectionError()));
			return;
		}
		// listIds are the selected title lists, and template is the name picked from the list that
		// getServiceParameters supplied.
		service.sendWorkOrderCreateMessage(listIds, template, new NeptuneAsyncCallback<WorkOrderCreateResponse>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(WorkOrderCreateResponse result) {
				// With queued 5 and 6 and failure 7 the message reads "<success prefix> 5, 6.
				// <failure prefix> 7 (<its text>)". The ". " separator is added only when a
				// success part is already present.
				StringBuilder message = new StringBuilder();
				if (!result.getQueuedWorkOrders().isEmpty()) {
					message.append(displayConstants.titleListRunTemplateSuccessPrefix()).append(' ');
					appendIds(message, result.getQueuedWorkOrders());
				}
				if (!result.getFailedIds().isEmpty()) {
					if (message.length() > 0) {
						message.append(". ");
					}
					message.append(displayConstants.titleListRunTemplateFailurePrefix()).append(' ');
					boolean first = true;
					for (Map.Entry<Long, String> failed : result.getFailedIds().entrySet()) {
						if (!first) {
							message.append(", ");
						}
						first = false;
						message.append(failed.getKey()).append(" (").append(failed.getValue()).append(')');
					}
				}
				// Only an all-failed response is a failure. A mixed one is a success that carries
				// both parts, and a response with neither is a success with an empty message.
				if (result.getQueuedWorkOrders().isEmpty() && !result.getFailedIds().isEmpty()) {
					callback.onFailure(new RuntimeException(message.toString()));
				} else {
					callback.onSuccess(new RunTemplateResult(message.toString()));
				}
			}
		});
	}

	/**
	 * Writes the ids separated by ", "; an empty list writes nothing.
	 */
	private static void appendIds(StringBuilder sb, List<Long> ids) {
		for (int i = 0; i < ids.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(ids.get(i));
		}
	}

	public String getDescription() {
		return displayConstants.titleListRunTemplateServiceDescription();
	}

	public String getName() {
		return displayConstants.titleListRunTemplateServiceName();
	}

	public void gotoResultPage(IOperationResult result, IView sourceView) {
		// Refreshes the table in place with the result message rather than opening another page.
		sourceView.refresh(result.getMessage());
	}

	/** the parameters are the title list processing templates */
	public void getServiceParameters(IActionInput input, final NeptuneAsyncCallback<List<String>> callback) {
		// The template names are passed to the caller unchanged, and failures are forwarded as
		// they are.
		service.getTemplates(new NeptuneAsyncCallback<List<String>>() {
			@Override
			public void onNeptuneSuccess(List<String> result) {
				callback.onSuccess(result);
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
