package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * Data Record that will be presented within a table, and has an internal UiTitleList
 *
 */
public class UiTitleListRecord implements Record<UiTitleListKey>{
	
	private UiTitleList titleList;
	
	//Required by GWT
	public UiTitleListRecord() {}
	
	public UiTitleListRecord(UiTitleList titleList)
	{
		this.titleList = titleList;
	}
	
	@Override
	public UiTitleListKey getKey() {
		return titleList.getKey();
	}

	public UiTitleList getTitleList()
	{
		return titleList;
	}
	
	public void setTitleList(UiTitleList list)
	{
		this.titleList = list;
	}
}
