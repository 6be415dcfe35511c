/*
 * Reads an exported content class file in chunks of up to 10k chars. Each complete contentClass
 * element is sent to the server through the proxy as its own import request, and any reply is
 * printed. Characters build up in a buffer, and whole elements are cut from its front. An element
 * split across two chunks stays in the buffer until later reads complete it. The two private
 * helpers pull a type id and a name out of an XML string.
 */
package com.sysavio.cms.services.client;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class CCImport {
    private static final String XML_TAG_NAME = "<name>";
    private static final String XML_END_TAG_NAME = "</name>";

    private CCImport() {
    }

    public static void handleImport(ContentClassServiceProxy proxy, String fileName, String partner) {
        System.out.println("===> start import ...");

        proxy.getContentClassTypes();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName)), StandardCharsets.UTF_8))) {
            char[] cbuf = new char[1024 * 10]; // 10k
            int len;
            StringBuilder sbuf = new StringBuilder();

            // The loop ends when read returns -1 at end of file; text still left in the buffer
            // then is not sent.
            while ((len = reader.read(cbuf)) > 0) {
                sbuf.append(cbuf, 0, len); // append the [0...len) chars to buffer

                // each whole class in the buffer is imported on its own (one root per import); a
                // class without metadata is self-closed. The rest waits for the next chunk.
                int idxStart;
                // The match is case-sensitive, so the lowercase contentclass-list root written by
                // export is passed over. For the buffer <contentClass id="1"/>, idxStart is 0 and
                // idxTagEnd is 21, the char before it is '/', so idxEnd is 22 and the whole tag is
                // taken.
                while ((idxStart = sbuf.indexOf("<contentClass")) >= 0) {
                    int idxTagEnd = sbuf.indexOf(">", idxStart);
                    boolean selfClosed = idxTagEnd > 0 && sbuf.charAt(idxTagEnd - 1) == '/';
                    int idxEnd = selfClosed ? idxTagEnd + 1 : sbuf.indexOf("</contentClass>", idxStart);
                    // If either end is not yet in the buffer, the element is incomplete, so the
                    // inner loop stops and more is read.
                    if (idxTagEnd < 0 || idxEnd < 0) {
                        break;
                    }
                    idxEnd += selfClosed ? 0 : "</contentClass>".length();
                    String xml = sbuf.substring(idxStart, idxEnd);

                    String resp = proxy.importXml(xml, partner);
                    if (resp != null)
                        System.out.println(resp);

                    // Removes everything up to the element's end, including any text before
                    // idxStart.
                    sbuf.delete(0, idxEnd);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("===> end import...");
    }

    private static Integer getXmlContentClassTypeId(String toSearch) {
        // Takes the first quoted value after the first "type", removes its whitespace and parses
        // it, so type=" 7 " gives 7.
        int typeIndex = toSearch.indexOf("type");
        int quotationMarkIndex1 = toSearch.indexOf('"', typeIndex);
        int quotationMarkIndex2 = toSearch.indexOf('"', quotationMarkIndex1+1);

        return Integer.parseInt(toSearch.substring(quotationMarkIndex1+1, quotationMarkIndex2).
                replaceAll("\\s",""));
    }

    private static String getXmlContentClassName(String toSearch) {
        int startIndex = toSearch.indexOf(XML_TAG_NAME);
        int endIndex = toSearch.indexOf(XML_END_TAG_NAME);

       // Takes the text from the first <name> to the first </name> and strips the opening tag,
       // leaving only the text between them.
       return toSearch.substring(startIndex, endIndex).replace(XML_TAG_NAME, "");
    }
}
