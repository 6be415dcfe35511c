package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.List;

/**
 * Tree node for a property of the title itself (id, status, content class, dates). Title
 * properties can be tested but are never the target of an action.
 */
public class PMMTitleTreeObject extends BaseFieldTreeObject {

	private static final long serialVersionUID = 1L;

	public PMMTitleTreeObject() {
		// for serialization
	}

	public PMMTitleTreeObject(String field, String displayName, UIDataType dataType) {
		super(field, dataType, PMMFieldProvider.PMM_TITLE, displayName, null, null);
	}

	/**
	 * @param supportsOther whether a value other than the suggested ones may be given
	 */
	public PMMTitleTreeObject(String field, String displayName, UIDataType dataType, List<UIValueOption> suggestedValues,
			boolean supportsOther) {
		this(field, displayName, dataType);
		setSuggestedValues(suggestedValues);
		this.supportsOther = supportsOther;
	}

	@Override
	public UIFieldType getFieldType() {
		return UIFieldType.PMM_TITLE;
	}

	@Override
	public boolean supportsActions() {
		return false;
	}

	@Override
	public boolean supportsCriteriaType(CriteriaType criteriaType, UiCriteriaMode mode) {
		return !isActionTarget(criteriaType) && super.supportsCriteriaType(criteriaType, mode);
	}
}
