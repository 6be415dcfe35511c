/*
 * Response wrapper that keeps everything written through getWriter in memory and, when read back
 * with toString, returns it wrapped in a SOAP envelope.
 */
package com.ericsson.cms.services.utils;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.w3c.dom.Document;

public class ServletResponseWrapper extends HttpServletResponseWrapper
{
  private CharArrayWriter buffer;
 
  public ServletResponseWrapper(HttpServletResponse response)
  {
    super(response);
    buffer = new CharArrayWriter();
  }
 
  public String toString() 
  {
    // Empty output skips parsing and comes back unchanged; non-empty output must be well-formed
    // XML or getDocument throws.
    if (buffer.size() > 0)
    {
      Document soapDoc = XmlUtil.getDocument(buffer.toString());
      String soapMsg = SoapUtil.addSoapEnvelope(soapDoc);
      return soapMsg;
    }
    return buffer.toString();
  }
  
  public PrintWriter getWriter()
  {
    // Closing the returned writer, as CISService does, leaves the buffer readable because
    // CharArrayWriter.close has no effect.
    return new PrintWriter(buffer);
  }
}
