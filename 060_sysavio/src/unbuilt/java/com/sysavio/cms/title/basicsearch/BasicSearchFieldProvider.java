/*
 * Loads the basic-search field definitions for a criteria mode from an XML file under the install
 * directory named by a system property, and returns them as BasicSearchField objects. The XML is
 * checked against a bundled schema while it is parsed. Each field's display name comes from a
 * locale-specific resource bundle read from the same conf directory. Each field is then checked by
 * BasicSearchFieldValidator; any invalid field makes the whole call throw after every field has
 * been checked. A missing file or any other failure returns an empty list instead.
 */
package com.sysavio.cms.title.basicsearch;

import com.sysavio.cms.title.search.entities.BasicSearchField;
import com.sysavio.cms.titlefilter.CriteriaMode;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BasicSearchFieldProvider {

	public static final String BSEARCH_FILE_DIRECTORY = "conf"+File.separator+"contentMgmt";
	
	public static final String BSEARCH_FILE_PATH =  BSEARCH_FILE_DIRECTORY+ File.separator + "searchFields.xml";
	public static final String BSEARCH_FILE_PATH_SERIES =  BSEARCH_FILE_DIRECTORY+ File.separator + "seriesSearchFields.xml";
	
	public static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	
	private static final String RESOURCE_BUNDLE_BASE_NAME = "SearchFieldNames";
	private static final String SERIES_RESOURCE_BUNDLE_BASE_NAME = "SeriesSearchFieldNames";
	
	
	private static final Logger logger = Logger.getLogger(BasicSearchFieldProvider.class);
	
	/**
	 * EPISODE mode reads searchFields.xml and every other mode reads seriesSearchFields.xml. If
	 * the property is unset, the path begins with the text "null", so the file is normally not
	 * found and an empty list comes back.
	 */
	public static List<BasicSearchField> getSearchFieldBase(final Locale locale, final CriteriaMode criteriaMode) throws InvalidBasicSearchPathException {		
		String installFolder = System.getProperty(PRODUCT_DIR);
		File searchFieldsFile = null;
		if (criteriaMode.equals(CriteriaMode.EPISODE)) {
			searchFieldsFile = new File(installFolder + File.separator + BSEARCH_FILE_PATH);
		} else {
			searchFieldsFile = new File(installFolder + File.separator + BSEARCH_FILE_PATH_SERIES);
		}
		
		final List<BasicSearchField> searchFields = new ArrayList<BasicSearchField>();		
		// A missing file is only logged; callers get an empty list, not an exception.
		if (!searchFieldsFile.exists()) {
			logger.error("The basic search fields file doesn't exist: " + searchFieldsFile.getAbsolutePath());
			return searchFields;
		}
		
		try {
			final ResourceBundle bundle = getResourceBundle(locale, criteriaMode);
			// The schema is resolved from the classpath next to this class. Because it is set on
			// the factory, a non-conforming file fails inside parse and ends in the generic catch
			// below.
			final URL schemaUrl = BasicSearchFieldProvider.class.getResource("basicsearch.xsd");
			final Schema schema = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema").newSchema(schemaUrl);
			final DocumentBuilderFactory dbmFactory = DocumentBuilderFactory.newInstance();
			dbmFactory.setSchema(schema);
			// do not resolve external entities from the parsed file
			dbmFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbmFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbmFactory.setExpandEntityReferences(false);
	        final DocumentBuilder builder = dbmFactory.newDocumentBuilder();
			Document doc = builder.parse(searchFieldsFile);
			
			// This matches mdmsearchfield elements at any depth, in document order.
			NodeList nodes = doc.getElementsByTagName("mdmsearchfield");
			
			String invalidXpath = "";
			//take and insert from XML
			for (int i = 0; i < nodes.getLength(); i++) { 
				Element e = (Element) nodes.item(i);
				String assetType = e.getAttribute("assetType");
				String xpath = e.getAttribute("xpath");				
				String displayName;
				String displayNameKey = e.getAttribute("displayName");
				
				// A missing key does not abort the load. For example, key "title.name" is shown as
				// "!title.name!", so the gap stays visible in the UI.
				try {
					displayName = bundle.getString(displayNameKey);
				} catch (MissingResourceException ex) {
					logger.error("ResourceBundle for basic search is missing: " + displayNameKey);
					displayName = "!" + displayNameKey + "!";
				}					
					
				BasicSearchField basicField = new BasicSearchField(assetType, xpath, displayName);
					
				//validate this field
				boolean validField = BasicSearchFieldValidator.validateBasicField(basicField, criteriaMode);
				if (validField) {
					searchFields.add(basicField);
				} else {
					// Invalid xpaths build up as " a , b": the first gets a leading space and
					// later ones a " , " separator.
					if (!invalidXpath.isEmpty()) {
						invalidXpath += " , " + basicField.getXpath();
					} else {
						invalidXpath += " "+ basicField.getXpath();
					}
				}
				
			}
			
			// The throw comes after the loop so that one message lists every bad xpath. Fields
			// already collected as valid are discarded.
			if (!invalidXpath.isEmpty()) {
				throw new InvalidBasicSearchPathException("Invalid xpath: " + invalidXpath);
			}
			
			return searchFields;
		} catch (InvalidBasicSearchPathException e) {
			// It is rethrown here so the broader catch below cannot turn it into an empty list.
			logger.error("InvalidBasicSearchPathException.", e);
			throw e;
		} catch (Exception e) {
			// Bundle lookup, schema, parse and I/O failures are all only logged, and the method
			// falls through to return an empty list.
			logger.error("Error while looking up basic search fields.", e);
		}

		return new ArrayList<BasicSearchField>();
	}

	/**
	 * Builds a new class loader whose extra root is the conf/contentMgmt directory, with the
	 * context class loader as parent, so getBundle can find files such as
	 * SearchFieldNames_fr.properties there. If no bundle is found, getBundle throws
	 * MissingResourceException, which the caller's generic catch handles.
	 */
	private static ResourceBundle getResourceBundle(Locale locale, CriteriaMode criteriaMode) throws MalformedURLException {
		final String installFolder = System.getProperty(PRODUCT_DIR);

		File directory = new File(installFolder + File.separator + BSEARCH_FILE_DIRECTORY);
		URL[] urls = new URL[1];
		urls[0]= directory.toURL();
		URLClassLoader urlClassLoader = new URLClassLoader(urls, Thread.currentThread().getContextClassLoader());
		
		
		if (criteriaMode.equals(CriteriaMode.EPISODE)) {
			return ResourceBundle.getBundle(RESOURCE_BUNDLE_BASE_NAME, locale, urlClassLoader);
		} else {
			return ResourceBundle.getBundle(SERIES_RESOURCE_BUNDLE_BASE_NAME, locale, urlClassLoader);
		}
	}
}
