package com.sysavio.neptune.realm.persist;

import java.io.Serializable;
import javax.persistence.*;

/**
 * A component of the console (table CMS_COMPONENT) that owns modules.
 */
@Entity
@Table(name = "CMS_COMPONENT")
public class Component implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "COMPONENTID")
    private Long id;

    @Column(name = "COMPONENTNAME", unique = true, nullable = false)
    private String name;

    @Column(name = "DISPLAYNAME")
    private String displayName;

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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

}
