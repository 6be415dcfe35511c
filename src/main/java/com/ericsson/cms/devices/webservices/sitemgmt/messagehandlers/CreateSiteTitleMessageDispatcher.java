package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.PropertiesUtil;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * This processes the requests to create Site Titles. This process expects the following parameters:
 * <ul>
 * <li>TitleId</li>
 * <li>SiteId</li>
 * </ul>
 * <p>If the request is successful it returns an ACK. If the creation fails it returns a NACK, or an ACK when the
 * error is to be ignored. See {@link AbstractMessageHandler} for the details of the processing.</p>
 */
public class CreateSiteTitleMessageDispatcher extends AbstractMessageHandler {
    private static Logger logger = Logger.getLogger(CreateSiteTitleMessageDispatcher.class);

    /**
     * Constructor to initialize the logger
     */
    public CreateSiteTitleMessageDispatcher() {
        setLogger(logger);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        validateRequired(request, Constants.TITLE_ID, Constants.SITE_ID);

        Title title = null;

        try {
            final Long titleId = Util.getLongValue(request, Constants.TITLE_ID);
            final Long siteId = Util.getLongValue(request, Constants.SITE_ID);

            ISiteTitleManager stm = InjectionUtil.injectInstance(Constants.SITE_TITLE_MANAGER_URI,
                    ISiteTitleManager.class);

            logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);
            title = stm.createSiteCopy(titleId, siteId.intValue());
        } catch (Exception e) {
            // return exception dependent response 
            return getExceptionResponse(request, e);
        }

        if (title != null) {
            response.setType(WorkflowMessage.MessageType.ack);
            response.putValue(Constants.SITE_TITLE_ID, title.getId().toString());
        } else {
            throw new RuntimeException("Was not able to create a site title.");
        }
        return response;
    }

    /**
     * Set the acknowledge status as ACK or NACK depending on how the request was parameterized when it was recieved
     * to tell the service to ignore errors specified by the ignoreerrors parameter.
     * @param request - the request
     * @param e - the exception from within the doing the operation above
     * @return the acknowledgement header for this message
     */
    private WorkflowMessage getExceptionResponse(WorkflowMessage request, Throwable e) {
        WorkflowMessage retVal = createEmptyResponseMessage(request);
        Boolean ignoreExceptions = 
            Util.getStringValueTrimmed(request, Constants.IGNORE_ERROR) == null ? false :
                Boolean.valueOf(Util.getStringValueTrimmed(request, Constants.IGNORE_ERROR));
        if (isIgnoreException(ignoreExceptions, e)) {
            logger.warn("The exception " + e.getMessage() + " was ignored", e);
            retVal.setType(WorkflowMessage.MessageType.ack);
        } else {
            logger.error("Failed to create the Site Title, error: " + e.getMessage(), e);
            retVal.putValue(Constants.ERROR_MESSAGE, e.getMessage());
            retVal.setType(WorkflowMessage.MessageType.nack);
        }
        return retVal;
    }

    /**
     * Determine whether to ignore the particular exception.
     * @param ignoreError - boolean recieved as a parameter for the request to ignore the exceptions
     * @param e the exception to check to see if ignored
     * @return true if exception is to be ignored, false otherwise.
     */
    private boolean isIgnoreException(Boolean ignoreError, Throwable e) {
        boolean retVal = false;
        if (ignoreError && !StringUtils.isBlank(e.getMessage())) {
            for (Pattern pattern : PropertiesUtil.getIgnoreExceptionPatterns()) {
                Matcher matcher = pattern.matcher(e.getMessage());
                if (matcher.find()) {
                    retVal = true;
                    break;
                }
            }
        }
        return retVal;
    }
}
