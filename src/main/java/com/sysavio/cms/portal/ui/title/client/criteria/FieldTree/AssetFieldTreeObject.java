package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIComplexFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UIFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.UISimpleFieldDefinition;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.List;
import java.util.Map;

/**
 * Tree node for one field of an asset. Its identity is the asset type plus the field XPath.
 */
public class AssetFieldTreeObject extends BaseFieldTreeObject {

    private static final long serialVersionUID = 1L;

    /** The options of the fields that have some, by field XPath: option value to name. */
    private static Map<String, Map<String, String>> fieldOptions;

    private UIFieldDefinition fieldDefinition;

    public AssetFieldTreeObject() {
        // for serialization
    }

    public AssetFieldTreeObject(String field, UIDataType dataType, String assetType, String displayName,
            String complexType, String extendedDisplayName) {
        super(field, dataType, assetType, displayName, complexType, extendedDisplayName);
    }

    /**
     * A field of the asset the definition belongs to; its name is shown after the asset's, e.g.
     * asset "Video" and field "Title" give "Video.Title".
     */
    public AssetFieldTreeObject(UIFieldDefinition fieldDefinition) {
        this(fieldDefinition, fieldDefinition.getAssetDefinition().getDisplayName(),
                fieldDefinition.getAssetDefinition().getAssetType());
    }

    /**
     * A field of the asset part (such as the files of an asset) named ownerName, whose asset type
     * is assetPath.
     */
    public AssetFieldTreeObject(UIFieldDefinition fieldDefinition, String ownerName, String assetPath) {
        super(fieldDefinition.getXPath(), dataTypeOf(fieldDefinition), assetPath,
                ownerName + "." + fieldDefinition.getDisplayName(), null, null);
        this.fieldDefinition = fieldDefinition;
        if (fieldDefinition instanceof UISimpleFieldDefinition) {
            UISimpleFieldDefinition simple = (UISimpleFieldDefinition) fieldDefinition;
            setSuggestedValues(simple.getSuggestedValues());
            supportsOther = simple.isAnyValueAllowed();
        }
    }

    public static void setFieldOptions(Map<String, Map<String, String>> options) {
        fieldOptions = options;
    }

    /**
     * The suggested values given to this node, else the options set for its field.
     */
    @Override
    public List<UIValueOption> getSuggestedValues() {
        List<UIValueOption> values = super.getSuggestedValues();
        if (values.isEmpty() && fieldOptions != null && fieldOptions.containsKey(field)) {
            for (Map.Entry<String, String> option : fieldOptions.get(field).entrySet()) {
                values.add(new UIValueOption(option.getValue(), option.getKey()));
            }
        }
        return values;
    }

    public UIFieldDefinition getFieldDefinition() {
        return fieldDefinition;
    }

    @Override
    public UIFieldType getFieldType() {
        return UIFieldType.ASSET;
    }

    /**
     * A complex field may repeat, so a condition on it can name the item it matched.
     */
    @Override
    public boolean supportsMatched() {
        return UIDataType.COMPLEX.equals(dataType);
    }

    /**
     * Adds a child node below this one.
     */
    public void addChild(IFieldTreeObject child) {
        getChildren().add(child);
    }

    /**
     * COMPLEX for a complex field, else the type named by the simple field's data type.
     */
    static UIDataType dataTypeOf(UIFieldDefinition fieldDefinition) {
        if (fieldDefinition instanceof UIComplexFieldDefinition) {
            return UIDataType.COMPLEX;
        }
        return UIDataType.fromValue(((UISimpleFieldDefinition) fieldDefinition).getDatatype().getName());
    }
}
