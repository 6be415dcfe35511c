package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.portal.content.client.rpc.title.ContentClassCheck;
import com.sysavio.cms.portal.content.client.rpc.title.ContentClassCheckResponse;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * Title content class checker service, used to check if the Titles chosen by the user for
 * some actions for which the content class must be the same are valid
 * 
 *
 */

public class ContentClassCheckImpl implements ContentClassCheck, NeptuneRemoteService {

    /** The title manager. */
    private ITitleManager titleManager = InjectionUtil.injectInstance(
            "cms/TitleManagerProxy/local", ITitleManager.class);
    
    
    /*
     * check that all selected titles are of the same Content Class 
     * 
     * @see com.sysavio.cms.portal.content.client.rpc.title.ContentClassCheck#titlesAreOfTheSameContentClass(java.util.List)
     */
    @Override
    public ContentClassCheckResponse titlesAreOfTheSameContentClass(
            List<Long> titleIds) throws NeptuneException {

        // The loop stops at the first title whose content class differs from the earlier ones. A
        // null content class counts as a distinct value, because HashSet accepts null.
        Set<Long> contentClassIds = new HashSet<Long> ();
        Long contentClassId = null;
        for (Long titleId : titleIds) {
            Title title = titleManager.get(titleId);            
            contentClassId = title.getContentClassId();
            contentClassIds.add(contentClassId);
            if (contentClassIds.size() > 1) {
                // we have a problem, titles are not all of the same Content Class
                // report failure
                ContentClassCheckResponse resp = new ContentClassCheckResponse();
                resp.setSuccess(false);
                return resp;
            }
        }

        // All titles are of the same Content Class
        // report success
        ContentClassCheckResponse resp = new ContentClassCheckResponse();
        // On success contentClassId is the single shared class. An empty list also succeeds, with
        // a null contentClassId.
        resp.setSuccess(true);
        resp.setContentClassId(contentClassId);        
        return resp;
    }
    
    
    
    @Override
    public String getRelativePath() {
        return "service/content/titleService/ContentClassCheck";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

}
