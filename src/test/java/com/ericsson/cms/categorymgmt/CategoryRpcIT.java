package com.ericsson.cms.categorymgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;
import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * CT2 (service/content/title/ICategoryTitleService, CategoryTitleService on the CategoryManager
 * EJB), CT3 (service/category/categoryManagerService) and CT4
 * (service/category/categoryFieldSchemaManagerService) through the dispatcher as the
 * administrator. The licence refuses "CategoryManagerLicense", so nobody holds the
 * CategoryManager_* permissions that CT3 and CT4 check; CT2 checks none. CT2 creates the path of
 * a new association when setting com.ericsson.cms.category/allow_auto_category_creation is true,
 * which this test sets. CT1 and CT3: the categories that the association created are deleted
 * through the RPC (deleteCategory checks no permission), a category with sub-categories only after
 * them (their ids read from the database that scripts/start.sh loads: -Dcms.db.name, default cms).
 */
public class CategoryRpcIT {

    static final String DB = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
    static final String TITLES = "service/content/title/ICategoryTitleService";
    static final String TITLES_SERVICE = "com.sysavio.cms.portal.content.client.title.service.ICategoryTitleService";

    @Test
    public void aTitleIsAssociatedWithACategoryPackageAndDisassociated() throws Exception {
        RestCall auto = RestCall.admin("PUT", "/settings/com.ericsson.cms.category",
                "{\"allow_auto_category_creation\":\"true\"}");
        assertEquals(auto.toString(), 200, auto.status);
        long titleId = System.nanoTime() % 1000000000L;

        RpcCall associate = RpcCall.admin(TITLES, TITLES_SERVICE, "associateTitleAndCategory", titleId,
                "/IT" + titleId + "/Movies");
        assertTrue(associate.toString(), associate.ok());
        assertEquals("//OK[1,[],0,7]", RpcCall.admin(TITLES, TITLES_SERVICE, "isTitleAssociated", titleId).body);

        assertTrue(RpcCall.admin(TITLES, TITLES_SERVICE, "disassociateTitle", titleId).ok());
        assertEquals("//OK[0,[],0,7]", RpcCall.admin(TITLES, TITLES_SERVICE, "isTitleAssociated", titleId).body);
        RpcCall again = RpcCall.admin(TITLES, TITLES_SERVICE, "disassociateTitle", titleId);
        assertTrue(again.body, again.body.startsWith("//EX") && again.body.contains("is not associated"));
    }

    @Test
    public void aCategoryIsDeletedOnlyWithoutSubCategories() throws Exception {
        RestCall.admin("PUT", "/settings/com.ericsson.cms.category", "{\"allow_auto_category_creation\":\"true\"}");
        long titleId = System.nanoTime() % 1000000000L;
        String top = "IT" + titleId;
        assertTrue(RpcCall.admin(TITLES, TITLES_SERVICE, "associateTitleAndCategory", titleId, "/" + top + "/Movies").ok());
        assertTrue(RpcCall.admin(TITLES, TITLES_SERVICE, "disassociateTitle", titleId).ok());
        long parent;
        long child;
        try (Connection db = DriverManager.getConnection(DB, "cms", "cms");
                PreparedStatement ids = db.prepareStatement("SELECT P.ID, C.ID FROM CAT_CATEGORY P, CAT_CATEGORY C "
                        + "WHERE P.NAME = ? AND C.PARENT_ID = P.ID AND C.NAME = 'Movies'")) {
            ids.setString(1, top);
            try (ResultSet row = ids.executeQuery()) {
                assertTrue(top, row.next());
                parent = row.getLong(1);
                child = row.getLong(2);
            }
        }
        RpcCall refused = delete(parent);
        assertTrue(refused.body, refused.body.startsWith("//EX") && refused.body.contains("sub-categories"));
        assertEquals("//OK[1,[],0,7]", delete(child).body);
        assertTrue(delete(child).body.contains("no longer exists"));
        assertEquals("//OK[1,[],0,7]", delete(parent).body);
    }

    private static RpcCall delete(long id) throws Exception {
        return RpcCall.admin("service/category/categoryManagerService",
                "com.ericsson.cms.categorymgmt.client.rpc.ICategoryManagerService", "deleteCategory", new RpcCall.BoxedLong(id));
    }

    @Test
    public void anInvalidPathIsNotAssociated() throws Exception {
        RpcCall invalid = RpcCall.admin(TITLES, TITLES_SERVICE, "associateTitleAndCategory", 1L, "//bad");
        assertTrue(invalid.body, invalid.body.startsWith("//EX") && invalid.body.contains("Could not associate title 1"));
    }

    @Test
    public void theTreeAndTheFieldSchemaAreRefused() throws Exception {
        RpcCall tree = RpcCall.admin("service/category/categoryManagerService",
                "com.ericsson.cms.categorymgmt.client.rpc.ICategoryManagerService", "getCategoryTree");
        assertTrue(tree.body, tree.body.startsWith("//EX") && tree.body.contains("InsufficientRolesException"));
        // the refusal inside the transaction of @Transactional reaches the console as the method declares it
        RpcCall schema = RpcCall.admin("service/category/categoryFieldSchemaManagerService",
                "com.ericsson.cms.categorymgmt.client.rpc.ICategoryFieldSchemaManagerService", "getCategoryFieldSchema");
        assertTrue(schema.body, schema.body.startsWith("//EX") && schema.body.contains("InsufficientRolesException"));
    }
}
