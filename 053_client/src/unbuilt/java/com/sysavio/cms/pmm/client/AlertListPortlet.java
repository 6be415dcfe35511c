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
 * The Portlet implementation for displaying a list of recent alerts of schedule
 * changes received from PLANNER or PITCH.
 * 
 */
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
	
	/**
	 * Alert text is parsed with these delimiters: the status sits between the first "(" and the
	 * first ")", and the titles follow the first ":".
	 */
	private String TITLE_NAMES_DELIMITER = ":";
	private String STATUS_BEGINNING_DELIMITER = "(";
	private String STATUS_ENDING_DELIMITER = ")";
	private String TRUNCATED_MSG_SUFFIX = "...";
	private int ALERT_TEXT_MAX_LENGTH = 255;
	private String SCHEDULE_BOOKMARK_URL = "#PMM.Schedule.View?scheduleId=";
	// TODO: this style needs to be external to java code
	private String ALERT_ROW_BORDER_STYLE = "border-bottom: outset 1px"; 


	/**
	 * Creates the portlet.
	 * 
	 * @param security The user's security credentials.
	 * @param refreshTimeMillis The time (in milliseconds) between each retrieval of alerts from the server.
	 * @param dateFormat The pattern used to format the alert date.  This pattern maps to one used by the com.google.gwt.i18n.client.DateTimeFormat object.
	 * @param maxLength The maximum length of the alert text for display.
	 */
	public AlertListPortlet(NeptuneSecurity security, int refreshTimeMillis, String dateFormat, String maxLength){
		super("ALERT_LIST");

		this.security = security;
		
		this.refreshPeriod = refreshTimeMillis;
		
		this.service = (IListAlertsAsync)GWT.create(IListAlerts.class);
		
		this.constants = (ContentConstants)GWT.create(ContentConstants.class);
		
		this.messages = (ContentMessages)GWT.create(ContentMessages.class);
		
		this.dateFormat = dateFormat;
		
		// A null or empty setting falls back to 255. A non-numeric value makes Integer.valueOf
		// throw out of the constructor.
		this.maxLength = (maxLength != null && !maxLength.isEmpty()) ? Integer.valueOf(maxLength) : ALERT_TEXT_MAX_LENGTH;
		
		setTitle(constants.alertsTitle());
		setDisplayName(constants.alertsTitle());
		
		container = new VerticalContainer();
		container.setStyleName("portlet-alerts-alertRow");
		add(container);
		
		// The timer is only started in onAttach, so nothing polls the server before the portlet is
		// on the page.
		refreshTimer = new Timer(){
			public void run(){
				reload();
			}
		};

		EventHandler handler = new EventHandler();
		addDocumentAttachHandler(handler);
		addDocumentDetachHandler(handler);
	}
	
	
	/**
	 * Retrieves the latest set of alerts from the server.
	 */
	private void reload(){
		service.getAlerts(new NeptuneAsyncCallback<AlertList>(){
			@Override
			public void onNeptuneFailure(Throwable caught){
			}
			
			@Override
			public void onNeptuneSuccess(AlertList alertList){
				// Clearing first makes each reload replace the previous rows instead of adding to
				// them.
				container.clear();
				
				// Shows the count returned over the server's total; for example, 5 returned of 40
				// appends " (5/40)" to the title.
				setTitle(constants.alertsTitle() 
						+ " (" + alertList.getAlerts().size()
						+ "/" + alertList.getTotalAlerts() + ")");
				
				HTMLWidget html = new HTMLWidget();
				html.setStyleName("portlet-alerts-text");
				
				StringBuilder rows = new StringBuilder();
				for(Alert alert: alertList.getAlerts()){
					String alertMsg = prepareScheduleHTML(alert);
					
					rows.append("<tr><td style='" + ALERT_ROW_BORDER_STYLE + "'>"
							+ alertMsg
							+ "</td></tr>");
				}
				
				html.setHTML("<table>" + rows.toString() + "</table>");
				
				container.add(html);
			}
		});
	}
	

	/**
	 * Prepares schedule displayed HTML : filling out messages templates, setting links etc. 
	 * @param alert {@link Alert}
	 * @return String schedule's HTML
	 */
	private String prepareScheduleHTML(Alert alert) {
		String alertMsg, dateLink = "";
		int allowedInvisibleTextLength = 0;
		
		// Text fields are escaped because the rows go in through setHTML. The date comes from the
		// formatter and is inserted as is.
		String titles = escape(getTitles(alert.getText()));
		DateTimeFormat dateFormatter = DateTimeFormat.getFormat(dateFormat);
		String date = dateFormatter.format(alert.getDate());
		String status = escape(getStatus(alert));
		String entityName = escape(alert.getEntityName());
		
		// Users without SCHEDULE_VIEW get a plain date; the others get the date wrapped in a link
		// to the schedule view.
		if (!security.isUserInRole(PermissionManager.SCHEDULE_VIEW)) {
			if (alert.isPitchSchedule()) {
				alertMsg = messages.pitchScheduleAlert(status, date, entityName, titles);
			} else {
				alertMsg = messages.plannerAlert(date, entityName, titles);
			}
		} else {
			// Preparing linked date, though it is not yet added to text
			dateLink = "<a href='" + SCHEDULE_BOOKMARK_URL + alert.getScheduleId() + "'>" + date + "</a>";
			// This counts the link markup around the date, which does not show on screen. It is
			// added back to the cut position so truncation counts visible text.
			allowedInvisibleTextLength = dateLink.length() - date.length();
			
			if (alert.isPitchSchedule()) {
				alertMsg = messages.pitchScheduleAlert(status, dateLink, entityName, titles);
			} else {
				alertMsg = messages.plannerAlert(dateLink, entityName, titles);
			}
		}

		// Check if the text length is greater than what is configured. Not counting the invisible HTML link length.
		if ((alertMsg.length() - allowedInvisibleTextLength) > maxLength) {
			// For example, with no link and maxLength 255, the first 252 characters are kept and
			// "..." brings the total back to 255.
			int visibleTextLength = maxLength - TRUNCATED_MSG_SUFFIX.length() + allowedInvisibleTextLength;
			alertMsg = alertMsg.substring(0, visibleTextLength);
			alertMsg += TRUNCATED_MSG_SUFFIX;
		}
		
		return alertMsg;
	}

	/**
	 * Escapes text for inclusion in HTML; null stays null.
	 */
	private String escape(String text) {
		return text == null ? null : SafeHtmlUtils.htmlEscape(text);
	}

	
	/**
	 * Returns PITCH status of provided Alert message. Supposed to be executed for PITCH alerts only. 
	 * @param alert
	 * @return PITCH status as String; empty String for PLANNER message, because it doesn't have status in alert text.
	 */
	private String getStatus(Alert alert) {
		// getStatus runs for every alert, and planner alerts return an empty status.
		if (!alert.isPitchSchedule()) {
			return "";
		}
		return alert.getText().substring(alert.getText().indexOf(STATUS_BEGINNING_DELIMITER) + 1,
				alert.getText().indexOf(STATUS_ENDING_DELIMITER));
	}

	
	/**
	 * Returns titles substring from provided alert message.
	 * @param text
	 * @return titles as String.
	 */
	private String getTitles(String text) {
		// With no ":" present, indexOf gives -1, so the whole text is returned.
		return text.substring(text.indexOf(TITLE_NAMES_DELIMITER) + 1);
	}
	
	
	private final class EventHandler implements DocumentAttachHandler, DocumentDetachHandler{
		
		@Override
		public void onAttach(DocumentAttachEvent event){
			// The immediate reload fills the list without waiting a full period for the first
			// tick.
			refreshTimer.scheduleRepeating(refreshPeriod);
			
			reload();
		}

		@Override
		public void onDetach(DocumentDetachEvent event){
			// Detaching stops polling, and a later attach starts it again.
			refreshTimer.cancel();
		}
	}

}
