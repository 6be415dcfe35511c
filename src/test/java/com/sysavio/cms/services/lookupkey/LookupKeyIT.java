package com.sysavio.cms.services.lookupkey;

import static com.sysavio.cms.title.search.TitleSearchIT.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import com.sysavio.cms.services.ContentRest;

/**
 * CS16: lookup keys through the content services REST (lookupkey): a key is created with its
 * asset types and read back by the id the answer carries, and deleted once no title's file holds
 * it (TitleManager.getClusterWideSearchCount over the stored metadata); the default key (id 1) is
 * refused deletion.
 */
public class LookupKeyIT {

    @Test
    public void createReadAndTheDefaultKeyStays() throws Exception {
        String name = "IT-KEY-" + System.currentTimeMillis();
        ContentRest created = ContentRest.admin("POST", "/lookupkey", "{\"LookupKey\":{\"name\":\"" + name
                + "\",\"description\":\"made by LookupKeyIT\",\"assetTypes\":[\"Movie\",\"Preview\"]}}");
        assertEquals(created.toString(), 200, created.status);
        long id = new JSONObject(created.body).getLong("id");

        ContentRest read = ContentRest.admin("GET", "/lookupkey/" + id, null);
        assertEquals(read.toString(), 200, read.status);
        JSONObject key = new JSONObject(read.body);
        assertEquals(name, key.getString("name"));
        assertEquals(2, key.getJSONArray("assetTypes").length());

        // a second key of the same name is refused
        ContentRest twice = ContentRest.admin("POST", "/lookupkey", "{\"LookupKey\":{\"name\":\"" + name
                + "\",\"description\":\"again\",\"assetTypes\":[]}}");
        assertEquals(twice.toString(), 400, twice.status);

        ContentRest deleteDefault = ContentRest.call("DELETE", "/lookupkey/1", "admin", "admin", "text/plain", null);
        assertEquals(deleteDefault.toString(), 400, deleteDefault.status);
        assertTrue(deleteDefault.body, deleteDefault.body.contains("Default LookupKey Can't be deleted."));
        assertEquals(200, ContentRest.admin("GET", "/lookupkey/1", null).status);

        ContentRest deleted = ContentRest.call("DELETE", "/lookupkey/" + id, "admin", "admin", "text/plain", null);
        assertEquals(deleted.toString(), 200, deleted.status);
        assertEquals(0, sql("select count(*) from cms_lookup_key where id = ?", id));
    }
}
