/*
 * Builds the three title-level fields (id, status, content class) that search criteria can use, in
 * two shapes: tree objects for a field tree and field descriptors for a basic search. Both
 * builders take their labels from the same shared constants instance and the status options from
 * the same helper. The content class options come from the caller and are handed as given to the
 * content class field. Each call builds new result lists and new status options.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIStringOption;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.sysavio.cms.portal.ui.title.client.model.title.UITitleStatus;
import com.sysavio.cms.portal.ui.title.client.view.bundle.TitleClientBundle;

import java.util.ArrayList;
import java.util.List;

public class PMMFieldProvider {

	/**
	 * Keys for the three fields, used as the field id of tree objects and as the xpath of basic
	 * search fields.
	 */
	public static final String TITLE_ID = "id";
	public static final String TITLE_STATUS = "status";
	public static final String CONTENT_CLASS = "contentClassId";
	
	/**
	 * Both are created once when the class loads, the constants through GWT deferred binding, and
	 * are shared by every call.
	 */
	private static TitleClientBundle bundle = new TitleClientBundle();
	private static TitleConstants titleConstants = (TitleConstants) GWT.create(TitleConstants.class);
	
	/**
	 * Fields come back in the order id, status, content class. Only status and content class get
	 * option lists: status gets the five fixed statuses and content class gets the caller's list.
	 */
	public static List<PMMTitleTreeObject> getPMMTreeObjects(List<UIValueOption> contentClasses) {
		List<PMMTitleTreeObject> result = new ArrayList<PMMTitleTreeObject>();
		
		result.add(new PMMTitleTreeObject(TITLE_ID, titleConstants.TitleId(),
				new IntegerDataType()));
		result.add(new PMMTitleTreeObject(TITLE_STATUS, titleConstants.titleStatus(),
				new StringDataType(), getTitleStatusOptions(), false));
		result.add(new PMMTitleTreeObject(CONTENT_CLASS, titleConstants.contentClass(),
				new IntegerDataType(), contentClasses, false));
		
		return result;
	}
	
	/**
	 * Returns the list of PMM fields, suitable for displaying within a basic search
	 * @return the list of PMM fields, suitable for displaying within a basic search
	 */
	public static List<UiBasicSearchField> getBasicSearchFields(List<UIValueOption> contentClasses) {
		// All three fields share the asset type string, the EQUAL operator and the PMM_TITLE
		// filter type. Only the key, label, data type and options differ between them.
		List<UiBasicSearchField> result = new ArrayList<UiBasicSearchField>();
		
		// The id field gets a new empty option list, so it offers no suggested values.
		UiBasicSearchField titleId = new UiBasicSearchField(
				"PMM_TITLE", 
				PMMFieldProvider.TITLE_ID, 
				titleConstants.TitleId(), 
				new IntegerDataType(), 
				new ArrayList<UIValueOption>(), 
				BaseOperator.EQUAL, 
				UITitleFilterFieldType.PMM_TITLE);
		
		UiBasicSearchField titleStatus = new UiBasicSearchField(
				"PMM_TITLE", 
				PMMFieldProvider.TITLE_STATUS, 
				titleConstants.titleStatus(), 
				new StringDataType(), 
				getTitleStatusOptions(), 
				BaseOperator.EQUAL, 
				UITitleFilterFieldType.PMM_TITLE);
		
		UiBasicSearchField contentClass = new UiBasicSearchField(
				"PMM_TITLE", 
				PMMFieldProvider.CONTENT_CLASS, 
				titleConstants.contentClass(), 
				new IntegerDataType(), 
				contentClasses, 
				BaseOperator.EQUAL, 
				UITitleFilterFieldType.PMM_TITLE);
		
		// Added in the same order as the tree objects, so both views list the fields alike.
		result.add(titleId);
		result.add(titleStatus);
		result.add(contentClass);
		
		return result;
	}
	
	/**
	 * Labels come from the bundle's status names, while each stored value is the status constant's
	 * name as a plain string. A new list is built on every call.
	 */
	private static List<UIValueOption> getTitleStatusOptions() {
		
		List<UIValueOption> options = new ArrayList<UIValueOption>();
		options.add(new UIStringOption(bundle.getStatusName(UITitleStatus.DRAFT), "DRAFT"));
		options.add(new UIStringOption(bundle.getStatusName(UITitleStatus.COMMITTED), "COMMITTED"));
		options.add(new UIStringOption(bundle.getStatusName(UITitleStatus.READY), "READY"));
		options.add(new UIStringOption(bundle.getStatusName(UITitleStatus.APPROVED), "APPROVED"));
		options.add(new UIStringOption(bundle.getStatusName(UITitleStatus.RETIRED), "RETIRED"));
		
		return options;
	}
}
