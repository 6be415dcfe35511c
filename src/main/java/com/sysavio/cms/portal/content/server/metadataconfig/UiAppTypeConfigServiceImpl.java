/*
 * Serves app type metadata configuration to remote clients: listing, fetching, updating and
 * deleting app types. Each public operation first calls the authorization manager with one
 * permission name, then delegates to a reader or configurator that is looked up once per instance.
 * Server AppType objects are converted to and from client UiAppType objects by copying only the
 * app type and notes. Failures are rethrown as NeptuneException.
 */
package com.sysavio.cms.portal.content.server.metadataconfig;

import com.sysavio.cms.portal.content.client.metadataconfig.model.UiAppType;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiAppTypeConfigService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.AppType;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurationReader;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurator;
import com.sysavio.watchpoint.pmm.metadataconfig.MetadataConfigException;

import java.util.ArrayList;
import java.util.List;

public class UiAppTypeConfigServiceImpl implements UiAppTypeConfigService, NeptuneRemoteService {
    /**
     * Both collaborators are resolved by lookup name when the instance is built. Only
     * getAllAppTypes uses the reader; the other operations go through the configurator.
     */
    private final IMetadataConfigurationReader metadataConfigReader = InjectionUtil.injectInstance(
            "cms/MetadataConfigReaderProxy/local", IMetadataConfigurationReader.class);
    private final IMetadataConfigurator metadataConfigurator = InjectionUtil.injectInstance(
            "cms/MetadataConfiguratorProxy/local", IMetadataConfigurator.class);

    /*(non-Javadoc)
     * @see com.sysavio.cms.portal.content.client.metadataconfig.service.UiAppTypeConfigService#deleteAppType(java.util.List)
     */
    @Transactional
    @Override
    public Boolean deleteAppType(List<String> appTypes) throws NeptuneException {
        // Delete requires a different permission from the view operations and from update, which
        // checks the create permission.
        NeptuneAuthorizationManager.isAuthorized(
                new String[]{"MetadataConfiguration_Delete"}
        );

        Boolean result = false;

        try {
            // A MetadataConfigException keeps its own message for the client. Any other exception
            // is replaced by a fixed message, so its type and cause are not carried into the
            // NeptuneException.
            result = metadataConfigurator.deleteAppType(appTypes);
        } catch (MetadataConfigException me) {
            throw new NeptuneException(me.getMessage());
        } catch (Exception e) {
            throw new NeptuneException("Could not delete selected App Type(s)");
        }

        return result;
    }

    /*(non-Javadoc)
     * @see com.sysavio.cms.portal.content.client.metadataconfig.service.UiAppTypeConfigService#getAllAppTypes(java.lang.String, java.lang.Boolean)
     */
    @Transactional
    @Override
    public List<UiAppType> getAllAppTypes(String sortColumn, Boolean descending) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(
                new String[]{"MetadataConfiguration_View"}
        );

        // Starts as an empty list, so a null answer from the reader reaches the client as an empty
        // list rather than null.
        List<UiAppType> results = new ArrayList<>();

        try {
            // The sort column and direction are passed through unchanged; nothing here checks that
            // the column name is valid.
            List<AppType> serverResult = metadataConfigReader.getAllAppTypes(sortColumn, descending);
            // For example, a reader result of three AppTypes becomes three UiAppTypes in the same
            // order.
            if (serverResult != null) {
                results = convertAppTypesToUi(serverResult);
            }
        } catch (Exception e) {
            // This catch also covers MetadataConfigException, so listing failures always show this
            // fixed message, unlike delete and update.
            throw new NeptuneException("Could not retrieve App Type list");
        }

        return results;
    }

    /*(non-Javadoc)
     * @see com.sysavio.cms.portal.content.client.metadataconfig.service.UiAppTypeConfigService#getAppType(java.lang.String)
     */
    @Transactional
    @Override
    public UiAppType getAppType(String appType) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(
                new String[]{"MetadataConfiguration_View"}
        );

        // Stays null when the configurator finds nothing, so callers must treat null as not found.
        UiAppType result = null;

        try {
            AppType serverResult = metadataConfigurator.getAppType(appType);
            if (serverResult != null) {
                result = convertAppTypeToUi(serverResult);
            }
        } catch (Exception e) {
            throw new NeptuneException("Could not retrieve App Type");
        }

        return result;
    }

    /*(non-Javadoc)
     * @see com.sysavio.cms.portal.content.client.metadataconfig.service.UiAppTypeConfigService#updateAppType(com.sysavio.cms.portal.content.client.metadataconfig.model.UiAppType)
     */
    @Transactional
    @Override
    public UiAppType updateAppType(UiAppType appType) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(
                new String[]{"MetadataConfiguration_Create"}
        );

        UiAppType result = null;

        // Conversion happens outside the try block. A null argument becomes a null AppType, which
        // is handed to the configurator as is.
        AppType updatedAppType = convertUiToAppType(appType);
        try {
            AppType serverResult = metadataConfigurator.updateAppType(updatedAppType);
            if (serverResult != null) {
                // The client receives the configurator's returned object, not the one it sent, so
                // any values the server sets come back to it.
                result = convertAppTypeToUi(serverResult);
            }
        } catch (MetadataConfigException me) {
            throw new NeptuneException(me.getMessage());
        } catch (Exception e) {
            throw new NeptuneException("Could not update App Type");
        }

        return result;
    }

    /*(non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getRelativePath()
     */
    @Override
    public String getRelativePath() {
        return "service/content/metadataconfig/UiAppTypeConfigService";
    }

    /*(non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation()
     */
    @Override
    public Class<?> getServiceImplementation() {
        // getClass() gives the runtime class, so a subclass would report itself here.
        return this.getClass();
    }

    /**
     * Convert UiAppType object to AppType object
     * @param uiAppType UiAppType object to convert
     * @return AppType converted object
     */
    private AppType convertUiToAppType(UiAppType uiAppType) {
        // A null input gives a null result, so the update path can pass null through without
        // failing here.
        if (uiAppType == null) {
            return null;
        }

        // Only the app type and notes are copied; any other AppType fields keep their defaults.
        AppType retVal = new AppType();
        retVal.setAppType(uiAppType.getAppType());
        retVal.setNotes(uiAppType.getNotes());

        return retVal;
    }

    /**
     * Convert AppType object to UiAppType object
     * @param appType AppType object to convert
     * @return UiAppType converted object
     */
    private UiAppType convertAppTypeToUi(AppType appType) {
        if (appType == null) {
            return null;
        }

        UiAppType retVal = new UiAppType();
        retVal.setAppType(appType.getAppType());
        retVal.setNotes(appType.getNotes());

        return retVal;
    }

    /**
     * Convert list of AppType objects to list of UiAppType objects
     * @param appTypes List of AppType objects to convert
     * @return List of converted UiAppType objects
     */
    private List<UiAppType> convertAppTypesToUi(List<AppType> appTypes) {
        List<UiAppType> retVal = new ArrayList<>();

        // Any null elements map to null entries, because convertAppTypeToUi returns null for them,
        // so size and order are kept. The list itself must not be null; getAllAppTypes checks this
        // before calling.
        for (AppType appType : appTypes) {
            retVal.add(convertAppTypeToUi(appType));
        }

        return retVal;
    }
}
