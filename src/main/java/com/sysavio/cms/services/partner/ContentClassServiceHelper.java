/*
 * Builds a REST ContentClass view from a backend content-class entity, copying its fields and
 * deriving an href from the request's base URI.
 */
package com.sysavio.cms.services.partner;

import com.sysavio.cms.services.resources.ContentClass;

import javax.ws.rs.core.UriInfo;

/**
 * Converts backend content classes into REST resource objects
 */
public class ContentClassServiceHelper {

    public static ContentClass convertFromBackendContentClass(
            com.sysavio.content.contentclass.entities.ContentClass cls, UriInfo ui) {
        ContentClass contentClassVO = new ContentClass();

        // The link is the base URI text followed by "contentClass/" and the id, so id 7 gives the
        // base URI plus "contentClass/7".
        contentClassVO.setHref(ui.getBaseUri() + "contentClass/" + cls.getId());
        contentClassVO.setName(cls.getName());
        contentClassVO.setDescription(cls.getDescription());
        contentClassVO.setIsDefault(cls.isDefault());
        // A null special usage or type becomes an empty string rather than null, so both fields
        // always carry text in the view.
        contentClassVO
                .setSpecialUsage(cls.getSpecialUsage() != null ? cls.getSpecialUsage().toString() : "");
        contentClassVO.setType(cls.getType() != null ? cls.getType().toString() : "");
        return contentClassVO;
    }

}
