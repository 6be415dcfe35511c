/*
 * Serves image-editor settings and keeps edited image data in the HTTP session. getSettings loads
 * the editor parameters from PreferenceProvider and adds an "EditImageLicense" entry taken from
 * the license manager. putImageInSession stores the base64 image under a key built from the asset
 * list id. It needs setHttpSession to have been called first, because the session field starts out
 * null.
 */
package com.sysavio.cms.portal.content.titlelist.server;

import com.sysavio.cms.portal.content.client.title.model.UIImageEditor;
import com.sysavio.cms.portal.content.server.ServiceLocator;
import com.sysavio.cms.portal.content.server.infoprovider.PreferenceProvider;
import com.sysavio.cms.portal.content.titlelist.client.model.SaveImageRequest;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ImageEditorService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * @see com.sysavio.cms.portal.content.titlelist.client.rpc.ImageEditorService
 */
public class ImageEditorServiceImpl implements ImageEditorService, NeptuneRemoteService
{
    private static final String EDIT_IMAGE_LIC_KEY = "EditImageLicense";
    /**
     * Looked up once per instance through ServiceLocator when the object is created.
     */
    private ILicenseManager licenseManager = ServiceLocator.getService("LicenseManager", ILicenseManager.class);
    private Logger logger = Logger.getLogger(ImageEditorServiceImpl.class);

    /**
     * Set only through setHttpSession and read by putImageInSession.
     */
    private HttpSession httpSession;

    /**
     * @see com.sysavio.cms.portal.content.titlelist.client.rpc.ImageEditorService#getSettings
     */
    @Override
    public UIImageEditor getSettings() throws NeptuneException
    {
        UIImageEditor settings = new UIImageEditor();
        PreferenceProvider parmsConfFile = new PreferenceProvider();
        Map parms = parmsConfFile.getImageEditorParams();

        // Check license.
        String editImage;
        try
        {
            editImage = licenseManager.getProperty(EDIT_IMAGE_LIC_KEY);
            // A missing or empty license property counts as editing allowed.
            if (editImage == null || editImage.isEmpty())
                editImage = "true";
        }
        catch (InvalidLicenseException e)
        {
            // An unreadable license turns editing off instead of failing the call.
            editImage = "false";
            logger.error("Error reading license file for image editing: ", e);
        }
        // Added to the parameter map, so the license flag reaches the client with the other
        // settings and replaces any entry of the same name.
        parms.put(EDIT_IMAGE_LIC_KEY, editImage);

        settings.setParameters(parms);
        return settings;
    }

    @Override
    @Transactional
    /**
     * @see com.sysavio.cms.portal.content.titlelist.client.rpc.ImageEditorService#putImageInSession
     */
    public void putImageInSession(SaveImageRequest saveImageRequest) throws NeptuneException
    {
        logger.trace("In saveImage() : saveImageRequest : " + saveImageRequest);
        // The key is the prefix followed by the asset list id, so id 42 gives
        // "imageForAssetList42". Saving again for the same list replaces the earlier image.
        httpSession.setAttribute("imageForAssetList" + saveImageRequest.getAssetListId(), saveImageRequest
                .getImageDataBase64());
    }

    /**
     * @see NeptuneRemoteService#getRelativePath
     */
    public String getRelativePath()
    {
        return "service/titlelist/ImageEditorService";
    }

    /**
     * @see NeptuneRemoteService#getServiceImplementation
     */
    public Class<?> getServiceImplementation()
    {
        return this.getClass();
    }

    public void setHttpSession(HttpSession httpSession)
    {
        this.httpSession = httpSession;
    }
}
