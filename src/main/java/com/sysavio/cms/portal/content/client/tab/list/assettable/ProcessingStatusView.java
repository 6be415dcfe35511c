/*
 * Shows a title's processing status as one icon in a single-cell table, with the icon chosen by
 * the title bundle from the status string given at construction.
 */
package com.sysavio.cms.portal.content.client.tab.list.assettable;

import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;

public class ProcessingStatusView implements View<String> {

   private TitleClientBundle bundle;
   private String processingStatus = "";

   private FlexTable table;

   public ProcessingStatusView(String processingStatus) {

      this.processingStatus = processingStatus;
      bundle = new TitleClientBundle();
      table = new FlexTable();
   }

   @Override
   public String getStyleName() {
      return null;
   }

   @Override
   public Widget getWidget() {
      ImageWidget statusImage = new ImageWidget();
      bundle.updateProcessingStatusIcon(statusImage, processingStatus);
      // The table is created once, so each call replaces cell 0,0 with a fresh icon and returns
      // the same table.
      table.setWidget(0, 0, statusImage);
      return table;
   }

   @Override
   public void release() {
   }
}
