/*
 * Stores one ECMF document directly in mdm_metadata under a negative id, wires the search service
 * by hand, and checks which criteria trees match that document. The service uses a Hibernate
 * session factory on the same database plus query and condition builder factories. The class setup
 * must finish before any test, since it sets the shared search field; the class teardown closes
 * the sessions and deletes the row. Each tree ANDs the THIS predicate, which pins the stored
 * document by its per-run AssetName, with the condition under test, so a match comes from this
 * document.
 */
package com.sysavio.metadatamanager.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.search.Entity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * MM4 with the criteria trees (com.ericsson.cms.criteria): the asset search service, wired as
 * MetadataBeansContext.xml wires it, turns AND/OR trees of predicates into a query of the
 * PostgreSQL store (the database of the started program, -Dcms.db.name, cms by default) and
 * answers whether an asset document matches (an element without text is empty; one that holds
 * fields is not); the fields' sections and datatypes come from the
 * ECMF schema and the datatype mapping (MM7).
 */
public class AssetSearchIT {

    static final String URL = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
    /**
     * Java's % keeps the dividend's sign, so negating the remainder and subtracting one gives a
     * negative id for a positive nanoTime. For example, 7000000042 gives -43.
     */
    static final long ID = -(System.nanoTime() % 1000000000L) - 1;
    /**
     * The name is built from the id, so this AssetName is unique to the run, for example
     * wf-it--43.
     */
    static final String NAME = "wf-it-" + ID;
    static SessionFactory sessions;
    static AssetSearchServiceImpl search;

    @BeforeClass
    public static void storeDocument() throws Exception {
        // XMLPARSE(DOCUMENT ?) makes PostgreSQL parse the bound string into its xml type on
        // insert.
        try (Connection c = DriverManager.getConnection(URL, "cms", "cms");
                PreparedStatement insert = c.prepareStatement("INSERT INTO mdm_metadata (document_id, document) VALUES (?, XMLPARSE(DOCUMENT ?))")) {
            insert.setLong(1, ID);
            // The document holds every value the tests probe: AssetName, the Description a quiet
            // film, an AssetClass element with no text, and a Movie Content element holding
            // FrameRate 29.97.
            insert.setString(2, "<ECMFSpec><Package><Title><Fields><AssetName>" + NAME + "</AssetName>"
                    + "<Description>a quiet film</Description><AssetClass/></Fields></Title><Movie><Fields><Content>"
                    + "<FrameRate>29.97</FrameRate></Content></Fields></Movie></Package></ECMFSpec>");
            insert.executeUpdate();
        }
        // Setting javax.persistence.validation.mode to none turns off Hibernate's bean validation
        // integration.
        sessions = new Configuration().setProperty("hibernate.connection.url", URL)
                .setProperty("hibernate.connection.username", "cms").setProperty("hibernate.connection.password", "cms")
                .setProperty("hibernate.dialect", "org.hibernate.dialect.PostgreSQLDialect")
                .setProperty("javax.persistence.validation.mode", "none").buildSessionFactory();
        HibernateTemplate template = new HibernateTemplate(sessions);
        QueryBuilderFactory builders = new QueryBuilderFactory();
        builders.setHibernateTemplate(template);
        builders.setCondidtionBuilderFactory(new ConditionBuilderFactory());
        builders.setSchemaHelper(new SearchSchemaHelper());
        // init is called last, after its template, condition builder factory and schema helper are
        // set.
        builders.init();
        search = new AssetSearchServiceImpl();
        search.setHibernateTemplate(template);
        search.setQueryBuilderFactory(builders);
    }

    @AfterClass
    public static void deleteDocument() throws Exception {
        // This is null when the setup failed before building the factory; the document delete
        // below still runs.
        if (sessions != null) {
            sessions.close();
        }
        try (Connection c = DriverManager.getConnection(URL, "cms", "cms");
                PreparedStatement delete = c.prepareStatement("DELETE FROM mdm_metadata WHERE document_id = ?")) {
            delete.setLong(1, ID);
            delete.executeUpdate();
        }
    }

    static ExpValue field(String section, String field, LogicalOperator operator, String... values) {
        // The values become a list, which is empty for the ISEMPTY and ISNULL checks.
        return new ExpValue(new PredicateRightValue(field, section, FieldType.ASSET, Arrays.asList(values), operator, false));
    }

    static ExpList list(String operator, ExpNode... nodes) {
        // The operator string, AND or OR, sets how the listed children join.
        ExpList list = new ExpList(operator);
        for (ExpNode node : nodes) {
            list.addItem(node);
        }
        return list;
    }

    static final ExpValue THIS = field("Title", "/Fields/AssetName", LogicalOperator.EQUAL, NAME);

    @Test
    public void findsTheDocumentWhereTheTreeHolds() {
        // FrameRate 29.97 is greater than 25, so the OR holds even though the Description does not
        // contain loud. The Description predicate has an empty section.
        assertTrue(search.checkExistence(list("AND", THIS, list("OR",
                field("Movie", "/Fields/Content/FrameRate", LogicalOperator.GREATERTHAN, "25"),
                field("", "/Fields/Description", LogicalOperator.CONTAINS, "loud"))), true, null));
        // IN matches because NAME is one of its two values, and a quiet film starts with a qu.
        assertTrue(search.checkExistence(list("AND", THIS,
                field("Title", "/Fields/AssetName", LogicalOperator.IN, "other", NAME),
                field("Title", "/Fields/Description", LogicalOperator.STARTSWITH, "a qu")), false, THIS));
        // AssetClass is an element with no text, which counts as empty.
        assertTrue(search.checkExistence(list("AND", THIS, field("Title", "/Fields/AssetClass", LogicalOperator.ISEMPTY)), false, null));
    }

    @Test
    public void findsNothingWhereItFails() {
        // 29.97 is not greater than 30.
        assertFalse(search.checkExistence(list("AND", THIS,
                field("Movie", "/Fields/Content/FrameRate", LogicalOperator.GREATERTHAN, "30")), false, null));
        // The Description does contain quiet, so DOESNOTCONTAIN fails.
        assertFalse(search.checkExistence(list("AND", THIS,
                field("Title", "/Fields/Description", LogicalOperator.DOESNOTCONTAIN, "quiet")), false, null));
        // The Description element exists and holds text, so ISNULL is false.
        assertFalse(search.checkExistence(list("AND", THIS,
                field("Title", "/Fields/Description", LogicalOperator.ISNULL)), false, null));
        // Content has no text of its own but holds a FrameRate child, and that makes it not empty.
        assertFalse(search.checkExistence(list("AND", THIS, field("Movie", "/Fields/Content", LogicalOperator.ISEMPTY)), false, null));
    }

    /** A section's emptiness test without an asset type is on the root asset (the title builder sets none). */
    @Test
    public void anEmptinessTestWithoutAssetTypeIsOnTheRoot() {
        Entity asset = new Entity("rootAsset", Asset.class, "a");
        // The Movie section is given with an empty asset type, and the condition is added under
        // fields to the root entity passed in.
        new MetadataValueFieldInfo("Movie", TreLogicalOperator.ISNOTEMPTY, "").createEntity("fields", asset);
        // The first sub-parameter added to the root entity names its type field.
        assertEquals("type", asset.getSubParameters().get(0).getFieldName());
    }
}
