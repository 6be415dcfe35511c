/*
 * Builds a collapsible form for choosing a work-order template, a priority and the template's job
 * parameters, and fills it from three asynchronous service calls. The template list and the
 * metadata tree load independently. Parameter fields are built by showParams, and on the initial
 * load and after entity or association changes that happens only once a metadata tree has arrived,
 * because each field widget is given that tree. A request counter drops parameter responses
 * overtaken by a newer selection. A pending-load counter and a flag delay the refresh after an
 * association change until the template list has also reloaded.
 */
package com.ericsson.cms.scheduling.ui.client.detailsPage;

import com.ericsson.cms.scheduling.ui.client.common.Common;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingConstants;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingMessages;
import com.ericsson.cms.scheduling.ui.client.common.UiProcessPriority;
import com.ericsson.cms.scheduling.ui.client.data.UITemplateVariable;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerServiceAsync;
import com.ericsson.cms.scheduling.ui.client.widgets.MetadataFieldWidget;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.FormContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.MultiTaskBusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.DisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecutionInfoWidget extends Composite {

	private static final String IMAGE = "neptune_framework/images/information_black_16px.svg";
	private static final String PRIORITY_INFO_TEXT = "priority-info-text";
	private static final String PRIORITY_ICON_SPACING = "priority-icon-spacing";
	private IUISchedulerServiceAsync service = GWT.create(IUISchedulerService.class);
	private I18nSchedulingConstants constants = new I18nSchedulingConstants();
	private I18nSchedulingMessages messages = new I18nSchedulingMessages();
	private String entityType;
	private boolean associatedWithTitles;
	private UiMetadataTree metadataTree;
	private MultiTaskBusyIndicator busyIndicator = new MultiTaskBusyIndicator();
	private ListBoxWidget<String> templateListBox;
	private ListBoxWidget<String> priorityListBox;
	private SimpleContainer paramsContainer;
	private ImageWidget toolTipImage;
	private LabelWidget priorityToolTipLabel;
	/**
	 * Keys are variable names and values are their input widgets, including auto-mapped variables
	 * that get no visible row; showParams empties it on every call.
	 */
	private Map<String, MetadataFieldWidget> paramWidgetsMap = new HashMap<String, MetadataFieldWidget>();
	/**
	 * Null until the first parameter response, and null again if a response has no variables;
	 * validate reads it together with paramWidgetsMap.
	 */
	private List<UITemplateVariable> params;
	/**
	 * Raised on every showParams call; each response compares the id it captured with this value.
	 */
	private int paramsRequestId;
	/**
	 * Counts template-list requests still in flight; it is raised before each request and lowered
	 * on both success and failure.
	 */
	private int pendingTemplateLoads;
	/**
	 * Set when a metadata tree arrives after an association change, so the parameter refresh runs
	 * once the template list is ready too.
	 */
	private boolean showParamsAfterTemplates;

	public ExecutionInfoWidget(String entityType, boolean associatedWithTitles,
			final String templateName, String priority, final Map<String, String> paramValues) {
		this.entityType = entityType;
		this.associatedWithTitles = associatedWithTitles;
		DisclosureContainer disclosurePanel = new RoundedDisclosureContainer(constants.executeWorkOrder(), true);
		disclosurePanel.addStyleName("scheduler-disclosureContainer");
		VerticalContainer sectionContainer = new VerticalContainer();
		disclosurePanel.add(sectionContainer);
		
		FormContainer templatePriorityForm = new FormContainer(HorizontalContainer.ALIGN_CENTER);
		templateListBox = new ListBoxWidget<String>();
		
		templatePriorityForm.addRow(constants.template(), templateListBox, true);
		HorizontalContainer priorityContainer = new HorizontalContainer();
		priorityListBox = new ListBoxWidget<String>();
		
		for (UiProcessPriority property : UiProcessPriority.values()) { 
			priorityListBox.addItem(property.toString(), property.toString());
		}
		
		// The rules entry carries the value "_rules" rather than a priority name, so getPriority
		// returns that marker when it is chosen.
		priorityListBox.addItem(constants.priorityAssignByRules(), "_rules");
		priorityListBox.setSelectedItem(priority);
		
		toolTipImage = new ImageWidget(IMAGE);
		toolTipImage.setTitle(constants.priorityInformation());
		toolTipImage.setVisible(true);
		toolTipImage.addStyleName(PRIORITY_ICON_SPACING);
		
		// Toggles the explanation label; the label is assigned below, before any click can happen.
		toolTipImage.addClickHandler(new ClickHandler()	{

			@Override
			public void onClick(ClickEvent event) {
				
				if(priorityToolTipLabel.isVisible())  {
					priorityToolTipLabel.setVisible(false);
				} else {
					priorityToolTipLabel.setVisible(true);
				}
			}
		});

		priorityToolTipLabel = new LabelWidget(constants.priorityInformation());
		priorityToolTipLabel.setVisible(false);
		priorityToolTipLabel.addStyleName(PRIORITY_INFO_TEXT);
		
		priorityContainer.add(priorityListBox);
		priorityContainer.add(toolTipImage);
		priorityContainer.add(priorityToolTipLabel);
		
		templatePriorityForm.addRow(constants.priority(), priorityContainer, true);
		sectionContainer.add(templatePriorityForm);

		LabelWidget jobParamsHeading = new LabelWidget(constants.jobParameters());
		sectionContainer.add(jobParamsHeading);
		paramsContainer = new SimpleContainer();
		sectionContainer.add(paramsContainer);

		// A user's template change rebuilds the fields with no prefilled values.
		templateListBox.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				showParams(templateListBox.getSelectedItem(), null);
			}
		});

		// Both requests start at once; the initial fields use the caller's values once the tree
		// arrives, whether or not the template list has loaded yet.
		loadTemplates(templateName, associatedWithTitles);
		loadMetadataTree(new Command() {
			@Override
			public void execute() {
				showParams(templateName, paramValues);
			}
		});

		initWidget(disclosurePanel);
	}

	private void loadTemplates(final String selectedTemplate, final boolean associatedWithTitles) {
		busyIndicator.center();
		pendingTemplateLoads++;
		service.getTemplates(associatedWithTitles, new NeptuneAsyncCallback<List<String>>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				pendingTemplateLoads--;
				Window.alert(messages.failedGetTemplateList(Common.getFailureMessageSuffix(caught)));
				// Failure still calls showDeferredParams, so a refresh waiting on this load is not
				// left pending.
				showDeferredParams();
			}

			@Override
			public void onNeptuneSuccess(List<String> templates) {
				// Replaces the whole list, then reselects the previous template.
				templateListBox.clear();
				for (String template : templates) {
					templateListBox.addItem(template, template);
				}
				templateListBox.setSelectedItem(selectedTemplate);
				pendingTemplateLoads--;
				showDeferredParams();
				busyIndicator.hide();
			}
		});
	}
	
	/**
	 * Old fields are removed before the request, so the area stays empty while the new template's
	 * variables load.
	 */
	private void showParams(final String templateName,final Map<String, String> paramValues) {
		paramsContainer.clear();
		paramWidgetsMap.clear();
		if (params != null) {
			params.clear();
		}
		// The counter is raised before the null check, so clearing the selection also invalidates
		// earlier in-flight requests.
		final int requestId = ++paramsRequestId;
		if (templateName == null) {
			return;
		}
		busyIndicator.center();
		service.getStartVariablesForTemplate(templateName, associatedWithTitles, 
			new NeptuneAsyncCallback<List<UITemplateVariable>>() {
				@Override
				public void onNeptuneFailure(Throwable caught) {
					busyIndicator.hide();
					Window.alert(messages.failedGetParamsOfTemplate(templateName 
							+ Common.getFailureMessageSuffix(caught)));
				}
				@Override
				public void onNeptuneSuccess(List<UITemplateVariable> variables) {
					// Example: choosing A gives id 1, then choosing B gives id 2. If A's reply
					// arrives last, 1 != 2 and it is ignored.
					if (requestId != paramsRequestId) {
						busyIndicator.hide();
						return;
					}
					params = variables;
					if (variables != null) {
						FormContainer paramsForm = new FormContainer(HorizontalContainer.ALIGN_CENTER);
						paramsContainer.setWidget(paramsForm);
						for (UITemplateVariable var : variables) {
							MetadataFieldWidget treeWidget = new MetadataFieldWidget(true);
							treeWidget.setVisibleLength(50);
							treeWidget.setMetadataTree(metadataTree);
							paramWidgetsMap.put(var.getName(), treeWidget);
							// Auto-mapped variables get the "_autoMapped" marker first.
							if (var.isAutoMapped()) {
								treeWidget.setValue("_autoMapped");
							}
							// Supplied values are applied after the marker; for a name missing
							// from the map this passes null.
							if (paramValues != null) {
								treeWidget.setValue(paramValues.get(var.getName()));
							}
							// Auto-mapped widgets stay in paramWidgetsMap, so getWoMappingParams
							// reports their value, but they get no form row.
							if (!var.isAutoMapped()) {
								paramsForm.addRow(var.getDisplayName(), treeWidget, var.isRequired());
							}
						}
					}
					busyIndicator.hide();
				}
			});
	}

	/**
	 * Reloads the tree for the new entity type, then rebuilds the current template's fields and
	 * discards any values entered.
	 */
	public void setEntityType(String entityType) {
		this.entityType = entityType;
		loadMetadataTree(new Command() {
			@Override
			public void execute() {
				showParams(templateListBox.getSelectedItem(), null);
			}
		});
	}

	/**
	 * The parameter refresh needs both reloads. Whichever of the tree callback and the template
	 * callback finishes last triggers showDeferredParams with the flag set and the count at zero.
	 */
	public void setAssociatedWithTitles(boolean associatedWithTitles) {
		this.associatedWithTitles = associatedWithTitles;
		loadTemplates(templateListBox.getSelectedItem(), associatedWithTitles);
		loadMetadataTree(new Command() {
			@Override
			public void execute() {
				showParamsAfterTemplates = true;
				showDeferredParams();
			}
		});
	}

	/**
	 * Runs the refresh once and clears the flag, so a later template load does not repeat it.
	 */
	private void showDeferredParams() {
		if (pendingTemplateLoads == 0 && showParamsAfterTemplates) {
			showParamsAfterTemplates = false;
			showParams(templateListBox.getSelectedItem(), null);
		}
	}

	/**
	 * The command runs only on success; on failure the fields are not rebuilt and the previous
	 * tree stays in use.
	 */
	private void loadMetadataTree(final Command command) {
		busyIndicator.center();
		service.getWOMappingMetadataTree(
			entityType, associatedWithTitles, new NeptuneAsyncCallback<UiMetadataTree>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				Window.alert(messages.failedGetWorkOrderMappingMetadataTree(entityType, associatedWithTitles 
						+ Common.getFailureMessageSuffix(caught)));
			}

			@Override
			public void onNeptuneSuccess(UiMetadataTree result) {
				metadataTree = result;
				// The command runs before the indicator is hidden, so a call it starts keeps the
				// indicator showing.
				command.execute();
				busyIndicator.hide();
			}
		});
	}

	/**
	 * Returns one message per problem and an empty list when the form is complete.
	 */
	public List<String> validate() {
		List<String> messageList = new ArrayList<String>();
		if (Common.isBlank(getTemplateName())) {
			messageList.add(messages.templateNameIsRequired());
		}
		if (Common.isBlank(getPriority())) {
			messageList.add(messages.priorityIsRequired());
		}
		if (params != null) {
			for (UITemplateVariable var : params) {
				// A widget exists for every variable in params, because both are filled in the
				// same response handler.
				if (var.isRequired() && Common.isBlank(paramWidgetsMap.get(var.getName()).getValue())) {
					messageList.add(messages.jobParamIsRequired(var.getDisplayName()));
				}
			}
		}
		return messageList;
	}

	public String getTemplateName() {
		return templateListBox.getSelectedItem();
	}

	public String getPriority()  {
		return priorityListBox.getSelectedItem();
	}

	/**
	 * Blank values are left out, while auto-mapped values such as the marker are included.
	 */
	public Map<String, String> getWoMappingParams() {
		Map<String, String> params = new HashMap<String, String>();
		for (Map.Entry<String, MetadataFieldWidget> entry : paramWidgetsMap.entrySet()) {
			String value = entry.getValue().getValue();
			if (!Common.isBlank(value)) {
				params.put(entry.getKey(), value);
			}
		}
		return params;
	}

	@Override
	protected void onUnload() {
		super.onUnload();
		// Hides every indicator still showing, since callbacks that arrive after removal would
		// otherwise leave them on screen.
		busyIndicator.hideAll();
	}
}
