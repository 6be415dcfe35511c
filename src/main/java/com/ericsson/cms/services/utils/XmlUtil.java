/*
 * XML helpers: one DOM DocumentBuilder per thread, set to refuse DOCTYPE declarations, parses
 * request bodies or strings, and a factory method yields Saxon TransformerFactory instances for
 * SoapUtil's stylesheets. Parse failures of any kind are rethrown as RuntimeException.
 */
package com.ericsson.cms.services.utils;

import java.io.InputStreamReader;
import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;

import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.om.NamePool;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XmlUtil
{
  /**
   * Initialize a thread local DocumentBuilder.
   */
  private static final ThreadLocal<DocumentBuilder> tlDocBuilder = new ThreadLocal<DocumentBuilder>()
  {
    @Override
    protected DocumentBuilder initialValue()
    {
      try
      {
        // A factory that does not recognise the doctype feature throws
        // ParserConfigurationException here, which surfaces as an Error from get().
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations so external entities are never resolved
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // Entity references stay as nodes in the tree instead of being replaced by their text.
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
      }
      catch (ParserConfigurationException e)
      {
        throw new Error();
      }
    }
  };

  /**
   * Returns a TransformerFactory.
   *
   * @param classLoader
   * @return TransformerFactory
   */
  public static TransformerFactory createTransformerFactory(ClassLoader classLoader)
  {
    // Names Saxon's class explicitly, loaded through the given class loader, so the JAXP lookup
    // cannot pick another provider; the cast that follows depends on that, and each factory then
    // gets its own fresh NamePool.
    TransformerFactory factory = TransformerFactory.newInstance("net.sf.saxon.TransformerFactoryImpl",
                                                                classLoader);
    ((TransformerFactoryImpl) factory).getConfiguration().setNamePool(new NamePool());
    // Turns off Saxon's version-warning feature for transformers from this factory.
    factory.setAttribute("http://saxon.sf.net/feature/version-warning", false);
    return factory;
  }

  /**
   * Returns the DocumentBuilder of the current thread.
   *
   * @return DocumentBuilder
   */
  public static DocumentBuilder borrowDocumentBuilder()
  {
    return tlDocBuilder.get();
  }

  public static Document getDocument(HttpServletRequest request)
  {
    Document doc = null;
    DocumentBuilder docBuilder = borrowDocumentBuilder();
    try
    {
      // The body is decoded as UTF-8 whatever charset the request declares.
      InputSource inSource = new InputSource(new InputStreamReader(request.getInputStream(), "UTF-8"));
      doc = docBuilder.parse(inSource);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    return doc;
  }
  public static Document getDocument(String xml)
  {
    Document doc = null;
    DocumentBuilder docBuilder = borrowDocumentBuilder();
    try
    {
      InputSource inSource = new InputSource(new StringReader(xml));
      doc = docBuilder.parse(inSource);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    return doc;
  }


}
