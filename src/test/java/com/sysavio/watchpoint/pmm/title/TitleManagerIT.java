package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.devices.webservices.DeviceMessageServiceIT;
import com.sysavio.cms.rules.ui.client.data.UIEvent;
import com.sysavio.cms.rules.ui.client.data.UIEventType;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.JPFActivator;
import com.sysavio.metadatamanager.conf.SpecificationBuilder;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;
import com.sysavio.neptune.server.dispatcher.RpcCall;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * PM15 and CS22: the title manager of the PMM title module (TitleManager, registered by
 * TitleActivator), reached the way the program reaches it: the console's title-property RPC and
 * the workflow engine's device messages call the EJB facade TitleManagerProxy, which forwards to
 * it (TitleCopyServiceProxy to TitleCopyService likewise). PM17:
 * saved title searches (TitleSearchPersistenceService) read and deleted through the console's RPC.
 * Titles come into being here as the metadata manager stores them (MetadataManagerIT: the TTV
 * handler saves the title's document) with the title row beside it, on the started program's
 * database (-Dcms.db.name).
 */
public class TitleManagerIT {

    static final String NAME = "tm-it-" + System.nanoTime();
    static final String URL = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
    static final String PROPERTIES = "service/content/title/ITitlePropertyViewService";
    static final String PROPERTIES_IFACE = "com.sysavio.cms.portal.content.client.title.service.ITitlePropertyViewService";
    static final String SEARCHES = "service/title/uiTitleCriteriaService";
    static final String SEARCHES_IFACE = "com.sysavio.cms.portal.content.client.rpc.title.UiTitleCriteriaService";
    static final String DEVICES = "http://127.0.0.1:" + (8080 + Integer.getInteger("cms.port.offset", 0))
            + "/cms/devices/DeviceService";
    static ApplicationContext context;

    @BeforeClass
    public static void startTheMetadataStore() throws Exception {
        context = new ApplicationContextHelper(new String[] { "MetadataBeansContext.xml",
                "META-INF/metadatamanager/MDM_DataSource.xml",
                "com/sysavio/metadatamanager/MetadataManagerTestDB.xml" }).getContext();
        Properties boot = new Properties();
        boot.put(JPFActivator.PLUGINS_REPOSITORIES, new File("product/plugins").getAbsolutePath());
        JPFActivator activator = new JPFActivator();
        activator.start(boot);
        DataTypeMappingReader.getInstance(activator.getPluginManager());
        new SpecificationBuilder(activator.getPluginManager(), context).buildSpecifications();
    }

    static Connection connect() throws Exception {
        return DriverManager.getConnection(URL, "cms", "cms");
    }

    static long next(Connection c) throws Exception {
        ResultSet id = c.createStatement().executeQuery("SELECT nextval('hibernate_sequence')");
        id.next();
        return id.getLong(1);
    }

    /** A committed title: its document in the metadata store, its row in pmm_title. */
    public static long title(String name) throws Exception {
        Group group = new Group();
        group.setType(Group.GroupType.PACKAGE.name());
        Field field = new Field("/Fields/Name", name);
        field.setIndices(Arrays.asList(1, 1));
        group.addField(field);
        return title(group);
    }

    /** A committed title of the package asset (its tree saved in the metadata store). */
    static long title(Asset group) throws Exception {
        Asset asset = ((ITTVDataModelHandler) context.getBean("TTVSpecHandler")).saveAsset(group, false);
        try (Connection c = connect()) {
            long id = next(c);
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO pmm_title (id, status, distribution_status,"
                    + " processing_status, document_id, last_modified_time, create_date)"
                    + " VALUES (?, 'COMMITTED', 'NONE', 'NONE', ?, now(), now())")) {
                insert.setLong(1, id);
                insert.setLong(2, asset.getId());
                insert.executeUpdate();
            }
            return id;
        }
    }

    static String column(long titleId, String column) throws Exception {
        try (Connection c = connect(); PreparedStatement query = c.prepareStatement(
                "SELECT " + column + " FROM pmm_title WHERE id = ?")) {
            query.setLong(1, titleId);
            ResultSet row = query.executeQuery();
            assertTrue(row.next());
            return row.getString(1);
        }
    }

    /** The console's properties tab of the title (ITitlePropertyViewService): get, then the title's properties. */
    static String properties(long titleId) throws Exception {
        return RpcCall.admin(PROPERTIES, PROPERTIES_IFACE, "getTitlePropertiesByTitleId", Long.valueOf(titleId)).body;
    }

    /** The title's own properties (not those of a title list or context) reach the console's properties tab. */
    @Test
    public void listsTheTitlesOwnProperties() throws Exception {
        long id = title(NAME + "-prop");
        try (Connection c = connect()) {
            for (Object[] row : new Object[][] { { "qc.report", "ok", null }, { "list.only", "hidden", 7L } }) {
                try (PreparedStatement insert = c.prepareStatement("INSERT INTO pmm_title_property"
                        + " (id, title_id, asset_list_id, name, value) VALUES (?, ?, ?, ?, ?)")) {
                    insert.setLong(1, next(c));
                    insert.setLong(2, id);
                    insert.setObject(3, row[2]);
                    insert.setString(4, (String) row[0]);
                    insert.setString(5, (String) row[1]);
                    insert.executeUpdate();
                }
            }
        }
        String properties = properties(id);
        assertTrue(properties, properties.startsWith("//OK") && properties.contains("qc.report")
                && properties.contains("\"ok\"") && !properties.contains("list.only"));
        assertTrue(properties(id + 1000000000L).startsWith("//EX"));
    }

    static long search(String user, String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new TitleFilter());
        }
        try (Connection c = connect()) {
            long id = next(c);
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO pmm_title_search"
                    + " (id, name, user_name, shared, filter) VALUES (?, ?, ?, 0, ?)")) {
                insert.setLong(1, id);
                insert.setString(2, name);
                insert.setString(3, user);
                insert.setBytes(4, bytes.toByteArray());
                insert.executeUpdate();
            }
            try (PreparedStatement insert = c.prepareStatement("INSERT INTO pmm_title_search_column"
                    + " (id, title_search_id, name, col_order) VALUES (?, ?, ?, 0)")) {
                insert.setLong(1, next(c));
                insert.setLong(2, id);
                insert.setString(3, name + "-column");
                insert.executeUpdate();
            }
            return id;
        }
    }

    static boolean searchExists(long id) throws Exception {
        try (Connection c = connect(); PreparedStatement query = c.prepareStatement(
                "SELECT (SELECT count(*) FROM pmm_title_search WHERE id = ?) + (SELECT count(*) FROM pmm_title_search_column WHERE title_search_id = ?)")) {
            query.setLong(1, id);
            query.setLong(2, id);
            ResultSet row = query.executeQuery();
            row.next();
            return row.getInt(1) > 0;
        }
    }

    /**
     * PM17: a saved search reads back with its result columns through the console's search-criteria
     * RPC; its owner deletes it (with its columns), another user's search is not deleted.
     */
    @Test
    public void readsAndDeletesSavedSearches() throws Exception {
        long own = search("admin", NAME + "-own");
        long other = search("someone", NAME + "-other");
        RpcCall read = RpcCall.admin(SEARCHES, SEARCHES_IFACE, "getTitleSearch", Integer.valueOf((int) own));
        assertTrue(read.toString(), read.body.startsWith("//OK") && read.body.contains(NAME + "-own")
                && read.body.contains(NAME + "-own-column"));
        assertTrue(!RpcCall.admin(SEARCHES, SEARCHES_IFACE, "getTitleSearch", Integer.valueOf(-1)).body.startsWith("//OK"));

        RpcCall refused = RpcCall.admin(SEARCHES, SEARCHES_IFACE, "deleteTitleSearch", Integer.valueOf((int) other));
        assertTrue(refused.toString(), !refused.body.startsWith("//OK") && searchExists(other));
        RpcCall delete = RpcCall.admin(SEARCHES, SEARCHES_IFACE, "deleteTitleSearch", Integer.valueOf((int) own));
        assertTrue(delete.toString(), delete.body.startsWith("//OK") && !searchExists(own));
    }

    public static String device(String uid, String payload) throws Exception {
        String message = "<message xmlns=\"urn:sysavio:workflow:wpcl\" uid=\"" + uid
                + "\" key=\"tm-it\" origin=\"it-process\" type=\"control\"><payload>" + payload + "</payload></message>";
        return send(message);
    }

    /** Has the engine stand-in send the WPCL message to the device SOAP service; its answer. */
    static String send(String message) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:7070/workflow/admin/send?url=" + DEVICES)
                .openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setReadTimeout(60000);
        c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(message.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * CS22 and DV1: a site title is a copy of its master title (TitleCopyServiceProxy to
     * TitleCopyService), made when the workflow engine asks for it: the copy references the master
     * and has a document of its own (among the copies) with the master's metadata; an unknown master
     * is refused. The site title's delete deletes the copy (TitleManager.delete), not the master.
     */
    @Test
    public void copiesAMasterTitleForASiteAndDeletesTheCopy() throws Exception {
        DeviceMessageServiceIT.makeTheSite();
        long master = title(NAME + "-master");
        String created = device("CreateSiteTitle", "<value name=\"TitleID\">" + master
                + "</value><value name=\"SiteID\">9001</value>");
        Matcher copyId = Pattern.compile("name=\"SiteTitleID\">(\\d+)<").matcher(created);
        assertTrue(created, created.contains("type=\"ack\"") && copyId.find());
        long copy = Long.parseLong(copyId.group(1));
        assertEquals(String.valueOf(master), column(copy, "original_id"));
        assertTrue(!column(copy, "document_id").equals(column(master, "document_id")));
        try (Connection c = connect(); PreparedStatement query = c.prepareStatement(
                "SELECT document::text FROM mdm_metadata_copy WHERE document_id = ?")) {
            query.setLong(1, Long.parseLong(column(copy, "document_id")));
            ResultSet document = query.executeQuery();
            assertTrue(document.next() && document.getString(1).contains(">" + NAME + "-master<"));
        }

        String unknown = device("CreateSiteTitle", "<value name=\"TitleID\">-1</value><value name=\"SiteID\">9001</value>");
        assertTrue(unknown, unknown.contains("type=\"nack\""));

        String deleted = device("DeleteSiteTitle", "<value name=\"TitleID\">" + copy + "</value>");
        assertTrue(deleted, deleted.contains("type=\"ack\""));
        assertTrue(properties(copy).startsWith("//EX"));
        assertTrue(properties(master).startsWith("//OK"));
    }

    /**
     * DV3: GetTitleMetadata writes the title's document in the asked specification to the file the
     * engine names; the handler finds the title manager by the name its callers give
     * (cms/TitleManagerProxy/local, no interface).
     */
    @Test
    public void writesTheTitleMetadataAsked() throws Exception {
        long id = title(NAME + "-get");
        File out = File.createTempFile("title-metadata-", ".xml");
        String reply = device("GetTitleMetadata", "<value name=\"titleId\">" + id + "</value><value name=\"specification\">TTV"
                + "</value><value name=\"outputFilePath\">" + out + "</value>");
        assertTrue(reply, reply.contains("type=\"ack\"") && reply.contains("name=\"isCurrentVersion\">true<"));
        assertTrue(Files.readString(out.toPath()).contains(NAME + "-get"));
    }

    /**
     * DV2: GenerateChangeXML writes the CHANGE.XML of a site title (an MSOGROUP of the site's MSOs,
     * here none) into the content server's folder asked (a path under the content server's root,
     * product/content), with the CHANGE.DTD that it names beside it.
     */
    @Test
    public void writesTheChangeXmlWithItsDtd() throws Exception {
        try (Connection c = connect(); PreparedStatement site = c.prepareStatement("INSERT INTO sites_site (id, site_type,"
                + " name, active, metadata_format) VALUES (9002, 'DISTRIBUTION', 'it-change-site', true, ?) ON CONFLICT DO NOTHING")) {
            site.setString(1, "TTV");
            site.executeUpdate();
        }
        String created = device("CreateSiteTitle", "<value name=\"TitleID\">" + title(NAME + "-change")
                + "</value><value name=\"SiteID\">9002</value>");
        Matcher copyId = Pattern.compile("name=\"SiteTitleID\">(\\d+)<").matcher(created);
        assertTrue(created, copyId.find());
        String path = "/it-change-" + copyId.group(1);
        Path folder = Files.createDirectories(Paths.get("product/content" + path).toAbsolutePath());
        try {
            String reply = device("GenerateChangeXML", "<value name=\"SiteTitleID\">" + copyId.group(1)
                    + "</value><value name=\"ChangeXMLFilePath\">" + path + "</value>");
            assertTrue(reply, reply.contains("type=\"ack\""));
            String xml = Files.readString(folder.resolve("CHANGE.XML"));
            assertTrue(xml, xml.replaceAll("\\s+", " ").contains("<!DOCTYPE MSOGROUP SYSTEM \"CHANGE.DTD\"> <MSOGROUP/>"));
            assertTrue(Files.readString(folder.resolve("CHANGE.DTD")).contains("<!ELEMENT MSOGROUP (MSO*)>"));
        } finally {
            for (String file : new String[] { "CHANGE.XML", "CHANGE.DTD", "" }) {
                Files.deleteIfExists(folder.resolve(file));
            }
        }
    }

    /**
     * PM2-PM12: the PMM and CM handlers (PMMMessageService, CMMessageService) are reached by their
     * UID through the device SOAP service: StoreInfo keeps a named value of a title that
     * RetrieveInfo gives back, GetMetadataFieldValue reads a field of the title's metadata; a bad
     * parameter comes back as the service's nack with ERR-001.
     */
    @Test
    public void answersThePmmAndCmMessagesByUid() throws Exception {
        long id = title(NAME + "-info");
        String title = "<value name=\"titleId\">" + id + "</value>";
        String stored = device("StoreInfo", title + "<value name=\"name\">it.info</value><value name=\"value\">kept</value>");
        assertTrue(stored, stored.contains("type=\"ack\""));
        String read = device("RetrieveInfo", title + "<value name=\"name\">it.info</value>");
        assertTrue(read, read.contains("type=\"ack\"") && read.contains("name=\"status\">SUCCESS<")
                && read.contains("name=\"value\">kept<"));
        String field = device("GetMetadataFieldValue", title + "<value name=\"ttvXPath\">/Fields/Name</value>"
                + "<value name=\"itemType\">PACKAGE</value>");
        assertTrue(field, field.contains("type=\"ack\"") && field.contains("name=\"fieldValue\">" + NAME + "-info<"));
        String refused = device("RetrieveInfo", "<value name=\"titleId\">0</value><value name=\"name\">it.info</value>");
        assertTrue(refused, refused.contains("type=\"nack\"") && refused.contains("name=\"error-code\">ERR-001<")
                && refused.contains("titleId has to be greater than zero"));
    }

    /**
     * DV4: RegisterDerivedFile adds a file to the asset named and answers the new file's asset id,
     * which the stored document then holds with its URI and the size, MIME type and duration given.
     */
    @Test
    public void registersADerivedFile() throws Exception {
        long id = title(NAME + "-derived");
        String reply = device("RegisterDerivedFile", "<value name=\"titleId\">" + id + "</value><value name=\"parentAssetId\">"
                + column(id, "document_id") + "</value><value name=\"fileURI\">/content/it/derived.ts</value>"
                + "<value name=\"fileSize\">42</value><value name=\"mimeType\">video/mp2t</value>"
                + "<value name=\"duration\">PT1M30S</value>");
        Matcher file = Pattern.compile("name=\"derivedFileId\">(\\d+)<").matcher(reply);
        assertTrue(reply, reply.contains("type=\"ack\"") && file.find());
        String document = ContentArrivalIT.query("SELECT document::text FROM mdm_metadata WHERE document_id = ?",
                Long.parseLong(column(id, "document_id")));
        Matcher stored = Pattern.compile("(?s)<File assetId=\"" + file.group(1) + "\".*?</File>").matcher(document);
        assertTrue(document, stored.find());
        for (String value : new String[] { "<Uri>/content/it/derived.ts</Uri>", "<length>42</length>",
                "<MIMEType>video/mp2t</MIMEType>", "<Duration>PT1M30S</Duration>" }) {
            assertTrue(stored.group(), stored.group().contains(value));
        }
    }

    /**
     * NormalizeTitle: the rules of the ingest event (here a rule set that appends to the name) run on
     * the title, which is saved; the answer gives its status.
     */
    @Test
    public void normalizesATitleOnItsMessage() throws Exception {
        long id = title(NAME + "-normalize");
        UIRuleSet ruleSet = RulesOnTitlesIT.appendRuleSet(NAME + "-normalize");
        ruleSet.setEvents(new ArrayList<UIEvent>(Arrays.asList(new UIEvent(UIEventType.INGESTED, true))));
        int ruleSetId = RulesOnTitlesIT.save(ruleSet);
        try {
            String reply = device("NormalizeTitle", "<value name=\"titleId\">" + id + "</value>");
            assertTrue(reply, reply.contains("type=\"ack\"") && reply.contains("name=\"titleStatus\">"));
            assertEquals(NAME + "-normalize" + RulesOnTitlesIT.SUFFIX, RulesOnTitlesIT.name(id));
        } finally {
            ObjectRpcCall.admin("service/rules/uiRulesService", "com.sysavio.cms.rules.ui.client.UiRulesService", "deleteRuleSet",
                    List.class, new ArrayList<Integer>(Arrays.asList(ruleSetId)));
        }
    }
}
