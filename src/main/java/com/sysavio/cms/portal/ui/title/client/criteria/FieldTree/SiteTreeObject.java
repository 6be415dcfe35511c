package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.List;

/**
 * Tree node for a property of a site title (its distribution or tracking site). Site properties
 * exist only in SITE mode, and are never the target of an action.
 */
public class SiteTreeObject extends BaseFieldTreeObject {

	private static final long serialVersionUID = 1L;

	private static final String SITE = "SITE";

	public SiteTreeObject() {
		// for serialization
	}

	public SiteTreeObject(String field, String displayName, UIDataType dataType) {
		super(field, dataType, SITE, displayName, null, null);
	}

	/**
	 * @param supportsOther whether a value other than the suggested ones may be given
	 */
	public SiteTreeObject(String field, String displayName, UIDataType dataType, List<UIValueOption> suggestedValues,
			boolean supportsOther) {
		this(field, displayName, dataType);
		setSuggestedValues(suggestedValues);
		this.supportsOther = supportsOther;
	}

	@Override
	public UIFieldType getFieldType() {
		return UIFieldType.SITE;
	}

	@Override
	public boolean supportsActions() {
		return false;
	}

	@Override
	public boolean supportsCriteriaType(CriteriaType criteriaType, UiCriteriaMode mode) {
		return UiCriteriaMode.SITE.equals(mode) && !isActionTarget(criteriaType)
				&& super.supportsCriteriaType(criteriaType, mode);
	}
}
