/*
 * Turns a schedule tab anchor such as "?spec=X&scheduleId=124" into a schedule-titles page shown
 * in an iframe, and shows the base schedule URL for any anchor without a leading "?".
 */
package com.sysavio.cms.pmm.client;

import com.google.gwt.user.client.ui.Panel;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.FrameWidget;

public class ScheduleAnchorChangeListener implements WidgetMenuItem.AnchorChangeListener {
    private String url;
    private Panel frameContainer;
    private String specification;
    
    private final String PREFIX = "?";
    private final String URL_PARAMETER_SEPARATOR = "&"; 
    private final String PARAMETER_VALUE_SEPARATOR = "=";
    
    private final String SCHEDULE_ID = "scheduleId";
    private final String SPECIFICATION = "spec";
    
    public ScheduleAnchorChangeListener(String url, Panel frameContainer, String spec) {
        this.url = url;
        this.frameContainer = frameContainer;
        this.specification = spec;
    }

    /**
     * @param anchor Ex: ?spec=SpecName&scheduleId=124 or ?scheduleId=124
     */
    @Override
    public void anchorChanged(String anchor) {
    	if (!anchor.startsWith(PREFIX)) {    		
    		showFrame(url);
    		return;
    	}
    	
    	String spec = "";
		String scheduleId = "";;
		
		// Drops the leading "?" so the first parameter name is not "?spec".
		anchor = (anchor.isEmpty()) ? anchor : anchor.substring(1);
    	String[] parameters = anchor.split(URL_PARAMETER_SEPARATOR);
    	for(String p : parameters) {
			
			// Only the part after the first '=' is used; for example "a=b=c" gives "b".
			String[] nameValue = p.split(PARAMETER_VALUE_SEPARATOR);
			// parameters without a value are ignored
			if (nameValue.length < 2) {
				continue;
			}
			
			// Names match ignoring case, and a repeated name keeps its last value.
			if (nameValue[0].equalsIgnoreCase(SPECIFICATION)) {
				spec = nameValue[1];
			} else if (nameValue[0].equalsIgnoreCase(SCHEDULE_ID)) {
				scheduleId = nameValue[1];
			} 
		}
		
		// Falls back to the spec given at construction when the anchor has none.
		spec = (spec.isEmpty()) ? specification : spec;
		
		// Example: "?scheduleId=124" with spec "Main" loads
		// "/pmm/scheduletitles.do?scheduleId=124&spec=Main"; with no scheduleId the frame is left
		// as it is.
		if (!scheduleId.isEmpty()) {
			String url = "/pmm/scheduletitles.do?"+SCHEDULE_ID+"="+scheduleId+URL_PARAMETER_SEPARATOR+SPECIFICATION+"="+spec;
			showFrame(url);
		}
    }
    
    private void showFrame(String frameURL) {
    	// Replaces any earlier frame, so the container holds one iframe at a time.
    	frameContainer.clear();
		FrameWidget frame = new FrameWidget();
		frame.getElement().setAttribute("frameBorder", "0");
		frame.setUrl(frameURL);
		frameContainer.add(frame);
    }
}
