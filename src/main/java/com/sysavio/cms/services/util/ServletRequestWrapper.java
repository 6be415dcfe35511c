/*
 * Wraps a request so its body is read as a fixed string worked out once, in the constructor, by
 * passing the request's Document to SoapUtil.removeSoapEnvelope. Every getInputStream call returns
 * a fresh stream over that string from its first byte, so the body can be read more than once, and
 * toString returns it.
 */
package com.sysavio.cms.services.util;

import com.ericsson.cms.services.utils.SoapUtil;
import com.ericsson.cms.services.utils.XmlUtil;

import java.io.ByteArrayInputStream;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.w3c.dom.Document;

public class ServletRequestWrapper extends HttpServletRequestWrapper {

    private final String body;


    public ServletRequestWrapper(HttpServletRequest request) {
        super(request);

        // The original body is consumed here, so later readers see only the stored string.
        Document soapDoc = XmlUtil.getDocument(request);
        this.body = SoapUtil.removeSoapEnvelope(soapDoc);

    }

    @Override
    public ServletInputStream getInputStream() {

        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(body.getBytes());

        ServletInputStream servletInputStream = new ServletInputStream() {

            @Override
            public int read() {
                return byteArrayInputStream.read();
            }

            @Override
            public boolean isFinished() {
                // Finished once the byte array has no bytes left. Reads never block, so isReady is
                // always true.
                if (byteArrayInputStream.available() <= 0) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {

            }
        };

        return servletInputStream;
    }

    @Override
    public String toString(){
        return body;
    }
}
