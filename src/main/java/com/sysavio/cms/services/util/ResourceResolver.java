/*
 * Resolves XSLT include and import hrefs as classpath resource names through the ClassLoader given
 * at construction, ignoring the base URI.
 */
package com.sysavio.cms.services.util;

import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

public class ResourceResolver implements URIResolver {

    private ClassLoader classLoader;

    public ResourceResolver() {
    }

    public ResourceResolver(ClassLoader loader) {
        classLoader = loader;
    }

    @Override
    public Source resolve(String href, String base) throws TransformerException {
        try {
            // Any failure while opening the resource is rethrown as a TransformerException, the
            // only checked exception resolve may throw.
            InputStream is = classLoader.getResourceAsStream(href);
            return new StreamSource(is, href);
        } catch (Exception e) {
            throw new TransformerException(e);
        }
    }
}
