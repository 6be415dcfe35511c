package com.sysavio.watchpoint.pmm.entities.bind;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes an entity as XML from its bean properties: the root element is named after the entity's
 * class (Planner gives "planner") and holds one element per readable property that is not null.
 * Texts, numbers, booleans, enums and dates become text; collections hold one element per item,
 * named after the item's class; other objects are written the same way, property by property. An
 * object already being written further up (a back reference) is left out.
 */
public class Marshaller<T> {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public Node marshal(T entity) throws ParserConfigurationException, IntrospectionException,
            IllegalAccessException, InvocationTargetException {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Set<Object> path = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        document.appendChild(write(document, nameOf(entity), entity, path));
        return document;
    }

    private Element write(Document document, String name, Object value, Set<Object> path)
            throws IntrospectionException, IllegalAccessException, InvocationTargetException {
        Element element = document.createElement(name);
        if (isText(value)) {
            element.setTextContent(toText(value));
        } else if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                if (item != null && !path.contains(item)) {
                    element.appendChild(write(document, nameOf(item), item, path));
                }
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null && !path.contains(entry.getValue())) {
                    Element item = write(document, "entry", entry.getValue(), path);
                    item.setAttribute("key", String.valueOf(entry.getKey()));
                    element.appendChild(item);
                }
            }
        } else {
            path.add(value);
            for (PropertyDescriptor property : Introspector.getBeanInfo(value.getClass(), Object.class)
                    .getPropertyDescriptors()) {
                Method getter = property.getReadMethod();
                if (getter == null) {
                    continue;
                }
                Object propertyValue = getter.invoke(value);
                if (propertyValue != null && !path.contains(propertyValue)) {
                    element.appendChild(write(document, property.getName(), propertyValue, path));
                }
            }
            path.remove(value);
        }
        return element;
    }

    private static boolean isText(Object value) {
        return value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                || value instanceof Character || value instanceof Enum || value instanceof Date
                || value instanceof Class || value instanceof byte[];
    }

    private static String toText(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
        }
        if (value instanceof byte[]) {
            return java.util.Base64.getEncoder().encodeToString((byte[]) value);
        }
        return String.valueOf(value);
    }

    /**
     * The class name with a lower-case first letter; a generated proxy subclass (Planner_$$_...)
     * is named after the entity class.
     */
    private static String nameOf(Object value) {
        String name = value.getClass().getSimpleName();
        int proxy = name.indexOf("_$$_");
        if (proxy > 0) {
            name = name.substring(0, proxy);
        }
        return Introspector.decapitalize(name);
    }
}
