package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.watchpoint.pmm.entities.ContainerProperty;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Moves the free name/value properties of a partner between the partner page (parallel arrays
 * propertyName[] and value[]) and the partner's context. A row without a name is no property.
 */
public final class ContainerPropertyUIHelper {

    private static final String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

    private ContainerPropertyUIHelper() {
    }

    /**
     * @return the property names that partners use already, in name order, offered as choices
     */
    @SuppressWarnings("unchecked")
    public static Collection<String> getExistingPropertyNames() {
        Collection<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        ICacheService<IContainer> cache = (ICacheService<IContainer>) ServiceRegistry.getDefault()
                .lookup(CONTAINER_CACHE_SERVICE_NAME);
        if (cache != null) {
            for (Serializable key : cache.getKeys()) {
                IContainer container = cache.get(key);
                if (container instanceof Partner && ((Partner) container).getContext() != null
                        && ((Partner) container).getProperties() != null) {
                    for (ContainerProperty property : ((Partner) container).getProperties()) {
                        names.add(property.getName());
                    }
                }
            }
        }
        return names;
    }

    /**
     * Adds the named rows to a partner being created.
     */
    public static void createProperties(String[] names, String[] values, Partner partner) {
        for (ContainerProperty property : toProperties(names, values)) {
            partner.addProperty(property.getName(), property.getValue());
        }
    }

    /**
     * Makes the rows the partner's whole property list: names missing from them are removed.
     */
    public static void updateProperties(String[] names, String[] values, Partner partner) {
        partner.updateProperties(toProperties(names, values));
    }

    /**
     * @return the properties as name to value, in their order, for the page
     */
    public static Map<String, String> getPropertyForms(List<ContainerProperty> properties) {
        Map<String, String> forms = new LinkedHashMap<String, String>();
        if (properties != null) {
            for (ContainerProperty property : properties) {
                forms.put(property.getName(), property.getValue());
            }
        }
        return forms;
    }

    /**
     * @return the submitted named rows as name to value, to show them again
     */
    public static Map<String, String> getPropertyForms(String[] names, String[] values) {
        return getPropertyForms(toProperties(names, values));
    }

    private static List<ContainerProperty> toProperties(String[] names, String[] values) {
        List<ContainerProperty> properties = new ArrayList<ContainerProperty>();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null && names[i].trim().length() > 0) {
                    String value = (values != null && i < values.length) ? values[i] : null;
                    properties.add(new ContainerProperty(names[i].trim(), value));
                }
            }
        }
        return properties;
    }
}
