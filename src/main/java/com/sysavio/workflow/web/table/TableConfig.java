/*
 * Turns an XML table configuration into a Table. read loads the file as UTF-8 text, replaces each
 * ${name} with the XML-escaped runtime property of that name, and parses the result. getTable then
 * takes the first table element whose id matches, and toTable builds a Column from each direct
 * column child's attributes. One shared instance is offered, while the protected constructor and
 * methods let a subclass change the reading or building. Each call reads and parses the file
 * again, since nothing is cached.
 */
package com.sysavio.workflow.web.table;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads table configurations from XML files of this form:
 * <pre>
 * &lt;tables&gt;
 *   &lt;table id="SearchResults" defaultSortingColumn="name" defaultSortingOrder="ASC"&gt;
 *     &lt;column columnName="Title" methodName="getName" sortingColumnName="name" width="200"/&gt;
 *     &lt;column columnName="Rating" methodName="getMetadata" parameter="/Rating" TitleSection="${specificationName}"/&gt;
 *   &lt;/table&gt;
 * &lt;/tables&gt;
 * </pre>
 * A ${name} in the file is replaced by the runtime property of that name before it is read.
 */
public class TableConfig {

    /**
     * Captures the name between ${ and the first closing brace; it needs at least one character,
     * so ${} does not match and is left in the text.
     */
    private static final Pattern PROPERTY = Pattern.compile("\\$\\{([^}]+)\\}");
    private static final TableConfig INSTANCE = new TableConfig();

    protected TableConfig() {
    }

    public static TableConfig getInstance() {
        return INSTANCE;
    }

    /**
     * With an empty map no name is found, so every ${name} stays as written in the file.
     */
    public Table getTable(String tableId, File configFile) {
        return getTable(tableId, configFile, Collections.<String, String>emptyMap());
    }

    /**
     * The table of the given id in the file.
     *
     * @throws IllegalArgumentException when the file cannot be read or holds no such table
     */
    public Table getTable(String tableId, File configFile, Map<String, String> runtimeProperties) {
        Document document = read(configFile, runtimeProperties);
        // getElementsByTagName searches the whole document in order, so a table element at any
        // depth counts and the first matching id wins; a null tableId throws NullPointerException.
        NodeList tables = document.getElementsByTagName("table");
        for (int i = 0; i < tables.getLength(); i++) {
            Element table = (Element) tables.item(i);
            if (tableId.equals(table.getAttribute("id"))) {
                return toTable(table);
            }
        }
        throw new IllegalArgumentException("No table " + tableId + " in " + configFile);
    }

    protected Table toTable(Element table) {
        List<Column> columns = new ArrayList<Column>();
        // Only direct children are walked, and text, comments and elements of other names are
        // skipped, so whitespace between column tags is ignored.
        for (Node node = table.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "column".equals(node.getNodeName())) {
                Map<String, String> attributes = new LinkedHashMap<String, String>();
                NamedNodeMap map = node.getAttributes();
                // Every attribute is kept under its own name, including ones Column has no getter
                // for, so getColumnAttribute can still read them.
                for (int i = 0; i < map.getLength(); i++) {
                    attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
                }
                columns.add(new Column(attributes));
            }
        }
        // DOM's getAttribute gives an empty string for an absent attribute, so emptyToNull turns a
        // missing default and an empty one into null alike.
        return new Table(emptyToNull(table.getAttribute("defaultSortingColumn")),
                emptyToNull(table.getAttribute("defaultSortingOrder")), columns);
    }

    protected Document read(File configFile, Map<String, String> runtimeProperties) {
        try {
            // Substitution runs on the raw text before parsing, so a ${name} works inside
            // attribute values and element content alike.
            String text = new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8);
            Matcher matcher = PROPERTY.matcher(text);
            StringBuffer resolved = new StringBuffer();
            while (matcher.find()) {
                // A name missing from the map, or a null map, leaves the ${name} text as it was;
                // with specificationName=Movies, TitleSection="${specificationName}" becomes
                // TitleSection="Movies", while ${other} stays unchanged.
                String value = runtimeProperties == null ? null : runtimeProperties.get(matcher.group(1));
                // Escaping turns a value such as a<b&c into a&lt;b&amp;c, so it cannot break the
                // markup; quoteReplacement keeps a $ or backslash in it from being read as a group
                // reference.
                matcher.appendReplacement(resolved, Matcher.quoteReplacement(value != null ? escapeXml(value) : matcher.group()));
            }
            // Copies the text after the last match; without it the file would be cut off after the
            // last ${name}.
            matcher.appendTail(resolved);
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(resolved.toString())));
        } catch (IOException e) {
            // A missing or unreadable file ends here, while the broader catch below turns parser
            // setup and XML errors into the same exception type with a different message.
            throw new IllegalArgumentException("Cannot read the table configuration " + configFile, e);
        } catch (Exception e) {
            throw new IllegalArgumentException("The table configuration " + configFile + " is not valid", e);
        }
    }

    private static String emptyToNull(String value) {
        return value == null || value.length() == 0 ? null : value;
    }

    /**
     * Replaces the five characters that XML reserves with their predefined entities and copies the
     * rest unchanged, so O'Neil & Co becomes O&apos;Neil &amp; Co.
     */
    private static String escapeXml(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
