package com.sysavio.cms.portal.content.client.contentclass;

import java.util.Collection;

import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassPartner;

/**
 * Runs the requests of the content class screens and shows their results in the view.
 */
public interface IContentClassController {

	void getContentClassList();

	void getNewContentClass();

	void getContentClass(long id);

	void getContentClassPartner(long contentClassId, long partnerId);

	void saveContentClass(UIContentClass contentClass);

	void saveContentClassPartner(UIContentClassPartner contentClassPartner);

	void deleteContentClasses(Collection<Long> ids);
}
