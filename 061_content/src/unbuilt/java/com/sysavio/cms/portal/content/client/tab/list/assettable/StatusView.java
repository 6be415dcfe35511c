/*
 * Builds the status cell of an asset table row from one title record's fields. The status field
 * becomes an icon in row 0 of a FlexTable, and a non-empty missing-content field becomes a label
 * pair in row 1. The constructor captures the field list and creates the table, bundle and
 * constants once. getWidget then fills that same table and returns it, so field values are read
 * when getWidget runs, not at construction.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.List;

/**
 * Shows the title status icon and, if present, the missing content of a title record.
 */
public class StatusView implements View<String>
{
	private List<UiField> fields;
	private static String FIELD_NAME_VALUE_DELIMITER = ":";
	private static String MISSING_CONTENT_LABEL_STYLE = "missing-content-label";
	
	private TitleClientBundle bundle;
	private TitleConstants displayConstants;
	/**
	 * Created once and reused, so a second getWidget call writes into the same cells, replacing
	 * the widgets at (0,0) and (1,0) rather than adding rows.
	 */
	private FlexTable table;
		
	public StatusView(TitleRecord record)
	{
		fields = record.getTitle().getFields();
		displayConstants = GWT.create(TitleConstants.class);
		bundle = new TitleClientBundle();
		table = new FlexTable();
	}

	public String getStyleName()
	{
		return null;
	}

	public Widget getWidget()
	{		
		String statusColumnName = StatusColumnProvider.TITLE_STATUS;
		String missingPackagesColumnName = StatusColumnProvider.MISSING_CONTENT;
		// When several fields share a matched name, the last one wins, because setWidget replaces
		// whatever already sits in that cell.
		for(UiField f : fields)
		{
			// For the title status, add an icon image to row index 0
			if(f.getName().equals(statusColumnName))
			{
				ImageWidget statusImage = new ImageWidget();
				bundle.updateTitleStatusIcon(statusImage,f.getValue());
				table.setWidget(0, 0, statusImage); 	
			}
	
			// For the missing packages value, display the value in row index 1
			if(f.getName().equals(missingPackagesColumnName))
			{
				// An empty value leaves row 1 unset, so the table then has only the status row, or
				// no rows if neither field is present.
				if(!f.getValue().isEmpty())
				{
					HorizontalContainer horizontalPanel = new HorizontalContainer();
					LabelWidget labelWidget = new LabelWidget(displayConstants.missing() + FIELD_NAME_VALUE_DELIMITER + " ");
					labelWidget.addStyleName(MISSING_CONTENT_LABEL_STYLE);
					horizontalPanel.add(labelWidget);		
					horizontalPanel.setSpacing(5);
					// replaceAll treats its first argument as a regular expression, but this
					// pattern has no special characters, so it removes every literal occurrence;
					// for example "PACKAGE/a, PACKAGE/b" becomes "a, b".
					LabelWidget missingContentLabel = new LabelWidget(f.getValue().replaceAll("PACKAGE/", "")); //replace the servertype prefix from value
					horizontalPanel.add(missingContentLabel);
					table.setWidget(1, 0, horizontalPanel);
				}					
			}
		}
		
		return table;
	}
	
	public void release()
	{
	}
}
