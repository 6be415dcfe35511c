/*
 * Builds the search-result columns for reference titles from field definitions in an XML file that
 * is checked against a schema bundled beside this class, with display names taken from a resource
 * bundle for the client locale. A definitions file under the product install directory is used
 * when it exists; otherwise the copy packaged with this class is used, along with its packaged
 * bundle. Each definition is matched by asset type against the package UI specification's title
 * configurations, and the simple variable at its XPath sets the column's data type. Parsing also
 * fills a shared per-XPath multi-value map that buildField reads, so the list overload of
 * getColumnInfos only sees flags left by an earlier parse. Two fixed status columns are also
 * offered.
 */
package com.sysavio.cms.portal.content.server.title.offer;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn.DataType;
import com.sysavio.cms.title.search.entities.BasicSearchField;
import com.sysavio.neptune.util.InjectionUtil;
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
import com.sysavio.watchpoint.pmm.title.conf.UISpecification.Type;
import com.sysavio.watchpoint.pmm.title.conf.Variable;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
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
 * generate filed list for REfTitle search.
 */

public class RefTitleSearchFieldProvider 
{
    /**
     * Used both as a path under the install folder and as a classpath resource name next to this
     * class.
     */
    public static final String REF_TITLE_DEF_FILE = "refTitleFields.xml";
    
    public static final String BSEARCH_FILE_DIRECTORY = "conf" + File.separator + "contentMgmt";
    /**
     * With "/" as separator this becomes conf/contentMgmt/refTitleFields.xml, resolved under the
     * install folder.
     */
    public static final String BSEARCH_FILE_PATH = BSEARCH_FILE_DIRECTORY + File.separator + REF_TITLE_DEF_FILE;
    /**
     * Name of the system property whose value is the install folder; read by getConfFile and
     * getResourceBundle.
     */
    public static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
    
    /**
     * The unqualified base name is looked up through a class loader rooted at the conf directory,
     * while the full path is used for the packaged fallback bundle.
     */
    private static final String RESOURCE_BUNDLE_BASE_NAME = "RefTitleFieldNames";
    private static final String RESOURCE_BUNDLE_FULL_PATH = "com/sysavio/cms/portal/content/server/title/offer/RefTitleFieldNames";
    
    public static final String TITLE_STATUS_PROPERTY = "status";
    public static final String DISTRIBUTION_STATUS_PROPERTY= "distributionStatus";

	/**
	 * Looked up once per instance by name; both getColumnInfos variants query it for the package
	 * UI specification.
	 */
	private IAssetSpecificationManager specificationManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);	
    private static final Logger logger = Logger.getLogger(RefTitleSearchFieldProvider.class);
 
    /**
     * Maps a field XPath to its multi-value flag; written during parsing and read in buildField.
     * The single instance is shared, so the map is wrapped for concurrent access.
     */
    private Map<String, Boolean> multivalueLookUp = Collections.synchronizedMap(new HashMap<String, Boolean>());

    
    private static RefTitleSearchFieldProvider instance;
	/**
	 * Retrieves the singleton instance of this class
	 * @return Singleton instance of this class
	 */
	public static synchronized RefTitleSearchFieldProvider getInstance(){
		if(instance==null){
			instance = new RefTitleSearchFieldProvider();
		}
		return instance;
	}
    
	private RefTitleSearchFieldProvider()
    {       
    }

    /**
     * Reads the client locale and parses the definitions, which also refreshes the multi-value
     * map. Each field then yields at most one column, in definition order, and fields with no
     * matching configuration or non-simple variable are dropped without notice.
     */
    public List<UiColumn> getColumnInfos()
    {
	 	Locale locale =ClientLocaleProvider.getClientLocaleProvider().getLocale();
       List<UiColumn> result = new ArrayList<UiColumn>();
        List<BasicSearchField> fields = getRefTitleSearchFieldBase(locale);

        UISpecification spec = specificationManager.getUISpecification(Type.PACKAGE);
        List<TitleConf> allConfs = spec.getAllTitleConf();
        
       
        for (BasicSearchField f : fields)
        {
        	for (TitleConf conf : allConfs)
            {
            	// Case-sensitive match, unlike the case-insensitive PACKAGE check in buildField.
            	if (conf.getName().equals(f.getAssetType()))
            	 {
    				Variable v = conf.getMetadataVariableByXPath(f.getXpath());
                 if (v != null && v instanceof SimpleVariable)
                 {
                     SimpleVariable sv = (SimpleVariable)v;
                     result.add(buildField(f.getAssetType(), f.getDisplayName(),sv));
                     // Stops at the first configuration that gives a simple variable; a same-named
                     // configuration without one lets the search go on.
                     break;
                     }
            	 }
             }
        }        
        return result;
    }

    
    /**
     * Same matching as the no-argument variant, but with caller-supplied fields: no file is parsed
     * and no locale is read.
     */
    public List<UiColumn> getColumnInfos(List<BasicSearchField> fields) {
        List<UiColumn> result = new ArrayList<UiColumn>();
        
        UISpecification spec = specificationManager.getUISpecification(Type.PACKAGE);
        List<TitleConf> allConfs = spec.getAllTitleConf();
     

        for (BasicSearchField f : fields) {
        	for (TitleConf conf : allConfs) {
            	if (conf.getName().equals(f.getAssetType())) {
		            Variable v = conf.getMetadataVariableByXPath(f.getXpath());
		            if (v != null && v instanceof SimpleVariable) {
		                SimpleVariable sv = (SimpleVariable)v;
		                result.add(buildField(f.getAssetType(), f.getDisplayName(), sv));
		                break;
		            }
            	}
            }
        }
        
        return result;
    }


    /**
     * Chooses the DataType from the variable's concrete class; any other SimpleVariable subclass
     * throws, and the exception leaves getColumnInfos unhandled.
     */
    private UiColumn buildField(String assetType, String displayName, SimpleVariable variable)
    {
        DataType fieldDataType;
        if (variable instanceof StringVariable)
            fieldDataType = DataType.STRING;
        else if (variable instanceof BooleanVariable)
            fieldDataType = DataType.BOOLEAN;
        else if (variable instanceof IntegerVariable)
            fieldDataType = DataType.INTEGER;
        else if (variable instanceof FloatVariable)
            fieldDataType = DataType.FLOAT;
        else if (variable instanceof DateVariable)
            fieldDataType = DataType.DATE;
        else if (variable instanceof TimeVariable)
            fieldDataType = DataType.TIME;
        else
            throw new RuntimeException("Unexpected variable type " + variable.getClass().getName());

        UiColumn col = new UiColumn();
        String sectionName;
        // Example: asset type "movie" gives section "PACKAGE/movie", while "package" stays
        // "package" as given.
        if(!assetType.equalsIgnoreCase("PACKAGE")){
        	sectionName = "PACKAGE/"+ assetType;
        } else {
        	sectionName = assetType;
        }
        col.setSectionName(sectionName);
        col.setDisplayName(displayName);
        col.setFieldType(UIFieldType.ASSET);
        col.setName(variable.getXPath());
        col.setDataType(fieldDataType);
        Boolean isMultiValued = multivalueLookUp.get(variable.getXPath());
        // With no recorded flag the column keeps UiColumn's default multi-value setting.
        if(isMultiValued!= null){
        	col.setIsMultiValued(isMultiValued);
        }
        return col;
    }

	private File getConfFile()
	{
		String installFolder = System.getProperty(PRODUCT_DIR);
		File searchFieldsFile = new File(installFolder + File.separator + BSEARCH_FILE_PATH);
		return searchFieldsFile;
	}

    /**
     * Any exception is logged and yields an empty list, dropping fields read so far, though
     * multi-value entries already stored stay in the map.
     */
    private List<BasicSearchField> getRefTitleSearchFieldBase(Locale locale) 
    {
        List<BasicSearchField> searchFields = new ArrayList<BasicSearchField>();
        
        try
        {
        	URL schemaUrl = RefTitleSearchFieldProvider.class.getResource("RefTitleSearch.xsd");
	        SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = schemaFactory.newSchema(schemaUrl);
			DocumentBuilderFactory dbmFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbmFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbmFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The parser is told to validate each document against RefTitleSearch.xsd while
			// parsing it.
			dbmFactory.setSchema(schema);
            DocumentBuilder builder = dbmFactory.newDocumentBuilder();
           
			
			File searchFieldsFile = getConfFile();
			Document doc;
			ResourceBundle bundle;
			
			
			// The installed file takes priority, and its names come from a bundle in the same conf
			// directory.
			if (searchFieldsFile.exists())
			{
				doc = builder.parse(searchFieldsFile);
				
				//try to get external resource bundle
				bundle = getResourceBundle(locale);
			}
			else
			{
				URL fileUrl = RefTitleSearchFieldProvider.class.getResource(REF_TITLE_DEF_FILE);
				InputStream is = fileUrl.openStream();
	            try {
	                doc = builder.parse(is);
	            } finally {
	                // Closed in finally so the stream is released even when parsing throws.
	                is.close();
	            }
	            
	            //get resource bundle
	            bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_FULL_PATH, locale);
			}
			
            // Collects matching elements at any depth, in document order.
            NodeList nodes = doc.getElementsByTagName("mdmsearchfield");
            for (int i=0; i < nodes.getLength(); i++)
            {
                Element e = (Element)nodes.item(i);
                String assetType = e.getAttribute("assetType");
                String xpath = e.getAttribute("xpath");
                String displayNameKey = e.getAttribute("displayName");
                String displayName;
                try
                {
                	displayName = bundle.getString(displayNameKey);
                }
                catch (MissingResourceException e1)
                {
                	logger.error("ResourceBundle for basic search is missing: " + displayNameKey);
                	// Example: a missing key "title.name" is shown as "!title.name!", so the field
                	// still appears and the gap is visible.
                	displayName = "!" + displayNameKey +"!";
                }
                searchFields.add(new BasicSearchField(assetType, xpath, displayName));
                String isMultiValue = e.getAttribute("isMultiValued");
                
                if(isMultiValue!=null){
                	// new Boolean(String) is true only for "true", ignoring case; keyed by XPath,
                	// so a later element with the same XPath overwrites the earlier flag.
                	multivalueLookUp.put(xpath, new Boolean(isMultiValue));
                }
                
            }
        }
        catch (Exception e)
        {
            logger.error("Error while looking up basic search fields.",e);
            return new ArrayList<BasicSearchField>();
        }        
        return searchFields;
    }

    /**
     * Builds a class loader with the conf directory as its only URL and the context loader as
     * parent; by default it asks the parent first, so a bundle of the same base name there takes
     * precedence.
     */
    private static ResourceBundle getResourceBundle(Locale locale) throws MalformedURLException {
		String installFolder = System.getProperty(PRODUCT_DIR);
		File directory = new File(installFolder + File.separator + BSEARCH_FILE_DIRECTORY);
		URL[] urls = new URL[1];
		urls[0] = directory.toURL();
		URLClassLoader aUrlCL = new URLClassLoader(urls, Thread.currentThread().getContextClassLoader());
		ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_BASE_NAME, locale ,aUrlCL);
		return bundle;
	}
	
    
    /**
     * Fixed column for the title status property, typed as a PMM title string with an empty
     * section; its display name is not localized.
     */
    public UiColumn getTitleStatusColumn()
    {
    	String displayName = "Title Status";
        UiColumn col = new UiColumn();
        String sectionName = "";
        col.setSectionName(sectionName);
        col.setDisplayName(displayName);
        col.setFieldType(UIFieldType.PMM_TITLE);
        col.setName(TITLE_STATUS_PROPERTY);
        col.setDataType(DataType.STRING);
        return col;        
    }
    
  /**
   * Counterpart of getTitleStatusColumn for the distribution status property.
   */
  public UiColumn getDistributionStatusColumn()
    {
    	String displayName = "Distribution Status";
        UiColumn col = new UiColumn();
        String sectionName = "";
        col.setSectionName(sectionName);
        col.setDisplayName(displayName);
        col.setFieldType(UIFieldType.PMM_TITLE);
        col.setName(DISTRIBUTION_STATUS_PROPERTY);
        col.setDataType(DataType.STRING);
        return col;        
    }


}
