/*
 * Parses an authorization XML file into Module objects, each with its Permission children, through
 * one shared instance that has no fields. read() loads the whole DOM and walks every module
 * element in document order, collecting the permission elements directly under each. Modules go
 * into a LinkedHashSet, so the file's order is kept and a later module with an already-seen name
 * is dropped, because Module equality is by name.
 */
package com.sysavio.workflow.auth;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the modules and permissions of an authorization configuration file:
 * <pre>
 * &lt;authorization&gt;
 *   &lt;module name="UserTasks" displayName="User Tasks" external="false"&gt;
 *     &lt;permission name="PerformTask" displayName="Perform task"/&gt;
 *   &lt;/module&gt;
 * &lt;/authorization&gt;
 * </pre>
 */
public class AuthorizationConfReader {

    private static final AuthorizationConfReader INSTANCE = new AuthorizationConfReader();

    private AuthorizationConfReader() {
    }

    public static AuthorizationConfReader getInstance() {
        return INSTANCE;
    }

    /**
     * The modules of the file, in the order it lists them.
     *
     * @throws IllegalArgumentException when the file cannot be read
     */
    public Set<Module> read(File file) {
        Document document;
        try {
            // Any failure to open or parse the file becomes an IllegalArgumentException, so
            // callers deal with one unchecked type.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the authorization configuration " + file, e);
        }
        Set<Module> modules = new LinkedHashSet<Module>();
        // Matches module elements at any depth, not only children of the root.
        NodeList moduleElements = document.getElementsByTagName("module");
        for (int i = 0; i < moduleElements.getLength(); i++) {
            Element element = (Element) moduleElements.item(i);
            // getAttribute never returns null for a missing attribute, so parseBoolean yields
            // false there. displayName goes through attribute() to get null instead, and Module
            // then shows the name in its place.
            Module module = new Module(element.getAttribute("name"), attribute(element, "displayName"),
                    Boolean.parseBoolean(element.getAttribute("external")));
            // Only direct child elements named permission count, so text nodes and deeper
            // permissions are skipped.
            for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && "permission".equals(node.getNodeName())) {
                    Element permission = (Element) node;
                    module.getPermissions().add(new Permission(permission.getAttribute("name"), attribute(permission, "displayName")));
                }
            }
            modules.add(module);
        }
        return modules;
    }

    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}
