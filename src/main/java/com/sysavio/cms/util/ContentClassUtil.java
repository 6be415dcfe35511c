/*
 * Builds a map from each content class id to its type as text, using a content class service that
 * is looked up by name on first use and cached in a static field shared by all callers. Any
 * failure while loading is rethrown as IllegalStateException.
 */
package com.sysavio.cms.util;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentClassUtil {

    private static IContentClassService contentClassService;

    public static Map<Long, String> getContentClassTypes() {
        Map<Long, String> contentClassMap = new HashMap<>();
        try {
            List<ContentClass> contentClassList = getContentClassService().getAllContentClassesWithoutMetadata();
            for (ContentClass cc : contentClassList) {
                // If two classes share an id, the later one in the list overwrites the earlier
                // entry.
                contentClassMap.put(cc.getId(), cc.getType().toString());
            }
            return contentClassMap;
        } catch (Exception ex) {
            throw new IllegalStateException("Could not load content class types", ex);
        }
    }

    public static IContentClassService getContentClassService() {
        if (contentClassService == null) {
            contentClassService = InjectionUtil.injectInstance("cms/ContentClassService/local", IContentClassService.class);
        }
        return contentClassService;
    }

}
