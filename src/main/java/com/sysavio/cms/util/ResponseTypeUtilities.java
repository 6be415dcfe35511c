package com.sysavio.cms.util;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Variant;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.stream.XMLStreamWriter;

import org.codehaus.jettison.mapped.Configuration;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.codehaus.jettison.mapped.MappedXMLStreamWriter;

public class ResponseTypeUtilities {
	
	private static final String ACCEPT_HEADER = "accept";
	
	/**
	 * Returns the MediaType of the response from the Request header.
	 * Defaults to Response in xml
	 * 
	 * @param request
	 * @return MediaType
	 */
	public static MediaType getMediaTypeFromRequest(@Context Request request) {
		
		// Only XML and JSON are offered. With no acceptable variant, or a selection matching
		// neither, XML is the fallback.
		List<Variant> responseVariants = Variant.mediaTypes(MediaType.valueOf("application/xml"), MediaType.valueOf("application/json")).add().build();

		Variant bestVariant = request.selectVariant(responseVariants);
		
		if (bestVariant == null) {
			return MediaType.APPLICATION_XML_TYPE;  
		} else {	
			MediaType mediaType = bestVariant.getMediaType();
			if (mediaType.isCompatible(MediaType.APPLICATION_XML_TYPE)) {
				return MediaType.APPLICATION_XML_TYPE;
			} else if (mediaType.isCompatible(MediaType.APPLICATION_JSON_TYPE)) {
				return MediaType.APPLICATION_JSON_TYPE;
			}
			return MediaType.APPLICATION_XML_TYPE; 
		}
	}
	
	/**
	 * Returns the MediaType of the response from the servlet request header.
	 * Defaults to Response in json type.
	 * 
	 * @param request
	 * @return MediaType
	 */
	public static MediaType getMediaTypeFromRequestJSONDefault(@Context HttpServletRequest request) {
		
		Map<String, String> map = new HashMap<String, String>();

		Enumeration<String> headerNames = request.getHeaderNames();		
		    
		while (headerNames.hasMoreElements()) {
			String key = headerNames.nextElement();
			String value = request.getHeader(key);
			map.put(key.toLowerCase(Locale.ENGLISH), value);
		}
		
		if (map.containsKey(ACCEPT_HEADER) && map.get(ACCEPT_HEADER) != null) {
			for (String part : map.get(ACCEPT_HEADER).split(",")) {
				if (part.split(";")[0].trim().equalsIgnoreCase("application/xml")) {
					return MediaType.APPLICATION_XML_TYPE;
				}
			}
			return MediaType.APPLICATION_JSON_TYPE;
		} else {
			return MediaType.APPLICATION_JSON_TYPE;				
		}
	}
	
	/**
	 * Converts a provided JAXB object into a JSON formatted String.
	 * Uses the Jettison libraries to perform the conversion.
	 * 
	 * @param obj to be converted
	 * @return JSON formatted String
	 * @throws Exception
	 */  
	public static String toJSON(Object obj) throws Exception {
	
		StringWriter writer = new StringWriter();
		
		JAXBContext jc = JAXBContext.newInstance(obj.getClass());
		
		final Map<String, String> xmlToJsonNamespaces = new HashMap<String, String>();

	    // Both namespaces map to an empty prefix, so JSON keys carry no namespace prefix.
	    xmlToJsonNamespaces.put("http://satv.ericsson.org/cms/services", "");
	    xmlToJsonNamespaces.put("http://www.w3.org/2001/XMLSchema-instance", "");

	    Configuration config = new Configuration(xmlToJsonNamespaces);

	    // Attributes become plain JSON keys without the leading "@".
	    config.setSupressAtAttributes(true);

	    MappedNamespaceConvention con = new MappedNamespaceConvention(config);
	    
		XMLStreamWriter xmlStreamWriter = new MappedXMLStreamWriter(con, writer);

		Marshaller marshaller = jc.createMarshaller();
		marshaller.marshal(obj, xmlStreamWriter);
	
		return writer.toString();	
	}
}
