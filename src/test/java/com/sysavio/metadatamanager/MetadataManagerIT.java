/*
 * Boots the metadata manager once per class from its Spring contexts and JPF plug-ins, then drives
 * the TTV spec handler, the factory's other handlers and the custom-field service against
 * PostgreSQL. The class setup must finish before any test, because the handler lookups and the
 * TTVSpecHandler bean depend on the plug-in manager, the datatype mapping and the built
 * specifications. Tests keep their rows apart from earlier runs with names built from
 * System.nanoTime, read some results back over plain JDBC as user cms, and several delete what
 * they stored in finally blocks.
 */
package com.sysavio.metadatamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.metadatamanager.conf.SpecificationBuilder;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.metadatamanager.customfield.persistence.CustomFieldPersistenceService;
import com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * MM1, MM2, MM3, MM5, MM6: the metadata manager as TitleActivator starts it (the Spring beans of
 * MetadataBeansContext.xml and MDM_DataSource.xml, the JPF plug-ins of product/plugins, the
 * specification builder), on the started program's PostgreSQL database (-Dcms.db.name, cms by
 * default; local transactions in place of the server's JTA ones, MetadataManagerTestDB.xml).
 */
public class MetadataManagerIT {

    /**
     * Asset and custom-field group names start from this per-run prefix, so reruns never meet rows
     * left by earlier runs.
     */
    static final String NAME = "mm-it-" + System.nanoTime();
    /**
     * The direct JDBC checks use this URL, with user and password cms, beside the Spring data
     * source.
     */
    static final String URL = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
    /**
     * Set once in the class setup and shared by every test.
     */
    static ApplicationContext context;

    @BeforeClass
    public static void startLikeTitleActivator() {
        context = new ApplicationContextHelper(new String[] { "MetadataBeansContext.xml",
                "META-INF/metadatamanager/MDM_DataSource.xml",
                "com/sysavio/metadatamanager/MetadataManagerTestDB.xml" }).getContext();
        // The plug-in repository is product/plugins resolved against the working directory, so the
        // tests must run from the directory that holds it.
        Properties boot = new Properties();
        boot.put(JPFActivator.PLUGINS_REPOSITORIES, new File("product/plugins").getAbsolutePath());
        JPFActivator activator = new JPFActivator();
        activator.start(boot);
        // The return value is not kept, so this call matters only for what it sets up from the
        // plug-in manager before the specifications are built.
        DataTypeMappingReader.getInstance(activator.getPluginManager());
        // The specifications are built last, once the plug-ins and the mapping exist; the factory
        // lookups in the tests rely on this step.
        new SpecificationBuilder(activator.getPluginManager(), context).buildSpecifications();
    }

    static ITTVDataModelHandler ttv() {
        // The bean is looked up on each call instead of being cached, so every use gets what the
        // context currently holds under TTVSpecHandler.
        return (ITTVDataModelHandler) context.getBean("TTVSpecHandler");
    }

    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is off by default in DocumentBuilderFactory, so it is turned on
        // here.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    static String text(Document doc) throws Exception {
        StringWriter out = new StringWriter();
        // An identity transformer turns the DOM into a string so the tests can search its text.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    static Group title(String name) {
        Group group = new Group();
        group.setType(Group.GroupType.PACKAGE.name());
        Field field = new Field("/Fields/Name", name);
        // There is one index per path step: /Fields/Name has two steps, so it takes two 1s, and
        // the Identifier/Id field further down takes three.
        field.setIndices(Arrays.asList(1, 1));
        group.addField(field);
        return group;
    }

    /** MM5: the TTV plug-in's handler is the one the title services take, by alias and by document. */
    @Test
    public void specificationPluginRegistersTheTTVHandler() throws Exception {
        ISpecHandler handler = SpecHandlerFactory.getInstance("TTV");
        // assertSame, not assertEquals: the factory must return the very bean from the Spring
        // context.
        assertSame(ttv(), handler);
        // A document whose root is TTVSpec resolves to the same handler as the alias.
        assertSame(handler, SpecHandlerFactory.getInstance(parse("<TTVSpec/>")));
        assertNotNull(handler.getRuleManager());
    }

    /** MM1: store, revise, read an earlier revision, delete (the tree reads back inactive). */
    @Test
    public void storesRevisesReadsAndDeletesAnAsset() throws Exception {
        Asset saved = ttv().saveAsset(title(NAME), false);
        assertNotNull(saved.getId());
        // Assets are read back by their TTV id, not by the database id that getId returns.
        Asset read = ttv().getAsset(saved.getTTVId());
        assertEquals(NAME, read.getField("/Fields/Name").getValue());

        read.getField("/Fields/Name").setValue(NAME + "-2");
        // Saving the read asset again keeps its id, so the change becomes a new revision of one
        // asset rather than a second asset.
        Asset revised = ttv().saveAsset(read, false);
        assertEquals(saved.getId(), revised.getId());
        assertEquals(NAME + "-2", ttv().getAsset(saved.getTTVId()).getField("/Fields/Name").getValue());
        // Revision 1 still holds the first name, so earlier revisions stay readable after a
        // change.
        assertEquals(NAME, ttv().getAsset(saved.getTTVId(), "1").getField("/Fields/Name").getValue());

        ttv().delete(ttv().getAsset(saved.getTTVId()));
        // After delete the asset can still be read, now with state INACTIVE.
        assertEquals(AssetState.INACTIVE, ttv().getAsset(saved.getTTVId()).getState());
    }

    /** MM1: two equal fields are one entry of a set. */
    @Test
    public void equalFieldsAreOneInASet() {
        // Two separate Field objects with the same path and value collapse to one set entry, which
        // holds only if equals and hashCode agree on them.
        assertEquals(1, new HashSet<Field>(Arrays.asList(new Field("/Fields/Name", NAME), new Field("/Fields/Name", NAME))).size());
    }

    /** MM6: an ECMF document goes in through the TTV plug-in's translator and comes out as ECMF. */
    @Test
    public void ingestsAndExportsADocument() throws Exception {
        ISpecHandler handler = SpecHandlerFactory.getInstance("TTV");
        // put returns one identifier per stored asset, and this document with one Package gives
        // exactly one.
        List<IIdentifier> ids = handler.put(parse("<ECMFSpec><Package><Fields><Name>" + NAME + "-doc</Name>"
                + "</Fields></Package></ECMFSpec>"));
        assertEquals(1, ids.size());
        String exported = text(handler.get(ids.get(0)));
        assertTrue(exported, exported.contains("<ECMFSpec") && exported.contains("<Name>" + NAME + "-doc<"));
        handler.deleteUnique(ids.get(0));
    }

    /** A foreign (ODG/ORF) document merged by its handler and saved as the title services do. */
    static Asset ingest(String externalId, String name) throws Exception {
        // The root element importVideo is what selects the ODG/ORF handler in the lookup by
        // document.
        Document doc = parse("<importVideo><externalTitleId>" + externalId + "</externalTitleId><name>" + name
                + "</name><title>Foreign</title></importVideo>");
        ISpecHandler odgOrf = SpecHandlerFactory.getInstance(doc);
        assertSame(SpecHandlerFactory.getInstance("OdgOrf"), odgOrf);
        // mergeWithoutSave builds assets without storing them. Only the first is saved, through
        // the TTV handler, and that saved asset is returned.
        return ttv().saveAsset(odgOrf.mergeWithoutSave(doc).get(0), false);
    }

    /**
     * MM6, CS1: a foreign (ODG/ORF) document goes to the handler that its root names, is stored and
     * exported in its own form again; the stored title reads as an ECMF document.
     */
    @Test
    public void ingestsAndExportsAForeignDocument() throws Exception {
        Asset saved = ingest(NAME + "-ext", NAME + "-odg");
        try {
            String exported = text(SpecHandlerFactory.getInstance("OdgOrf").convertAssetToXMLDocument(saved));
            assertTrue(exported, exported.contains("<externalTitleId>" + NAME + "-ext<") && exported.contains("<title>Foreign<"));
            // The same stored asset, converted by the ECMF handler, must show an ECMF root, a
            // Package and the ODG/ORF name.
            String ecmf = text(SpecHandlerFactory.getInstance("ECMF").convertAssetToXMLDocument(saved));
            assertTrue(ecmf, ecmf.contains("<ECMFSpec") && ecmf.contains("<Package") && ecmf.contains("<Name>" + NAME + "-odg<"));
        } finally {
            ttv().delete(saved);
        }
    }

    /**
     * MM2: the ODG/ORF specification's key path (its title's external id) is indexed as that
     * asset's key; another title that carries the same key is refused.
     */
    @Test
    public void indexesAssetKeysAndRefusesADuplicate() throws Exception {
        String key = NAME + "-key2";
        Asset saved = ingest(key, key);
        try (Connection c = DriverManager.getConnection(URL, "cms", "cms");
                PreparedStatement keys = c.prepareStatement("SELECT keys::text FROM mdm_asset_identifier WHERE document_id = ? AND keys::text <> '{}'")) {
            keys.setLong(1, saved.getId());
            ResultSet rows = keys.executeQuery();
            assertTrue(rows.next());
            // The key path /Fields/Identifier/Id becomes one nested object per step, with the
            // external id at the leaf. For key mm-it-5-key2 it reads
            // {"Fields":{"Identifier":{"Id":"mm-it-5-key2"}}}.
            assertEquals("{\"Fields\":{\"Identifier\":{\"Id\":\"" + key + "\"}}}", rows.getString(1));

            // A plain PACKAGE title that carries the same key through a TITLE child item with the
            // Identifier/Id field.
            Group other = title(NAME + "-other");
            Item titleItem = new Item();
            titleItem.setType(Item.ItemType.TITLE);
            Field id = new Field("/Fields/Identifier/Id", key);
            id.setIndices(Arrays.asList(1, 1, 1));
            titleItem.addField(id);
            other.addChild(titleItem);
            try {
                ttv().saveAsset(other, false);
                // Getting past the save means the duplicate was stored, which fails the test.
                fail("a second title with the key " + key + " was saved");
            } catch (MetadataException e) {
                // Only a MetadataException whose message says not unique counts as the refusal.
                assertTrue(e.getMessage(), e.getMessage().contains("not unique"));
            }
        } finally {
            ttv().delete(saved);
        }
    }

    /**
     * MM2: a specification's unique asset-key index: duplicates are reported by title and their
     * later keys removed before the index is made; the index is listed by spec and dropped.
     */
    @Test
    public void keepsAssetKeysUnique() throws Exception {
        ISpecHandler handler = SpecHandlerFactory.getInstance("TTV");
        // A spec name unique to this run; abs keeps a minus sign out of it, and the name becomes
        // part of the index name idx_unique_mdm_identifier_ plus spec.
        String spec = "mmit" + Math.abs(System.nanoTime() % 100000000L);
        // Java's % keeps the dividend's sign, so for a positive nanoTime a is at most -1 and b is
        // one lower. For example, nanoTime 5000000123 gives a = -124 and b = -125.
        long a = -System.nanoTime() % 1000000000L - 1, b = a - 1;
        // Both rows get the same keys JSON, so they clash under a unique index on /Fields/Name.
        String keys = "{\"Fields\":{\"Name\":\"" + NAME + "-key\"}}";
        try (Connection c = DriverManager.getConnection(URL, "cms", "cms")) {
            for (long id : new long[] { a, b }) {
                try (PreparedStatement insert = c.prepareStatement(
                        "INSERT INTO mdm_asset_identifier (document_id, asset_id, keys) VALUES (?, ?, CAST(? AS JSON))")) {
                    insert.setLong(1, id);
                    insert.setLong(2, id);
                    insert.setString(3, keys);
                    insert.executeUpdate();
                }
            }
            // Only a gets a pmm_title row, so the duplicate report has a title to name for it.
            try (PreparedStatement title = c.prepareStatement("INSERT INTO pmm_title (id, document_id) VALUES (?, ?)")) {
                title.setLong(1, a);
                title.setLong(2, a);
                title.executeUpdate();
            }
            try {
                // The report returned while the index is made on /Fields/Name must contain a's id.
                assertTrue(handler.createUniqueIndex(spec, Collections.singleton("/Fields/Name")).contains(String.valueOf(a)));
                // Exactly one of the two rows is left, and it is b's; a's row was removed.
                try (PreparedStatement left = c.prepareStatement("SELECT asset_id FROM mdm_asset_identifier WHERE asset_id IN (?, ?)")) {
                    left.setLong(1, a);
                    left.setLong(2, b);
                    ResultSet rows = left.executeQuery();
                    assertTrue(rows.next());
                    assertEquals(b, rows.getLong(1));
                    assertFalse(rows.next());
                }
                assertEquals(Arrays.asList("/Fields/Name"),
                        handler.getAllIndexFields().get(spec).get("idx_unique_mdm_identifier_" + spec));
            } finally {
                // Cleanup runs even when an assertion fails: the index is dropped first, then the
                // two identifier rows and the title row are deleted.
                handler.dropIndexes(Collections.singleton("idx_unique_mdm_identifier_" + spec));
                try (PreparedStatement delete = c.prepareStatement(
                        "DELETE FROM mdm_asset_identifier WHERE asset_id IN (?, ?)")) {
                    delete.setLong(1, a);
                    delete.setLong(2, b);
                    delete.executeUpdate();
                }
                try (PreparedStatement delete = c.prepareStatement("DELETE FROM pmm_title WHERE id = ?")) {
                    delete.setLong(1, a);
                    delete.executeUpdate();
                }
            }
        }
        // Once the index is dropped, the spec no longer appears in the index listing at all.
        assertTrue(handler.getAllIndexFields().get(spec) == null);
    }

    /** MM3: custom-field definitions are saved with their group, known by name, and deleted. */
    @Test
    public void definesAndDeletesCustomFields() throws Exception {
        // The persistence service is taken from the same Spring context as the handlers.
        ICustomFieldPersistenceService service = CustomFieldPersistenceService.getInstance(context);
        CustomFieldGroup group = new CustomFieldGroup();
        group.setName(NAME);
        group.setDisplayName(NAME);
        group.setAssetPath("Package");
        group.setCreateDate(new Date());
        CustomField field = new CustomField();
        field.setName(NAME + "-field");
        field.setDisplayName("Field");
        field.setDataType("string");
        group.addCustomField(field);
        service.saveGroups(Arrays.asList(group));
        // validField is true for the Package path the group was saved under and false for Movie,
        // so the asset path is part of the match.
        assertTrue(service.validField(NAME + "-field", "Field", "Package", NAME));
        assertFalse(service.validField(NAME + "-field", "Field", "Movie", NAME));

        // Groups are matched by name among all stored groups, so every group carrying this run's
        // name is deleted.
        for (CustomFieldGroup stored : service.getAllGroups()) {
            if (NAME.equals(stored.getName())) {
                service.deleteCustomFieldGroup(stored);
            }
        }
        assertFalse(service.validField(NAME + "-field", "Field", "Package", NAME));
    }
}
