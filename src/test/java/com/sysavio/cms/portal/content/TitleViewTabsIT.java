package com.sysavio.cms.portal.content;

import static com.sysavio.cms.title.search.TitleSearchIT.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sysavio.cms.portal.content.client.title.model.UITitle;
import com.sysavio.cms.portal.content.client.title.model.metadata.UITitleMetadata;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIGroupAsset;
import com.sysavio.cms.portal.content.client.title.model.metadata.asset.UIStringField;
import com.sysavio.cms.portal.content.client.title.view.msooverrideshistory.UIMSOOverridesHistoryRequest;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIEvent;
import com.sysavio.cms.rules.ui.client.data.UIEventType;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.cms.title.search.TitleSearchIT;
import com.sysavio.watchpoint.pmm.title.RulesOnTitlesIT;
import com.sysavio.watchpoint.pmm.title.TitleManagerIT;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;
import com.sysavio.neptune.server.dispatcher.RpcCall;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.util.WPCLConverter;

/**
 * PC10: the tabs of the console's title view, through the dispatcher as the console calls them, on
 * titles saved as the title view saves them (ITitleViewService): metadata saved as a draft, then
 * committed, its history read and rolled back to the first revision; the sites tab targeting a
 * title to a distribution site (a site copy, ITitleSitesService); the MSO overrides history of a
 * site copy (ITitleMSOOverridesHistoryService); the file upload registering an uploaded file with
 * an asset (ISftpUploadViewService); the key frames of an asset (KeyframesService); the title's
 * thumbnail page (title_thumbnail.jsp, TitleThumbnailLoader); the activity tab listing the title's work orders
 * in the workflow engine (ITitleActivityViewService, TitleActivityService).
 */
public class TitleViewTabsIT {

    private static final String CONTENT = "com.sysavio.cms.portal.content.client.title.service.";
    private static final String VIEW = "service/content/title/ITitleViewService";
    private static final String DB = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
    private static final String ENGINE = System.getProperty("workflow.engine.url", "http://127.0.0.1:7070/workflow");
    private static final String N = "pc10-" + System.nanoTime();
    private static long partner;
    private static long contentClass;

    @BeforeClass
    public static void contentClass() throws Exception {
        partner = TitleSearchIT.partner("pc10");
        contentClass = sql("SELECT nextval('hibernate_sequence')");
        sql("INSERT INTO cms_content_class (id, name) VALUES (?, ?)", contentClass, N);
        sql("INSERT INTO cms_content_class_partner (id, content_class_id, partner_id) VALUES (?, ?, ?)", contentClass,
                contentClass, partner);
    }

    @AfterClass
    public static void dropContentClass() throws Exception {
        sql("DELETE FROM cms_content_class_partner WHERE id = ?", contentClass);
        sql("DELETE FROM cms_content_class WHERE id = ?", contentClass);
    }

    /** A title with the given name as the title view sends it (ids null: a new title, else its id and root asset's). */
    private static UITitle title(long[] ids, String name) {
        UITitle title = new UITitle();
        title.setId(ids == null ? null : ids[0]);
        title.setContentClassId(contentClass);
        title.setPartnerId(partner);
        UIGroupAsset root = new UIGroupAsset();
        root.setAssetType("PACKAGE");
        root.setId(ids == null ? null : ids[1]);
        UIStringField field = new UIStringField();
        field.setName("Name");
        field.setValue(name);
        root.getRootField().addField(field);
        title.setMetadata(new UITitleMetadata());
        title.getMetadata().setRootAsset(root);
        return title;
    }

    /** Saves a new title (as a draft or committed); answers its id and its root asset's id. */
    private static long[] create(String name, boolean draft) throws Exception {
        ObjectRpcCall saved = draft ? view("createTitleAsDraft", UITitle.class, title(null, name))
                : view("createTitle", UITitle.class, title(null, name), String.class, null);
        assertTrue(saved.toString(), saved.ok());
        long id = sql("SELECT max(id) FROM pmm_title WHERE partner_id = ? AND original_id IS NULL", partner);
        return new long[] { id, sql("SELECT document_id FROM pmm_title WHERE id = ?", id) };
    }

    private static ObjectRpcCall view(String method, Object... args) throws Exception {
        return ObjectRpcCall.admin(VIEW, CONTENT + "ITitleViewService", method, args);
    }

    private static String text(String select, Object... args) throws Exception {
        try (Connection c = DriverManager.getConnection(DB, "cms", "cms");
                PreparedStatement s = c.prepareStatement(select)) {
            for (int i = 0; i < args.length; i++) {
                s.setObject(i + 1, args[i]);
            }
            ResultSet row = s.executeQuery();
            assertTrue(select, row.next());
            return row.getString(1);
        }
    }

    private static String name(long titleId) throws Exception {
        return text("SELECT (xpath('//*[local-name()=''Name'']/text()', m.document))[1]::text FROM mdm_metadata m"
                + " JOIN pmm_title t ON t.document_id = m.document_id WHERE t.id = ?", titleId);
    }

    /**
     * Metadata and history tabs: a title is saved, then saved as a draft, then committed; its history
     * lists the saves; it rolls back to its first revision, not to the draft one, and rolls back as a
     * draft (which keeps it a draft).
     */
    @Test
    public void draftCommitHistoryAndRollback() throws Exception {
        long[] t = create(N + "-v1", false);
        assertTrue(view("updateTitleMetadataAsDraft", UITitle.class, title(t, N + "-v2")).ok());
        assertEquals("DRAFT", text("SELECT status FROM pmm_title WHERE id = ?", t[0]));
        ObjectRpcCall commit = view("updateTitleMetadata", UITitle.class, title(t, N + "-v3"), Long.class, null,
                String.class, null, String.class, null, String.class, null);
        assertTrue(commit.toString(), commit.ok());
        assertEquals(N + "-v3", name(t[0]));
        assertEquals("READY", text("SELECT status FROM pmm_title WHERE id = ?", t[0]));

        ObjectRpcCall history = view("getTitleHistory", Long.class, t[0]);
        assertTrue(history.toString(), history.ok() && history.body.contains("UIProgressItem"));
        assertTrue(!view("rollbackTitle", Long.class, t[0], String.class, "2").ok());
        ObjectRpcCall rollback = view("rollbackTitle", Long.class, t[0], String.class, "1");
        assertTrue(rollback.toString(), rollback.ok());
        assertEquals(N + "-v1", name(t[0]));
        assertEquals("READY", text("SELECT status FROM pmm_title WHERE id = ?", t[0]));
        ObjectRpcCall draft = view("rollbackTitleAsDraft", Long.class, t[0], String.class, "3");
        assertTrue(draft.toString(), draft.ok());
        assertEquals("DRAFT", text("SELECT status FROM pmm_title WHERE id = ?", t[0]));
    }

    /** Starts a "QC Review" work order for the title in the workflow engine, as the CMS's create message does. */
    private static void startWorkOrder(String titleId, long key) throws Exception {
        WorkflowMessage create = new WorkflowMessage(new MessageUIDImpl("pc10-" + key), new MessageKeyImpl(key));
        WPCLCommand command = new WPCLCommand("create");
        command.addParameter("_template", "QC Review");
        create.setCommand(command);
        create.setPayload(new WorkflowPayload());
        create.getPayload().putValue("titleId", titleId);
        post(ENGINE + "/services/AdaptorService", "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + new WPCLConverter().convert(create).getPayload().getContent().replaceFirst("^<\\?xml[^>]*\\?>", "")
                + "</soapenv:Body></soapenv:Envelope>");
    }

    /** Validation: the title view confirms the work order's validation task to the workflow engine, which completes it. */
    @Test
    public void confirmsTheValidationTask() throws Exception {
        long key = System.nanoTime();
        startWorkOrder(String.valueOf(key), key);
        assertTrue(!post(ENGINE + "/processes?titleId=" + key, null).contains("COMPLETED"));
        RpcCall confirm = RpcCall.admin(VIEW, CONTENT + "ITitleViewService", "sendValidationSuccessConfirmation",
                new RpcCall.BoxedLong(key));
        assertTrue(confirm.toString(), confirm.ok());
        assertTrue(post(ENGINE + "/processes?titleId=" + key, null).contains("COMPLETED"));
    }

    /**
     * Activity tab: the title's work orders in the workflow engine, running (current), then ended
     * (history), then archived; the activity portlet answers with the archived one in the engine.
     */
    @Test
    public void listsTheWorkOrders() throws Exception {
        long[] t = create(N + "-activity", false);
        startWorkOrder(String.valueOf(t[0]), System.nanoTime());
        String service = "service/content/title/ITitleActivityViewService";
        RpcCall current = RpcCall.admin(service, CONTENT + "ITitleActivityViewService", "getTitleActivity", new RpcCall.BoxedLong(t[0]));
        assertTrue(current.toString(), current.ok() && current.body.contains("\"QC Review\"") && current.body.contains("\"RUNNING\""));
        Matcher id = Pattern.compile("\"id\":\"?(\\d+)").matcher(post(ENGINE + "/processes?titleId=" + t[0], null));
        assertTrue(id.find());
        post(ENGINE + "/processes/" + id.group(1) + "/status?value=COMPLETED", "");
        RpcCall ended = RpcCall.admin(service, CONTENT + "ITitleActivityViewService", "getTitleActivity", new RpcCall.BoxedLong(t[0]));
        assertTrue(ended.toString(), ended.ok() && ended.body.contains("\"COMPLETED\"") && !ended.body.contains("\"RUNNING\""));
        // PC8: an archived work order (the engine's own status) shows too, and the activity portlet still answers
        post(ENGINE + "/processes/" + id.group(1) + "/status?value=ARCHIVED", "");
        RpcCall archived = RpcCall.admin(service, CONTENT + "ITitleActivityViewService", "getTitleActivity", new RpcCall.BoxedLong(t[0]));
        assertTrue(archived.toString(), archived.ok() && archived.body.contains("\"ARCHIVED\""));
        RpcCall portlet = RpcCall.admin("service/portlet/ActivityPortletService",
                "com.sysavio.cms.portal.content.client.portlet.activity.IActivityPortletService", "getData", 5);
        assertTrue(portlet.toString(), portlet.ok());
    }

    /**
     * EN2: a processing rule set that listens for the title-updated event runs from queue/EventQueue
     * when the title view commits the title (RulesEngineFacade.sendUIUpdatedEvent, EventHandlerMDBean):
     * its action starts its work order for the title in the workflow engine.
     */
    @Test
    public void updateEventRunsTheProcessingRuleSet() throws Exception {
        long[] t = create(N + "-event", false);
        runsTheWorkOrderRuleSet(N + "-event", UIEventType.UIUPDATED, t[0], () -> view("updateTitleMetadata", UITitle.class,
                title(t, N + "-event2"), Long.class, null, String.class, null, String.class, null, String.class, null).ok());
    }

    /**
     * The ingested event that the workflow engine has sent (SendTitleIngestedEventToRulesEngine through
     * the device SOAP service, outside any transaction) runs the rule set that listens for it, as EN2.
     */
    @Test
    public void ingestedEventFromTheEngineRunsTheProcessingRuleSet() throws Exception {
        long[] t = create(N + "-ingested", false);
        runsTheWorkOrderRuleSet(N + "-ingested", UIEventType.INGESTED, t[0], () -> TitleManagerIT.device(
                "SendTitleIngestedEventToRulesEngine", "<value name=\"titleId\">" + t[0] + "</value>").contains("type=\"ack\""));
    }

    /** A processing rule set on the event starts its work order for the title once the trigger sends it. */
    private static void runsTheWorkOrderRuleSet(String name, UIEventType event, long title, Callable<Boolean> trigger)
            throws Exception {
        String template = "QC Review";
        UIAction start = new UIAction("com.sysavio.marvin.actions.ProcessingActions.startWorkOrder(String, Title)", -1);
        start.setXpathFilter(null);
        start.setAssetTypesAllowed(null);
        start.setAssetTypesDisallowed(null);
        start.setFieldTypesAllowed(null);
        start.addParam("templateName", template);
        start.addParam("title", "");
        UIRuleSet ruleSet = new UIRuleSet();
        ruleSet.setName(name);
        ruleSet.setPackageId(Packages.PROCESSING);
        ruleSet.setEnabled(true);
        ruleSet.setRunOnGlobal(true);
        ruleSet.setEvents(new ArrayList<UIEvent>(Arrays.asList(new UIEvent(event, true))));
        ruleSet.setRules(new ArrayList<UiRule>(Arrays.asList(new UiStandardRule(null, new ArrayList<UIAction>(Arrays.asList(start))))));
        int id = RulesOnTitlesIT.save(ruleSet);
        try {
            assertTrue(trigger.call());
            assertEquals(template, RulesOnTitlesIT.waitFor(() -> post(ENGINE + "/processes?titleId=" + title, null)
                    .contains(template) ? template : "", template));
        } finally {
            ObjectRpcCall.admin("service/rules/uiRulesService", "com.sysavio.cms.rules.ui.client.UiRulesService",
                    "deleteRuleSet", List.class, new ArrayList<Integer>(Arrays.asList(id)));
        }
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Sites tab: the console's settings turn the Sites tab and the "Target sites" action on; targeting
     * the title to an active distribution site makes its site copy there.
     */
    @Test
    public void targetsTheTitleToASite() throws Exception {
        RpcCall info = RpcCall.admin("service/neptune/application", "com.sysavio.neptune.ui.framework.client.rpc.IApplicationService",
                "getApplicationInfo");
        assertEquals(info.toString(), "true", map(info.body).get("ContentComponent.SitesFeatureActive"));
        long[] t = create(N + "-sites", false);
        int site = (int) sql("SELECT nextval('hibernate_sequence')");
        sql("INSERT INTO sites_site (id, site_type, name, active, dist_template_name) VALUES (?, 'DISTRIBUTION', ?, TRUE, 'Distribute')",
                site, N + "-site");
        try {
            ObjectRpcCall target = ObjectRpcCall.admin("service/content/title/ITitleSitesService", CONTENT + "ITitleSitesService",
                    "target", Long.class, t[0], List.class, new ArrayList<Integer>(Arrays.asList(site)));
            assertTrue(target.toString(), target.ok() && target.body.contains(N + "-site"));
            assertEquals(1, sql("SELECT count(*) FROM sites_distsitetitle s JOIN pmm_title c ON c.id = s.titleid"
                    + " WHERE c.original_id = ? AND s.site_id = ?", t[0], site));
        } finally {
            sql("DELETE FROM sites_distsitetitle WHERE site_id = ?", site);
            sql("DELETE FROM sites_site WHERE id = ?", site);
        }
    }

    /** MSO overrides tab: the MSOs of the site copy's media path site and the overrides applied to the copy. */
    @Test
    public void listsTheMsoOverridesOfASiteCopy() throws Exception {
        long[] t = create(N + "-mso", false);
        long copy = TitleSearchIT.title("<ECMFSpec/>", partner, "COMMITTED", "NONE", t[0]);
        int site = (int) sql("SELECT nextval('hibernate_sequence')");
        sql("INSERT INTO sites_site (id, site_type, name, active) VALUES (?, 'MEDIAPATH', ?, TRUE)", site, N + "-mp");
        sql("INSERT INTO sites_distsitetitle (titleid, site_id, status) VALUES (?, ?, 3)", copy, site);
        sql("INSERT INTO sites_mso (id, name) VALUES (?, ?)", site, N + "-mso");
        sql("INSERT INTO sites_mso_site (mso_id, site_id) VALUES (?, ?)", site, site);
        sql("INSERT INTO sites_mso_override_history (id, site_title_id, mso_id, mso_name, field_xpath, search_value,"
                + " replacement_value, time_applied) VALUES (?, ?, ?, ?, '/Fields/Name', 'old', ?, now())",
                sql("SELECT nextval('hibernate_sequence')"), copy, site, N + "-mso", N + "-replaced");
        try {
            String service = "service/content/title/ITitleMSOOverridesHistoryService";
            ObjectRpcCall msos = ObjectRpcCall.admin(service, CONTENT + "ITitleMSOOverridesHistoryService", "getMSOs",
                    long.class, copy);
            assertTrue(msos.toString(), msos.ok() && msos.body.contains(N + "-mso"));
            UIMSOOverridesHistoryRequest request = new UIMSOOverridesHistoryRequest();
            request.setSiteTitleId(copy);
            request.setNumRecords(10);
            ObjectRpcCall history = ObjectRpcCall.admin(service, CONTENT + "ITitleMSOOverridesHistoryService",
                    "getMSOOverridesHistory", UIMSOOverridesHistoryRequest.class, request);
            assertTrue(history.toString(), history.ok() && history.body.contains(N + "-replaced"));
        } finally {
            sql("DELETE FROM sites_mso_override_history WHERE mso_id = ?", site);
            sql("DELETE FROM sites_mso_site WHERE mso_id = ?", site);
            sql("DELETE FROM sites_mso WHERE id = ?", site);
            sql("DELETE FROM sites_distsitetitle WHERE site_id = ?", site);
            sql("DELETE FROM sites_site WHERE id = ?", site);
        }
    }

    /** File upload: the uploaded file becomes the asset's original file; a name outside the upload folder is refused. */
    @Test
    public void registersAnUploadedFile() throws Exception {
        long[] t = create(N + "-upload", false);
        String service = "service/content/title/ISftpUploadViewService";
        RpcCall settings = RpcCall.admin(service, CONTENT + "ISftpUploadViewService", "getSettings", N);
        assertTrue(settings.toString(), settings.ok() && settings.body.contains("\"" + N + "/"));
        ObjectRpcCall refused = ObjectRpcCall.admin(service, CONTENT + "ISftpUploadViewService", "saveUploadedFileAssets",
                Long.class, t[1], Long.class, t[0], List.class, new ArrayList<String>(Arrays.asList("../" + N + ".mxf")));
        assertTrue(refused.toString(), !refused.ok());
        ObjectRpcCall saved = ObjectRpcCall.admin(service, CONTENT + "ISftpUploadViewService", "saveUploadedFileAssets",
                Long.class, t[1], Long.class, t[0], List.class, new ArrayList<String>(Arrays.asList(N + ".mxf")));
        assertTrue(saved.toString(), saved.ok());
        assertTrue(text("SELECT m.document::text FROM mdm_metadata m JOIN pmm_title t ON t.document_id = m.document_id"
                + " WHERE t.id = ?", t[0]).contains("product/pmm/assets/uploaded/" + N + ".mxf"));
    }

    /** Key frames: the asset's key-frame images are paged (columns x rows per page). */
    @Test
    public void pagesTheKeyFrames() throws Exception {
        long[] t = create(N + "-frames", false);
        // under the content server's folder (product/conf/contentserver), where the service reads
        File folder = new File("product/content/" + N).getAbsoluteFile();
        folder.mkdirs();
        Files.write(new File(folder, "keyframes.properties").toPath(), "FRAMES_PER_SECONDS=2\n".getBytes(StandardCharsets.UTF_8));
        for (String frame : new String[] { "frame-1.jpg", "frame-2.jpg", "frame-3.jpg" }) {
            Files.write(new File(folder, frame).toPath(), new byte[] { 1 });
        }
        sql("INSERT INTO pmm_title_asset_resource (id, title_id, asset_id, resource_path, resource_type) VALUES (?, ?, ?, ?, 'KEY_FRAMES')",
                sql("SELECT nextval('hibernate_sequence')"), t[0], t[1], folder + "/");
        try {
            String service = "service/content/title/KeyframesService";
            RpcCall has = RpcCall.admin(service, CONTENT + "KeyframesService", "hasKeyframesImageURIs",
                    new RpcCall.BoxedLong(t[1]), new RpcCall.BoxedLong(t[0]));
            assertTrue(has.toString(), has.body.startsWith("//OK[1,"));
            RpcCall page = RpcCall.admin(service, CONTENT + "KeyframesService", "getPagedKeyframesImageURIs",
                    new RpcCall.BoxedLong(t[1]), new RpcCall.BoxedLong(t[0]), 2, 2, 1);
            assertTrue(page.toString(), page.ok() && page.body.contains("frame-3.jpg") && !page.body.contains("frame-1.jpg"));
            RpcCall beyond = RpcCall.admin(service, CONTENT + "KeyframesService", "getPagedKeyframesImageURIs",
                    new RpcCall.BoxedLong(t[1]), new RpcCall.BoxedLong(t[0]), 2, 5, 1);
            assertTrue(beyond.toString(), beyond.ok() && !beyond.body.contains("frame-"));
        } finally {
            for (File file : folder.listFiles()) {
                file.delete();
            }
            folder.delete();
        }
    }

    /** Thumbnail: the title's page serves the asset's registered thumbnail file. */
    @Test
    public void servesTheThumbnail() throws Exception {
        long[] t = create(N + "-thumb", false);
        File image = File.createTempFile("pc10-thumbnail", ".png");
        image.deleteOnExit();
        byte[] bytes = N.getBytes(StandardCharsets.UTF_8);
        Files.write(image.toPath(), bytes);
        sql("INSERT INTO pmm_title_asset_resource (id, title_id, asset_id, resource_path, resource_type) VALUES (?, ?, ?, ?, 'THUMBNAIL')",
                sql("SELECT nextval('hibernate_sequence')"), t[0], t[1], image.toString());
        HttpURLConnection page = (HttpURLConnection) new URL(RpcCall.MODULE_BASE.replace("CmsApplication/", "")
                + "cms_contentmgmt_ui/jsps/title_thumbnail.jsp?titleId=" + t[0] + "&assetId=" + t[1]).openConnection();
        page.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    /** Metadata tab: a master title's overview carries its distribution status, which the view's header shows. */
    @Test
    public void theOverviewCarriesTheDistributionStatus() throws Exception {
        long[] t = create(N + "-overview", false);
        RpcCall info = RpcCall.admin(VIEW, CONTENT + "ITitleViewService", "getTitleMetadataInfo", new RpcCall.BoxedLong(t[0]),
                new RpcCall.NullOf("java.lang.Long"), new RpcCall.NullOf("java.lang.Long"));
        assertTrue(info.toString(), info.ok() && info.body.contains("UIDistributionStatus"));
    }

    /**
     * Licence-gated parts of the title view (video preview, image editing, category association,
     * metadata enhancement): the licence manager refuses, so the console's information turns them off.
     */
    @Test
    public void licensedPartsAreOff() throws Exception {
        RpcCall info = RpcCall.admin("service/neptune/application", "com.sysavio.neptune.ui.framework.client.rpc.IApplicationService",
                "getApplicationInfo");
        assertTrue(info.toString(), info.ok());
        Map<String, String> settings = map(info.body);
        for (String licence : new String[] { "VideoPreviewLicense", "EditImageLicense", "CategoryManagerLicense",
                "MetadataEnhancementLicense" }) {
            assertEquals(licence, "false", settings.get(licence));
        }
    }

    /** The map that a GWT-RPC response holds first (read from the end, as the browser reads it), of strings. */
    private static Map<String, String> map(String body) {
        List<String> table = new ArrayList<String>();
        Matcher string = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body.substring(body.indexOf(",[")));
        while (string.find()) {
            table.add(string.group(1));
        }
        String[] tokens = body.substring(5, body.indexOf(",[")).split(",");
        List<String> objects = new ArrayList<String>(Arrays.asList("info", "map"));
        Map<String, String> map = new HashMap<String, String>();
        int at = tokens.length - 3;
        for (int size = Integer.parseInt(tokens[at--]); size > 0; size--) {
            String[] pair = new String[2];
            for (int i = 0; i < 2; i++) {
                int token = Integer.parseInt(tokens[at--]);
                pair[i] = token < 0 ? objects.get(-token - 1) : table.get(Integer.parseInt(tokens[at--]) - 1);
                if (token > 0) {
                    objects.add(pair[i]);
                }
            }
            map.put(pair[0], pair[1]);
        }
        return map;
    }
}
