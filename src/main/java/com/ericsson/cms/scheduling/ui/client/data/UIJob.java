/*
 * Client-side job model sent over GWT RPC. It pairs a name and a ScheduleInfo with an entity
 * association and a callback class name. Unlike SchedulesListRow, it keeps the associated entity
 * ids in a Set<Long>, and a newly built job starts out active.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Set;

public class UIJob implements IsSerializable {

    private Long id;

    private String name;

    private ScheduleInfo scheduleInfo;

    private String associatedEntityType;

    /**
     * The set is stored by reference, so the getter returns the same set and callers who modify it
     * change this job; it is null until set.
     */
    private Set<Long> associatedEntities;

    private String associationDescription;

    /**
     * Kept only as a class-name string; nothing here loads or checks it.
     */
    private String callbackClass;

    /**
     * Starts true, so a new job is active unless setActive(false) is called.
     */
    private boolean active = true;

    public Long getId() {
        return id;
    }

    public void setId( Long id ) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public ScheduleInfo getScheduleInfo() {
        return scheduleInfo;
    }

    public void setScheduleInfo( ScheduleInfo scheduleInfo ) {
        this.scheduleInfo = scheduleInfo;
    }

    public String getAssociatedEntityType() {
        return associatedEntityType;
    }

    public void setAssociatedEntityType( String associatedEntityType ) {
        this.associatedEntityType = associatedEntityType;
    }

    public Set<Long> getAssociatedEntities() {
        return associatedEntities;
    }

    public void setAssociatedEntities( Set<Long> associatedEntities ) {
        this.associatedEntities = associatedEntities;
    }

    public String getAssociationDescription() {
        return associationDescription;
    }

    public void setAssociationDescription( String associationDescription ) {
        this.associationDescription = associationDescription;
    }

    public String getCallbackClass() {
        return callbackClass;
    }

    public void setCallbackClass( String callbackClass ) {
        this.callbackClass = callbackClass;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive( boolean active ) {
        this.active = active;
    }
}
