/*
 * Synchronous GWT RPC interface for checking whether a title's file has keyframe images, fetching
 * them a page at a time, and downloading one image from Avi storage by geo id, folder and base
 * name.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.model.UIKeyFrames;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

@RemoteServiceRelativePath("service/content/title/KeyframesService")
public interface KeyframesService extends RemoteService {

    Boolean hasKeyframesImageURIs(Long titleId, Long fileId) throws NeptuneException;

    /**
     * pageNumber, pageSize and maxKeyframes are primitive ints, so callers must always supply
     * numbers for them.
     */
    UIKeyFrames getPagedKeyframesImageURIs(Long titleId, Long fileId, int pageNumber, int pageSize, int maxKeyframes)
            throws NeptuneException;

    String downloadImageFromAviStorage(String geoId, String imageFolder, String baseImageName);

}
