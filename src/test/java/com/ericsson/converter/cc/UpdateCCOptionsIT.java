/*
 * Stores a content class through Hibernate whose genre field holds a Comedy option, writes a spec
 * and a properties file to a temporary folder, and runs the updater's main on them. The result is
 * read from the running program's content-class export over HTTP rather than from the database, so
 * the test also covers what the program serves. The finally block removes the stored class by id
 * whether or not the checks pass, and storeContentClass first deletes any earlier class of the
 * same name, so reruns do not meet a leftover class.
 */
package com.ericsson.converter.cc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ericsson.converter.util.DBUtils;
import com.sysavio.cms.services.client.ContentClassServiceProxy;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.content.contentclass.util.HibernateUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

/**
 * CL8: the content-class options updater (UpdateCCOptionsMain main) on a content class stored in
 * the database of db.properties (the started program's): the genre field's options become those of
 * the spec, labelled from the properties file, and the spec's field that the content class lacks is
 * added; the content-class export of the program (CL1's REST) shows the result.
 */
public class UpdateCCOptionsIT {

    /**
     * Fixed name that storeContentClass looks up to delete a class left behind by an earlier run.
     */
    private static final String NAME = "cl8-options";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void specOptionsReplaceTheContentClassOptions() throws Exception {
        long id = storeContentClass();
        File spec = folder.newFile("definition.xml");
        // Genre's option is named genre.drama, which the properties file relabels; Studio's xpath
        // does not exist in the stored class, so the updater has to add that field.
        Files.write(spec.toPath(), ("<specification name=\"ECMF\" converterClass=\"\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><title><name>PACKAGE</name><metadata>"
                + "<variable xsi:type=\"stringVariableType\" name=\"Genre\" displayName=\"Genre\" xpath=\"/Fields/Genres/Genre/Value\">"
                + "<options><option name=\"genre.drama\">Drama</option></options></variable>"
                + "<variable xsi:type=\"stringVariableType\" name=\"Studio\" displayName=\"Studio\" xpath=\"/Fields/Studio\">"
                + "<options><option name=\"studio.north\">North</option></options></variable>"
                + "</metadata></title></specification>").getBytes(StandardCharsets.UTF_8));
        File props = folder.newFile("ecmf.properties");
        Files.write(props.toPath(), "genre.drama=Drama (cl8)\n".getBytes(StandardCharsets.UTF_8));

        try {
            UpdateCCOptionsMain.main(new String[] { spec.getPath(), props.getPath() });

            // The port is 8080 plus the cms.port.offset system property, default 0, so an offset
            // of 100 gives 8180.
            String xml = new ContentClassServiceProxy("http://127.0.0.1:" + (8080 + Integer.getInteger("cms.port.offset", 0))
                    + "/cms/content", "admin", "admin").exportXml(String.valueOf(id), false);
            assertTrue(xml, xml.contains("Drama (cl8)"));
            // Comedy, the stored option, must be gone: the spec's options replace the existing
            // ones rather than being merged with them.
            assertFalse(xml, xml.contains("Comedy"));
            // The field the stored class lacked is present, identified by its xpath.
            assertTrue(xml, xml.contains("/Fields/Studio"));
        } finally {
            // Runs even when main or an assertion fails, removing the row by the id returned when
            // it was stored.
            try (PreparedStatement delete = DBUtils.getDBConnection(null).prepareStatement("delete from cms_content_class where id = ?")) {
                delete.setLong(1, id);
                delete.executeUpdate();
            }
        }
    }

    private static long storeContentClass() throws Exception {
        // Hibernate is initialised before the service and context are used, and closed in finally
        // even if storing fails.
        HibernateUtil.initHibernate();
        try {
            ContentClassServiceHibernate service = new ContentClassServiceHibernate();
            // Lookup, delete and save run in one transaction, committed only after the save
            // succeeds.
            HibernateContext.getContext().beginTransaction();
            Long old = service.getContentClassIdByName(NAME);
            // A class with the same name from an earlier run is deleted first.
            if (old != null) {
                service.deleteContentClassById(old);
            }
            ContentClassField genre = new ContentClassField("/Fields/Genres/Genre/Value");
            genre.addOption(new ContentClassOption("Comedy", "Comedy"));
            ContentClassAsset asset = new ContentClassAsset("PACKAGE");
            asset.addField(genre);
            ContentClassMetadata metadata = new ContentClassMetadata();
            metadata.addAsset(asset);
            ContentClass cc = new ContentClass();
            cc.setName(NAME);
            cc.setMetadata(metadata);
            service.saveContentClass(cc);
            HibernateContext.getContext().commitTransaction();
            // The id, assigned by the save, is the one the test deletes at the end.
            return cc.getId();
        } finally {
            HibernateUtil.closeHibernate();
        }
    }
}
