/*
 * Swaps the content of one container to match the menu anchor: the schedule list, an empty form
 * for a new schedule, or a form filled from a job fetched by its numeric id. The anchor listener
 * feeds respondToAnchor, which picks the screen, and showSchedule parses the id and fetches the
 * job asynchronously before building the form. ScheduleDetailsPanel validates the form locally,
 * checks the name with the service only when it changed, copies the form into the job, saves it
 * and then returns to the Scheduler.View history token. setSecurity must be called before any
 * anchor is handled, since both the choice of screen and the form's editability read the security
 * object.
 */
package com.ericsson.cms.scheduling.ui.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import com.ericsson.cms.scheduling.ui.client.common.Common;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingConstants;
import com.ericsson.cms.scheduling.ui.client.common.I18nSchedulingMessages;
import com.ericsson.cms.scheduling.ui.client.common.UiInvalidScheduleException;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleInfo;
import com.ericsson.cms.scheduling.ui.client.data.ScheduleType;
import com.ericsson.cms.scheduling.ui.client.data.UIWOJob;
import com.ericsson.cms.scheduling.ui.client.detailsPage.EntityAssociationWidget;
import com.ericsson.cms.scheduling.ui.client.detailsPage.ExecutionInfoWidget;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerService;
import com.ericsson.cms.scheduling.ui.client.service.IUISchedulerServiceAsync;
import com.ericsson.cms.scheduling.ui.client.widgets.SchedulingWidget2;
import com.ericsson.cms.scheduling.ui.client.widgets.SchedulingWidgetConfig;
import com.ericsson.cms.scheduling.ui.client.widgets.SchedulingWidgetFactory;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The Scheduler > View screen: the list of schedules (no anchor), the creation of a schedule
 * (anchor "Create") or a schedule shown for editing (anchor "?id=" and the scheduler job id).
 */
public class SchedulerView implements WidgetFactory {

    /**
     * Compared after trimming and dropping one leading dot; a user without the create role who
     * asks for it gets the list instead.
     */
    private static final String CREATE = "Create";
    /**
     * The text after this prefix must parse as a long, e.g. "?id=42" loads job 42; anything else
     * shows the invalid-id label.
     */
    private static final String ID_PARAM = "?id=";

    /**
     * The only widget getInstance hands out; every screen is put into it with setWidget, replacing
     * whatever was shown before.
     */
    private final SimpleContainer basePanel = new SimpleContainer();
    private NeptuneSecurity security;

    public SchedulerView() {
        basePanel.setStyleName("scheduler-basePanel");
    }

    @Override
    public Widget getInstance() {
        return basePanel;
    }

    @Override
    public void release(Widget widget) {
        // Empties the container; the next anchor change puts a new screen into it.
        basePanel.clear();
    }

    public void setSecurity(NeptuneSecurity security) {
        this.security = security;
    }

    /**
     * Returns a new listener on each call, and each one routes anchors to respondToAnchor of this
     * view.
     */
    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
        return new WidgetMenuItem.AnchorChangeListener() {
            @Override
            public void anchorChanged(String anchor) {
                respondToAnchor(anchor);
            }
        };
    }

    /**
     * A null anchor becomes empty and shows the list. Examples: ".Create" gives the form for a new
     * schedule when the user has the create role, ".?id=7" calls showSchedule("7"), and "" or any
     * other text shows the list. Only one dot is removed, so "..Create" stays ".Create" and shows
     * the list.
     */
    private void respondToAnchor(String anchor) {
        String rest = anchor == null ? "" : anchor.trim();
        if (rest.startsWith(".")) {
            rest = rest.substring(1);
        }
        if (rest.equals(CREATE) && security.isUserInRole(Permissions.CREATE)) {
            basePanel.setWidget(new ScheduleDetailsPanel(null));
        } else if (rest.startsWith(ID_PARAM)) {
            showSchedule(rest.substring(ID_PARAM.length()));
        } else {
            basePanel.setWidget(new SchedulesListWidget(security));
        }
    }

    /**
     * A parse failure shows the invalid-id text and makes no service call. Otherwise the container
     * keeps its current widget until the answer arrives, then shows the form for the job or a
     * failure label holding the id and the cause's message.
     */
    private void showSchedule(String jobId) {
        final I18nSchedulingMessages messages = new I18nSchedulingMessages();
        final long id;
        try {
            id = Long.parseLong(jobId);
        } catch (NumberFormatException e) {
            basePanel.setWidget(new LabelWidget(messages.invalidId()));
            return;
        }
        IUISchedulerServiceAsync service = GWT.create(IUISchedulerService.class);
        service.getWOJobByJobId(id, new NeptuneAsyncCallback<UIWOJob>() {
            @Override
            public void onNeptuneSuccess(UIWOJob job) {
                basePanel.setWidget(new ScheduleDetailsPanel(job));
            }

            @Override
            public void onNeptuneFailure(Throwable caught) {
                basePanel.setWidget(new LabelWidget(
                        messages.failedGetWorkorderJob(String.valueOf(id), Common.getFailureMessageSuffix(caught))));
            }
        });
    }

    /**
     * The form of one work-order schedule: name, association, schedule rule and the work order
     * it creates. Editable with Scheduler_Modify (Scheduler_Create for a new one).
     */
    private class ScheduleDetailsPanel extends VerticalContainer {

        private final IUISchedulerServiceAsync service = GWT.create(IUISchedulerService.class);
        private final I18nSchedulingConstants constants = new I18nSchedulingConstants();
        private final I18nSchedulingMessages messages = new I18nSchedulingMessages();
        private final MessageArea messageArea = new MessageArea();
        /**
         * The job is edited in place: submit writes the form's values into this object before
         * sending it, for new and existing schedules alike.
         */
        private final UIWOJob job;
        private final TextBoxWidget nameBox = new TextBoxWidget();
        private final CheckBoxWidget titlesBox = new CheckBoxWidget();
        private final EntityAssociationWidget associationWidget;
        private final SchedulingWidget2 schedulingWidget;
        private final ExecutionInfoWidget executionInfoWidget;

        /**
         * A null argument means a new schedule, which gets an empty UIWOJob, needs the create role
         * to be editable and shows the Create heading; for an existing job the edit role chooses
         * between the Edit and View headings. When the form is not editable, the name box and
         * scheduling widget are disabled and no Save button is added.
         */
        ScheduleDetailsPanel(UIWOJob existing) {
            this.job = existing == null ? new UIWOJob() : existing;
            boolean editable = existing == null ? security.isUserInRole(Permissions.CREATE)
                    : security.isUserInRole(Permissions.EDIT);
            ScheduleInfo scheduleInfo = job.getScheduleInfo();
            // The titles checkbox starts ticked only for a schedule of type N_DAYS_FROM_METADATA;
            // a new job has no schedule info, so it starts unticked.
            boolean withTitles = scheduleInfo != null && scheduleInfo.getScheduleType() == ScheduleType.N_DAYS_FROM_METADATA;

            add(messageArea);
            add(new LabelWidget(existing == null ? constants.headingCreate()
                    : (editable ? constants.headingEdit() : constants.headingView())));

            HorizontalContainer nameRow = new HorizontalContainer();
            nameRow.add(Common.getRequiredFieldName(constants.name()));
            // The typing limit comes from the same constant that save checks the trimmed name
            // against.
            nameBox.setMaxLength(constants.maxLengthJobName());
            nameBox.setVisibleLength(constants.maxVisibleLengthJobName());
            nameBox.setText(job.getName());
            nameRow.add(nameBox);
            add(nameRow);

            associationWidget = new EntityAssociationWidget(job.getAssociatedEntityType(), job.getAssociatedEntities());
            add(associationWidget);

            HorizontalContainer titlesRow = new HorizontalContainer();
            titlesRow.add(new LabelWidget(constants.associatedWithTitles()));
            titlesBox.setValue(withTitles);
            titlesRow.add(titlesBox);
            add(titlesRow);

            SchedulingWidgetConfig config = new SchedulingWidgetConfig();
            config.setShowOnDateRow(true);
            config.setShowEveryNDaysRow(true);
            config.setShowOnDayEveryNWeeksRow(true);
            config.setShowNDaysFromMetadataRow(true);
            config.setShowEveryNHourMinsRow(true);
            // All five rule rows are switched on, so the user can pick any of these schedule
            // kinds.
            schedulingWidget = SchedulingWidgetFactory.create2(config);
            schedulingWidget.setScheduleInfo(scheduleInfo);
            add(schedulingWidget);

            executionInfoWidget = new ExecutionInfoWidget(job.getAssociatedEntityType(), withTitles,
                    job.getTemplateName(), job.getPriority(), job.getWoMappingParams());
            add(executionInfoWidget);

            // Changing the association re-targets the execution widget and gives the scheduling
            // widget the metadata tree cached for the newly selected entity type.
            associationWidget.setValueChangeListener(new EntityAssociationWidget.ValueChangeListener() {
                @Override
                public void valueChanged(String selectedEntityType) {
                    executionInfoWidget.setEntityType(selectedEntityType);
                    schedulingWidget.setMetadataTree(SchedulerComponent.metadataTreeCache.get(selectedEntityType));
                }
            });
            // Keeps the execution widget's titles mode in step with the checkbox; the value is
            // compared with TRUE, so a null value counts as unticked.
            titlesBox.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    executionInfoWidget.setAssociatedWithTitles(Boolean.TRUE.equals(titlesBox.getValue()));
                }
            });
            // The listener covers later selections; an existing job's tree is set here from its
            // stored type, while a new job has no type until one is chosen.
            if (job.getAssociatedEntityType() != null) {
                schedulingWidget.setMetadataTree(SchedulerComponent.metadataTreeCache.get(job.getAssociatedEntityType()));
            }

            HorizontalContainer buttons = new HorizontalContainer();
            if (editable) {
                ButtonWidget saveButton = new ButtonWidget(constants.buttonLabelSave());
                saveButton.addClickHandler(new ClickHandler() {
                    @Override
                    public void onClick(ClickEvent event) {
                        save();
                    }
                });
                buttons.add(saveButton);
            }
            schedulingWidget.setEnabled(editable);
            nameBox.setEnabled(editable);
            ButtonWidget cancelButton = new ButtonWidget(constants.buttonLabelCancel());
            cancelButton.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // Leaves without saving; the job object is untouched, because only submit
                    // writes into it.
                    History.newItem("Scheduler.View");
                }
            });
            buttons.add(cancelButton);
            add(buttons);
        }

        /**
         * Collects every problem first (name, association, scheduling widget, execution widget)
         * and shows them together, so no request is sent while any remains. For example, a blank
         * name and no association give two messages joined into one error line.
         */
        private void save() {
            messageArea.reset();
            List<String> problems = new ArrayList<String>();
            // Trimmed, so "  nightly  " is saved as "nightly" and a name made only of spaces
            // counts as missing.
            final String name = nameBox.getText() == null ? "" : nameBox.getText().trim();
            if (name.isEmpty()) {
                problems.add(constants.jobNameIsRequired());
            } else if (name.length() > constants.maxLengthJobName()) {
                problems.add(constants.jobNameCannotBeLonger());
            }
            if (Common.isBlank(associationWidget.getEntityType())) {
                problems.add(messages.associationIsRequired());
            }
            problems.addAll(schedulingWidget.validate());
            problems.addAll(executionInfoWidget.validate());
            if (!problems.isEmpty()) {
                showProblems(problems);
                return;
            }
            // A new job has a null name, so it is always checked; an unchanged name skips the
            // uniqueness round trip and goes straight to submit.
            boolean renamed = job.getName() == null || !job.getName().equals(name);
            if (!renamed) {
                submit(name);
                return;
            }
            // The name check and the save are two separate calls; submit runs only after the
            // service answers that the name is not in use.
            service.isJobNameAlreadyUsed(name, new NeptuneAsyncCallback<Boolean>() {
                @Override
                public void onNeptuneSuccess(Boolean used) {
                    if (Boolean.TRUE.equals(used)) {
                        messageArea.setErrorMessage(constants.jobNameIsAlredayInUse());
                    } else {
                        submit(name);
                    }
                }

                @Override
                public void onNeptuneFailure(Throwable caught) {
                    messageArea.setErrorMessage(messages.failedCheckJobNameUnique(Common.getFailureMessageSuffix(caught)));
                }
            });
        }

        /**
         * Copies every form value into job before the call, so after a failed save job already
         * holds the typed name, and a second Save with that name skips the name check. The
         * associated entities are copied into a fresh HashSet.
         */
        private void submit(String name) {
            job.setName(name);
            job.setAssociatedEntityType(associationWidget.getEntityType());
            job.setAssociatedEntities(new HashSet<Long>(associationWidget.getEntities()));
            job.setScheduleInfo(schedulingWidget.getScheduleInfo());
            job.setTemplateName(executionInfoWidget.getTemplateName());
            job.setPriority(executionInfoWidget.getPriority());
            job.setWoMappingParams(executionInfoWidget.getWoMappingParams());
            // On success it goes to the Scheduler.View token; the saved job that comes back is not
            // used.
            service.save(job, new NeptuneAsyncCallback<UIWOJob>() {
                @Override
                public void onNeptuneSuccess(UIWOJob saved) {
                    History.newItem("Scheduler.View");
                }

                @Override
                public void onNeptuneFailure(Throwable caught) {
                    // A refused schedule lists its reasons through showProblems, in the map's
                    // iteration order; any other failure shows the general save message with the
                    // cause's text.
                    if (caught instanceof UiInvalidScheduleException) {
                        showProblems(new ArrayList<String>(((UiInvalidScheduleException) caught).getReasons().values()));
                    } else {
                        messageArea.setErrorMessage(messages.failedSaveSchedule(Common.getFailureMessageSuffix(caught)));
                    }
                }
            });
        }

        /**
         * Joins the messages with single spaces into one error, e.g. ["A", "B"] becomes "A B"; an
         * empty list sets an empty message.
         */
        private void showProblems(List<String> problems) {
            StringBuilder text = new StringBuilder();
            for (String problem : problems) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(problem);
            }
            messageArea.setErrorMessage(text.toString());
        }
    }
}
