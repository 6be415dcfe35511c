/*
 * Builds a dashboard portlet that lists schedule alerts and reloads them by polling an
 * asynchronous alert service. The constructor sets up the service, the text bundles, the row
 * container and a repeating timer. Attaching the portlet to the document starts the timer and
 * loads at once, and detaching cancels the timer. Each successful load replaces the whole list
 * with one HTML table. Each row comes from prepareScheduleHTML, which takes the status and titles
 * out of the alert text, escapes them and cuts the message to a visible length.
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

/**
 * Portlet for Alerts that contains a list of alerts.
 */
public class AlertListPortlet extends Portlet {
    private NeptuneSecurity security;
    private VerticalContainer container;
    private IListAlertsAsync service;
    private ContentConstants constants;
    private ContentMessages messages;
    private String dateFormat;
    /**
     * Upper bound on the visible characters of one alert message; link markup is not counted
     * against it.
     */
    private int maxLength;
    private Timer refreshTimer;
    private int refreshPeriod;
    
    private String TITLE_NAMES_DELIMITER = ":";
    private String STATUS_BEGINNING_DELIMITER = "(";
    private String STATUS_ENDING_DELIMITER = ")";
    private String TRUNCATED_MSG_SUFFIX = "...";
    /**
     * Used as maxLength when the constructor gets a null or empty string.
     */
    private int ALERT_TEXT_MAX_LENGTH = 255; 
    private String SCHEDULE_BOOKMARK_URL = "#PMM.Schedule.View?scheduleId=";
    private String ALERT_ROW_BORDER_STYLE = "border-bottom: outset 1px";
    
    public AlertListPortlet(NeptuneSecurity security, int refreshTimeMillis,
    							String dateFormat, String maxLength) {
        this.security = security;
        refreshPeriod = refreshTimeMillis;
        service = GWT.create(IListAlerts.class);
        constants = GWT.create(ContentConstants.class);
        messages = GWT.create(ContentMessages.class);
        this.dateFormat = dateFormat;
        // A non-numeric maxLength string makes Integer.valueOf throw here, so the portlet is never
        // built.
        this.maxLength = (maxLength == null || maxLength.isEmpty()) ? ALERT_TEXT_MAX_LENGTH : Integer.valueOf(maxLength);
        
        setTitle(constants.alertsTitle());
        container = new VerticalContainer();
        container.setStyleName("portlet-alerts-alertRow");
        add(container);
        
        // The timer is only created here; EventHandler starts and stops it as the portlet enters
        // and leaves the document.
        refreshTimer = new Timer() {
            public void run() {
                reload();
            }
        };

        EventHandler handler = new EventHandler();
        addDocumentAttachHandler(handler);
        addDocumentDetachHandler(handler);
    }
    
    private void reload() {
        // On failure the previous rows and title stay as they are until a later tick succeeds.
        service.getAlerts(new NeptuneAsyncCallback<AlertList>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                // ignore;
            }

            @Override
            public void onNeptuneSuccess(AlertList alertList) {
                // Clearing first means the rows are rebuilt from this response alone, not added to
                // older ones.
                container.clear();
                // Shows shown/total, for example "(5/12)" when 5 of 12 alerts came back.
                setTitle(constants.alertsTitle() + " (" + alertList.getAlerts().size() + "/" + alertList.getTotalAlerts() + ")");
                
                HTMLWidget html = new HTMLWidget();
                html.setStyleName("portlet-alerts-text");
                StringBuilder rows = new StringBuilder();
                for (Alert alert : alertList.getAlerts()) {
                	String alertMsg = prepareScheduleHTML(alert);
                	rows.append("<tr><td style='" + ALERT_ROW_BORDER_STYLE + "'>" + alertMsg + "</td></tr>");
                }
                html.setHTML("<table>" + rows.toString() + "</table>");
                container.add(html);
            }
        });
    }
    
    /**
     * Picks one of two message templates depending on whether the alert is for a pitch schedule,
     * and wraps the date in a schedule link only for users in Schedules_View.
     * allowedInvisibleTextLength counts the link markup so the length limit applies only to
     * visible text.
     */
    private String prepareScheduleHTML(Alert alert) {
    	String alertMsg;
    	String dateLink = "";
    	int allowedInvisibleTextLength = 0;
    	// Escaping happens before the values go into the message templates, because the result is
    	// set as raw HTML.
    	String titles = SafeHtmlUtils.htmlEscape(getTitles(alert.getText()));
    	String entityName = SafeHtmlUtils.htmlEscape(String.valueOf(alert.getEntityName()));
    	
    	// gets date
    	DateTimeFormat dateFormatter = DateTimeFormat.getFormat(dateFormat);
    	String date = SafeHtmlUtils.htmlEscape(dateFormatter.format(alert.getDate()));
    	
    	// gets status
    	String status = SafeHtmlUtils.htmlEscape(getStatus(alert));

    	// prepare alert message, with or without a link to the schedule
    	if (!security.isUserInRole("Schedules_View")) {
	    	if (alert.isPitchSchedule()) {
	    		// alert for a pitch schedule
	    		alertMsg = messages.pitchScheduleAlert(status, date, entityName, titles);
	    	}
	    	else {
	    		// alert for a planner schedule
	    		alertMsg = messages.plannerAlert(date, entityName, titles);
	    	}
    	}
    	else {
    		dateLink = "<a href='"+ SCHEDULE_BOOKMARK_URL + alert.getScheduleId() + "'>" + date + "</a>";
    		// Number of markup characters the link adds around the visible date.
    		allowedInvisibleTextLength = dateLink.length() - date.length();
	    	if (alert.isPitchSchedule()) {
	    		// alert for a pitch schedule
	    		alertMsg = messages.pitchScheduleAlert(status, dateLink, entityName, titles);
	    	}
	    	else {
	    		// alert for a planner schedule
	    		alertMsg = messages.plannerAlert(dateLink, entityName, titles);
	    	}
    	}
    	
    	// apply size constraints to text that only counts what you see
    	if ((alertMsg.length() - allowedInvisibleTextLength) > maxLength) {
    		// Example: maxLength 255 and a 46-character link overhead. A 320-character message has
    		// 274 visible characters, so it is cut to 255-3+46=298 characters plus "...", which
    		// leaves 255 visible.
    		int visibleTextLength = maxLength - TRUNCATED_MSG_SUFFIX.length() + allowedInvisibleTextLength;
    		alertMsg = alertMsg.substring(0, visibleTextLength);
    		alertMsg += TRUNCATED_MSG_SUFFIX;
    	}
    	return alertMsg;
    }

    private String getStatus(Alert alert) {
        // Only pitch-schedule alerts carry a status; planner alerts get an empty string, which
        // their template does not use.
        if (!alert.isPitchSchedule()) {
            return "";
        }
        // delimiters for status: '(' and ')'
        return alert.getText().substring(alert.getText().indexOf(STATUS_BEGINNING_DELIMITER) + 1,
                        alert.getText().indexOf(STATUS_ENDING_DELIMITER));
    }
    
    // returns the titles part of the alert text
    private String getTitles(String text) {
        // delimiters for Titles: ':' and end of string
        return text.substring(text.indexOf(TITLE_NAMES_DELIMITER) + 1);
    }

    private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler {
        @Override
        public void onAttach(DocumentAttachEvent event) {
            // Repeats every refreshPeriod milliseconds, and reload() is also called at once so the
            // list is not empty until the first tick.
            refreshTimer.scheduleRepeating(refreshPeriod);
            reload();
        }

        @Override
        public void onDetach(DocumentDetachEvent event) {
            // Stops polling while the portlet is off the page; attaching again restarts it.
            refreshTimer.cancel();
        }
    }
}
