/*
 * Handles requests that add names to, or remove names from, a content class's list of allowed
 * content classes. Each request reads a JSON array of names from the body, checks the parent class
 * and the array, resolves every name to a ContentClass, runs the matching validator, changes the
 * parent's list and saves the parent only when the list changed. Any exception along the way,
 * including a body that fails to parse or an unknown name, becomes a 500 response whose Errors
 * entity carries the exception message; success gives 200 with no entity set.
 */
package com.sysavio.cms.services.contentclass;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.services.JsonCommonDateFormatSerializer;
import com.sysavio.cms.services.resources.Errors;
import com.sysavio.cms.util.ContentClassUtil;
import com.sysavio.cms.util.ResponseBuilderWrapper;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ReferenceTitle;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.util.ContentClassValidator;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

public class ContentClassServiceV1 implements IContentClassServiceV1 {
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(ContentClassServiceV1.class));

    @Override
    public Response addAllowedContentClasses(HttpServletRequest servletRequest, String contentClassName) {
        ResponseBuilderWrapper builderWrapper = new ResponseBuilderWrapper(null);
        Errors errors = new Errors();
        // Starts as an empty array so the catch block can still log it when reading the body
        // fails.
        String[] allowedContentClassNames = new String[0];
        try {
            allowedContentClassNames = getObjectMapper().readValue(servletRequest.getInputStream(), String[].class);
            validateInputParameters(contentClassName, allowedContentClassNames);

            // validateInputParameters has already checked that this name resolves and has metadata
            // and a reference title, so the chain on the next line is used without null checks.
            ContentClass existedContentClass = ContentClassUtil.getContentClassService().getContentClassByName(contentClassName);
            List<ContentClass> existedAllowedContentClasses = existedContentClass.getMetadata().getReferenceTitle().getAllowedContentClasses();
            List<ContentClass> addingAllowedContentClasses = getAllowedContentClassByName(allowedContentClassNames);

            // Runs before any change, so a rejection here ends in the catch block with a 500 and
            // nothing saved.
            ContentClassValidator.validateAddingAllowedContentClasses(existedContentClass, addingAllowedContentClasses);

            boolean isAllowedContentClassesChanged = false;
            // contains relies on ContentClass equality. Duplicates are skipped: for ["A","A"] with
            // A not yet allowed, the first A is added and the second is found and ignored. Names
            // that are all already allowed leave the flag false, so the request returns 200
            // without a save.
            for (ContentClass addingContentClass : addingAllowedContentClasses) {
                if (!existedAllowedContentClasses.contains(addingContentClass)) {
                    existedAllowedContentClasses.add(addingContentClass);
                    isAllowedContentClassesChanged = true;
                }
            }

            LOGGER.debug(String.format("Get adding content class list: %s", addingAllowedContentClasses));
            LOGGER.debug(String.format("Get existed content class list: %s", existedAllowedContentClasses));

            if (isAllowedContentClassesChanged) {
                ContentClassUtil.getContentClassService().saveContentClass(existedContentClass);
            }

            builderWrapper.setResponseBuilder(Response.status(Response.Status.OK));
        } catch (Exception e) {
            LOGGER.error(String.format("Add allowed titles: %s to content class: %s failed.",
                    Arrays.asList(allowedContentClassNames), contentClassName), e);
            errors.getErrors().add(e.getMessage());
            builderWrapper.setResponseBuilder(Response.status(Response.Status.INTERNAL_SERVER_ERROR));
            builderWrapper.entity(errors);
        }
        return builderWrapper.build();
    }

    @Override
    public Response removeAllowedContentClasses(HttpServletRequest servletRequest, String contentClassName) {
        ResponseBuilderWrapper builderWrapper = new ResponseBuilderWrapper(null);
        Errors errors = new Errors();
        String[] allowedContentClassNames = new String[0];
        try {
            allowedContentClassNames = getObjectMapper().readValue(servletRequest.getInputStream(), String[].class);
            validateInputParameters(contentClassName, allowedContentClassNames);

            ContentClass existedContentClass = ContentClassUtil.getContentClassService().getContentClassByName(contentClassName);
            List<ContentClass> existedAllowedContentClasses = existedContentClass.getMetadata().getReferenceTitle().getAllowedContentClasses();
            List<ContentClass> removingAllowedContentClasses = getAllowedContentClassByName(allowedContentClassNames);

            ContentClassValidator.validateRemovingAllowedContentClasses(existedContentClass, removingAllowedContentClasses);

            // removeAll returns true when at least one element was removed. Names that are not in
            // the list are ignored here, so a request for only absent names returns 200 without a
            // save.
            boolean isAllowedContentClassesChanged = existedAllowedContentClasses.removeAll(removingAllowedContentClasses);

            LOGGER.debug(String.format("Get removing content class list: %s", removingAllowedContentClasses));
            LOGGER.debug(String.format("Get existed content class list: %s", existedAllowedContentClasses));

            if (isAllowedContentClassesChanged) {
                ContentClassUtil.getContentClassService().saveContentClass(existedContentClass);
            }

            builderWrapper.setResponseBuilder(Response.status(Response.Status.OK));
        } catch (Exception e) {
            LOGGER.error(String.format("Remove allowed titles: %s from content class: %s failed.",
                    Arrays.asList(allowedContentClassNames), contentClassName), e);
            errors.getErrors().add(e.getMessage());
            builderWrapper.setResponseBuilder(Response.status(Response.Status.INTERNAL_SERVER_ERROR));
            builderWrapper.entity(errors);
        }
        return builderWrapper.build();
    }

    /**
     * Resolves the names in array order. The first name that does not exist, or whose lookup
     * throws, raises IllegalStateException and stops the whole request before the parent's list is
     * touched. For example, ["Default","Missing"] fails on the second lookup, and the 500 response
     * names Missing.
     */
    private List<ContentClass> getAllowedContentClassByName(String[] allowedContentClassNames) {
        return Arrays.asList(allowedContentClassNames).stream()
                .map((String allowedContentClassName) -> {
                    try {
                        ContentClass allowedContentClass = ContentClassUtil.getContentClassService().getContentClassByName(allowedContentClassName);
                        if (allowedContentClass == null) {
                            throw new IllegalStateException(String.format("The input allowed content class: %s doesn't exist.", allowedContentClassName));
                        }
                        return allowedContentClass;
                    } catch (ContentClassPersistenceException e) {
                        throw new IllegalStateException(String.format("Error occur when getting content class id by name: %s.", allowedContentClassName));
                    }
                }).collect(Collectors.toList());
    }

    /**
     * Checks the parent, its metadata and its reference title before the array, so an unknown
     * parent is reported even when the body is empty. A body of JSON null reads as a null array
     * and is rejected by the last check, the same as [].
     */
    private void validateInputParameters(String contentClassName, String[] allowedContentClassNames) throws ContentClassPersistenceException {
        ContentClass existedContentClass = ContentClassUtil.getContentClassService().getContentClassByName(contentClassName);
        if (existedContentClass == null) {
            throw new IllegalStateException(String.format("Input content class: %s doesn't exist", contentClassName));
        }

        ContentClassMetadata metadata = existedContentClass.getMetadata();
        if (metadata == null) {
            throw new IllegalStateException(String.format("Metadata in input content class: %s is empty", contentClassName));
        }

        ReferenceTitle referenceTitle = metadata.getReferenceTitle();
        if (referenceTitle == null) {
            throw new IllegalStateException(String.format("Reference title in input content class: %s is empty", contentClassName));
        }

        if (allowedContentClassNames == null || allowedContentClassNames.length == 0) {
            throw new IllegalStateException("Input allowed content class is empty");
        }
    }


    /**
     * Builds a new mapper on each call. The Date serializer and the NON_EMPTY inclusion only
     * affect writing JSON, so they play no part when the string array is read here.
     */
    public static ObjectMapper getObjectMapper() {
        SimpleModule module = new SimpleModule();
        module.addSerializer(Date.class, new JsonCommonDateFormatSerializer());

        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
        mapper.registerModule(module);

        return mapper;
    }

}
