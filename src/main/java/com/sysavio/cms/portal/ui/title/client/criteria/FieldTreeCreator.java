package com.sysavio.cms.portal.ui.title.client.criteria;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AssetTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.AviInsightFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.LicenseTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.PMMFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.SiteFieldProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UIDataType;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionFields;
import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.UiSubscriptionProfile;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;

/**
 * An helper class for getting IFieldTreeObject based on provided information.
 * 
 * 
 */
public class FieldTreeCreator {

    /**
     * Provides an IFieldTreeObject with the expected information provided.
     * 
     * @param fieldType
     *            The field tree object type
     * @param assetType
     *            The actual asset type of the tree object will return. This is passed as the value to this object.
     *            This is used as a type in the tree object
     * @param field
     *            The field that should be displayed for this tree object
     * @param noTranslateFullDisPlayPath
     *            The display name of the tree object that is used in the heuristics when making a search modification.
     * @param dataType
     *            The datatype of the value
     * @param complexType
     *            The complexType of the value
     * @param noTranslateSimpleDisPlayPath
     *            The display name of the tree object that is used in the tree. Can be translatable or not.
     * @return IFieldTreeObject, the object for the tree.
     */
    public static IFieldTreeObject getFieldTreeObject(UIFieldType fieldType, String assetType, String field,
        String noTranslateFullDisPlayPath, UIDataType dataType, String complexType,
        String noTranslateSimpleDisPlayPath) {
        // Stays null when fieldType matches no case below, so callers can get null back.
        IFieldTreeObject fieldTree = null;

        // A null fieldType throws NullPointerException here.
        switch (fieldType) {
            /**
             * Special case handling for asset fields -
             * 1. When asset type tree object is requested, for example, characters, the following code will trigger the
             * building of the tree data object. From this information we can show asset field first level tree node.
             * 2. When an asset field object is returned we can display the asset field tree nodes.
             */
            case ASSET:
                // A non-empty field gives a field node; a null or empty field means the node for
                // the asset type itself.
                if (field != null && !field.isEmpty()) {
                    fieldTree =
                        new AssetFieldTreeObject(field, dataType, assetType, noTranslateFullDisPlayPath, complexType,
                            noTranslateSimpleDisPlayPath);
                } else {
                    // created only for asset type so it can be displayed in the tree as a text element
                    fieldTree =
                        new AssetTreeObject(noTranslateFullDisPlayPath, assetType, complexType,
                            noTranslateSimpleDisPlayPath);
                }
                break;

            case ENHANCEMENT:

                // The full path must hold a '.', e.g. "Profile.Title" gives profile name "Profile"
                // and field name "Title"; without one, idx is -1 and substring throws.
                int idx = noTranslateFullDisPlayPath.indexOf('.');

                // For this case assetType carries the subscription profile id and must parse as a
                // long, or NumberFormatException is thrown.
                Long uiProfileId = Long.parseLong(assetType);

                UiSubscriptionProfile subscriptionProfile =
                    new UiSubscriptionProfile(noTranslateFullDisPlayPath.substring(0, idx), uiProfileId);

                fieldTree =
                    new UiSubscriptionFields(dataType, noTranslateFullDisPlayPath.substring(idx + 1), field,
                        subscriptionProfile, complexType);
                break;

            case INSIGHTS:
                // An empty field is passed on as null, so the node reports a null field.
                fieldTree =
                    new AviInsightFieldTreeObject(field == null || field.isEmpty() ? null : field, dataType,
                        assetType, noTranslateFullDisPlayPath, complexType, noTranslateSimpleDisPlayPath);
                break;

            case PMM_TITLE:
                // Only field is used for PMM and site nodes; the other arguments are ignored.
                fieldTree = PMMFieldProvider.getPMMTreeObjects(field);
                break;

            case SITE:
                // May return null for a site field whose setter has not run yet.
                fieldTree = SiteFieldProvider.getSiteTreeObject(field);
                break;

            case LICENSE:
                fieldTree = new LicenseTreeObject(field, noTranslateFullDisPlayPath, dataType, noTranslateSimpleDisPlayPath);
                break;
        }

        return fieldTree;
    }
}
