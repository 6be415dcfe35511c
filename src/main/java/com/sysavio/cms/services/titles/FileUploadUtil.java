/*
 * Saves the parts of a multipart upload to disk under a base folder read from a settings REST
 * endpoint. uploadFile takes each part's name from its Content-Disposition header and builds the
 * target path with createFilePath, which fetches the base folder through getBaseUploadPath and
 * makeRequest on every call. createFile then writes the bytes.
 */
package com.sysavio.cms.services.titles;

import com.ericsson.neptune.security.authprovider.AuthProviderClient;
import com.ericsson.neptune.security.util.SSLUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.jboss.resteasy.plugins.providers.multipart.InputPart;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

public class FileUploadUtil {

    private static final Logger logger = Logger.getLogger(FileUploadUtil.class);
    private static final String BASE_UPLOAD_PATH = "uploadedAssets";
    private static final String CONTENT_LOCATION_SETTINGS_GROUP = "com.ericsson.cms.pmm.pmm";
    private static final String REST_BASE_URL = "https://app:8443/cms/services/settings/";

    protected AuthProviderClient providerClient = new AuthProviderClient();

    /**
     * Expects a JSON object with an uploadedAssets key. When makeRequest returns the empty string,
     * either parsing or the key lookup fails, so the caller gets an exception once it has been
     * logged.
     */
    private String getBaseUploadPath() throws Exception {
        try {
            String json = makeRequest(CONTENT_LOCATION_SETTINGS_GROUP);
            ObjectMapper objectMapper = new ObjectMapper();
            JsonNode node = objectMapper.readValue(json, JsonNode.class);
            JsonNode uploadedAssets = node.get(BASE_UPLOAD_PATH);
            if (uploadedAssets == null) {
                throw new Exception("Could not find neptune settings for uploadedAssets");
            }
            return uploadedAssets.asText();
        }
        catch (Exception ex) {
            logger.error("Error parsing neptune settings response", ex);
            throw ex;
        }
    }

    /**
     * The settings group name is appended to the fixed base URL, and HTTPS connections get the
     * shared SSL socket factory. The body is returned only with status 200 and non-empty content;
     * otherwise the status is logged and the empty string is returned.
     */
    private String makeRequest(String restUrl) throws IOException
    {
        URL url = new URL(REST_BASE_URL + restUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if (conn instanceof HttpsURLConnection)
            ((HttpsURLConnection) conn).setSSLSocketFactory(SSLUtil.getInstance().getSslSocketFactory());
        conn.setDoOutput(true);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept", "application/json");
        conn.connect();
        String validationResponse = providerClient.readRequestResponse(conn);
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && validationResponse != null && !validationResponse.isEmpty())
        {
            return validationResponse;
        }
        else {
            logger.error("Got invalid response from neptune with status "
                    + conn.getResponseCode()
                    + " and response "
                    + validationResponse);
            return "";
        }
    }

    /**
     * Each part is written in turn, and the last file written is returned, or null if there are no
     * parts or every write fails. A failing write is logged and the loop continues. getFileName
     * runs before the try, so an exception from it leaves the method.
     */
    public File uploadFile(String providerId, long titleId, long assetId, MultipartFormDataInput input) {
        File file = null;
        for (InputPart part : input.getParts()) {
            String fileName = getFileName(part.getHeaders());
            try {
                InputStream inputStream = part.getBody(InputStream.class, null);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                fileName = createFilePath(providerId, titleId, assetId, fileName);
                file = createFile(bytes, fileName);
                logger.debug("File " + fileName + " saved with success.");
            } catch (IOException e) {
                logger.error("Unable to save the file " + fileName);
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Example: base /data, provider p1, title 5, asset 7 and file a.mp4 give
     * /data/p1/5/7/<timestamp>/a.mp4. After normalizing, the target must still lie under the base,
     * so a providerId such as ../x makes this throw IOException.
     */
    private String createFilePath(String providerId, long titleId, long assetId, String fileName) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String timeStamp = format.format(new Date());
        String basePath = getBaseUploadPath().trim();
        Path targetPath = Paths.get(basePath, providerId, String.valueOf(titleId), String.valueOf(assetId), String.valueOf(timeStamp), fileName);
        Path baseDir = Paths.get(basePath).toAbsolutePath().normalize();
        if (!targetPath.toAbsolutePath().normalize().startsWith(baseDir)) {
            throw new IOException("Upload path is outside the upload folder: " + targetPath);
        }
        String filePath = targetPath.toString();
        File file = new File(filePath);
        // Creates any missing parent folders, so createFile can open the file.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        return filePath;
    }

    /**
     * A header such as form-data; name="file"; filename="dir/a.mp4" yields a.mp4: the split is at
     * the first = only, quotes are removed and only the last path segment is kept. Without a
     * filename parameter the result is unknown. A part with no Content-Disposition header makes
     * getFirst return null, and the split then throws NullPointerException.
     */
    private String getFileName(MultivaluedMap<String, String> header) {
        // parses the header to retrieve file name
        String[] contentDisposition = header.getFirst("Content-Disposition").split(";");
        for (String param : contentDisposition) {
            if (param.trim().startsWith("filename")) {
                String[] nameParts = param.split("=", 2);
                String finalFileName = nameParts[1].trim().replaceAll("\"", ""); // in some cases file names
                                                                                 // are surrounded by "
                                                                                 // which need to be removed.
                // keep only the last path segment so the file stays inside the upload folder
                return new File(finalFileName).getName();
            }
        }
        return "unknown";
    }

    /**
     * An existing file is truncated by FileOutputStream and overwritten. try-with-resources closes
     * the stream even if the write fails.
     */
    private File createFile(byte[] content, String filename) throws IOException {
        File file = new File(filename);

        if ( !file.exists() ) {
            file.createNewFile();
        }

        try (FileOutputStream fop = new FileOutputStream(file)) {
            fop.write(content);
            fop.flush();
        }
        return file;
    }
}
