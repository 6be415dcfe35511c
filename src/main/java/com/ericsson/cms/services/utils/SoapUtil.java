/*
 * Converts between bare XML and SOAP messages: XSLT stylesheets loaded from the classpath add or
 * strip the SOAP envelope, and SAAJ builds fault messages. Each thread compiles its own pair of
 * Transformers on first use and reuses them, resetting each one before every transform, because a
 * Transformer is not thread-safe. Results are serialised to trimmed strings, and transform
 * failures are rethrown unchecked.
 */
package com.ericsson.cms.services.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class SoapUtil
{
  private static final String REM_SOAP_XSLT = "com/ericsson/cms/services/utils/remove_soap_env.xsl";
  private static final String ADD_SOAP_XSLT = "com/ericsson/cms/services/utils/add_soap_env.xsl";
  private static final Logger logger = Logger.getLogger(SoapUtil.class.getName());

  /**
   * Compiled lazily once per thread from REM_SOAP_XSLT; the resolver lets xsl:include or
   * xsl:import in the stylesheet find other classpath resources. A stylesheet that fails to
   * compile raises an Error from get().
   */
  private static final ThreadLocal<Transformer> remEnvTransformer = new ThreadLocal<Transformer>()
  {
    @Override
    protected Transformer initialValue()
    {
      InputStream is = SoapUtil.class.getClassLoader().getResourceAsStream(REM_SOAP_XSLT);
      try
      {
        TransformerFactory factory = XmlUtil.createTransformerFactory(SoapUtil.class.getClassLoader());
        factory.setURIResolver(new ResourceResolver());
        return factory.newTransformer(new StreamSource(is));
      }
      catch (TransformerException e)
      {
        throw new Error();
      }
      finally
      {
        if (is != null)
        {
          try
          {
            is.close();
          }
          catch (IOException ioe)
          {
            logger.error(ioe);
          }
        }
      }
    }
  };

  /**
   * Built the same way as remEnvTransformer, from ADD_SOAP_XSLT.
   */
  private static final ThreadLocal<Transformer> addEnvTransformer = new ThreadLocal<Transformer>()
  {
    @Override
    protected Transformer initialValue()
    {
      InputStream is = SoapUtil.class.getClassLoader().getResourceAsStream(ADD_SOAP_XSLT);
      try
      {
        TransformerFactory factory = XmlUtil.createTransformerFactory(SoapUtil.class.getClassLoader());
        factory.setURIResolver(new ResourceResolver());
        return factory.newTransformer(new StreamSource(is));
      }
      catch (TransformerException e)
      {
        throw new Error();
      }
      finally
      {
        if (is != null)
        {
          try
          {
            is.close();
          }
          catch (IOException ioe)
          {
            logger.error(ioe);
          }
        }
      }
    }
  };

  /**
   * Serialises the result of the stripping stylesheet applied to a parsed SOAP document, with
   * surrounding whitespace trimmed.
   */
  public static String removeSoapEnvelope(Document soapMsg) 
  {
    StringWriter sw = new StringWriter();
    Result result = new StreamResult(sw);
    
    try
    {
      Transformer transformer = getRemEnvTransformer();
      transformer.transform(new DOMSource(soapMsg), result);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    return sw.toString().trim();

  }

  /**
   * Used by ServletResponseWrapper.toString to wrap a service's XML reply before SoapFilter sends
   * it.
   */
  public static String addSoapEnvelope(Document xmlMsg) 
  {
    StringWriter sw = new StringWriter();
    Result result = new StreamResult(sw);
    
    try
    {
      Transformer transformer = getAddEnvTransformer();
      transformer.transform(new DOMSource(xmlMsg), result);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    return sw.toString().trim();

  }
  private static Transformer getRemEnvTransformer()
  {
    Transformer transformer = remEnvTransformer.get();
    // reset returns the reused thread-local Transformer to its freshly compiled state, so
    // parameters or settings left by an earlier call on the same thread do not carry over.
    transformer.reset();
    return transformer;
  }

  private static Transformer getAddEnvTransformer()
  {
    Transformer transformer = addEnvTransformer.get();
    transformer.reset();
    return transformer;
  }

  /**
   * Writes the whole message, envelope included, to a byte buffer; on a write or decoding failure
   * the error is logged and null is returned, as it also is for a null message.
   */
  private static String soapMessageToString(SOAPMessage message) 
  {
    String result = null;
    if (message != null) 
    {
      ByteArrayOutputStream baos = null;
      try 
      {
        baos = new ByteArrayOutputStream();
        message.writeTo(baos);
        // Bytes are decoded as UTF-8, the default encoding of a serialised SOAP message.
        result = baos.toString("UTF-8");
      } 
      catch (Exception ex) 
      {
        logger.error(ex);
      } 
      finally 
      {
        if (baos != null)
        {
          try 
          {
            baos.close();
          }
          catch (IOException ioe) 
          {
            throw new RuntimeException(ioe);
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Builds a default SAAJ message whose body holds a single fault with the given reason as its
   * fault string; reason "Error processing message - x", for example, yields a fault carrying
   * exactly that text.
   */
  public static String generateSOAPErrMessage(String reason)
  {
    SOAPMessage msg = null;
    try
    {
      MessageFactory mf = MessageFactory.newInstance();
      msg = mf.createMessage();
      SOAPBody soapBody = msg.getSOAPPart().getEnvelope().getBody();
      SOAPFault soapFault = soapBody.addFault();
      soapFault.setFaultString(reason);
    }
    catch (SOAPException ex)
    {
      throw new RuntimeException(ex);
    }
    return soapMessageToString(msg);
  }
}
