/*
 * Plain value holder that GWT can send between the console and its server, since it implements
 * IsSerializable; every getter returns its field as stored and every setter overwrites it without
 * checks, so nulls and any text are kept exactly as given.
 */
package com.ericsson.cms.me.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A candidate match of a title found by a metadata enhancement plug-in, as the deconflict panel
 * lists it; its status tells whether it is the one selected.
 */
public class UiCacheResult implements IsSerializable {

    /**
     * Boxed, so the id stays null until a setter gives one; remoteId is a separate string and is
     * never derived from it.
     */
    private Long id;
    private String remoteId;
    private String title;
    private String type;
    /**
     * Held as text, not a number, so nothing here parses or range-checks the year.
     */
    private String year;
    private String actors;
    private String thumbnail;
    /**
     * A primitive int, so a ranking that was never set reads as 0 rather than null.
     */
    private int ranking;
    private String status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    /** The UiCacheResultStatus name. */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
