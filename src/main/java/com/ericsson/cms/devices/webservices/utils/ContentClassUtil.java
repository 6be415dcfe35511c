/*
 * Static helpers that read content classes through the content class service, which is resolved
 * once from the default service registry when the class is initialised. One helper returns every
 * content class keyed by id. The other resolves a name to an id and then fetches that class. Both
 * log and rethrow any failure as a RuntimeException.
 */
package com.ericsson.cms.devices.webservices.utils;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This util handle content class which belongs to titles
 * 
 */
public class ContentClassUtil {

    private static final IContentClassService contentClassService = ServiceRegistry.getDefault().lookup(IContentClassService.class);

    /**
     * Private so the class is used only through its static methods.
     */
    private ContentClassUtil() {}

    private final static Logger logger = Logger.getLogger(ContentClassUtil.class);

    /**
     * Get all the content classes that are currently in the DB
     * 
     * @return
     */
    public static Map<Long, ContentClass> getContentClasses() {
        Map<Long, ContentClass> contentClassMap = new HashMap<Long, ContentClass>();
        List<ContentClass> contentClassList;
        try {
            contentClassList = contentClassService.getAllContentClassesWithoutMetadata();
            for (ContentClass cc : contentClassList) {
                // Keyed by id, so with duplicate ids the later entry replaces the earlier one, and
                // an empty list yields an empty map.
                contentClassMap.put(cc.getId(), cc);
            }
        } catch (Exception ex) {
            logger.error("Fail to get content class!", ex);
            throw new RuntimeException("Fail to get content class", ex);
        }
        return contentClassMap;
    }
    
    /**
     * Get content Class by the name
     * @param name
     * @return
     */
    public static ContentClass getContentClassByName(String name){
        try {
             Long id=contentClassService.getContentClassIdByName(name);
            // The lookup takes two service calls: the name is first turned into an id, which is
            // then used to load the class.
            return contentClassService.getContentClassById(id);
        } catch (Exception ex) {
            logger.error("Fail to get content class with name "+name,ex);
            throw new RuntimeException("Fail to get content class with name "+name, ex);
        } 
    }
}
