/*
 * Returns a title's properties to the UI as a key-sorted list of key/value pairs, after an
 * authorization check. The title is loaded through a TitleManagerProxy service located once in the
 * constructor, and inactive titles are rejected. The property map is turned into pairs and sorted
 * with a comparator that places null keys first. Runtime failures are logged and turned into the
 * exception built by TitleActionExceptionHandler.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.portal.content.client.contentclass.model.KeyValuePair;
import com.sysavio.cms.portal.content.client.title.service.ITitlePropertyViewService;
import com.sysavio.cms.portal.content.server.ServiceLocator;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Title Property Service
 *
 */
public class TitlePropertyViewService implements ITitlePropertyViewService, NeptuneRemoteService {

    private ITitleManager service;

    private TitleActionExceptionHandler errorHandler = new TitleActionExceptionHandler();

    private static final Logger logger = Logger.getLogger(TitlePropertyViewService.class);

    /**
     * Default Conrtuctor
     */

    public TitlePropertyViewService() {
        service = ServiceLocator.getService("TitleManagerProxy", ITitleManager.class);
    }

    /**
     * Orders pairs by key with null keys before all others, and treats two null keys as equal. For
     * example, the keys null, "b", "a" sort to null, "a", "b".
     */
    private static final class KeyValuePairComparator implements Comparator<KeyValuePair> {
        @Override
        public int compare(KeyValuePair o1, KeyValuePair o2) {
            String key1 = o1.getKey();
            String key2 = o2.getKey();
            if ((key1 != null) && (key2 != null)) {
                return key1.compareTo(key2);
            }
            if ((key1 == null) && (key2 == null)) {
                return 0;
            }
            return (key1 == null) ? -1 : 1;
        }
    }

    @Override
    public List<KeyValuePair> getTitlePropertiesByTitleId(long titleId) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized(new String[] { "AssetManagement_View" });

        List<KeyValuePair> uiList = new ArrayList<KeyValuePair>();
        Map<String, String> properties = null;

        try {
            // The title is loaded first only to check that it is active, and the properties are
            // then fetched by the same id.
            Title title = service.get(titleId);
            // Check title.
            if (!title.getIsActive()) {
                // Code TPS-003 marks the inactive-title case.
                throw new TitlePersistenceException("TPS-003");
            }

            // Returns Map of properties so we need to convert to List<KeyValuePair>
            // String key = property name, String value = property value.
            properties = service.getProperties(titleId);
            // Map iteration order is not defined, which is why the list is sorted afterwards.
            for (String key : properties.keySet()) {
                uiList.add(new KeyValuePair(key, properties.get(key)));
            }
        } catch (RuntimeException e) {
            logger.error("Error getting the title properties for title[" + titleId + "]: " + e.getLocalizedMessage(), e);
            // The exception produced by the handler is thrown in place of the original, which has
            // already been logged with its stack trace.
            throw errorHandler.handleException(e);
        }

        // Sorting runs only after a successful load, and it puts null keys first.
        Collections.sort(uiList, new KeyValuePairComparator());

        return uiList;

    }

    public String getRelativePath() {
        return "service/content/title/ITitlePropertyViewService";
    }

    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

}
