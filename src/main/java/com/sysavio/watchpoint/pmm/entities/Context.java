/*
 * Keeps a container's named properties in a mutable list and edits them by name. addProperty,
 * removeProperty and propertyExists match names ignoring case, but the pruning step of
 * updateProperties matches them exactly. Equality and hashing use only the id.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the properties of a container.
 */
public class Context implements Serializable {
    private long id;
    private ContainerType containerType;
    /**
     * Starts empty; setProperties replaces this reference, so later edits act on the list the
     * caller passed in.
     */
    private List<ContainerProperty> properties = new ArrayList<ContainerProperty>();  

    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    
    
    public ContainerType getContainerType() {
        return containerType;
    }
    public void setContainerType(ContainerType containerType) {
        this.containerType = containerType;
    }
    public IContainer getContainer() {
        return null;
    }
    
    /**
     * Folds the 64-bit id into an int by XORing its high and low halves; id 5 hashes to 31 + 5 =
     * 36.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }
    /**
     * Needs the exact same runtime class, so a subclass instance never equals a plain Context with
     * the same id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Context other = (Context) obj;
        if (id != other.id)
            return false;
        return true;
    }

    public List<ContainerProperty> getProperties() {
        return properties;
    }
    
    
    

    public void setProperties(List<ContainerProperty> properties) 
    {
        this.properties = properties;
    }
   
    /**
     * Null or empty input clears everything. Example: holding "Color", an update with "color"
     * first drops "Color" because the exact-match pruning misses it, then addProperty appends a
     * new "color".
     */
    public void updateProperties(List<ContainerProperty> properties) 
    {
        if ((properties == null) || (properties.isEmpty()))
        {
            this.properties.clear();
        }
        else
        {
            //Remove all current properties that are not in the update list provided
            Iterator<ContainerProperty> iter = this.properties.iterator();
            while (iter.hasNext())
            {
                ContainerProperty p = iter.next();
                if (get(p.getName(), properties) == null)
                {
                    iter.remove();
                }
            }
            
            //Now loop through the provided properties, updating existing properties and
            // adding new properties (we know either way, we are handling duplicates properly).
            for (ContainerProperty p : properties)
            {
                addProperty(p.getName(), p.getValue());
            }
        }
    }
    
    /**
     * Case-sensitive; returns the first property with that name, or null.
     */
    private ContainerProperty get(String name, List<ContainerProperty> props)
    {
        for (ContainerProperty p : props)
        {
            if (p.getName().equals(name))
            {
                return p;
            }
        }
        return null;
    }
   
    /**
     * An existing case-insensitive match keeps its object and gets the new value; otherwise a
     * property pointing back to this context is appended.
     */
    public void addProperty(String name, String value) {
        if ((name == null) || name.isEmpty()) return;
        
        ContainerProperty property = propertyExists(name);
        if ( property != null){
            property.setValue(value);
        }else
            properties.add(new ContainerProperty(name, value, this));
    }
    
    /**
     * Removes only the first case-insensitive match; an absent name does nothing.
     */
    public void removeProperty(String name){
        ContainerProperty property = propertyExists(name);
        if ( property != null)
            properties.remove(property);
    }
    
    /**
     * A null name matches nothing, so the result is null.
     */
    public ContainerProperty propertyExists(String name){
        ContainerProperty property = null;
        for (ContainerProperty prop : properties){
            if ( prop.getName().equalsIgnoreCase(name))
                return prop;
        }
        
        return property;
    }
    
    
    
    
}
