/*
 * Loads the basic search field definitions for a criteria mode from an XML file, preferring a copy
 * under the product install folder and falling back to a classpath resource of the same name. Each
 * parsed entry becomes a BasicSearchField, which BasicSearchFieldValidator checks against the
 * title specification. Valid fields are returned, and all invalid xpaths are reported together in
 * one InvalidBasicSearchPathException. Display names come from a resource bundle chosen per file,
 * and external bundles are tried only when the install-folder file was used. One shared instance
 * is handed out by getInstance, and each thread reuses its own schema-aware DocumentBuilder.
 */
package com.sysavio.cms.title.basicsearch;

import com.sysavio.cms.title.search.entities.BasicSearchField;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.watchpoint.conf.SearchFieldProviderBase;
import com.sysavio.watchpoint.pmm.util.ExternalLocalizedMessageResolver;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class BasicSearchFieldProvider extends SearchFieldProviderBase {

	public static final String SEARCH_FLD_DEF_FILE = "searchFields.xml";
	public static final String SERIES_SEARCH_FLD_DEF_FILE = "seriesSearchFields.xml";
	public static final String IN_PLACE_SEARCH_FLD_DEF_FILE = "inPlaceSearchFields.xml";
	
	/**
	 * These paths are relative. getSearchFieldBase prefixes them with the install folder from the
	 * com.sysavio.cms.product.dir system property.
	 */
	public static final String BSEARCH_FILE_PATH = BasicSearchFieldProvider.BSEARCH_FILE_DIRECTORY + File.separator + SEARCH_FLD_DEF_FILE;
	public static final String BSEARCH_FILE_PATH_SERIES = BasicSearchFieldProvider.BSEARCH_FILE_DIRECTORY + File.separator + SERIES_SEARCH_FLD_DEF_FILE;
	public static final String IN_PLACE_SEARCH_FILE_PATH = BasicSearchFieldProvider.BSEARCH_FILE_DIRECTORY + File.separator + IN_PLACE_SEARCH_FLD_DEF_FILE;
	
	private static final String RESOURCE_BUNDLE_BASE_NAME = "SearchFieldNames";
	private static final String IN_PLACE_SEARCH_RESOURCE_BUNDLE_BASE_NAME = "InPlaceSearchFieldNames";
	private static final String SERIES_RESOURCE_BUNDLE_BASE_NAME = "SeriesSearchFieldNames";
	
	private static final Logger logger = Logger.getLogger(BasicSearchFieldProvider.class);

	/**
	 * Created lazily by getInstance under the class lock, so concurrent first calls still yield a
	 * single instance.
	 */
	private static BasicSearchFieldProvider instance;

	/**
	 * Holds one builder per thread because a DocumentBuilder must not be used by several threads
	 * at once; each is built against the basicsearch.xsd schema found next to this class.
	 */
	private static final ThreadLocal<DocumentBuilder> DOCUMENT_BUILDER;
	static {
		URL schemaUrl = BasicSearchFieldProvider.class.getResource("basicsearch.xsd");
		DOCUMENT_BUILDER = getThreadLocalDocumentBuilder(schemaUrl);
	}

	public synchronized static BasicSearchFieldProvider getInstance() {
		if (instance == null) {
			instance = new BasicSearchFieldProvider();
		}
		return instance;
	}

	/**
	 * MASTER mode picks the in-place or standard file according to inPlace, and every other mode
	 * uses the series file without reading inPlace. Returns an empty list on any parse or I/O
	 * failure, but throws if a field fails validation.
	 */
	public List<BasicSearchField> getSearchFieldBase(CriteriaMode criteriaMode, Boolean inPlace) throws InvalidBasicSearchPathException {
		String fldDefFile;
		String bundleBaseName;
		File searchFieldsFile;
		String installFolder = System.getProperty("com.sysavio.cms.product.dir");
		if(criteriaMode.equals(CriteriaMode.MASTER)) {
			if (inPlace) {
				fldDefFile = IN_PLACE_SEARCH_FLD_DEF_FILE;
				bundleBaseName = IN_PLACE_SEARCH_RESOURCE_BUNDLE_BASE_NAME;
				searchFieldsFile = new File(installFolder + File.separator + IN_PLACE_SEARCH_FILE_PATH);
			} else {
				fldDefFile = SEARCH_FLD_DEF_FILE;
				bundleBaseName = RESOURCE_BUNDLE_BASE_NAME;
				searchFieldsFile = new File(installFolder + File.separator + BSEARCH_FILE_PATH);
			}
		}else {
			fldDefFile = SERIES_SEARCH_FLD_DEF_FILE;
			bundleBaseName = SERIES_RESOURCE_BUNDLE_BASE_NAME;
			searchFieldsFile = new File(installFolder + File.separator + BSEARCH_FILE_PATH_SERIES);
		}
		
		List<BasicSearchField> searchFields = new ArrayList<BasicSearchField>();
		try {
			DocumentBuilder builder = DOCUMENT_BUILDER.get();
			// Clears any state left by this thread's previous parse.
			builder.reset();

			Document doc;
			boolean tryExternalResourceBundle = false;
			// The install-folder copy wins, and only then may localized names come from an
			// external bundle in the content management config directory.
			if (searchFieldsFile.exists()) {
				doc = builder.parse(searchFieldsFile);
				tryExternalResourceBundle = true;
			}
			else {
				URL fileUrl = BasicSearchFieldProvider.class.getResource(fldDefFile);
				// The classpath resource is opened only when the install-folder file is missing,
				// and the stream is closed even if parsing fails.
				InputStream is = fileUrl.openStream();
				try {
					doc = builder.parse(is);
				} finally {
					is.close();
				}
			}
			 
			ExternalLocalizedMessageResolver messageResolver = new ExternalLocalizedMessageResolver(
				"content", tryExternalResourceBundle, CONTENT_MGMT_CONFIG_DIR_FULL_PATH, bundleBaseName);

			// StringBuilder used to form a comma separated string of invalid Xpath present in the file
			StringBuilder invalidXpathStringBuilder = new StringBuilder(100);

			// Processing the document
			processDocument(doc, messageResolver,
					(assetType, xpath, displayName, isMultiValue) -> {
						BasicSearchField basicField = new BasicSearchField(assetType, xpath, displayName);
						boolean validField = BasicSearchFieldValidator.validateBasicField(basicField, criteriaMode);
						if (validField) {
							searchFields.add(basicField);
						} else {
							// For example, invalid xpaths a/b then c/d build " a/b , c/d", so the
							// message reads "Invalid xpath:  a/b , c/d".
							if (!invalidXpathStringBuilder.toString().isEmpty()) {
								invalidXpathStringBuilder.append(" , " + basicField.getXpath());
							}
							else {
								invalidXpathStringBuilder.append(" " + basicField.getXpath());
							}
						}
					});

			// if any invalid xpath exists in the file, an exception will be thrown
			if (!invalidXpathStringBuilder.toString().isEmpty()) {
				// Thrown only after the whole document is processed, so every invalid xpath
				// appears in one message and no partial list is returned.
				throw new InvalidBasicSearchPathException("Invalid xpath: " + invalidXpathStringBuilder.toString());
			}
		} catch (InvalidBasicSearchPathException e) {
			logger.error("InvalidBasicSearchPathException." , e);
			// Rethrown so callers see validation failures, unlike the generic catch below.
			throw e;
		} catch (Exception e) {
			logger.error("Error while looking up basic search fields." , e);
			// Any fields gathered before the failure are discarded.
			return new ArrayList<BasicSearchField>();
		}
		return searchFields;
	}
}
