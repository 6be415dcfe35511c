package com.sysavio.metadatamanager.validation.Schematron;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import com.sysavio.metadatamanager.spec.IValidator;
import com.ericsson.cms.services.utils.ResourceResolver;
import com.sysavio.metadatamanager.validation.ValidationError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Executes schematron rules. These rules may be provided as a classpath
 * resource or as inputstream
 * 
 * 
 * @see Constants
 * @see ValidationError
 * @see IValidator
 * 
 *
 */
public class SchematronValidator implements IValidator {
	/**
	 * The logger is keyed to the runtime class, so subclasses log under their own name.
	 */
	protected final Logger logger = Logger.getLogger(getClass());

	private String name;
	private File convertedRules; // Temporary working file, (seeded from
									// inputrules)
	private String CONVERTED_RULES_XSL = "convertedRules.xsl";

	private static String SCHEMATRON_DSDL_INCLUDE_XSL = "iso_dsdl_include.xsl";
	private static String SCHEMATRON_EXPAND_XSL = "iso_abstract_expand.xsl";
	private static String SCHEMATRON_CONVERSION_XSL = "iso_svrl.xsl";

	// Schematron namespaces used in generated schematron xsl
	private static String SVRL_URI = "http://purl.oclc.org/dsdl/svrl";

	private static String REPORT = "successful-report";
	private static String LOCATION_ATTR = "location";
	private static String FAILED_ASSERT_TEXT = "text";
	private static String ATTR_XPATH = "/@iso:schema";
	private static String REPLACE_ATTR_XPATH = "";
	private static String TEMP_FILE_DELIMITER = "_";

	private ClassLoader classLoader; // Used by saxon xslt transformer

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Creates a SchematronValidator using a file on the classpath. Uses
	 * jar/classloader to get file as stream, and passes it to the stream
	 * constructor.
	 * 
	 * @param name
	 *            name of validator
	 * @param rulesResource
	 *            name of file on classpath containing schemaxsl rules
	 */
	public SchematronValidator(String name, String rulesResource) {
		// Resolved through this class's loader, and classLoader stays null, so transforms use the
		// default resolver. If the resource is missing, the stream is null and parsing in init
		// fails.
		InputStream is = this.getClass().getClassLoader()
				.getResourceAsStream(rulesResource);
		init(name, is);
	}

	/**
	 * Creates a SchematronValidator using a stream.
	 * 
	 * @param name
	 *            name of validator
	 * @param is
	 *            input stream containing schematron xslt rules
	 * 
	 */
	public SchematronValidator(String name, InputStream is) {
		init(name, is);
	}

	/**
	 * Creates a SchematronValidator using a stream and uses a classloader to
	 * identify the location of the resources used by the schematron validator
	 * 
	 * @param name
	 *            name of validator
	 * @param is
	 *            input stream containing schematron xslt rules
	 * 
	 */
	public SchematronValidator(String name, InputStream is, ClassLoader loader) {
		// Must be set before init, because init and transform both read classLoader.
		classLoader = loader;
		init(name, is);
	}

	/**
	 * Initializes the validator. Translates schematron rules into XSLT.
	 * 
	 * @param name
	 *            name of validator
	 * @param is
	 *            rules to translate
	 */
	private void init(String name, InputStream is) {
		this.name = name;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// Read the schema rules XSL file into a Document
		Document rulesDoc;
		try {
			// Do not resolve external entities while reading the rules
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Parse failures, including a null stream, surface as RuntimeException wrapping the
			// cause.
			rulesDoc = builder.parse(is);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// Fall back to this class's loader when none was supplied
		ClassLoader loader = classLoader != null ? classLoader : getClass().getClassLoader();

		// First xslt transform to ensure DSDL includes are loaded
		Document temp1 = transform(loader.getResourceAsStream(SCHEMATRON_DSDL_INCLUDE_XSL),
				rulesDoc);
		// 2nd transform to ensure abstracts are expanded
		Document temp2 = transform(loader.getResourceAsStream(SCHEMATRON_EXPAND_XSL), temp1);
		// 3rd transform to translate schematron to xslt
		Document temp3 = transform(loader.getResourceAsStream(SCHEMATRON_CONVERSION_XSL), temp2);

		// Create new file name for temporary file
		try {
			// The prefix is name plus "_", so a name of at least two characters is needed to reach
			// the three-character minimum of createTempFile. A shorter name throws
			// IllegalArgumentException, which is not wrapped here. With name "ab", a file such as
			// "ab_123convertedRules.xsl" is created in the default temp directory.
			convertedRules = File.createTempFile(name +TEMP_FILE_DELIMITER, CONVERTED_RULES_XSL);
			// clean up other temp files for this schematronValidator created in
			// this location
			cleanup(convertedRules.getParent());
			// Cleanup spares the file just created (like every file made since this JVM started),
			// and save writes into it.
			save(temp3, convertedRules);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * clean up other temp files for this schematronValidator created in this
	 * location
	 * 
	 * @param path
	 *            to clean up
	 */
	private void cleanup(String path) {
		File dir = new File(path);

		class TempFileFilter implements FilenameFilter {
			public boolean accept(File dir, String name) {
				// Matches files whose name starts with the validator name followed by "_" and
				// that were last modified before this JVM started, so files of live validators
				// (this one's included) are kept. getName() is already set because init assigns
				// name before calling cleanup.
				return name.startsWith(getName()+TEMP_FILE_DELIMITER) && new File(dir, name).lastModified()
						< ManagementFactory.getRuntimeMXBean().getStartTime();
			}
		}
		String[] files = dir.list(new TempFileFilter());
		for (String filename : files) {
			File f = new File(path, filename);
			f.delete();
			logger.debug("Deleted previously created file: " +path + filename);
		}
	}

	/**
	 * Uses saxon transformer to translate schematron xslt into a shematron
	 * report xslt
	 * 
	 * @param stream
	 *            which is transformer xsl rules
	 * @param input
	 *            xml document to transform
	 * @return transformed document
	 */
	private Document transform(InputStream stream, Document input) {

		// Create a new TransformerFactory
		TransformerFactory tf = javax.xml.transform.TransformerFactory
				.newInstance("net.sf.saxon.TransformerFactoryImpl",classLoader);

		// Resolve external resources referenced by the stylesheets
		if (classLoader == null) {
			// Stylesheet imports and includes are resolved through ResourceResolver, using the
			// supplied loader when there is one.
			tf.setURIResolver(new ResourceResolver());
		} else {
			tf.setURIResolver(new ResourceResolver(classLoader));
		}

		Transformer transformer = null;
		try {
			transformer = tf.newTransformer(new StreamSource(stream));
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Create an output DOM tree
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The result is built into a fresh empty document, which is returned as the transform
			// output.
			Document docOut = builder.newDocument();
			DOMResult result = new DOMResult(docOut);

			// Transform
			transformer.transform(new DOMSource(input), result);
			return docOut;
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Validates input using the rules provided during class construction
	 * externally.
	 * 
	 * @param doc
	 *            to validate
	 * @return result of validation
	 */
	@Override
	public List<ValidationError> validate(Document doc) {

		FileInputStream stream;
		try {
			// The converted rules are read from the temp file again and compiled on every call, so
			// that file must exist for the validator's lifetime.
			stream = new FileInputStream(convertedRules);
		} catch (FileNotFoundException e1) {
			throw new RuntimeException(e1);
		}

		// Transform
		Document report;
		try {
			report = transform(stream, doc);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				logger.debug("Unable to close converted rules stream", e);
			}
		}
		return parse(report);
	}

	/**
	 * Converts Transformer report document into validation errors
	 * 
	 * @param reportDoc
	 * @return list of validation errors without duplicates
	 */
	private List<ValidationError> parse(Document reportDoc) {
		List<ValidationError> errors = new ArrayList<ValidationError>();

		// Only successful-report elements in the SVRL namespace become errors; other report
		// elements are ignored.
		NodeList asserts = reportDoc.getElementsByTagNameNS(SVRL_URI, REPORT);

		// Extract errors
		for (int i = 0; i < asserts.getLength(); i++) {
			Element node = (Element) asserts.item(i);
			String location = node.getAttribute(LOCATION_ATTR);
			// Remove iso attribute info to give compatibility with validator
			if (location.contains(ATTR_XPATH)) {
				// Removes every occurrence of the iso:schema attribute step from the reported
				// location.
				location = location.replace(ATTR_XPATH, REPLACE_ATTR_XPATH);
			}
			// Only the first svrl:text child of the report is read; it holds the delimited error
			// string.
			Node textNode = node.getElementsByTagNameNS(SVRL_URI, FAILED_ASSERT_TEXT).item(0);

			String text = textNode.getTextContent();

			// Convert text field. Contains reference to error and other
			// specific information about error
			String[] errorText = text.split(Constants.ERROR_TEXT_DELIMITER);
			String errorCode = new String();
			List<String> errorFields = new ArrayList<String>();
			List<String> errorInfo = new ArrayList<String>();
			if (errorText.length > 0) {
				// Part indexes come from Constants. The delimiters are regular expressions,
				// because String.split is used.
				errorCode = errorText[Constants.ERROR_CODE_POSITION];

				// Sort fields, there may be more than 1 listed
				String[] errorFieldList = errorText[Constants.ERROR_FIELDS_POSITION]
						.split(Constants.INFO_DELIMITER);
				for (String field : errorFieldList) {
					errorFields.add(field.trim());
				}

				// Sort error info, there may be more than 1 listed
				// This is an optional item, so check that the error contains
				// all expected items
				if (errorText.length == Constants.ERROR_MAX_ITEM_COUNT) {
					String[] errorInfoList = errorText[Constants.ERROR_INFO_POSITION]
							.split(Constants.INFO_DELIMITER);
					for (String field : errorInfoList) {
						errorInfo.add(field.trim());
					}
				}
			}

			// Create new validation error and add to list
			ValidationError error = new ValidationError(errorCode, location, errorFields, errorInfo);

			// Filter out duplicates
			if (!isDuplicate(errors, error)) {
				errors.add(error);
			}
		}

		return errors;
	}

	/**
	 * @param errors
	 * @param error
	 * @return true if supplied error already exists
	 */
	private boolean isDuplicate(List<ValidationError> errors, ValidationError error) {
		// Can have same error set on multiple fields all with same location
		for (ValidationError e : errors) {
			// Location and code compare case-insensitively. Fields compare as a case-sensitive
			// collection regardless of order, and their counts must also match.
			if (e.getErrorLocation().equalsIgnoreCase(error.getErrorLocation())
					&& e.getErrorCode().equalsIgnoreCase(error.getErrorCode())
					&& e.getErrorFields().size() == error.getErrorFields().size()) {
				boolean sameFields = true;
				for (String fieldName : e.getErrorFields()) {
					if (!error.getErrorFields().contains(fieldName)) {
						sameFields = false;
						break;
					}
				}
				if (sameFields) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Saves document to file system
	 * 
	 * @param doc
	 *            to save
	 * @param outFile
	 *            to save
	 */
	private void save(Document doc, File outFile) {
		try {
			// Save the transformed document to file
			OutputFormat format = new OutputFormat(doc);
			format.setIndenting(true);
			// false truncates any existing file rather than appending.
			FileOutputStream out = new FileOutputStream(outFile, false);
			try {
				XMLSerializer serializer = new XMLSerializer(out, format);
				serializer.serialize(doc);
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
