/*
 * Extends the title action input with a title filter and an asset table data provider, passing the
 * spec and four ids to the parent constructor and exposing the two extra values through getters.
 */
package com.sysavio.cms.portal.content.client.tab.list.actionlist;

import com.sysavio.cms.portal.content.client.tab.list.assettable.UiAssetTableDataProvider;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.TitleActionInput;

public class ActionInput extends TitleActionInput{

   /**
    * Stays null when the spec-only constructor is used, as does dp.
    */
   private UITitleFilter titleFilter;
   private UiAssetTableDataProvider dp;

   public ActionInput(String spec) {
      super(spec);
   }

   public ActionInput(String spec, long scheduleId, long titleListId,
         long licenseId, long offerTitleId, UITitleFilter titleFilter, UiAssetTableDataProvider dp) {
      super(spec, scheduleId, titleListId, licenseId, offerTitleId);
      this.titleFilter = titleFilter;
      this.dp = dp;
   }

   public UITitleFilter getTitleFilter() {
      return titleFilter;
   }

   public UiAssetTableDataProvider getDp() {
      return dp;
   }

}
