/*
 * Builds a Credentials object for a principal from the PMM authorization file, which it parses
 * again on every call. It walks the direct permission children of each module and keeps those that
 * the authorization service approves. For each approved permission it records the name
 * "module_permission" and adds the trimmed text of every action element below it to the set of
 * allowed actions. A missing or unreadable file ends in CredentialException, and start and stop do
 * nothing.
 */
package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.auth.CredentialException;
import com.sysavio.workflow.auth.Credentials;
import com.sysavio.workflow.auth.ICredentialsManager;
import com.sysavio.workflow.core.service.Service;

import java.io.File;
import java.security.Principal;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The credentials of a PMM web page user, registered as "PMM_CREDENTIALS_MANAGER": the
 * permissions of the PMM modules (configuration file pmm/auth.xml) that the Neptune authorization
 * service grants the signed-in user, and the URL fragments (the action elements of those
 * permissions) that the user may therefore open.
 */
public class PMMCredentialsManager implements ICredentialsManager, Service {

    public static final String SERVICE_NAME = "PMM_CREDENTIALS_MANAGER";
    private static final String AUTH_FOLDER = "pmm";
    private static final String AUTH_FILE = "auth.xml";

    @Override
    public Credentials getCredentials(Principal principal) throws CredentialException {
        IConfigurationService configurationService = InjectionUtil.injectInstance("cms/ConfigurationService/local",
                IConfigurationService.class);
        IAuthorizationService authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local",
                IAuthorizationService.class);
        File authFile = configurationService.getFile(AUTH_FOLDER, AUTH_FILE);
        // A missing file fails the call rather than returning empty credentials.
        if (authFile == null) {
            throw new CredentialException("No PMM authorization file " + AUTH_FOLDER + "/" + AUTH_FILE);
        }
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(authFile);
        } catch (Exception e) {
            throw new CredentialException("Cannot read the PMM authorization file " + authFile, e);
        }
        Set<String> permissions = new HashSet<String>();
        Set<String> actions = new HashSet<String>();
        NodeList modules = document.getElementsByTagName("module");
        for (int i = 0; i < modules.getLength(); i++) {
            Element module = (Element) modules.item(i);
            String moduleName = module.getAttribute("name");
            // Only direct children of the module are walked, so permission elements nested deeper
            // inside a module are not checked.
            for (Node node = module.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && "permission".equals(node.getNodeName())) {
                    Element permission = (Element) node;
                    String permissionName = permission.getAttribute("name");
                    if (authorizationService.isAuthorized(moduleName, permissionName)) {
                        // For example, module "schedule" with permission "edit" is stored as
                        // "schedule_edit".
                        permissions.add(moduleName + "_" + permissionName);
                        // getElementsByTagName searches all descendants of the permission, not
                        // just its children, and duplicate actions collapse in the set.
                        NodeList actionElements = permission.getElementsByTagName("action");
                        for (int j = 0; j < actionElements.getLength(); j++) {
                            actions.add(actionElements.item(j).getTextContent().trim());
                        }
                    }
                }
            }
        }
        // The second argument is always a new empty set; only the permissions and actions are
        // filled from the file.
        return new Credentials(principal, new HashSet<String>(), permissions, actions);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
