/*
 * Builds the link for a progress entry only when the component is "Content Management", and
 * returns null for any other component. The link text is the source id, with the entity name added
 * in brackets for the ingest web service. A history token to the user edit page is added only when
 * the entity is not the ADI server and the current user holds the UserManagement_View right.
 */
package com.sysavio.cms.portal.content.client.services.titleprogress;

import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleProgressService;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;

/**
 * This class implements the ITitleProgressService interface. It builds the link
 * shown for progress entries reported by the Content Management component.
 * 
 */
public class TitleProgressService implements ITitleProgressService {
    private static final String INGEST_WEBSERVICE = "Metadata Ingest Service";
    private static final String ADI_SERVER = "ADI Server";

    @Override
    public Hyperlink getLink(String componentName, String entityName, String sourceId, String titleRevision) {
        Hyperlink returnValue = null;

        if ("Content Management".equals(componentName)) {
            String argText = sourceId;
            String historyToken = null;
            // Example: with entity "Metadata Ingest Service" and source id "src1", the text
            // becomes "src1 (Metadata Ingest Service)", and the token is added only if the user is
            // authorized.
            if (!ADI_SERVER.equals(entityName)) {
                if (INGEST_WEBSERVICE.equals(entityName)) {
                    argText = argText + " (" + entityName + ")";
                }

                if (ClientAuthorizationManager.isAuthorized("UserManagement_View")) {
                    historyToken = "Admin.User.Edit?userName=" + sourceId;
                }
            }
            // A null token gives a link that carries only its text.
            returnValue = new Hyperlink(argText, historyToken);
        }

        return returnValue;
    }

}
