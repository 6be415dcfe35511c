/*
 * Shows the current alerts as an HTML table inside a portlet and keeps the table up to date.
 * Attaching the portlet to the document starts a repeating timer and loads the alerts at once, and
 * detaching stops the timer. Each load calls the alert service asynchronously, replaces the
 * container's contents with one row per alert, and puts the shown and total counts in the title.
 * Each row's text is a localized message filled with escaped parts of the alert, with the date
 * linked to its schedule when the user may view schedules, and is then cut to a maximum visible
 * length.
 */
package com.sysavio.cms.pmm.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Timer;
import com.sysavio.cms.pmm.client.i18n.ContentConstants;
import com.sysavio.cms.pmm.client.i18n.ContentMessages;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.Portlet;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

public class AlertListPortlet extends Portlet {

    private NeptuneSecurity security;

    private VerticalContainer container;
    private IListAlertsAsync service;
    private ContentConstants constants;
    private ContentMessages messages;
    private String dateFormat;
    private int maxLength;
    private Timer refreshTimer;
    private int refreshPeriod;
    
    private String TITLE_NAMES_DELIMITER = ":";
    private String STATUS_BEGINNING_DELIMITER = "(";
    private String STATUS_ENDING_DELIMITER = ")";
    private String TRUNCATED_MSG_SUFFIX = "...";
    private int ALERT_TEXT_MAX_LENGTH = 255;
    private String SCHEDULE_BOOKMARK_URL = "#PMM.Schedule?scheduleId=";
    private String ALERT_ROW_BORDER_STYLE = "border-bottom: outset 1px";
    
    public AlertListPortlet(NeptuneSecurity security, int refreshTimeMillis, String dateFormat, String maxLength) {
        super("ALERT_LIST");
        this.security = security;
        this.refreshPeriod = refreshTimeMillis;
        this.service = (IListAlertsAsync) GWT.create(IListAlerts.class);
        this.constants = (ContentConstants) GWT.create(ContentConstants.class);
        this.messages = (ContentMessages) GWT.create(ContentMessages.class);
        this.dateFormat = dateFormat;
        // An absent or empty setting falls back to 255; any other value must be numeric, since
        // Integer.valueOf throws otherwise.
        this.maxLength = (maxLength != null && !maxLength.isEmpty())? Integer.valueOf(maxLength) : ALERT_TEXT_MAX_LENGTH;
        setTitle(constants.alertsTitle());
        setDisplayName(constants.alertsTitle());
        container = new VerticalContainer();
        container.setStyleName("portlet-alerts-alertRow");
        add(container);
        
        refreshTimer = new Timer() {
            @Override
            public void run() {
                reload();
            }
        };
        // Setup refresh timer
        EventHandler handler = new EventHandler();
        addDocumentAttachHandler(handler);
        addDocumentDetachHandler(handler);
    }

    /**
     * Fetches the alerts and rebuilds the whole view on success; a failure is ignored, so the rows
     * from the last successful load stay on screen until the next tick.
     */
    private void reload() {
        service.getAlerts(new NeptuneAsyncCallback<AlertList>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
            }
            @Override
            public void onNeptuneSuccess(AlertList alertList) {
                container.clear();
                // For example, 5 alerts returned out of 12 known gives the localized title
                // followed by " (5/12)".
                setTitle(constants.alertsTitle() + " (" + alertList.getAlerts().size() + "/" + alertList.getTotalAlerts() + ")");
                String alertMsg;
                HTMLWidget html = new HTMLWidget();
                html.setStyleName("portlet-alerts-text");
                StringBuilder rows = new StringBuilder();
                for (Alert alert : alertList.getAlerts()) {
                    alertMsg = prepareScheduleHTML(alert);
                    // The cell content is inserted as markup, which is why each alert part is
                    // escaped before it reaches the message.
                    rows.append("<tr><td style='" + ALERT_ROW_BORDER_STYLE + "'>" + alertMsg + "</td></tr>");
                }
                html.setHTML("<table>" + rows.toString() + "</table>");
                container.add(html);
                AlertListPortlet.this.update();
            }
        });
    }

    /**
     * Builds one row's text: escapes the titles, formatted date, status and entity name, picks the
     * pitch-schedule or planner message, and makes the date a link to the schedule bookmark when
     * the user holds SCHEDULE_VIEW.
     */
    private String prepareScheduleHTML(Alert alert) {
        
        String dateLink = "";
        int allowedInvisibleTextLength = 0;
        String alertMsg;
        String titles = SafeHtmlUtils.htmlEscape(getTitles(alert.getText()));
        DateTimeFormat dateFormatter = DateTimeFormat.getFormat(dateFormat);
        String date = SafeHtmlUtils.htmlEscape(dateFormatter.format(alert.getDate()));
        String status = SafeHtmlUtils.htmlEscape(getStatus(alert));
        String entityName = alert.getEntityName() == null ? null : SafeHtmlUtils.htmlEscape(alert.getEntityName());
            
        if (!security.isUserInRole(PermissionManager.SCHEDULE_VIEW)) {
            if (alert.isPitchSchedule()) {
                alertMsg =  messages.pitchScheduleAlert(status, date, entityName, titles);
            } else {
                alertMsg = messages.plannerAlert(date, entityName, titles);
            }
        } else {
            dateLink = "<a href='" + SCHEDULE_BOOKMARK_URL + alert.getScheduleId() + "'>" + date + "</a>";
            // Length of the anchor markup around the date; it is part of the string but not of
            // what the user sees, so the length check subtracts it.
            allowedInvisibleTextLength = dateLink.length() - date.length();
            if (alert.isPitchSchedule()) {
                alertMsg =  messages.pitchScheduleAlert(status, dateLink, entityName, titles);
            } else {
                alertMsg = messages.plannerAlert(dateLink, entityName, titles);
            }
        }
        
        // Example: maxLength 255, 40 characters of link markup and a 300-character message give
        // 260 visible characters, so the cut index is 255 - 3 + 40 = 292, then "..." is appended.
        if (alertMsg.length() - allowedInvisibleTextLength > maxLength) {
            int visibleTextLength = maxLength - TRUNCATED_MSG_SUFFIX.length()  + allowedInvisibleTextLength;
            alertMsg = alertMsg.substring(0, visibleTextLength);
            alertMsg += TRUNCATED_MSG_SUFFIX;
        }
        
        return alertMsg;
    }
    
    /**
     * Takes the text between the first "(" and the first ")", e.g. "Failed" from "Schedule
     * (Failed): T1"; planner alerts get an empty status. Expects ")" to follow "(".
     */
    private String getStatus(Alert alert) {
        
        if (!alert.isPitchSchedule()) {
            return "";
        }
        
        return alert.getText().substring(alert.getText().indexOf(STATUS_BEGINNING_DELIMITER) + 1,
                alert.getText().indexOf(STATUS_ENDING_DELIMITER));
        
    }
    
    /**
     * Everything after the first ":", e.g. " T1, T2" from "Schedule (Failed): T1, T2"; without a
     * colon indexOf gives -1, so the whole text is returned.
     */
    private String getTitles(String text) {
        return text.substring(text.indexOf(TITLE_NAMES_DELIMITER) + 1);
    }
    
    private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler {

        @Override
        public void onAttach(DocumentAttachEvent event) {
            // GWT cancels any earlier schedule of this timer before repeating, so reattaching
            // starts no second cycle; the immediate reload avoids waiting one period.
            refreshTimer.scheduleRepeating(refreshPeriod);
            reload();
        }

        @Override
        public void onDetach(DocumentDetachEvent event) {
            refreshTimer.cancel();
        }
    }
}
