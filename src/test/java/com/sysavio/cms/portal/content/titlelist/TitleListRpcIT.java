package com.sysavio.cms.portal.content.titlelist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.sysavio.cms.portal.content.titlelist.client.model.UiAssetMap;
import com.sysavio.cms.portal.content.titlelist.client.model.UiMetadataField;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListService;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListTypeService;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;
import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * PC11: the title-list screens' RPC services (TitleListComponent is not in the console) through
 * the console's dispatcher: the list types of the installed title-list plug-ins with their fields,
 * a new list saved, shown in the page of title lists, opened, saved again with an element that it
 * no longer holds (which is left out) and deleted, and the export, which reports a
 * list that does not exist among its failures instead of failing the whole export. The image editor of list images is licence-gated:
 * the licence manager refuses, so its settings turn image editing off.
 */
public class TitleListRpcIT {

    private static final String LISTS = "service/content/titlelistService";

    @Test
    public void listTypesCarryTheirFields() throws Exception {
        RpcCall types = RpcCall.admin("service/content/titlelistTypeService", ITitleListTypeService.class.getName(),
                "getTypesWithoutMetadata");
        assertTrue(types.body, types.ok() && types.body.contains("\"Basic\"") && types.body.contains("\"VodPlaylist\"")
                && types.body.contains("\"Barker\"") && types.body.contains("\"segmentName\""));
    }

    @Test
    public void aListIsSavedListedAndDeleted() throws Exception {
        String name = "tl-it-" + System.nanoTime();
        UiTitleList list = new UiTitleList(0L, name, "PC11");
        list.setType("Basic");
        ObjectRpcCall saved = ObjectRpcCall.admin(LISTS, ITitleListService.class, "save", UiTitleList.class, list);
        assertTrue(saved.toString(), saved.ok() && saved.body.contains("\"" + name + "\""));
        assertTrue(page().contains("\"" + name + "\""));
        long id;
        String url = "jdbc:postgresql://127.0.0.1:5432/" + System.getProperty("cms.db.name", "cms");
        try (Connection c = DriverManager.getConnection(url, "cms", "cms");
                PreparedStatement st = c.prepareStatement("select id from cms_title_list where name = ?")) {
            st.setString(1, name);
            ResultSet rs = st.executeQuery();
            assertTrue(rs.next());
            id = rs.getLong(1);
        }
        RpcCall opened = RpcCall.admin(LISTS, ITitleListService.class.getName(), "get", id);
        assertTrue(opened.toString(), opened.ok() && opened.body.contains("\"" + name + "\""));
        UiTitleList stale = new UiTitleList(id, name, "PC11");
        stale.setType("Basic");
        UiAssetMap gone = new UiAssetMap(Long.MAX_VALUE - System.nanoTime());
        gone.setMetadataFields(new ArrayList<UiMetadataField>(Arrays.asList(new UiMetadataField("segmentName", "Segment", null))));
        stale.setAssets(new ArrayList<UiAssetMap>(Arrays.asList(gone)));
        ObjectRpcCall resaved = ObjectRpcCall.admin(LISTS, ITitleListService.class, "save", UiTitleList.class, stale);
        assertTrue(resaved.toString(), resaved.ok() && resaved.body.contains("\"" + name + "\""));
        ObjectRpcCall deleted = ObjectRpcCall.admin(LISTS, ITitleListService.class, "delete", List.class,
                new ArrayList<Long>(Arrays.asList(id)));
        assertTrue(deleted.toString(), deleted.ok());
        assertFalse(page().contains("\"" + name + "\""));
    }

    @Test
    public void imageEditingIsOffWithoutALicence() throws Exception {
        RpcCall settings = RpcCall.admin("service/titlelist/ImageEditorService",
                "com.sysavio.cms.portal.content.titlelist.client.rpc.ImageEditorService", "getSettings");
        assertTrue(settings.body, settings.ok() && settings.body.contains("\"EditImageLicense\",\"false\""));
    }

    @Test
    public void anExportReportsAMissingList() throws Exception {
        ObjectRpcCall export = ObjectRpcCall.admin(LISTS, ITitleListService.class, "export", List.class,
                new ArrayList<Long>(Arrays.asList(Long.MAX_VALUE - System.nanoTime())));
        assertTrue(export.toString(), export.ok() && export.body.contains("TitleListExportResponse")
                && export.body.contains("ObjectNotFoundException"));
    }

    private static String page() throws Exception {
        RpcCall lists = RpcCall.admin(LISTS, ITitleListService.class.getName(), "getTitlelists", 0, 1000, "name", true);
        assertTrue(lists.body, lists.ok());
        return lists.body;
    }
}
