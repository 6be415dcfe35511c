/*
 * Reads every row of CMS_COMPONENT, ordered by COMPONENTID, by passing the SQL and a row mapper to
 * RealmJdbc.query; each row becomes a Component.
 */
package com.ericsson.neptune.componentmgr.service;

import com.sysavio.neptune.realm.persist.Component;
import com.sysavio.neptune.realm.persist.RealmJdbc;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;

/**
 * The components of the console (CMS_COMPONENT).
 */
@Stateless
@Local(IComponentManager.class)
public class ComponentManager implements IComponentManager {

    private static final String SELECT_COMPONENTS = "SELECT COMPONENTID, COMPONENTNAME, DISPLAYNAME FROM CMS_COMPONENT ORDER BY COMPONENTID";

    @Override
    public List<Component> getComponents() {
        // The mapper reads columns by position 1 to 3, in the SELECT's order of id, name and
        // display name; changing the column list means changing these indexes.
        return RealmJdbc.query(SELECT_COMPONENTS, r -> {
            Component component = new Component();
            component.setId(r.getLong(1));
            component.setName(r.getString(2));
            component.setDisplayName(r.getString(3));
            return component;
        });
    }
}
