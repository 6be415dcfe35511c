/*
 * SAX handler that reads autofill providers from a spec file. parse loads the properties file
 * first, because startElement uses it to look up display names. It then streams the spec through
 * this handler and returns the providers in document order.
 */
package com.ericsson.converter.autofill;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SpecParser extends DefaultHandler {

	private File propertiesFile;
	private Properties props;
	private File specFile;
	private List<AutofillProvider> providers;
	private boolean visitedParent = false;
	
	public SpecParser(File specFile, File propertiesFile) {
		this.specFile = specFile;
		this.propertiesFile = propertiesFile;
	}

	public List<AutofillProvider> parse() throws Exception {
		
		props = new Properties();
		FileInputStream in = new FileInputStream(propertiesFile);
		props.load(in);
		in.close();
		
		providers = new ArrayList<AutofillProvider>();

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser saxParser;
		saxParser = factory.newSAXParser();
		saxParser.parse(specFile, this);

		return providers;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attrString) throws SAXException {

		// Element names are matched case-insensitively. The flag is never cleared, so every
		// provider element after the first autofillProviders start tag is collected, wherever it
		// sits.
		if (name.equalsIgnoreCase("autofillProviders")) {
			visitedParent = true;
		} else if (name.equalsIgnoreCase("provider") && visitedParent) {
			AutofillProvider p = new AutofillProvider();
			String key = attrString.getValue("name");
			p.key = key;
			// The name attribute is used as a property key; with no such property the name itself
			// is the display name, so name x gives x.
			p.displayName = props.getProperty(key, key);
			p.javaClass = attrString.getValue("javaClass"); 
			providers.add(p);
		}

	}

}
