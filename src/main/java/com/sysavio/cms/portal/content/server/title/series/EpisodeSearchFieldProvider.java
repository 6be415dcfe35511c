/*
 * Provides the search columns for episodes, built from an XML file of configured search fields
 * under the product directory and matched against the package UI specification. A single shared
 * instance caches the built columns per client locale, so the XML file and display-name bundle are
 * read again for each locale not yet cached. Reading the file also records, per field XPath,
 * whether the field is multi-valued, and building each column consults that record. The file must
 * therefore be read before columns are built, which getColumnInfos does in that order. A fixed
 * status column, not taken from configuration, is offered separately.
 */
package com.sysavio.cms.portal.content.server.title.series;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.title.search.entities.BasicSearchField;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider;
import com.sysavio.watchpoint.pmm.title.conf.BooleanVariable;
import com.sysavio.watchpoint.pmm.title.conf.DateVariable;
import com.sysavio.watchpoint.pmm.title.conf.FloatVariable;
import com.sysavio.watchpoint.pmm.title.conf.IntegerVariable;
import com.sysavio.watchpoint.pmm.title.conf.SimpleVariable;
import com.sysavio.watchpoint.pmm.title.conf.StringVariable;
import com.sysavio.watchpoint.pmm.title.conf.TimeVariable;
import com.sysavio.watchpoint.pmm.title.conf.TitleConf;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.Variable;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
 * The class loads configured fields for basic search.
 */
public class EpisodeSearchFieldProvider {

	/**
	 * The path is relative to the product install directory named by the system property below;
	 * the same directory holds the display-name bundle.
	 */
	public static final String BSEARCH_FILE_DIRECTORY = "conf" + File.separator + "contentMgmt";
	public static final String BSEARCH_FILE_PATH = BSEARCH_FILE_DIRECTORY + File.separator + "episodeFields.xml";
	public static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	private static final String RESOURCE_BUNDLE_BASE_NAME = "EpisodeFieldNames";
	private static final String TITLE_STATUS_PROPERTY = "status";

	/**
	 * Obtained by name lookup when the instance is created; it supplies the package UI
	 * specification used to resolve each configured field's variable.
	 */
	private IAssetSpecificationManager specificationManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
	/**
	 * Keyed by client locale because display names are localized per locale.
	 */
	private Map<Locale, List<UiColumn>> episodeColumnsCache = new HashMap<Locale, List<UiColumn>>();
	private static final Logger logger = Logger.getLogger(EpisodeSearchFieldProvider.class);

	/**
	 * Filled while parsing the XML file and keyed by field XPath rather than by locale, so each
	 * parse overwrites entries from earlier parses.
	 */
	private Map<String, Boolean> multivalueLookUp = new HashMap<String, Boolean>();
	private static EpisodeSearchFieldProvider instance;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized EpisodeSearchFieldProvider getInstance() {
		if (instance == null) {
			instance = new EpisodeSearchFieldProvider();
		}
		return instance;
	}

	private EpisodeSearchFieldProvider() {
		// Singleton pattern
	}

	/**
	 * Synchronized because the cache and the multi-valued lookup are plain hash maps shared by all
	 * callers of the single instance.
	 */
	public synchronized List<UiColumn> getColumnInfos() throws NeptuneException {
		Locale locale = ClientLocaleProvider.getClientLocaleProvider().getLocale();

		if (episodeColumnsCache.containsKey(locale)) {
			return episodeColumnsCache.get(locale);
		}

		List<UiColumn> result = new ArrayList<UiColumn>();

		List<BasicSearchField> fields = getEpisodeSearchFieldBase(locale);

		UISpecification spec = specificationManager.getUISpecification(UISpecification.Type.PACKAGE);
		List<TitleConf> allConfs = spec.getAllTitleConf();

		// Each configured field is matched to the first title configuration named after its asset
		// type that has a simple variable at the field's XPath, and a field with no such variable
		// is dropped. The break only ends the scan of configurations for the current field.
		for (BasicSearchField f : fields) {
			for (TitleConf conf : allConfs) {
				if (conf.getName().equals(f.getAssetType())) {
					Variable v = conf.getMetadataVariableByXPath(f.getXpath());
					if (v != null && v instanceof SimpleVariable) {
						SimpleVariable<?> sv = (SimpleVariable<?>) v;
						result.add(buildField(f.getAssetType(), f.getDisplayName(), sv));
						break;
					}
				}
			}
		}

		// An empty result, for example from a missing or unreadable file, is left uncached, so the
		// next call for that locale repeats the whole load.
		if (!result.isEmpty()) {
			// cache search fields only if any were found
			episodeColumnsCache.put(locale, result);
		}

		return result;
	}

	/**
	 * Maps the variable's class to a column data type; any simple variable type other than the six
	 * listed throws a RuntimeException. Asset types other than PACKAGE, compared ignoring case,
	 * are nested under it: "Movie" gives section "PACKAGE/Movie", while "package" stays "package".
	 * The column name is the variable's XPath, which is also the key for the multi-valued flag.
	 */
	private UiColumn buildField(String assetType, String displayName, SimpleVariable<?> variable) {
		UiColumn.DataType fieldDataType;
		if (variable instanceof StringVariable) {
			fieldDataType = UiColumn.DataType.STRING;
		} else if (variable instanceof BooleanVariable) {
			fieldDataType = UiColumn.DataType.BOOLEAN;
		} else if (variable instanceof IntegerVariable) {
			fieldDataType = UiColumn.DataType.INTEGER;
		} else if (variable instanceof FloatVariable) {
			fieldDataType = UiColumn.DataType.FLOAT;
		} else if (variable instanceof DateVariable) {
			fieldDataType = UiColumn.DataType.DATE;
		} else if (variable instanceof TimeVariable) {
			fieldDataType = UiColumn.DataType.TIME;
		} else {
			throw new RuntimeException("Unexpected variable type " + variable.getClass().getName());
		}
		UiColumn col = new UiColumn();

		String sectionName;
		if (!assetType.equalsIgnoreCase("PACKAGE")) {
			sectionName = "PACKAGE/" + assetType;
		} else {
			sectionName = assetType;
		}

		col.setSectionName(sectionName);
		col.setDisplayName(displayName);
		col.setFieldType(UIFieldType.ASSET);
		col.setName(variable.getXPath());
		col.setDataType(fieldDataType);

		// The flag is left unset when the parsed file gave no entry for this XPath.
		Boolean isMultiValued = multivalueLookUp.get(variable.getXPath());
		if (isMultiValued != null) {
			col.setIsMultiValued(isMultiValued);
		}

		return col;
	}

	/**
	 * Reads the search fields from the XML file, validates it against the schema stored next to
	 * this class, and resolves each displayName attribute through the locale's bundle. A missing
	 * file or any error during loading is logged and yields an empty list rather than an
	 * exception.
	 */
	private List<BasicSearchField> getEpisodeSearchFieldBase(Locale locale) {

		String installFolder = System.getProperty(PRODUCT_DIR);

		File searchFieldsFile = new File(installFolder + File.separator + BSEARCH_FILE_PATH);
		List<BasicSearchField> searchFields = new ArrayList<BasicSearchField>();
		if (!searchFieldsFile.exists()) {
			logger.error("The basic search fields file doesn't exist: " + searchFieldsFile.getAbsolutePath());
			return searchFields;
		}
		try {
			ResourceBundle bundle = getResourceBundle(locale);

			URL schemaUrl = EpisodeSearchFieldProvider.class.getResource("EpisodeSearch.xsd");

			SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = sf.newSchema(schemaUrl);

			DocumentBuilderFactory dbmFactory = DocumentBuilderFactory.newInstance();
			dbmFactory.setSchema(schema);
			// do not resolve external entities
			dbmFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbmFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbmFactory.setExpandEntityReferences(false);

			DocumentBuilder builder = dbmFactory.newDocumentBuilder();
			Document doc = builder.parse(searchFieldsFile);
			NodeList nodes = doc.getElementsByTagName("mdmsearchfield");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				String assetType = e.getAttribute("assetType");
				String xpath = e.getAttribute("xpath");
				String displayNameKey = e.getAttribute("displayName");
				String displayName;
				try {
					// A key absent from the bundle is shown wrapped in exclamation marks, so key
					// "ep.title" becomes "!ep.title!" and the column still appears.
					displayName = bundle.getString(displayNameKey);
				} catch (MissingResourceException ex) {
					logger.error("ResourceBundle for basic search is missing: " + displayNameKey);
					displayName = "!" + displayNameKey + "!";
				}
				searchFields.add(new BasicSearchField(assetType, xpath, displayName));
				String isMultiValue = e.getAttribute("isMultiValued");
				if (isMultiValue != null) {
					// new Boolean(String) is true only for "true" ignoring case, so any other
					// attribute value records false.
					multivalueLookUp.put(xpath, new Boolean(isMultiValue));
				}
			}

			return searchFields;
		} catch (Exception e) {
			logger.error("Error while looking up basic search fields.", e);
			return new ArrayList<BasicSearchField>();
		}
	}

	/**
	 * Loads the EpisodeFieldNames bundle from the conf/contentMgmt directory. The context class
	 * loader is the parent, so the bundle can also come from the classpath, and the usual
	 * ResourceBundle locale fallback applies.
	 */
	private static ResourceBundle getResourceBundle(Locale locale) throws MalformedURLException {
		String installFolder = System.getProperty(PRODUCT_DIR);
		File directory = new File(installFolder + File.separator + BSEARCH_FILE_DIRECTORY);
		URL[] urls = { directory.toURL() };
		URLClassLoader urlClassLoader = new URLClassLoader(urls, Thread.currentThread().getContextClassLoader());
		ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_BASE_NAME, locale, urlClassLoader);
		return bundle;
	}

	/**
	 * Built fresh on each call and neither cached nor localized. It targets the title's status
	 * property rather than an asset field, hence the PMM_TITLE type and the empty section name.
	 */
	public UiColumn getTitleStatusColumn() {
		String displayName = "Status";
		UiColumn col = new UiColumn();

		String sectionName = "";

		col.setSectionName(sectionName);
		col.setDisplayName(displayName);
		col.setFieldType(UIFieldType.PMM_TITLE);
		col.setName(TITLE_STATUS_PROPERTY);
		col.setDataType(UiColumn.DataType.STRING);
		return col;
	}
}
