/*
 * Groups child criteria in parentheses. createEntity first adds an opening grouping entity that
 * carries this node's own join flag. Each child then adds its entities to the same asset entity in
 * list order, and a closing entity ends the group. Every child's join flag is overwritten with
 * isChildrenConjunction, so one node joins all its children the same way. A child that is itself a
 * NodeFieldInfo produces a nested group.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.watchpoint.search.Entity;
import com.sysavio.watchpoint.search.GroupingEntity;
import com.sysavio.workflow.driver.search.SearchOperator;

import java.util.ArrayList;
import java.util.List;

public class NodeFieldInfo extends FieldInfo {
    private List<FieldInfo> fields = new ArrayList<FieldInfo>();
    private boolean isChildrenConjunction = true;
    
    public NodeFieldInfo() {
        this.isConjunction = true;
    }
    
    public NodeFieldInfo(boolean isChildrenConjunction) {
        this.isChildrenConjunction = isChildrenConjunction;
        this.isConjunction = true;
    }
    
    public NodeFieldInfo(String ttvxpath, List<FieldInfo> fields) {
        this.ttvxpath = ttvxpath;
        // The caller's list is stored as is, not copied, so addNode appends to that list and the
        // list must accept additions.
        this.fields = fields;
        this.isConjunction = true;
    }
    
    public NodeFieldInfo(String ttvxpath, List<FieldInfo> fields, SearchOperator operator) {
        this.ttvxpath = ttvxpath;
        this.fields = fields;
        this.isConjunction = true;
    }    

    public NodeFieldInfo(String ttvxpath, List<FieldInfo> fields, SearchOperator operator, boolean isConjunction) {
        this.ttvxpath = ttvxpath;
        this.fields = fields;
        this.isConjunction = isConjunction;
    }    

    public List<FieldInfo> getFields() {
        return fields;
    }

    public void setFields(List<FieldInfo> fields) {
        this.fields = fields;
    }
    
    public void addNode(FieldInfo fieldInfo) {
        this.fields.add(fieldInfo);
    }

    public boolean isChildrenConjunction() {
        return isChildrenConjunction;
    }

    public void setChildrenConjunction(boolean isChildrenConjunction) {
        this.isChildrenConjunction = isChildrenConjunction;
    }
    
    @Override
    public void createEntity(String property, Entity assetEntity) {
        GroupingEntity ge = new GroupingEntity("open", true);
        ge.setConjunction(this.isConjunction);
        assetEntity.addParameter(ge);
        
        for(FieldInfo fi : fields) {
            // Any flag a child was built with is replaced before it adds its entities.
            fi.setConjunction(this.isChildrenConjunction);
            fi.createEntity(property, assetEntity);
        }
        // The group is closed even when the list is empty.
        assetEntity.addParameter(new GroupingEntity("close", false));
    }
}
