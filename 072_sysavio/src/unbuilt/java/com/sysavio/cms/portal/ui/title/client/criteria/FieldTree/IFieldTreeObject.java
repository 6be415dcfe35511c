/*
 * Declares what a node in the criteria field tree offers: its short and full display names,
 * suggested values, field and data types, capability flags, asset type and field key.
 * RHSWidgetFactory reads a node's data type, supportsOther and suggested values to choose the
 * widget for the right-hand value.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.List;

public interface IFieldTreeObject {
    public String getSimpleDisplayName();

    public String getFullDisplayName();

    /**
     * RHSWidgetFactory copies this list into a new ArrayList before passing it to a value text
     * box.
     */
    public List<UIValueOption> getSuggestedValues();

    public UITitleFilterFieldType getFieldType();

    public UIFieldDataType getDataType();

    public boolean supportsActions();

    public boolean hasSuggestedValues();

    public boolean supportsOther();

    public boolean supportsSuggestValues();

    public boolean supportsRHSField();

    public boolean supportsCriteriaType(CriteriaType critType);

    public String getAssetType();

    public String getField();

}
