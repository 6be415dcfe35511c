/*
 * Turns anchor changes of the schedule menu entry into frame loads: "Create?..." opens the create
 * page with the rest as its query, an anchor not starting with "?" opens the default URL, and a
 * query anchor opens the titles of the named schedule.
 */
package com.sysavio.cms.pmm.client;

import com.google.gwt.core.client.GWT;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.AutosizeFrame;

public class ScheduleAnchorChangeListener implements WidgetMenuItem.AnchorChangeListener {
    
    private String url;
    private AutosizeFrame frame;
    private String specification;
    private final String PREFIX = "?";
    private final String CREATE = "Create?";
    private final String URL_PARAMETER_SEPARATOR = "&";
    private final String PARAMETER_VALUE_SEPARATOR = "=";
    private final String SCHEDULE_ID = "scheduleId";
    private final String SPECIFICATION = "spec";

    public ScheduleAnchorChangeListener(String url, AutosizeFrame frameContainer, String spec) {
        this.url = url;
        this.frame = frameContainer;
        this.specification = spec;
    }

    @Override
    public void anchorChanged(String anchor) {
        if (anchor.startsWith(CREATE)) {
            // "Create?a=1" becomes /pmm/createschedule.do?a=1.
            showFrame("/pmm/createschedule.do?" + anchor.substring(CREATE.length()));
        } else if (!anchor.startsWith(PREFIX)) {
            showFrame(url);
        } else {
            String spec ="";
            String scheduleId = "";
            anchor = anchor.isEmpty() ? anchor : anchor.substring(1);
            // Example: "?scheduleId=7&spec=abc" yields scheduleId 7 and spec abc; names match
            // ignoring case, and a later repeat of a name overwrites an earlier one.
            String[] parameters = anchor.split(URL_PARAMETER_SEPARATOR);
            for (String p: parameters) {
                String[] nameValue = p.split(PARAMETER_VALUE_SEPARATOR);
                // parameters without a value are ignored
                if (nameValue.length < 2) {
                    continue;
                }
                if (nameValue[0].equalsIgnoreCase(SPECIFICATION)) {
                    spec = nameValue[1];
                } else if (nameValue[0].equalsIgnoreCase(SCHEDULE_ID)) {
                    scheduleId = nameValue[1];
                }
            }
            // A query without spec falls back to the spec given to the constructor.
            spec = spec.isEmpty() ? specification : spec;
            // Without a scheduleId the frame is left as it is.
            if (!scheduleId.isEmpty()) {
                String url = "/pmm/scheduletitles.do?" + SCHEDULE_ID + PARAMETER_VALUE_SEPARATOR + scheduleId + URL_PARAMETER_SEPARATOR +
                        SPECIFICATION + PARAMETER_VALUE_SEPARATOR + spec;
                showFrame(url);
            }
        }
    }

    /**
     * The /pmm pages belong to the console's own web application, so the URL is taken relative
     * to the host page's folder.
     */
    private void showFrame(String frameURL) {
        frame.setVisible(true);
        // Dropping the leading "/" joins the path onto the base URL, which already ends in one.
        frame.setUrl(GWT.getHostPageBaseURL() + frameURL.substring(1));
    }
}
