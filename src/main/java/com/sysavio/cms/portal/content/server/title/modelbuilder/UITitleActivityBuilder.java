/*
 * Fills a UITitleActivity with the current and the historical workflow activity of one title. The
 * service returns each list separately, and each entry's workflow process is mapped to a
 * UIActivityItem. Start times, and for historical entries end times, are formatted with the date
 * format taken from preferences under a fixed key.
 */
package com.sysavio.cms.portal.content.server.title.modelbuilder;

import com.sysavio.cms.portal.content.client.title.model.activity.UIActivityItem;
import com.sysavio.cms.portal.content.client.title.model.activity.UITitleActivity;
import com.sysavio.cms.portal.content.server.infoprovider.PreferenceProvider;
import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivity;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivityType;
import com.sysavio.watchpoint.pmm.title.ITitleActivityService;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.WorkflowTemplate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class UITitleActivityBuilder {

    ITitleActivityService activityManger;
    private static final String DATE_FORMAT_KEY = "ContentComponent.portlets.dateFormat";
    /**
     * Created per builder, and asked for the date format on every build call.
     */
    PreferenceProvider preferenceProvider = new PreferenceProvider();

    public UITitleActivityBuilder(ITitleActivityService activityManger) {
        this.activityManger = activityManger;
    }

    /**
     * titleId must not be null, because it is unboxed with longValue. One DateFormat is shared by
     * both lists within a call.
     */
    public void buildActivityItemsForTitle(Long titleId, UITitleActivity uiActivity) {

        // Get the date format
        DateFormat dateFormat = preferenceProvider.getDateFormat(DATE_FORMAT_KEY);
        uiActivity.setTitleId(titleId);
        List<ITitleActivity> curActivityList = activityManger.getActivity(titleId.longValue(), TitleActivityType.CURRENT);
        List<UIActivityItem> UIcurActivityList = new ArrayList<UIActivityItem>();

        for (ITitleActivity curActivity : curActivityList) {
            UIActivityItem activityItem = new UIActivityItem();
            WorkflowProcess wf = curActivity.getWorkflowProcess();

            // Items are keyed by the workflow process id, not by the activity entry.
            activityItem.setWorkOrderId(wf.getId());

            // Do we want to generate the dates here, or pass them down to the UI and generate them there
            activityItem.setStartTime(dateFormat.format(wf.getStart()));
            // The status is the enum constant name of the root token's status, and the current
            // task is the name of the node that token is at.
            activityItem.setStatus(wf.getRootToken().getStatus().name());
            activityItem.setCurrentTask(wf.getRootToken().getCurrentNode().getName());
            WorkflowTemplate template = wf.getProcessDefinition();
            activityItem.setTemplate(template.getFullName());
            UIcurActivityList.add(activityItem);
        }
        uiActivity.setCurrentItems(UIcurActivityList);

        List<UIActivityItem> UIhistActivityList = new ArrayList<UIActivityItem>();

        // The historical list is built the same way as the current one, but each item also gets an
        // end time.
        List<ITitleActivity> histActivityList = activityManger.getActivity(titleId.longValue(), TitleActivityType.HISTORICAL);
        for (ITitleActivity histActivity : histActivityList) {
            UIActivityItem activityItem = new UIActivityItem();
            WorkflowProcess wf = histActivity.getWorkflowProcess();
            activityItem.setWorkOrderId(wf.getId());
            activityItem.setStartTime(dateFormat.format(wf.getStart()));
            // Only historical items set an end time, so current items leave it unset.
            activityItem.setEndTime(dateFormat.format(wf.getEnd()));
            activityItem.setStatus(wf.getRootToken().getStatus().name());
            activityItem.setCurrentTask(wf.getRootToken().getCurrentNode().getName());
            WorkflowTemplate template = wf.getProcessDefinition();
            activityItem.setTemplate(template.getFullName());
            UIhistActivityList.add(activityItem);
        }

        uiActivity.setHistoryItems(UIhistActivityList);

    }

}
