package com.ericsson.cms.contractmgmt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.ericsson.cms.contractmgmt.client.model.UiDocument;
import com.ericsson.cms.contractmgmt.client.model.UiDocumentType;
import com.ericsson.contractManagerRest.ContractManagerRestIT;
import com.google.gwt.user.server.Base64Utils;
import com.google.gwt.user.server.rpc.impl.LegacySerializationPolicy;
import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;
import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * CM12 and CM13: a copyright holder's attachment goes up as the console sends it (a multipart
 * POST of field uploadFormElement to FileServiceImpl at /cms/CmsApplication/uploadFile, then its
 * GWT-RPC uploadAttachment(folder, UiDocument), which stores the bytes as a document of the holder)
 * and comes back from FileDownloadServiceServlet (/cms/CmsApplication/downloadFile?docId=&docType=).
 */
public class AttachmentIT {

    /**
     * Basic credentials for admin:admin, set on every connection that open makes.
     */
    static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8));

    @Test
    public void anUploadedAttachmentIsStoredAndDownloaded() throws Exception {
        String[] bulk = ContractManagerRestIT.call("POST", "/bulk", "application/xml", "<resources><copyrightHolder id=\"h1\">"
                + "<name>DOC-" + System.nanoTime() + "</name><address>a</address><affiliation>b</affiliation>"
                + "</copyrightHolder></resources>");
        // The reply body is the failure message; the status must be 200.
        assertEquals(bulk[1], "200", bulk[0]);
        Matcher holder = Pattern.compile("copyrightHolder/(\\d+)").matcher(bulk[1]);
        assertTrue(bulk[1], holder.find());

        // The multipart body uses boundary XyZ: the part opens with --XyZ, the body ends with
        // --XyZ--, and lines end in CRLF as multipart requires.
        String[] upload = post("uploadFile", "multipart/form-data; boundary=XyZ", "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"uploadFormElement\"; filename=\"terms.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nTerms of the holder\r\n--XyZ--\r\n");
        assertEquals(upload[1], "201", upload[0]);
        assertEquals("OK", upload[1]);

        // The folder is the JVM temporary directory with a trailing slash; the holder id comes
        // from the regex group.
        String[] stored = post("uploadFile", "text/x-gwt-rpc; charset=utf-8", uploadAttachment(
                System.getProperty("java.io.tmpdir") + "/", Long.parseLong(holder.group(1))));
        // A successful GWT-RPC reply starts with //OK, and the stored file name appears in its
        // string table.
        assertTrue(stored[1], stored[1].startsWith("//OK") && stored[1].contains("terms.txt"));
        // the answer, read backwards: UiDocument, documentType 0, fileName, key (a Long in GWT's base64)
        Matcher key = Pattern.compile("\"([A-Za-z0-9$_]+)\",\\d+,\\d+,0,\\d+,1,\\[").matcher(stored[1]);
        assertTrue(stored[1], key.find());

        // longFromBase64 turns GWT's base64 long back into the decimal id the servlet expects;
        // docType 0 matches the documentType 0 in the reply.
        HttpURLConnection download = open("downloadFile?docType=0&docId=" + Base64Utils.longFromBase64(key.group(1)));
        assertEquals(200, download.getResponseCode());
        assertEquals("attachment; filename=\"terms.txt\"", download.getHeaderField("Content-Disposition"));
        try (InputStream in = download.getInputStream()) {
            assertEquals("Terms of the holder", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // An id with no document gets 400.
        assertEquals(400, open("downloadFile?docType=0&docId=999999999").getResponseCode());
    }

    @Test
    public void anAttachmentForAFolderOutsideTheTemporaryFolderIsRefused() throws Exception {
        String[] bulk = ContractManagerRestIT.call("POST", "/bulk", "application/xml", "<resources><copyrightHolder id=\"h1\">"
                + "<name>DOC-" + System.nanoTime() + "</name><address>a</address><affiliation>b</affiliation>"
                + "</copyrightHolder></resources>");
        Matcher holder = Pattern.compile("copyrightHolder/(\\d+)").matcher(bulk[1]);
        assertTrue(bulk[1], holder.find());
        // The upload's reply is not checked here; only the RPC that follows must be refused.
        post("uploadFile", "multipart/form-data; boundary=XyZ", "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"uploadFormElement\"; filename=\"terms.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nTerms of the holder\r\n--XyZ--\r\n");

        // A folder under the user's home, outside the temporary directory.
        String[] stored = post("uploadFile", "text/x-gwt-rpc; charset=utf-8", uploadAttachment(
                System.getProperty("user.home") + "/", Long.parseLong(holder.group(1))));
        // Any reply not starting with //OK counts as a refusal, including an error body, because
        // post returns bodies for statuses of 400 and above too.
        assertTrue(stored[1], !stored[1].startsWith("//OK"));
    }

    /** The RPC request of IFileService.uploadAttachment(folder, a holder's UiDocument). */
    private static String uploadAttachment(String folder, long holderId) throws Exception {
        // GWT-RPC names strings by their 1-based place in this table: 1 module base, 2
        // permutation, 3 interface, 4 method, 5 and 6 the parameter types, 7 the folder, 8 the
        // enum type, 9 Long; an enum value follows its type as an ordinal, and 0 stands for null.
        String[] strings = { RpcCall.MODULE_BASE, "0", "com.ericsson.cms.contractmgmt.client.rpc.IFileService",
                "uploadAttachment", "java.lang.String/2004016611", signature(UiDocument.class), folder,
                signature(UiDocumentType.class), "java.lang.Long/4227064769" };
        // Stream version 7 and flags 0, then the number of table strings (9).
        StringBuilder payload = new StringBuilder("7|0|").append(strings.length).append('|');
        for (String s : strings) {
            payload.append(s).append('|');
        }
        // method, 2 parameters (String, UiDocument); the folder; the UiDocument's fields by name:
        // documentType (COPYRIGHT_HOLDER), fileName (null), key (null), parentId (a Long)
        return payload.append("1|2|3|4|2|5|6|7|6|8|0|0|0|9|").append(Base64Utils.toBase64(holderId)).append('|')
                .toString();
    }

    /**
     * GWT expects each type as name/signature; the signature is computed with the legacy policy
     * and must match the server's class for the request to be read.
     */
    private static String signature(Class<?> type) {
        return type.getName() + "/"
                + SerializabilityUtil.getSerializationSignature(type, LegacySerializationPolicy.getInstance());
    }

    private static HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(RpcCall.MODULE_BASE + path).openConnection();
        connection.setRequestProperty("Authorization", AUTH);
        return connection;
    }

    private static String[] post(String path, String contentType, String body) throws IOException {
        HttpURLConnection connection = open(path);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("X-GWT-Permutation", "0");
        connection.setRequestProperty("X-GWT-Module-Base", RpcCall.MODULE_BASE);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // Below 400 the body is read from the input stream; otherwise getInputStream would throw,
        // so the error stream is read instead, and a null stream gives an empty body.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String[] { String.valueOf(status), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8) };
        }
    }
}
