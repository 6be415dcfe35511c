/*
 * Old-era service container that exposes its own name, id and lookup key through the IContainer
 * getters, and its context's id as the container context id. Each Service builds its own Context,
 * which the constructor marks as a SERVICE container, and it holds the set of linked partners.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A service container (old era): a named context that partners are linked to.
 */
public class Service implements Serializable, IContainer {
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so an unsaved service reads 0 rather than null.
     */
    private long id;
    private String name;
    private String lookupKey;
    private Context context = new Context();
    /**
     * New services start active.
     */
    private Boolean isActive = Boolean.TRUE;
    private Set<Partner> partners = new HashSet<Partner>();

    public Service() {
        context.setContainerType(ContainerType.SERVICE);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replacing the context skips the constructor's SERVICE marking, and a null context makes
     * getContainerContextId fail.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Set<Partner> getPartners() {
        return partners;
    }

    public void setPartners(Set<Partner> partners) {
        this.partners = partners;
    }

    /**
     * Guards against setPartners(null), which then counts as 0 partners.
     */
    public int getPartnerCount() {
        return partners == null ? 0 : partners.size();
    }

    public String getContainerName() {
        return name;
    }

    public long getContainerContextId() {
        return context.getId();
    }

    public long getContainerId() {
        return id;
    }

    public String getContainerLookupKey() {
        return lookupKey;
    }

    /**
     * Returns SERVICE whatever type the current context carries.
     */
    public ContainerType getContainerType() {
        return ContainerType.SERVICE;
    }
}
