package com.sysavio.cms.services.titles;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.sysavio.cms.services.resources.Errors;
import com.sysavio.cms.services.titles.wpcl.AbstractTitlesServiceMessageBuilder;
import com.sysavio.cms.services.titles.wpcl.IngestTitleMessageBuilder;
import com.sysavio.cms.services.titles.wpcl.PostIngestMessageBuilder;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ingest.ITitleIngester;
import com.sysavio.watchpoint.pmm.util.WorkflowCreationSender;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * This service permits to ingest metadata.
 *
 */
public class TitlesService implements ITitlesService {
    // CONSTANTS
    private static final String ASYNC_KEY_PARAMETER = "asyncKey";
    private static final String METADATA_DIR_PROPERTY = "metadata.dir";
    private static final String USE_CLASSIC_INGEST_MODE_PROPERTY = "use.classic.ingest.mode";
    private static final String PERMISSION_TITLE_CREATE = "AssetManagement_Create";
    private static final String PERMISSION_TITLE_UPDATE = "AssetManagement_Modify";
    private ITitleIngester titleIngester = null;
    private static final String CONFIGURATION_SERVICE = "cms/ConfigurationService/local";
    private static final String SETTINGS_GROUP = "com.ericsson.cms.contentmgmt.ingest.webservice";
    private static final Logger logger= Logger.getLogger(TitlesService.class.getName());
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

    /**
     * Ingests metadata.
     *
     * @param providerId
     *            the provider id parameter
     * @param contentClass
     *            the content class parameter
     * @param uriInfo
     *            the uri info
     * @param metadataInputStream
     *            the metadata input stream
     * @return the response
     */
    @Override
    public javax.ws.rs.core.Response ingestMetadata(
            final HttpServletRequest servletRequest, final String authorizationHeader, final String providerId, final String contentClass,
            final UriInfo uriInfo,
            final InputStream metadataInputStream) {

        Response.ResponseBuilder builder = null;
        Errors errors = new Errors();
        try {
            NeptunePrincipal principal = (NeptunePrincipal) servletRequest.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL);
            builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, PERMISSION_TITLE_CREATE, PERMISSION_TITLE_UPDATE);
            if (builder != null) {
                return builder.build();
            }

            try {
                Map<String, String> additionalParameters = extractQueryArgs(uriInfo);
                return ingestMetadata(providerId, metadataInputStream,
                        contentClass,
                        additionalParameters, principal.getUserName());
            } catch (Exception e) {
                logger.error("Error trying to ingest metadata", e);
                throw new WebApplicationException(newErrorResponse(e));
            }
        } catch (Exception e) {
            errors.getErrors().add("Error trying to ingest metadata.");
            builder = Response.status(Response.Status.BAD_REQUEST);
            builder.entity(errors);
            return builder.build();
        }
    }

    /**
     * Ingests metadata.
     *
     * @param containerId
     *            the container id parameter
     * @param uriInfo
     *            the uri info
     * @param metadataInputStream
     *            the metadata input stream
     * @return the response
     */
    @Override
    public javax.ws.rs.core.Response ingestMetadata(
            final HttpServletRequest servletRequest, final String authorizationHeader, final String containerId,
            final UriInfo uriInfo,
            final InputStream metadataInputStream) {

                return ingestMetadata(servletRequest, authorizationHeader, containerId, null, uriInfo, metadataInputStream);

    }

    private Map<String, String> extractQueryArgs(final UriInfo uriInfo) {
        Map<String, String> result = new HashMap<>();

        for (String name : uriInfo.getQueryParameters().keySet()) {
            result.put(name, uriInfo.getQueryParameters().getFirst(name));
        }
        return result;
    }

    /**
     * Call to ingest title metadata, after save the metadata file. It can send
     * the ingest message to workflow or can validate the title metadata and send
     * the validation result message to workflow.
     *
     * @param providerId
     *            the provider id
     * @param metadataInputStream
     *            the metadata input stream
     * @param contentClass
     *            the content class
     * @param additionalParameters
     *            the additional parameters
     * @param username
     *            the user name
     * @return the response
     */
    private Response ingestMetadata(final String providerId,
            final InputStream metadataInputStream,
            final String contentClass,
            final Map<String, String> additionalParameters,
            final String username) {
        String metadataFilePath = saveMetadataFile(providerId, metadataInputStream);
        String asyncKey = generateAsyncKey();

        if (useClassicMode()) {
            IngestTitleMessageBuilder ingestMessageBuilder = new IngestTitleMessageBuilder(providerId, contentClass,
                    metadataFilePath, additionalParameters, asyncKey);

            sendMessage(ingestMessageBuilder);
            return newMetadataIngestionResponse(asyncKey);
        }

        PostIngestMessageBuilder postIngestMessageBuilder;
        try {
            ISavedTitle savedTitle = titleIngester().ingestMetadata(metadataFilePath, providerId,
                    contentClass,
                    newTitleActionSource(username));
            List<TitleValidationMessage> validationMessages = titleIngester().validate(savedTitle.getTitle());

            Long titleId = getTitleId(savedTitle);
            String titleStatus = getTitleStatus(savedTitle);
            boolean validationSuccess = !TitleUtil.validationFailed(validationMessages);
            String validationMessage = TitleUtil.joinValidationMessages(validationMessages);
            postIngestMessageBuilder = new PostIngestMessageBuilder(titleId, titleStatus, providerId, contentClass, metadataFilePath,
                    additionalParameters, asyncKey, validationSuccess, validationMessage);
        } catch (TitleValidationException e) {
            postIngestMessageBuilder = new PostIngestMessageBuilder(null, null, providerId, contentClass, metadataFilePath,
                    additionalParameters, asyncKey, false, TitleUtil.joinValidationMessages(e.getMessages()));
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }

        sendMessage(postIngestMessageBuilder);
        return newMetadataIngestionResponse(postIngestMessageBuilder);
    }

    private Long getTitleId(ISavedTitle savedTitle) {
        if (savedTitle !=null && savedTitle.getTitle()!= null) {
            return savedTitle.getTitle().getId();
        }
        return null;
    }

    private String getTitleStatus(ISavedTitle savedTitle) {
        if (savedTitle !=null && savedTitle.getTitle() !=null && savedTitle.getTitle().getStatus() != null) {
            return savedTitle.getTitle().getStatus().toString();
        }
        return null;
    }

    private Response newMetadataIngestionResponse(PostIngestMessageBuilder postIngestMessageBuilder) {
        MetadataIngestResponseBuilder builder = new MetadataIngestResponseBuilder();
        Map<String, String> msgParams = postIngestMessageBuilder.getParameters();

        for (String name : msgParams.keySet()) {
            builder.addParameter(name, msgParams.get(name));
        }
        return builder.ok(MetadataIngestResponseBuilder.HTTP_RESPONSE_ACEPTED);
    }

    public static String join(Collection<?> collection, String delimiter) {
        StringBuilder sb = new StringBuilder();
        Iterator<?> it = collection.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(delimiter);
            }
        }
        return sb.toString();
    }

    private ITitleActionSource newTitleActionSource(String username) {
        return new TitleActionSource("Content Management", "Metadata Ingest Service",
                username);
    }

    private Response newMetadataIngestionResponse(String asyncKey) {
        MetadataIngestResponseBuilder builder = new MetadataIngestResponseBuilder();
        builder.addParameter(ASYNC_KEY_PARAMETER, asyncKey);
        return builder.ok(MetadataIngestResponseBuilder.HTTP_RESPONSE_ACEPTED);
    }

    /**
     * Sends an ingest metadata wpcl message to the workflow manager.
     *
     * @param messageBuilder
     *            the builder of the message to send
     */
    private void sendMessage(
            AbstractTitlesServiceMessageBuilder messageBuilder) {
        try {
            IMessage msg = messageBuilder.build();
            logger.info("Sending mensage:" + msg.getPayload().getContent());
            WorkflowCreationSender.send(msg);
        } catch (Exception e) {
            logger.error("Error trying to send an ingest metadata wpcl message", e);
            throw new WebApplicationException(newErrorResponse(e));
        }
    }


    /**
     * Creates a response out of an exception.
     *
     * @param e
     *            the e
     * @return the response
     */
    private Response newErrorResponse(Exception e) {
        return new MetadataIngestResponseBuilder().error(e);
    }

    /**
     * Saves the metadata file to the directory specified by
     * METADATA_DIR_PROPERTY.
     *
     * @param containerId
     *            the container id
     * @param metadataInputStream
     *            the metadata input stream
     * @return the path for the new file
     */
    private String saveMetadataFile(final String containerId,
            final InputStream metadataInputStream) {
        String filePath = newFilePathForMetadata(containerId);
        try {
            ContentServerUtil.writeToContentServer(filePath, IOUtils.toString(metadataInputStream, "UTF-8"));
        } catch (Exception e) {
            logger.error("fail to save the metadatafile , filePath= " + filePath, e);
            throw new WebApplicationException(newErrorResponse(e));
        }
        return filePath;
    }

    /**
     * Generates a file path for a new metadata file. The path will have
     * the form: `METADATA_DIR_PROPERTY`/`containerId`/metadata_`timestamp`_`uuid`.xml
     * @param containerId
     * @return
     */
    private String newFilePathForMetadata(final String containerId) {
        Map<String, String> settings = getSettingsService().getProperties(SETTINGS_GROUP);
        String baseMetadataDir = settings.get(METADATA_DIR_PROPERTY);
        if (!isSinglePathSegment(containerId)) {
            throw new IllegalArgumentException("Invalid container id: " + containerId);
        }
        String dirPath = baseMetadataDir + "/" + containerId + "/";

        return dirPath + "metadata_"
                + Calendar.getInstance().getTimeInMillis() + "_" + UUID.randomUUID().toString() + ".xml";
    }

    /**
     * Checks that the given name denotes exactly one directory below the
     * metadata directory.
     *
     * @param name
     *            the directory name
     * @return true if the name has no separators and is not a parent reference
     */
    private boolean isSinglePathSegment(final String name) {
        if (name == null) {
            return true;
        }
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0 && !"..".equals(name);
    }

    /**
     * Checks whether ingest is using old mode or not
     * @return
     */
    private boolean useClassicMode() {
        Map<String, String> settings = getSettingsService().getProperties(SETTINGS_GROUP);
        String mode = settings.get(USE_CLASSIC_INGEST_MODE_PROPERTY);

        if (mode == null) {
            return false;
        }

        return Boolean.TRUE.toString().equals(mode.toLowerCase());
    }

    /**
     * Gets an async key to identify the ingest process. This async key will be
     * used in the progress service to get the status of the ingestion process.
     *
     * @return the async key
     */
    private String generateAsyncKey() {
        return UUID.randomUUID().toString();
    }

    private ITitleIngester titleIngester() {
        if (titleIngester == null) {
            titleIngester = ServiceRegistry.getDefault().lookup(ITitleIngester.class);
        }
        return titleIngester;
    }

    /**
     * A builder for constructing ingest metadata response.
     *
     */
    private class MetadataIngestResponseBuilder {
        private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        private List<Parameter> parameters = new ArrayList<Parameter>();

        private static final int HTTP_RESPONSE_ACEPTED = 202;

        private class Parameter {
            String name;
            String value;

            public Parameter(String name, String value) {
                this.name = name;
                this.value = value == null ? "" : value;
            }
        }

        public MetadataIngestResponseBuilder() {

        }

        public void addParameter(String name, String value) {
            parameters.add(new Parameter(name, value));
        }

        /**
         * Creates the / ok response.
         *
         * @param status
         *            the status
         * @return the response
         */
        public javax.ws.rs.core.Response ok(final int status) {
            return Response.ok(buildResponseBody()).status(HTTP_RESPONSE_ACEPTED)
                    .build();
        }

        /**
         * Creates the error response.
         *
         * @param e
         *            the e
         * @return the response
         */
        public Response error(final Exception e) {
            return Response.serverError().entity(e.getCause()).build();
        }

        private String buildResponseBody() {
            StringBuilder sb = new StringBuilder();

            sb.append(XML_HEADER);
            for (Parameter p : parameters) {
                sb.append("\n");
                sb.append("<").append(p.name).append(">").append(p.value)
                .append("</").append(p.name).append(">");
            }

            return sb.toString();
        }
    }

    /**
     * Obtains the instance to access configuration service.
     *
     * @return
     */
    public IConfigurationService getSettingsService() {
        return InjectionUtil.injectInstance(CONFIGURATION_SERVICE);
    }

}
