/*
 * Builds the list of basic-search fields for a criteria mode by parsing an XML field definition
 * against a bundled schema, looking up each field's label in a resource bundle and checking each
 * field with BasicSearchFieldValidator. EPISODE mode uses the episode definition and bundle; any
 * other mode uses the series ones. If an override definition file exists under the install
 * directory it is parsed, and its labels come from getResourceBundle, which loads bundles from
 * that directory; otherwise the copies packaged beside this class are used. Invalid xpaths are
 * gathered and reported together in one exception, while any other failure is logged and yields an
 * empty list.
 */
package com.sysavio.cms.title.basicsearch;

import com.sysavio.cms.title.search.entities.BasicSearchField;
import com.sysavio.cms.titlefilter.CriteriaMode;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class returns a list of BasicSearchField objects that represent all the
 * searchable fields. The returning list is the result of reading a xml file
 * located in the conf directory and parsing it. Example Xml content:
 * 
 * <mdmsearcharea> <mdmsearchfields> <mdmsearchfield assetType="title"
 * xpath="selected/value[@field='localTransportCode']" displayName="Transport
 * Code"/> ... </mdmsearchfields> </mdmsearcharea>
 */

public class BasicSearchFieldProvider {
	public static final String SEARCH_FLD_DEF_FILE = "searchFields.xml";
    public static final String SERIES_SEARCH_FLD_DEF_FILE = "seriesSearchFields.xml";
	/**
	 * Relative to the install folder read from the PRODUCT_DIR system property, not to the working
	 * directory.
	 */
	public static final String BSEARCH_FILE_DIRECTORY = "conf" + File.separator
			+ "contentMgmt";
	public static final String BSEARCH_FILE_PATH = BSEARCH_FILE_DIRECTORY + File.separator
			+ "searchFields.xml";
	public static final String BSEARCH_FILE_PATH_SERIES = BSEARCH_FILE_DIRECTORY + File.separator
			+ "seriesSearchFields.xml";
	public static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";

	private static final String RESOURCE_BUNDLE_BASE_NAME = "SearchFieldNames";
	private static final String SERIES_RESOURCE_BUNDLE_BASE_NAME = "SeriesSearchFieldNames";
	private static final String RESOURCE_BUNDLE_FULL_PATH = "com/sysavio/cms/title/basicsearch/"
			+ RESOURCE_BUNDLE_BASE_NAME;
	private static final String SERIES_RESOURCE_BUNDLE_FULL_PATH = "com/sysavio/cms/title/basicsearch/"
            + SERIES_RESOURCE_BUNDLE_BASE_NAME;
	private static final Logger logger = Logger.getLogger(BasicSearchFieldProvider.class);

	/**
	 * criteriaMode must be non-null because equals is called on it. Returns only fields that pass
	 * validation, but a single invalid field makes the whole call throw instead of returning the
	 * valid ones.
	 */
	public static List<BasicSearchField> getSearchFieldBase(Locale locale, CriteriaMode criteriaMode) throws InvalidBasicSearchPathException {
		// If the property is unset, the string concatenation below builds paths that begin with
		// the literal text null.
		String installFolder = System.getProperty(PRODUCT_DIR);

		String fldDefFile;
		String fldResFullPath;
		File searchFieldsFile;
		
		if (criteriaMode.equals(CriteriaMode.EPISODE)) {
		    fldDefFile = SEARCH_FLD_DEF_FILE;
		    fldResFullPath = RESOURCE_BUNDLE_FULL_PATH;
		    searchFieldsFile = new File(installFolder + File.separator
	                + BSEARCH_FILE_PATH);
		}
		else {
		    fldDefFile = SERIES_SEARCH_FLD_DEF_FILE;
		    fldResFullPath = SERIES_RESOURCE_BUNDLE_FULL_PATH;
		    searchFieldsFile = new File(installFolder + File.separator
                    + BSEARCH_FILE_PATH_SERIES);
		}
		
		List<BasicSearchField> searchFields = new ArrayList<BasicSearchField>();
		try {
			// Every definition, override or packaged, is parsed with the basicsearch.xsd schema
			// loaded from this class's package.
			URL schemaUrl = BasicSearchFieldProvider.class
					.getResource("basicsearch.xsd");
			Schema schema = SchemaFactory.newInstance(
					XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schemaUrl);
			DocumentBuilderFactory dbmFactory = DocumentBuilderFactory
					.newInstance();
			// no DOCTYPE, so no external entities are resolved
			dbmFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbmFactory.setSchema(schema);
			DocumentBuilder builder = dbmFactory.newDocumentBuilder();
			Document doc;
			ResourceBundle bundle;

			// The override file's labels come from the install directory's bundles, while the
			// packaged file keeps the packaged bundles, so a label set always matches its
			// definition source.
			if (searchFieldsFile.exists()) {
				// work with custom labels
				doc = builder.parse(searchFieldsFile);
				bundle = getResourceBundle(locale, criteriaMode);
			} else {
				URL fileUrl = BasicSearchFieldProvider.class
						.getResource(fldDefFile);
				// getResource returns null when the packaged file is absent, so this line then
				// fails and the generic catch below returns an empty list. The stream is closed in
				// finally even if parsing throws.
				InputStream is = fileUrl.openStream();
				try {
					doc = builder.parse(is);
				} finally {
					is.close();
				}
				bundle = ResourceBundle.getBundle(fldResFullPath,
						locale);
			}

			// Matches mdmsearchfield elements at any depth, in document order, which sets the
			// order of the returned list.
			NodeList nodes = doc.getElementsByTagName("mdmsearchfield");
			// Builds the error text. For invalid paths a then b it becomes " a" and then " a , b".
			String invalidXpath = "";

			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				String assetType = e.getAttribute("assetType");
				String xpath = e.getAttribute("xpath");
				String displayNameKey = e.getAttribute("displayName");

				String displayName;

				try {
					displayName = bundle.getString(displayNameKey);
				} catch (MissingResourceException ex) {
					logger.error("ResourceBundle for basic search is missing: "
							+ displayNameKey);
					// A missing label key does not drop the field. For the key code, the label
					// becomes "!code!".
					displayName = "!" + displayNameKey + "!";
				}

				BasicSearchField basicField = new BasicSearchField(assetType,
						xpath, displayName);

				// If a field is valid then add it to the result list otherwise
				// create an exception with all the paths of the invalid fields
				boolean validField = BasicSearchFieldValidator
						.validateBasicField(basicField, criteriaMode);
				if (validField) {
					searchFields.add(basicField);
				} else {
					if (!invalidXpath.isEmpty())
						invalidXpath += " , " + basicField.getXpath();
					else
						invalidXpath += " " + basicField.getXpath();
				}
			}

			// Thrown only after every field has been checked, so the message names all bad paths,
			// and the collected valid fields are discarded.
			if (!invalidXpath.isEmpty())
				throw new InvalidBasicSearchPathException("Invalid xpath: "
						+ invalidXpath);

			return searchFields;
		} catch (InvalidBasicSearchPathException e) {
			logger.error("InvalidBasicSearchPathException.", e);
			// Rethrown here because the generic catch below would otherwise swallow it and return
			// an empty list.
			throw e;
		} catch (Exception e) {
			// Schema, parse, I/O and missing-bundle failures all end here, so callers receive an
			// empty list and cannot tell an error from a definition with no fields.
			logger.error("Error while looking up basic search fields.", e);
		}
		return new ArrayList<BasicSearchField>();
	}

	/**
	 * Creates a class loader rooted at the install's conf/contentMgmt directory, with the context
	 * loader as parent, so bundle property files placed there can be found by their unqualified
	 * base names. A missing bundle throws MissingResourceException to the caller's generic catch.
	 */
	private static ResourceBundle getResourceBundle(Locale locale, CriteriaMode criteriaMode)
			throws MalformedURLException {
		String installFolder = System.getProperty(PRODUCT_DIR);
		File directory = new File(installFolder + File.separator
				+ BSEARCH_FILE_DIRECTORY);
		URL[] urls = new URL[1];
		urls[0] = directory.toURL();
		URLClassLoader aUrlCL = new URLClassLoader(urls,
				Thread.currentThread().getContextClassLoader());
				
		if (criteriaMode.equals(CriteriaMode.EPISODE)) {
	        return ResourceBundle.getBundle(RESOURCE_BUNDLE_BASE_NAME, locale, aUrlCL);
		} else {
	        return ResourceBundle.getBundle(SERIES_RESOURCE_BUNDLE_BASE_NAME, locale, aUrlCL);
		}
	}

}
