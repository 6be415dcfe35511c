/*
 * Builds a map from each content class id to its type text, using a content class service that is
 * looked up through InjectionUtil on first use and kept in a static field. Any failure is printed,
 * and the map built so far is returned instead of throwing.
 */
package com.sysavio.cms.util;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ContentClassUtil.
 */
public class ContentClassUtil {

    private static IContentClassService ccService = null;

    public static Map<Long, String> getContentClassTypes() {
        Map<Long, String> contentClassMap = new HashMap<Long, String>();
        try {
            if (ccService == null) {
                ccService = getContentClassService();
            }
            List<ContentClass> contentClassList = ccService.getAllContentClassesWithoutMetadata();
            for (ContentClass cc : contentClassList) {
                // A duplicate id keeps the type of the class listed last.
                contentClassMap.put(cc.getId(), cc.getType().toString());
            }
            return contentClassMap;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached only after an exception was caught, so the map may be empty or partly filled.
        return contentClassMap;
    }

    private static IContentClassService getContentClassService() throws Exception {
        IContentClassService service = (IContentClassService)InjectionUtil.injectInstance("cms/ContentClassService/local", IContentClassService.class);
        return service;
    }
}
