/*
 * Handles document attachments across two requests that share per-user state. A multipart POST is
 * caught in service, which keeps the first uploaded part and its path-stripped name in two maps
 * keyed by the remote user, then answers 201. A later GWT RPC call to uploadAttachment by the same
 * user writes that part to a file under the temp directory, stores it as a document entity under
 * its parent record, and returns the updated UiDocument. deleteAttachment removes a stored
 * document by id and type, and non-multipart requests go to normal RPC dispatch.
 */
package com.ericsson.cms.contractmgmt.server;

import com.ericsson.cms.contractmgmt.client.model.UiDocument;
import com.ericsson.cms.contractmgmt.client.model.UiDocumentType;
import com.ericsson.cms.contractmgmt.client.rpc.IFileService;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IContractDocumentsManager;
import com.ericsson.service.IContractManager;
import com.ericsson.service.ICopyHolderDocumentsManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.IDealDocumentsManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.ILicenseDocumentsManager;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The server side implementation of the RPC service.
 */
@SuppressWarnings("serial")
public class FileServiceImpl extends RemoteServiceServlet implements
        IFileService {
    /**
     * This message is used both for the 413 upload reply and for the exception raised when a
     * written file is too large.
     */
    private final static String ERR_LARGE_FILE = "File size is larger than 50MB.";

    private static final Log log = LogFactory.getLog(FileServiceImpl.class);

    /** The last uploaded file item and its name, per signed-in user (the upload's own request sets them). */
    private final Map<String, FileItem> uploadedFileItems = new ConcurrentHashMap<String, FileItem>();
    /**
     * Both maps are written together in service and read together in uploadAttachment. A new
     * upload from the same user replaces the earlier pair, and the concurrent maps let requests
     * from different users run at the same time.
     */
    private final Map<String, String> fileNames = new ConcurrentHashMap<String, String>();

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes; the trailing L makes the final product a long.
     */
    private static final long MAX_FILE_SIZE = 50 * 1024 * 1024L;

    /**
     * Document managers and parent-record managers are looked up through InjectionUtil, and each
     * UiDocumentType uses one document manager and one parent manager.
     */
    private final ICopyHolderDocumentsManager copyDocManager = InjectionUtil
            .injectInstance("cms/CopyHolderDocumentsManager/local", ICopyHolderDocumentsManager.class);

    private final IContractDocumentsManager contractDocManager = InjectionUtil
            .injectInstance("cms/ContractDocumentsManager/local", IContractDocumentsManager.class);

    private final IDealDocumentsManager dealDocManager = InjectionUtil.injectInstance("cms/DealDocumentsManager/local", IDealDocumentsManager.class);

    private final ILicenseDocumentsManager licenseDocManager = InjectionUtil
            .injectInstance("cms/LicenseDocumentsManager/local", ILicenseDocumentsManager.class);

    private final ICopyrightHolderManager copyrightHolderManager = InjectionUtil.injectInstance("cms/CopyrightHolderManager/local",
            ICopyrightHolderManager.class);

    private final IContractManager contractManager = InjectionUtil.injectInstance("cms/ContractManager/local",
            IContractManager.class);

    private final IDealManager dealManager = InjectionUtil.injectInstance("cms/DealManager/local",
            IDealManager.class);

    private final ICMLicenseManager licenseManager = InjectionUtil.injectInstance("cms/CMLicenseManager/local",
            ICMLicenseManager.class);

    /**
     * @see com.ericsson.cms.contractmgmt.client.rpc.IFileService#uploadAttachment(
     *           java.lang.String, com.ericsson.cms.contractmgmt.client.model.UiDocument)
     * @throws NeptuneException
     */
    @Override
    @Transactional
    public UiDocument uploadAttachment(String filePath, UiDocument uiDocument)
            throws NeptuneException {

        // String.valueOf turns a null remote user into the key "null", so this lookup matches
        // whatever service stored for a request with no signed-in user.
        String user = String.valueOf(getThreadLocalRequest().getRemoteUser());
        FileItem uploadedFileItem = uploadedFileItems.get(user);
        String fileName = fileNames.get(user);
        // filePath is joined to the name without a separator, so it must end with one: "/tmp/" +
        // "a.pdf" gives /tmp/a.pdf, but "/tmp" gives /tmpa.pdf.
        File f = new File(filePath + fileName);
        try {
            // This fails when service has not yet stored a name for this user, and it rejects
            // names that could leave filePath, such as ".." or any name with a slash or backslash.
            if (fileName == null || fileName.equals(".") || fileName.equals("..")
                    || fileName.indexOf('/') != -1 || fileName.indexOf('\\') != -1) {
                throw new Exception("Invalid file name: " + fileName);
            }
            // Path.startsWith compares whole name elements after links and dots are resolved, so
            // with java.io.tmpdir at /tmp, /tmp/a.pdf passes while /tmpa.pdf and /var/a.pdf fail.
            if (!f.getCanonicalFile().toPath().startsWith(new File(System.getProperty("java.io.tmpdir")).getCanonicalFile().toPath())) {
                throw new Exception("Invalid folder: " + filePath);
            }
            // Writes the stored upload to f; the size limit is checked again after the write and
            // aborts the call before anything is persisted.
            uploadedFileItem.write(f);
            if (uploadedFileItem.getSize() > MAX_FILE_SIZE) {
                throw new Exception(ERR_LARGE_FILE);
            }
            // Add to the DB the document for CopyHolder
            if( uiDocument.getDocumentType().equals( UiDocumentType.COPYRIGHT_HOLDER )) {
                // The entity is built from the UI document and the written file, linked to the
                // parent found by getParentId, and persisted; the id read after persist becomes
                // the UiDocument key returned to the client.
                CopyHolderDocuments cpDocuments = ObjectsConverter.createCopyRightHolderDocuments(uiDocument, f);
                cpDocuments.setCopyrightHolder(this.copyrightHolderManager.findById(uiDocument.getParentId()));
                this.copyDocManager.persist(cpDocuments);
                uiDocument.setFileName( f.getName());
                uiDocument.setKey(cpDocuments.getIdDocument());
            }
            if (uiDocument.getDocumentType().equals(UiDocumentType.CONTRACT)) {
                ContractDocuments contractDocuments = ObjectsConverter.createContractDocuments(uiDocument, f);
                contractDocuments.setContract(contractManager.findById(uiDocument.getParentId()));
                contractDocManager.persist(contractDocuments);
                uiDocument.setFileName(f.getName());
                uiDocument.setKey(contractDocuments.getIdDocument());
            } else if (uiDocument.getDocumentType().equals(UiDocumentType.DEAL)) {
                DealDocuments dealDocuments = ObjectsConverter.createDealDocuments(uiDocument, f);
                dealDocuments.setDeal(dealManager.findById(uiDocument.getParentId()));
                dealDocManager.persist(dealDocuments);
                uiDocument.setFileName(f.getName());
                uiDocument.setKey(dealDocuments.getIdDocument());
            } else if (uiDocument.getDocumentType().equals(UiDocumentType.LICENSE)) {
                LicenseDocuments licenseDocuments = ObjectsConverter.createLicenseDocuments(uiDocument, f);
                licenseDocuments.setLicense(licenseManager.findById(uiDocument.getParentId()));
                licenseDocManager.persist(licenseDocuments);
                uiDocument.setFileName(f.getName());
                uiDocument.setKey(licenseDocuments.getIdDocument());
            }
            // The temporary file is removed only after the matching entity has been persisted.
            f.delete();
        } catch (Exception e) {
            // Every failure, including the checks above, reaches the client as a NeptuneException
            // that carries only the exception message.
            log.error("Error in attaching the file: " + e.getLocalizedMessage(), e);
            throw new NeptuneException(e.getLocalizedMessage());
        }
        return uiDocument;
    }

    @Override
    @Transactional
    public Boolean deleteAttachment(Long uiDocumentId,
            UiDocumentType documentType) {
        // Looks up the document by id in the manager for its type and removes it; the method
        // returns true for every type, including one that matches no branch.
        if (documentType.equals(UiDocumentType.COPYRIGHT_HOLDER)) {
            CopyHolderDocuments persistentInstance = this.copyDocManager
                    .findById(uiDocumentId);
            this.copyDocManager.remove(persistentInstance);
        }
        if (documentType.equals(UiDocumentType.CONTRACT)) {
            ContractDocuments persistentInstance = this.contractDocManager
                    .findById(uiDocumentId);
            this.contractDocManager.remove(persistentInstance);
        } else if (documentType.equals(UiDocumentType.DEAL)) {
            DealDocuments persistentInstance = this.dealDocManager
                    .findById(uiDocumentId);
            this.dealDocManager.remove(persistentInstance);
        } else if (documentType.equals(UiDocumentType.LICENSE)) {
            LicenseDocuments persistentInstance = this.licenseDocManager
                    .findById(uiDocumentId);
            this.licenseDocManager.remove(persistentInstance);
        }
        return true;
    }

    /**
     * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void service(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // Only multipart requests are uploads; anything else is a GWT RPC call and goes to the
        // superclass dispatch, which can reach uploadAttachment or deleteAttachment.
        boolean isMultiPart = ServletFileUpload.isMultipartContent(request);
        if (isMultiPart) {
            // Create a factory for disk-based file items
            FileItemFactory factory = new DiskFileItemFactory();
            // Create a new file upload handler
            ServletFileUpload upload = new ServletFileUpload(factory);

            try {
                List<FileItem> items = upload.parseRequest(request);
                // Only the first part is used; an empty part list throws here, and the catch below
                // rethrows it as an IOException.
                FileItem uploadedFileItem = items.get(0);
                if (uploadedFileItem.getSize() > MAX_FILE_SIZE) {
                    throw new ServletException(ERR_LARGE_FILE);
                }
                if (uploadedFileItem == null) {
                    super.service(request, response);
                    return;
                }
                // A first part with any other field name gets no reply body and leaves no stored
                // state.
                if (uploadedFileItem.getFieldName().equalsIgnoreCase(
                        "uploadFormElement")) {
                    String fileName = uploadedFileItem.getName();
                    // Browsers may send a full client path, and taking the text after the last
                    // slash or backslash turns "C:\docs\a.pdf" into "a.pdf".
                    int i = Math.max(fileName.lastIndexOf("\\"), fileName.lastIndexOf("/"));
                    if (i != -1) {
                        fileName = fileName.substring(i + 1);
                    }
                    log.debug(fileName);
                    String user = String.valueOf(request.getRemoteUser());
                    uploadedFileItems.put(user, uploadedFileItem);
                    fileNames.put(user, fileName);
                    // The 201 status and the body OK tell the client that the file is held and
                    // uploadAttachment can be called next.
                    response.setStatus(HttpServletResponse.SC_CREATED);
                    response.getWriter().print("OK");
                    response.flushBuffer();
                }
            } catch (Exception e) {
                // A ServletException, such as the one from the size check, becomes a 413 with the
                // size message; any other exception is rethrown wrapped in an IOException.
                if (!(e instanceof ServletException)) {
                    throw new IOException(e);
                }
                response.setStatus(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE);
                response.getWriter().print(ERR_LARGE_FILE);
                response.flushBuffer();
                log.error("Error in uploading the file: " + e.getLocalizedMessage(), e);
            }

        } else {
            super.service(request, response);
        }
    }
}
