/*
 * Builds, on first request, a two-level Insights field tree and keeps it in a static field, so
 * every later call returns the same root object. The root has an empty field and the display name
 * "Insights". It gets eight children, one per insight category. Each child's field is the
 * lowercased category name, and its display names are the category name itself. Every node uses
 * INSIGHTS as its asset path and has a null complex type.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.FieldTree;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class for the provision of Insights tree object.
 * 
 */
public class AVIInsightsFieldProvider {
    /**
     * Passed as the asset path of the root and of every child, so getAssetType on any node of this
     * tree returns this value.
     */
    public static final String INSIGHTS = "INSIGHTS";
    
    public static final String ALL = "All";
    public static final String TRANSCRIPT = "Transcript";
    public static final String TOPICS = "Topics";
    public static final String OCR = "Ocr";
    public static final String ANNOTATIONS = "Annotations";
    public static final String BRANDS = "Brands";
    public static final String NAMED_LOCATIONS = "NamedLocations";
    public static final String NAMED_PEOPLE = "NamedPeople";
    
    /**
     * Cached root, shared by all callers; it stays null until the first getInsightsFields call
     * builds it.
     */
    private static AviInsightFieldTreeObject insightFieldTreeObject;

    private AVIInsightsFieldProvider() {
        // Do nothing
    }
    
    /**
     * Return insight field object.
     * 
     * @return field object for insights
     */
    public static AviInsightFieldTreeObject getInsightsFields() {
        // The tree is built only while the cache is empty, so any later change to the returned
        // root's children is seen by every subsequent caller.
        if (insightFieldTreeObject == null) {
                List<IFieldTreeObject> insightChildFieldTreeObjects = new ArrayList<IFieldTreeObject>();
                
                // Create Insights field object and set children first level tree object
                insightFieldTreeObject = new AviInsightFieldTreeObject("", UIDataType.INSIGHTS, INSIGHTS, "Insights", null, "Insights");
                // For example, ALL gives a child with field "all" and with both display names
                // "All"; the same pattern holds for the seven lines below.
                insightChildFieldTreeObjects.add(new AviInsightFieldTreeObject(ALL.toLowerCase(), UIDataType.INSIGHTS, INSIGHTS, ALL, null, ALL));
                insightChildFieldTreeObjects.add(new AviInsightFieldTreeObject(ANNOTATIONS.toLowerCase(), UIDataType.INSIGHTS, INSIGHTS, ANNOTATIONS, null, ANNOTATIONS));
                insightChildFieldTreeObjects.add(new AviInsightFieldTreeObject(BRANDS.toLowerCase(), UIDataType.INSIGHTS, INSIGHTS, BRANDS, null, BRANDS));
                insightChildFieldTreeObjects.add(new AviInsightFieldTreeObject(NAMED_LOCATIONS.toLowerCase(), UIDataType.INSIGHTS, INSIGHTS, NAMED_LOCATIONS, null, NAMED_LOCATIONS));
                insightChildFieldTreeObjects.add(new AviInsightFieldTreeObject(NAMED_PEOPLE.toLowerCase(), UIDataType.INSIGHTS, INSIGHTS, NAMED_PEOPLE, null, NAMED_PEOPLE));
                insightChildFieldTreeObjects.add(new AviInsightFieldTreeObject(OCR.toLowerCase(), UIDataType.INSIGHTS, INSIGHTS, OCR, null, OCR));
                insightChildFieldTreeObjects.add(new AviInsightFieldTreeObject(TOPICS.toLowerCase(), UIDataType.INSIGHTS, INSIGHTS, TOPICS, null, TOPICS));
                insightChildFieldTreeObjects.add(new AviInsightFieldTreeObject(TRANSCRIPT.toLowerCase(), UIDataType.INSIGHTS, INSIGHTS, TRANSCRIPT, null, TRANSCRIPT));
               
                // Children keep insertion order: All first, then the other categories
                // alphabetically.
                insightFieldTreeObject.setChildren(insightChildFieldTreeObjects);
        }
        return insightFieldTreeObject;
    }
    
}
