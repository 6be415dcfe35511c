/*
 * A name/value pair tied to a Context. The constructors fill the name and value, then optionally
 * the owning context, and leave the id null.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * A name/value property of a container context (partner or service).
 */
public class ContainerProperty implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    private String value;
    private Context context;

    public ContainerProperty() {
    }

    /**
     * Leaves context null; setContext links the property to its owner later.
     */
    public ContainerProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public ContainerProperty(String name, String value, Context context) {
        this(name, value);
        this.context = context;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public String toString() {
        // Renders as name=value, for example "color=red"; a null name or value prints as "null".
        return name + "=" + value;
    }
}
