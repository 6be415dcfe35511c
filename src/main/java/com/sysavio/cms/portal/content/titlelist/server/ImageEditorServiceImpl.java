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
 * @file
 * ImageEditorServiceImpl.java
 *
 * @description
 * Implements the ImageEditorService methods to handle server side operations.
 *
 */
public class ImageEditorServiceImpl implements ImageEditorService, NeptuneRemoteService {

	/**
	 * Serves both as the license property name and as the key in the returned parameters.
	 */
	private static final String EDIT_IMAGE_LIC_KEY = "EditImageLicense";
	private ILicenseManager licenseManager;
	private Logger logger;
	private HttpSession httpSession;

	/**
	 * Default constructor.
	 */
	public ImageEditorServiceImpl() {
		licenseManager = (ILicenseManager) ServiceLocator.getService("LicenseManager", ILicenseManager.class);
		logger = Logger.getLogger(ImageEditorServiceImpl.class);
	}

	/**
	 * The getSettings method gets the image editor settings
	 * from the preferences and the license
	 *
	 * @return the settings
	 */
	public UIImageEditor getSettings() throws NeptuneException {
		UIImageEditor settings = new UIImageEditor();
		PreferenceProvider parmsConfFile = new PreferenceProvider();
		Map params = parmsConfFile.getImageEditorParams();

		// Read in the image editor's license setting
		String editImage = null;
		try {
			editImage = licenseManager.getProperty(EDIT_IMAGE_LIC_KEY);
			// A missing or empty license property counts as enabled; only an
			// InvalidLicenseException turns image editing off.
			if (editImage == null || editImage.isEmpty()) editImage = "true";
		} catch (InvalidLicenseException e) {
			// No act upon invalid license exception, just disable image editing.
			editImage = "false";
			logger.error("Error reading license file for image editing: ", e);

		}
		// The license value is stored under the same key as the license property, so it replaces
		// any preference entry with that name.
		params.put(EDIT_IMAGE_LIC_KEY, editImage);
		settings.setParameters(params);

		return settings;
	}

	/**
	 * The putImageInSession method puts a base64 encoded image
	 * into the session object, keyed by the asset list id.
	 *
	 * @param saveImageRequest the saveImageRequest from client
	 */
	@Transactional
	public void putImageInSession(SaveImageRequest saveImageRequest) throws NeptuneException {
		logger.trace("In saveImage() : saveImageRequest : " + saveImageRequest);
		// One image is kept per asset list id; a second call with the same id replaces the first.
		// setHttpSession must have been called before this.
		httpSession.setAttribute("imageForAssetList" + saveImageRequest.getAssetListId(),
				saveImageRequest.getImageDataBase64());
	}

	/**
	 * Gets the relative path to the remote service.
	 *
	 * @return the relative path to the remote service
	 */
	public String getRelativePath() {
		return "service/titlelist/ImageEditorService";
	}

	/**
	 * Returns the class implementing this service.
	 *
	 * @return the implementation class for this service
	 */
	public Class<?> getServiceImplementation() {
		// Returns the runtime class, so a subclass reports itself.
		return this.getClass();
	}

	public void setHttpSession(HttpSession httpSession) {
		this.httpSession = httpSession;
	}

}
