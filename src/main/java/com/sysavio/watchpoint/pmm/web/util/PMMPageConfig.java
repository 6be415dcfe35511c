package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.workflow.web.page.Field;
import com.sysavio.workflow.web.page.ISearchFieldDataProvider;
import com.sysavio.workflow.web.page.Page;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads search pages from a page configuration file of this form:
 * <pre>
 * &lt;pages&gt;
 *   &lt;page name="schedulesearch"&gt;
 *     &lt;field name="month" label="config.month" parameterType="value" searchType="NUMERIC"&gt;
 *       &lt;value key="1"&gt;1&lt;/value&gt;
 *     &lt;/field&gt;
 *     &lt;field name="source" label="config.source" dataProvider="a.b.SomeDataProvider"/&gt;
 *   &lt;/page&gt;
 * &lt;/pages&gt;
 * </pre>
 * Each field's attributes become the Field's attributes; its values map holds the value elements
 * (key to text), or, with a dataProvider attribute, the data of that ISearchFieldDataProvider.
 * The file is read on every call, so each caller gets its own Page to change.
 */
public class PMMPageConfig {

    private static final PMMPageConfig INSTANCE = new PMMPageConfig();

    private PMMPageConfig() {
    }

    public static PMMPageConfig getInstance() {
        return INSTANCE;
    }

    /**
     * @throws IllegalArgumentException when the file cannot be read or holds no page of that name
     */
    public Page getPage(String name, File configFile) {
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configFile);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the page configuration " + configFile, e);
        }
        NodeList pages = document.getElementsByTagName("page");
        for (int i = 0; i < pages.getLength(); i++) {
            Element page = (Element) pages.item(i);
            if (name.equals(page.getAttribute("name"))) {
                return toPage(page);
            }
        }
        throw new IllegalArgumentException("No page " + name + " in " + configFile);
    }

    private Page toPage(Element page) {
        List<Field> fields = new ArrayList<Field>();
        for (Node node = page.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "field".equals(node.getNodeName())) {
                fields.add(toField((Element) node));
            }
        }
        return new Page(fields);
    }

    private Field toField(Element field) {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        NamedNodeMap map = field.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (Node node = field.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "value".equals(node.getNodeName())) {
                values.put(((Element) node).getAttribute("key"), node.getTextContent().trim());
            }
        }
        String provider = attributes.get("dataProvider");
        if (provider != null && provider.length() > 0) {
            try {
                ISearchFieldDataProvider dataProvider = (ISearchFieldDataProvider) Class.forName(provider).newInstance();
                values.putAll(dataProvider.getData());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create the data provider " + provider, e);
            }
        }
        return new Field(attributes, values);
    }
}
