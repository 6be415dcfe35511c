/*
 * Exposes studio metadata configuration as a remote service. Each public operation first checks a
 * permission name with NeptuneAuthorizationManager, then calls the injected backend reader or
 * configurator inside a transactional method. Backend Studio objects and UI UiStudio objects are
 * mapped both ways by copying four fields: display name, organization code, organization name and
 * description. Backend failures reach callers as NeptuneException: delete and update pass on the
 * message of a MetadataConfigException, and every other exception gets a fixed message. The
 * relative path and implementation class are reported through NeptuneRemoteService.
 */
package com.sysavio.cms.portal.content.server.metadataconfig;

import com.sysavio.cms.portal.content.client.metadataconfig.model.UiStudio;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiStudioConfigService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Studio;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurationReader;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurator;
import com.sysavio.watchpoint.pmm.metadataconfig.MetadataConfigException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class wraps backend services to provide functionality for managing Metadata control
 * configurations related to Studios.
 */
public class UiStudioConfigServiceImpl implements UiStudioConfigService, NeptuneRemoteService {

   /**
    * Used only by getAllStudios; looked up once per service instance under the given local name.
    */
   private final IMetadataConfigurationReader metadataConfigReader =
      InjectionUtil.injectInstance("cms/MetadataConfigReaderProxy/local", IMetadataConfigurationReader.class);

   /**
    * Serves delete, update and also the single-studio lookup in getStudio, so the reader above is
    * not involved there.
    */
   private final IMetadataConfigurator metadataConfigurator =
      InjectionUtil.injectInstance("cms/MetadataConfiguratorProxy/local", IMetadataConfigurator.class);

   @Override
   @Transactional
   public Boolean deleteStuido(final List<String> displayNames) throws NeptuneException {
      // The permission check runs before the backend is touched.
      NeptuneAuthorizationManager.isAuthorized("MetadataConfiguration_Delete");
      Boolean result = false;
      try {
         result = metadataConfigurator.deleteStuido(displayNames);
      } catch (MetadataConfigException me) {
         throw new NeptuneException(me.getMessage());
      } catch (Exception e) {
         throw new NeptuneException("Could not delete selected Stuido(s)");
      }
      return result;
   }

   @Override
   @Transactional
   public List<UiStudio> getAllStudios(final String sortColumn, final Boolean descending) throws NeptuneException {
      NeptuneAuthorizationManager.isAuthorized("MetadataConfiguration_View");
      // Starts as an empty list, so a null backend result yields an empty list rather than null.
      List<UiStudio> results = new ArrayList<UiStudio>();
      try {
         List<Studio> serverResult = metadataConfigReader.getAllStudios(sortColumn, descending);
         if (serverResult != null) {
            results = convertStudiosToUi(serverResult);
         }
      } catch (Exception e) {
         // No MetadataConfigException case here: every failure, including sort errors, surfaces
         // with this one fixed message.
         throw new NeptuneException("Could not retrieve Studio list");
      }
      return results;
   }

   @Override
   @Transactional
   public UiStudio getStudio(final String displayName) throws NeptuneException {
      NeptuneAuthorizationManager.isAuthorized("MetadataConfiguration_View");
      // Stays null when the configurator returns no studio, so callers must handle a null result.
      UiStudio result = null;
      try {
         Studio serverResult = metadataConfigurator.getStudio(displayName);
         if (serverResult != null) {
            result = convertStudioToUi(serverResult);
         }
      } catch (Exception e) {
         throw new NeptuneException("Could not retrieve Studio");
      }
      return result;
   }

   @Override
   @Transactional
   public UiStudio updateStudio(final UiStudio studio) throws NeptuneException {
      NeptuneAuthorizationManager.isAuthorized("MetadataConfiguration_Create");
      UiStudio result = null;
      // Conversion runs outside the try, and a null argument converts to null, which is then
      // handed to the configurator unchanged.
      Studio updatedStudio = convertUiToStudio(studio);
      try {
         Studio serverResult = metadataConfigurator.updateStudio(updatedStudio);
         if (serverResult != null) {
            result = convertStudioToUi(serverResult);
         }
      } catch (MetadataConfigException me) {
         throw new NeptuneException(me.getMessage());
      } catch (Exception e) {
         throw new NeptuneException("Could not update Studio");
      }
      return result;
   }

   @Override
   public String getRelativePath() {
      return "service/content/metadataconfig/UiStudioConfigService";
   }

   @Override
   public Class<?> getServiceImplementation() {
      return this.getClass();
   }

   /**
    * Converts the UI version of a studio to the backend version.
    * @param uiStudio the uiStudio UI model entity of the studio.
    * @return the backend Studio version of the studio.
    */
   private Studio convertUiToStudio(final UiStudio uiStudio) {
      // Null in gives null out, which lets the update path forward a missing studio without
      // failing here.
      if (uiStudio == null) {
         return null;
      }
      Studio retVal = new Studio();
      retVal.setDisplayName(uiStudio.getDisplayName());
      retVal.setOrganizationCode(uiStudio.getOrganizationCode());
      retVal.setOrganizationName(uiStudio.getOrganizationName());
      retVal.setDescription(uiStudio.getDescription());
      return retVal;
   }

   /**
    * Converts the backend version of a studio to the UI version.
    * @param studio the backend version of the studio.
    * @return the UI model version of the studio.
    */
   private UiStudio convertStudioToUi(final Studio studio) {
      if (studio == null) {
         return null;
      }
      UiStudio retVal = new UiStudio();
      retVal.setDisplayName(studio.getDisplayName());
      retVal.setOrganizationCode(studio.getOrganizationCode());
      retVal.setOrganizationName(studio.getOrganizationName());
      retVal.setDescription(studio.getDescription());
      return retVal;
   }

   /**
    * Converts a list of backend studios to the UI version.
    * @param studios the backend version of the studios.  Cannot be null.
    * @return the List of UI model versions of the studios.
    */
   private List<UiStudio> convertStudiosToUi(final List<Studio> studios) {
      // Each element goes through convertStudioToUi, so order and size are kept and a null entry
      // stays null; for example, the list [A, null] becomes [UiStudio copied from A, null].
      List<UiStudio> retVal = new ArrayList<UiStudio>();

      // The list must not be null; getAllStudios checks this before calling.
      for (Studio studio : studios) {
         retVal.add(convertStudioToUi(studio));
      }

      return retVal;
   }
}
