/*
 * Lets a client fetch the Metadata Manager field tree only when it has changed since the client's
 * last copy, judged by the update date held by FieldLookupService.
 */
package com.sysavio.cms.portal.ui.title.server.search;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldProviderResults;
import com.sysavio.cms.portal.ui.title.client.criteria.IMdmFieldProvider;
import com.sysavio.cms.portal.ui.title.server.specification.FieldLookupService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.Date;

/**
 * {@link IMdmFieldProvider} server-side implementation. Returns the Metadata Manager-based tree structure of fields
 * that are available.
 */
public class MdmFieldProvider implements IMdmFieldProvider, NeptuneRemoteService {

   @Override
   public FieldProviderResults getFields(Date lastUpdateDate) throws NeptuneException {
      Date mdmUpdateDate = FieldLookupService.getInstance().getMdmLastUpdateDate();
      // A null date always gets the tree; otherwise an MDM date equal to or before the client's,
      // e.g. both the same instant, yields empty results.
      if (lastUpdateDate != null && !mdmUpdateDate.after(lastUpdateDate))
         return new FieldProviderResults();

      // The date and the tree come from two separate lookups, with the date read first.
      return new FieldProviderResults(mdmUpdateDate, FieldLookupService.getInstance().getMdmTree());
   }

   @Override
   public String getRelativePath() {
      return "service/title/mdmFieldProvider";
   }

   @Override
   public Class<?> getServiceImplementation() {
      return this.getClass();
   }
}
