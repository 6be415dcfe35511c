/*
 * Captures everything written through getWriter in memory instead of the wrapped response.
 * toString turns the text into a Document and returns SoapUtil.addSoapEnvelope's result, or an
 * empty string when nothing was written.
 */
package com.sysavio.cms.services.util;

import com.ericsson.cms.services.utils.SoapUtil;
import com.ericsson.cms.services.utils.XmlUtil;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.w3c.dom.Document;

public class ServletResponseWrapper extends HttpServletResponseWrapper {

    private CharArrayWriter buffer = new CharArrayWriter();

    public ServletResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    @Override
    public String toString() {
        if (buffer.size() > 0) {
            Document soapDoc = XmlUtil.getDocument(buffer.toString());
            return SoapUtil.addSoapEnvelope(soapDoc);
        } else {
            return buffer.toString();
        }
    }


    @Override
    public PrintWriter getWriter() {
        // Every call gets a new PrintWriter over the same shared buffer. Only getWriter is
        // overridden, so output stream writes are not captured.
        return new PrintWriter(buffer);
    }
}
