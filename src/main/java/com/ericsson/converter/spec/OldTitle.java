/*
 * Holds one title's path, count limits and flags, plus two lookup tables of OldField keyed by each
 * field's path: core fields in an unordered map, and custom fields in a map that keeps insertion
 * order. Adding a field whose path is already present replaces the earlier entry. The getAll
 * methods return the maps' live value views rather than copies.
 */
package com.ericsson.converter.spec;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OldTitle {
    public String path;
    public Integer min;
    public Integer max;
    public Integer batchMin;
    public Integer batchMax;
    public boolean hasAsset;
    public boolean hideFileView;
    private Map<String, OldField> coreFieldMap = new HashMap<String, OldField>();
    private Map<String, OldField> customFieldMap = new LinkedHashMap<String, OldField>();

    public OldTitle(String path) {
        this.path = path;
    }

    public void addCoreFiled(OldField field) {
        coreFieldMap.put(field.path, field);
    }

    public OldField findCoreFieldByPath(String path) {
        return coreFieldMap.get(path);
    }

    public Collection<OldField> getAllCoreFields() {
        return coreFieldMap.values();
    }

    public void addCustomFiled(OldField field) {
        customFieldMap.put(field.path, field);
    }

    public OldField findCustomFieldByPath(String path) {
        return customFieldMap.get(path);
    }

    public Collection<OldField> getAllCustomFields() {
        return customFieldMap.values();
    }
}
