/*
 * Serves genre metadata configuration to remote clients: it lists, fetches, updates and deletes
 * genres. Each service method first calls the authorization check for a view, create or delete
 * permission. It then hands the work to one of two proxies looked up at construction, converts
 * between the server Genre and the client UiGenre, and rethrows any failure as a NeptuneException.
 * The conversions copy only the genre name and the description.
 */
package com.sysavio.cms.portal.content.server.metadataconfig;

import com.sysavio.cms.portal.content.client.metadataconfig.model.UiGenre;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiGenreConfigService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.metadataconfig.Genre;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurationReader;
import com.sysavio.watchpoint.pmm.metadataconfig.IMetadataConfigurator;
import com.sysavio.watchpoint.pmm.metadataconfig.MetadataConfigException;

import java.util.ArrayList;
import java.util.List;

public class UiGenreConfigServiceImpl implements UiGenreConfigService, NeptuneRemoteService {

	private final IMetadataConfigurationReader metadataConfigReader;
	
	private final IMetadataConfigurator metadataConfigurator;

	
	
	/**
	 * Both proxies are looked up once here by their injection names, and every service method
	 * reuses them.
	 */
	public UiGenreConfigServiceImpl () {
		metadataConfigReader = InjectionUtil.injectInstance("cms/MetadataConfigReaderProxy/local", IMetadataConfigurationReader.class);
		metadataConfigurator = InjectionUtil.injectInstance("cms/MetadataConfiguratorProxy/local", IMetadataConfigurator.class);
	}
	
//------------------
//
// Service Methods
//
//------------------	

	@Transactional
	public Boolean deleteGenre(List<String> genres) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized( "MetadataConfiguration_Delete"  );
		Boolean result = false;
		// Validation errors from the configurator keep their own message. Any other exception is
		// reported with a generic message. The specific catch must come first, or the generic one
		// would hide it.
		try {
				result = metadataConfigurator.deleteGenre(genres);
		} catch (MetadataConfigException me) {
				throw new NeptuneException(me.getMessage());		
		} catch (Exception e) {
				throw new NeptuneException("Could not delete selected Genre(s)");
		} 
		
		return result;
	}
	
	@Transactional
	public List<UiGenre> getAllGenre(String sortColumn, Boolean descending)  throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized( "MetadataConfiguration_View"  );
		
		List<UiGenre> results = new ArrayList<UiGenre>();
		try {
			
			// A null list from the reader yields an empty list rather than null, so callers can
			// always iterate the result.
			List<Genre> serverResult = metadataConfigReader.getAllGenre(sortColumn,descending);
			if (serverResult != null ) {
				results = convertGenresToUi(serverResult);		
			}
		} catch (Exception e) {
				throw new NeptuneException("Could not retrieve Genre list");
		} 
		return results;
		
	}


	@Transactional
	public UiGenre getGenre(String genre) throws NeptuneException	
	{
		NeptuneAuthorizationManager.isAuthorized( "MetadataConfiguration_View"  );
		
		UiGenre result = null;
		try {
			// Unlike the listing, this lookup goes through the configurator, not the reader. A
			// null result means no genre was found and is returned to the caller as null.
			Genre serverResult = metadataConfigurator.getGenre(genre);
                	if (serverResult != null ) {
	        		result =convertGenreToUi(serverResult);
	        	}
		} catch (Exception e) {
				throw new NeptuneException("Could not retrieve Genre");
		} 
		return result;
	}

	@Transactional
	public UiGenre updateGenre(UiGenre genre) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized( "MetadataConfiguration_Create"  );
		
		UiGenre result = null;
		// The conversion runs outside the try block, so a null input reaches the configurator as a
		// null Genre.
		Genre updatedGenre = convertUiToGenre(genre);
		try {
			Genre serverResult = metadataConfigurator.updateGenre(updatedGenre);
			if (serverResult != null) {
				result = convertGenreToUi(serverResult);
			}		
		} catch (MetadataConfigException me) {
			throw new NeptuneException(me.getMessage());		
		} catch (Exception e) {
			throw new NeptuneException("Could not update Genre");
		} 
		return result;
	}

	
	
	
	//-------------------------
	//
	// NeptuneRemoteService methods
	//
	//--------------------------
	
	@Override
	public String getRelativePath() {
		// The service is served at this path relative to the application.
		return "service/content/metadataconfig/UiGenreConfigService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		// Returns the runtime class, so a subclass would register itself rather than this class.
		return this.getClass();
	}
	
	//---------------
	//
	// Utility Methods
	//
	//---------------
	
	private Genre convertUiToGenre(UiGenre uiGenre) {
		if (uiGenre == null) return null;
		
		Genre retVal = new Genre();
		retVal.setGenre(uiGenre.getGenre());
		retVal.setDescription(uiGenre.getDescription());
	
		return retVal;
	}
	
	private UiGenre  convertGenreToUi(Genre genre) {
		if (genre == null) return null;
		
		UiGenre retVal = new UiGenre();
		retVal.setGenre(genre.getGenre());
		retVal.setDescription(genre.getDescription());
	
		return retVal;		
	}
	
	private List<UiGenre> convertGenresToUi(List<Genre> genres) {
		List<UiGenre> retVal = new ArrayList<UiGenre>();
		// The output has the same size and order as the input, and a null element maps to a null
		// entry.
		for (Genre genre : genres) {
			retVal.add(convertGenreToUi(genre));
		}
		
		return retVal;
	}
	
	
}
