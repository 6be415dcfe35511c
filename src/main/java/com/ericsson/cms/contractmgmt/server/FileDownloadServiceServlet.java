/*
 * Streams a stored document to the browser as a file download on HTTP GET. The docType parameter
 * picks which of four document managers to query (0 CopyHolderDocuments, 1 contract, 2 deal, 3
 * license), and docId picks the record. The record's name and bytes then go to writeFile, which
 * sets the attachment header and copies the bytes into the response through a temporary file.
 * doGet opens and closes the response stream, so writeFile only writes to it and flushes it.
 */
package com.ericsson.cms.contractmgmt.server;

import com.ericsson.ejb.ContractDocuments;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.service.IContractDocumentsManager;
import com.ericsson.service.ICopyHolderDocumentsManager;
import com.ericsson.service.IDealDocumentsManager;
import com.ericsson.service.ILicenseDocumentsManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileDownloadServiceServlet extends HttpServlet {
    /**
     * Each of these managers is looked up through InjectionUtil when the servlet is constructed,
     * and each one serves one docType value.
     */
    private final ICopyHolderDocumentsManager copyDocManager = InjectionUtil
            .injectInstance("cms/CopyHolderDocumentsManager/local", ICopyHolderDocumentsManager.class);

    private final IContractDocumentsManager contractDocManager = InjectionUtil
            .injectInstance("cms/ContractDocumentsManager/local", IContractDocumentsManager.class);

    private final IDealDocumentsManager dealDocManager = InjectionUtil.injectInstance(
            "cms/DealDocumentsManager/local", IDealDocumentsManager.class);

    private final ILicenseDocumentsManager licenseDocManager = InjectionUtil
            .injectInstance("cms/LicenseDocumentsManager/local", ILicenseDocumentsManager.class);

    private static final long serialVersionUID = 5285227188842560658L;

    /**
     * The doGet method of the servlet. <br>
     * This method is called when a HTTP get request is made.
     * 
     * @param req the request send by the client to the server
     * @param resp the response send by the server to the client
     * @throws ServletException if an error occurred
     * @throws IOException if an error occurred
     * 
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        ServletOutputStream op = null;
        try {
            // A missing or non-numeric docId or docType throws here, before the output stream is
            // opened, and ends in a 400 response.
            Long docId = new Long(req.getParameter("docId"));
            Integer ordinal = Integer.valueOf(req.getParameter("docType"));
            op = resp.getOutputStream();
            resp.setContentType("application/octet-stream");
            // A docType outside 0 to 3 matches no case, so the response carries only the content
            // type and an empty body.
            switch (ordinal) {
            case 0:
                // If findById returns null, the getter call throws and the catch below sets status
                // 400.
                CopyHolderDocuments document = copyDocManager.findById(docId);
                writeFile(resp, op, document.getFileName(),
                        document.getFileBytes());
                break;
            case 1:
                ContractDocuments document2 = contractDocManager
                        .findById(docId);
                writeFile(resp, op, document2.getFileName(),
                        document2.getFileBytes());
                break;
            case 2:
                DealDocuments document3 = dealDocManager.findById(docId);
                writeFile(resp, op, document3.getFileName(),
                        document3.getFileBytes());
                break;
            case 3:
                LicenseDocuments document4 = licenseDocManager.findById(docId);
                writeFile(resp, op, document4.getFileName(),
                        document4.getFileBytes());
                break;
            }
        } catch (Exception e) {
            // Any exception reaching here is reported only as a bare 400 with no message body.
            resp.setStatus(400);
            return;
        } finally {
            if (op != null) {
                op.close();
            }
        }

    }

    /**
     * Writes the given bytes to the response as an attachment with the given
     * file name, passing them through a temporary file.
     */
    private void writeFile(HttpServletResponse resp, ServletOutputStream op,
            String fileName, byte[] fileBytes) throws IOException {
        // The bytes are written to this temporary file and then read back into the response, and
        // the finally block deletes the file on success and on failure.
        File tmpFile = Files.createTempFile("", "").toFile();
        FileOutputStream os = null;
        DataInputStream in = null;
        try {
            os = new FileOutputStream(tmpFile);
            // The header must be set before the first byte reaches the response, because headers
            // cannot change once the response is committed; a name of report.pdf gives attachment;
            // filename="report.pdf".
            resp.setHeader("Content-Disposition", new StringBuilder()
                    .append("attachment; filename=\"").append(fileName)
                    .append("\"").toString());
            os.write(fileBytes);
            // Copies in 100-byte chunks: a 250-byte file goes out as writes of 100, 100 and 50
            // bytes, and then read returns -1.
            byte[] size = new byte[100];
            in = new DataInputStream(new FileInputStream(tmpFile));
            int length = 0;
            while (in != null && (length = in.read(size)) != -1) {
                op.write(size, 0, length);
            }
            op.flush();
        } catch (Exception e) {
            // Errors here are swallowed, so doGet never sees them and does not set 400.
            return;
        } finally {
            if (os != null)
                os.close();
            if (in != null)
                in.close();
            tmpFile.delete();
        }
    }
}
