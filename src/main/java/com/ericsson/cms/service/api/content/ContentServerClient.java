/*
 * An HTTP client for a content server that reads files as text, bytes or decoded images, uploads
 * base64 images and local files, and forwards parameter maps to three web services. Each request
 * method builds a URL from baseURL plus a path encoded by getEncodedContentPath, sends it through
 * AbstractClient's send methods, and passes the response to validateResponse. File upload has two
 * phases: a POST announces the size and returns a Location holding an uploadId, then PUTs with
 * Content-Range headers carry the bytes. The constructor sets baseURL from ContentServerUtil, and
 * the builder may replace it.
 */
package com.ericsson.cms.service.api.content;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.ericsson.cms.service.api.AbstractClient;
import com.ericsson.cms.service.api.ResponseEntity;
import com.ericsson.cms.service.api.exception.RequestException;
import com.ericsson.cms.service.api.exception.ResourceNotFoundRequestException;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;

public class ContentServerClient extends AbstractClient {

    /**
     * %20:URLEncoder encodes " " to "+", handle simple " " to "%20" case
     */
    private static final String SPACE_SEGMENT_URLENCODED = "%20";

    /**
     * A regex, because replaceAll treats its first argument as a pattern and a bare "+" would be a
     * quantifier.
     */
    private static final String SPACE_FORM_URLENCODED = "\\+";

    static final String PARAM_RESPONSE_TYPE = "responseType";

    static final String RESPONSE_TYPE_BASE64 = "BASE64";

    /**
     * This is 2 MiB, or 2,097,152 bytes. A file of this size or smaller goes up in a single PUT.
     */
    private static final long CHUNK_SIZE = 2 * 1024 * 1024;

    public ContentServerClient() {
        baseURL = ContentServerUtil.getContentServerURL();
    }

    public String getFileContent(String contentPath) {
        String encodedContent = getEncodedContentPath(contentPath);
        String fullUrl = String.join("/", baseURL, encodedContent);

        ResponseEntity entity = sendHttpGetRequest(fullUrl, null);
        validateResponse(entity, fullUrl);
        return entity.getBody();
    }

    /**
     * Sends the same request as getFileContent with the query checkFileExisting=true appended. The
     * request is made once here.
     */
    public String getFileContentWithRetry(String contentPath) {
        String encodedContent = getEncodedContentPath(contentPath);
        String fullUrl = String.join("/", baseURL, encodedContent);
        String checkFileExisting = "checkFileExisting";
        fullUrl += "?" + checkFileExisting + "=" + "true";

        ResponseEntity entity = sendHttpGetRequest(fullUrl, null);
        validateResponse(entity, fullUrl);
        return entity.getBody();
    }

    public byte[] getFileContentAsBytes(String contentPath) {
        String encodedContent = getEncodedContentPath(contentPath);
        String fullUrl = String.join("/", baseURL, encodedContent);

        ResponseEntity entity = sendHttpGetRequestReturnBytes(fullUrl, null);
        validateResponse(entity, fullUrl);
        return entity.getBytes();
    }

    public byte[] getImageFileContent(String contentPath) {
        String encodedContent = getEncodedContentPath(contentPath);

        // For "a b/c.png" this gives "a%20b/c.png?responseType=BASE64". decodeImageContent then
        // turns the base64 body into bytes.
        String url = new StringBuilder()
                .append(encodedContent)
                .append("?")
                .append(PARAM_RESPONSE_TYPE).append("=").append(RESPONSE_TYPE_BASE64).toString();

        String fullUrl = String.join("/", baseURL, url);
        ResponseEntity entity = sendHttpGetRequest(fullUrl, null);
        validateResponse(entity, fullUrl);
        return decodeImageContent(entity.getBody());
    }

    public void saveBase64ImageContent(String filePath, String base64ImageContent) {
        // The destination path is sent as a query value. Its slashes stay literal because the path
        // is encoded one segment at a time.
        String fullUrl = baseURL + "/fileuploader/base64ImageUpload?path=" + getEncodedContentPath(filePath);

        ResponseEntity entity = sendHttpPostRequest(fullUrl, base64ImageContent, null);
        validateResponse(entity, fullUrl);
    }

    public void uploadFileByFileUploader(String sourceFilePath, String destFilePath) throws Exception {
        File file = new File(sourceFilePath);
        if (!file.exists() || file.isDirectory()) {
            throw new ResourceNotFoundRequestException(sourceFilePath);
        }

        long fileSize = file.length();

        String fullUrl = baseURL + "/fileuploader/upload?filePath=" + getEncodedContentPath(destFilePath);
        Map<String, String> headers = new HashMap<>();
        // The total size is announced here. The PUTs that follow send only ranges of the file.
        headers.put("X-File-Size", String.valueOf(fileSize));

        ResponseEntity entity = sendHttpPostRequest(fullUrl, null, headers);
        validateResponse(entity, fullUrl);

        String location = entity.getResponseHeaders().get("Location");
        if (StringUtils.isEmpty(location)) {
            throw new RequestException("upload file[" + sourceFilePath + "] failed, cannot get Location from response header");
        }

        // The uploadId is read from the Location query string, so "…/upload?uploadId=abc" gives
        // "abc". A Location that is not a valid URI makes URIBuilder throw, and that exception
        // leaves through the throws clause.
        String uploadId = null;
        NameValuePair uploadIdParam = new URIBuilder(location).getQueryParams()
                .stream().filter(it -> "uploadId".equals(it.getName())).findAny().orElse(null);
        if (uploadIdParam != null) {
            uploadId = uploadIdParam.getValue();
        }

        if (StringUtils.isEmpty(uploadId)) {
            throw new RequestException("upload file[" + sourceFilePath + "] failed, cannot get uploadId from response header");
        }

        try (FileInputStream fileInputStream = new FileInputStream(file)) {

            // Small files are read into one exact-size buffer and sent with the inclusive range 0
            // to fileSize-1.
            if (fileSize <= CHUNK_SIZE) {
                byte[] bytes = new byte[(int) fileSize];
                fileInputStream.read(bytes, 0, (int) fileSize);
                sendPutToUploadFile(uploadId, 0, fileSize - 1, bytes);
                return;
            }

            // start and end are treated as a half-open range, which is why end-1 is sent. For a
            // 5,242,880-byte file, the PUTs cover 0-2097151, then 2097152-4194303. After the
            // second PUT, end is capped at the file size and the buffer shrinks to 1,048,576
            // bytes, so the third PUT covers 4194304-5242879. On the next pass byteSize is
            // negative, the buffer is left as it is, and read returns -1, which ends the loop.
            long start = 0;
            long end = CHUNK_SIZE;
            byte[] bytes = new byte[(int) CHUNK_SIZE];

            while ((fileInputStream.read(bytes)) != -1) {
                sendPutToUploadFile(uploadId, start, end - 1, bytes);
                start += CHUNK_SIZE;
                end += CHUNK_SIZE;
                if (end > fileSize) {
                    end = fileSize;
                }
                long byteSize = end - start;
                if (byteSize > 0) {
                    bytes = new byte[(int) byteSize];
                }
            }
        }
    }

    public void sendPutToUploadFile(String uploadId, long start, long end, byte[] bytes) {
        String fullUrl = baseURL + "/fileuploader/upload?uploadId=" + uploadId;
        Map<String, String> headers = new HashMap<>();
        // The header value is written as a plain inclusive "start-end" pair, with no unit prefix.
        headers.put("Content-Range", start + "-" + end);

        ResponseEntity entity = sendHttpPutRequest(fullUrl, bytes, headers);
        validateResponse(entity, fullUrl);
    }

    public String getNodesInfo() {
        // This fixed address does not use baseURL.
        String fullUrl = "https://app:8443/v1/catalog/nodes";
        ResponseEntity entity = sendHttpGetRequest(fullUrl, null);
        validateResponse(entity, fullUrl);
        return entity.getBody();
    }

    /**
     * Each "/"-separated segment is encoded on its own so the separators survive. URLEncoder's "+"
     * for a space is then changed to "%20", while a literal plus has already become "%2B". For
     * example, "my dir/a+b.txt" becomes "my%20dir/a%2Bb.txt". String.split drops trailing empty
     * segments, so "a/b/" comes back as "a/b".
     */
    protected String getEncodedContentPath(String contentPath) {
        try {
            String[] dirs = contentPath.split("/");
            for (int i = 0; i < dirs.length; i++) {
                dirs[i] = URLEncoder.encode(dirs[i], "utf-8");
            }
            return String.join("/", dirs).replaceAll(SPACE_FORM_URLENCODED, SPACE_SEGMENT_URLENCODED);
        } catch (UnsupportedEncodingException e) {
            throw new RequestException("failed to encode the contentPath: " + contentPath, e);
        }
    }

    /**
     * A 404 is reported as ResourceNotFoundRequestException carrying the URL before the inherited
     * status check runs.
     */
    private void validateResponse(ResponseEntity entity, String uri) {
        if (entity.getStatusCode() == 404) {
            throw new ResourceNotFoundRequestException(uri);
        }
        validateResponse(entity);
    }

    /**
     * The three invoke methods differ only in the service path they append to baseURL before
     * calling sendWPCLRequest.
     */
    public Map<String, String> invokeFileManager(String uID, Map<String, String> params) {
        String fullURL = String.join("/", baseURL, "filemanager/services/FileSubsystemWebservice");
        return sendWPCLRequest(fullURL, uID, params);
    }

    public Map<String, String> invokeImageMagick(String uID, Map<String, String> params) {
        String fullURL = String.join("/", baseURL, "imagemagick/services/ImageMagickWebService");
        return sendWPCLRequest(fullURL, uID, params);
    }

    public Map<String, String> invokeFFmpeg(String uID, Map<String, String> params) {
        String fullURL = String.join("/", baseURL, "ffmpeg/services/FfmpegWebservice");
        return sendWPCLRequest(fullURL, uID, params);
    }

    public static class ContentServerClientBuilder extends AbstractClient.AbstractClientBuilder<ContentServerClientBuilder, ContentServerClient> {

        @Override
        public ContentServerClient build() {
            ContentServerClient contentServer = new ContentServerClient();
            // A null baseURL keeps the address the constructor read from ContentServerUtil.
            // Credentials and timeouts are copied unchanged, nulls included.
            if (baseURL != null) {
                contentServer.setBaseURL(baseURL);
            }
            contentServer.setAccessToken(accessToken);
            contentServer.setPassword(password);
            contentServer.setUserName(userName);
            contentServer.setSocketTimeOut(socketTimeOut);
            contentServer.setConnectionTimeOut(connectionTimeOut);
            contentServer.setConnectionRequestTimeOut(connectionRequestTimeOut);
            return contentServer;
        }
    }
}
