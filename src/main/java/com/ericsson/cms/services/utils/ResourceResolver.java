package com.ericsson.cms.services.utils;

import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * An implementation of URIResovler that obtains its resources via a
 * ClassLoader.
 */
public class ResourceResolver implements URIResolver
{
  private ClassLoader classLoader;

  /**
   * Creates an instance of ResourceResolver using the current thread context
   * ClassLoader for resoruce lookups (i.e.,
   * Thread.currentThread().getContextClassLoader()).
   */
  public ResourceResolver()
  {
    // The loader is captured when the resolver is built, not when resolve is called.
    this.classLoader = Thread.currentThread().getContextClassLoader();
  }

  /**
   * Creates an instance of ResourceResolver that uses the given loader for
   * resoruce lookups.
   *
   * @param loader the ClassLoader to use
   */
  public ResourceResolver(ClassLoader loader)
  {
    this.classLoader = loader;
  }

  /**
   * Called by the processor when it encounters an xsl:include, xsl:import, or
   * document() function.
   *
   * @param href an href attribute, which may be relative or absolute.
   * @param base the base URI in effect when the href attribute was
   * encountered.
   * @return a Source object for the resource named by href.
   * @throws TransformerException if something goes wrong
   */
  public Source resolve(String href, String base) throws TransformerException
  {
    try
    {
      // href is used as a classpath resource name exactly as given, and base is ignored.
      // getResourceAsStream returns null when nothing is found. That null is passed on, so the
      // failure only shows when the processor reads the source.
      InputStream is = 
        classLoader.getResourceAsStream(href);
      return new StreamSource(is, href);
    }
    catch (Exception e)
    {
      throw new TransformerException(e);
    }
  }
  
}
