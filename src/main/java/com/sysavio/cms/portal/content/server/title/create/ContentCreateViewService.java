/*
 * Gathers the content classes the logged-in user can create content in, grouped by source partner,
 * and turns them into client-side model objects. The two list methods share one flow: read the
 * user name from the authorization service, fetch a partner map from the content class service,
 * convert each partner and its classes, then sort. A third method builds metadata for a single
 * class of one partner. Any failure along the way reaches the caller as a NeptuneException with a
 * fixed message.
 */
package com.sysavio.cms.portal.content.server.title.create;

import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassMetadata;
import com.sysavio.cms.portal.content.client.create.model.ContentCreateData;
import com.sysavio.cms.portal.content.client.create.model.UIContentClass;
import com.sysavio.cms.portal.content.client.create.model.UISourcePartner;
import com.sysavio.cms.portal.content.client.create.service.IContentCreateViewService;
import com.sysavio.cms.portal.content.server.ServiceLocator;
import com.sysavio.cms.portal.content.server.contentclass.UIContentClassMetadataFactory;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassPartnerList;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Remote service that the client reaches through the relative path returned below.
 */
public class ContentCreateViewService implements IContentCreateViewService, NeptuneRemoteService {
    /**
     * The service is looked up once, when the instance is created.
     */
    private final IContentClassService contentClassService = ServiceLocator.getService("ContentClassService", IContentClassService.class);

    @Override
    public ContentCreateData getContentCreateData() throws NeptuneException {
        ContentCreateData data = new ContentCreateData();

        try {
            String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
            // Only the map's values are used; the Long keys play no part in the result.
            Map<Long, ContentClassPartnerList> map = this.contentClassService.getContentClassPartnerMap(userName);
            addContentCreateData(data, map);
        } catch (Exception ex) {
            // This catch also covers exceptions thrown during conversion, so a partial result is
            // dropped and the sort is never reached.
            throw new NeptuneException("Unable to get a list of content classes");
        }

        // Sorting happens after all partners are added, so the result does not depend on the map's
        // iteration order.
        data.sort();

        return data;
    }

    @Override
    public ContentCreateData getCategoryContentCreateData() throws NeptuneException {
        ContentCreateData data = new ContentCreateData();

        try {
            String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
            // Same flow as getContentCreateData, differing only in which backend map is requested.
            Map<Long, ContentClassPartnerList> map = this.contentClassService.getCategoryContentClassPartnerMap(userName);
            addContentCreateData(data, map);
        } catch (Exception ex) {
            throw new NeptuneException("Unable to get a list of content classes");
        }

        data.sort();

        return data;
    }

    /**
     * Adds one UISourcePartner to the data for each value in the map, each carrying its partner's
     * classes in list order.
     */
    private void addContentCreateData(ContentCreateData data, Map<Long, ContentClassPartnerList> map) {

        // A null map leaves the data empty rather than failing.
        if (map != null) {
            Collection<ContentClassPartnerList> partners = map.values();

            for (ContentClassPartnerList partner : partners) {
                UISourcePartner uiPartner = new UISourcePartner(partner.getPartnerId(), partner.getPartnerName());

                List<ContentClass> ccList = partner.getContentClasses();

                // A partner whose class list is null is still added, with no content classes.
                if (ccList != null) {
                    for (ContentClass cc : ccList) {
                        // The type is sent as its enum ordinal, so reordering the enum's constants
                        // changes the numbers the client receives.
                        uiPartner.addContentClass(new UIContentClass(cc.getId(), cc.getType().ordinal(), cc.getName()));
                    }
                }

                data.addSourcePartner(uiPartner);
            }
        }

    }

    @Override
    public UIContentClassMetadata getContentClassMetadata(long partnerId, long contentClassId) throws NeptuneException {
        try {
            // The backend call takes the class id first and the partner id second, the reverse of
            // this method's parameters.
            ContentClassPartner partner = this.contentClassService.getContentClassPartner(contentClassId, partnerId, true);
            return new UIContentClassMetadataFactory().createUIMetadata(partner);
        } catch (Exception ex) {
            // Unlike the list methods, the message names the requested class id to help trace
            // which lookup failed.
            throw new NeptuneException("Unable to get the metadata of content class " + contentClassId);
        }
    }

    public String getRelativePath() {
        return "service/content/create/IContentCreateViewService";
    }

    public Class<?> getServiceImplementation() {
        // Returns the runtime class, so a subclass would report itself rather than this class.
        return getClass();
    }
}
