/*
 * Row of the schedules list, sent to the client over GWT RPC, that bundles a schedule's identity,
 * name, state, entity association, template and nested ScheduleInfo. Apart from plain accessors,
 * its only logic is isEditAllowed, which derives editability from woJobId alone.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

public class SchedulesListRow implements IsSerializable {

    /**
     * Both ids are boxed so they can be null; a null woJobId is what makes isEditAllowed return
     * false.
     */
    private Long id;

    private Long woJobId;

    private String name;

    private boolean active;

    private String associatedEntityType;

    /**
     * Held as a primitive array. The setter keeps the caller's array and the getter returns that
     * same array, so changes made through either reference show in this row.
     */
    private long[] associatedEntities;

    private String associationDescription;

    private String templateName;

    private String historyToken;

    private ScheduleInfo scheduleInfo;

    public Long getId() {
        return id;
    }

    public void setId( Long id ) {
        this.id = id;
    }

    public Long getWoJobId() {
        return woJobId;
    }

    public void setWoJobId( Long woJobId ) {
        this.woJobId = woJobId;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive( boolean active ) {
        this.active = active;
    }

    public String getAssociatedEntityType() {
        return associatedEntityType;
    }

    public void setAssociatedEntityType( String associatedEntityType ) {
        this.associatedEntityType = associatedEntityType;
    }

    public long[] getAssociatedEntities() {
        return associatedEntities;
    }

    public void setAssociatedEntities( long[] associatedEntities ) {
        this.associatedEntities = associatedEntities;
    }

    public String getAssociationDescription() {
        return associationDescription;
    }

    public void setAssociationDescription( String associationDescription ) {
        this.associationDescription = associationDescription;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName( String templateName ) {
        this.templateName = templateName;
    }

    public String getHistoryToken() {
        return historyToken;
    }

    public void setHistoryToken( String historyToken ) {
        this.historyToken = historyToken;
    }

    public ScheduleInfo getScheduleInfo() {
        return scheduleInfo;
    }

    public void setScheduleInfo( ScheduleInfo scheduleInfo ) {
        this.scheduleInfo = scheduleInfo;
    }

    /**
     * True whenever woJobId is non-null, whatever its value: a row with woJobId 42, or even 0, is
     * editable, and a row with null is not. No other field affects the answer.
     */
    public boolean isEditAllowed() {
        return woJobId != null;
    }
}
