package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.neptune.rest.RestCall;
import com.google.gwt.user.server.Base64Utils;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListService;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;
import com.sysavio.neptune.server.dispatcher.RpcCall;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CS26: title lists through the console's service/content/titlelistService with the type
 * plug-ins (AssetListTypeManager, product/plugins/titlelist): a Basic list takes a title's asset
 * and exports it as XML under the setting titleListExportFolder, in the type's folder; the Barker
 * validator refuses an asset that is no TITLE asset, and the Barker exporter writes the list as
 * text; a VOD playlist whose assets lack the provider and asset ids fails its export (answered as
 * a failure for the list, no file written); a Basic or Barker export whose folder cannot be made
 * is answered as a failure with its reason. CS23: a work order for a title list goes through the
 * role-checked EJB TitleListWorkOrderRequestSender (WorkOrderManagement_Create) to the workflow
 * engine stand-in with the list's id.
 */
public class TitleListIT {

    private static final String SERVICE = "service/content/titlelistService";
    private static final File EXPORTS = new File("target/titlelist-exports").getAbsoluteFile();

    @BeforeClass
    public static void startTheMetadataStore() throws Exception {
        WorkOrderSoapIT.startTheMetadataStore();
        exportTo(EXPORTS);
    }

    private static void exportTo(File folder) throws Exception {
        RestCall set = RestCall.admin("PUT", "/settings/com.ericsson.cms.titlelist",
                "{\"titleListExportFolder\":\"" + folder.getPath() + "\"}");
        assertEquals(set.toString(), 200, set.status);
    }

    private static long save(String type) throws Exception {
        String name = type + "-it-" + System.nanoTime();
        UiTitleList list = new UiTitleList(0L, name, "made by TitleListIT");
        list.setType(type);
        ObjectRpcCall saved = ObjectRpcCall.admin(SERVICE, ITitleListService.class, "save", UiTitleList.class, list);
        assertTrue(saved.toString(), saved.ok());
        try (Connection c = TitleManagerIT.connect();
                PreparedStatement st = c.prepareStatement("SELECT id FROM cms_title_list WHERE name = ?")) {
            st.setString(1, name);
            ResultSet rs = st.executeQuery();
            assertTrue(name, rs.next());
            return rs.getLong(1);
        }
    }

    private static ObjectRpcCall add(long listId, long titleId) throws Exception {
        Map<Long, List<Long>> assets = new HashMap<Long, List<Long>>();
        assets.put(titleId, new ArrayList<Long>(Arrays.asList(Long.valueOf(TitleManagerIT.column(titleId, "document_id")))));
        return ObjectRpcCall.admin(SERVICE, ITitleListService.class, "addAssetsToTitleList", long.class, listId,
                Map.class, assets);
    }

    private static ObjectRpcCall export(long listId) throws Exception {
        return ObjectRpcCall.admin(SERVICE, ITitleListService.class, "export", List.class,
                new ArrayList<Long>(Arrays.asList(listId)));
    }

    /** The one file that the export of the list wrote in the type's folder, as text. */
    private static String exported(String type, long listId) throws Exception {
        File[] files = new File(EXPORTS, type).listFiles((dir, file) -> file.startsWith("TitleList_" + listId + "_"));
        assertEquals(1, files.length);
        return Files.readString(files[0].toPath());
    }

    @Test
    public void theTypePluginsValidateAndExport() throws Exception {
        RpcCall types = RpcCall.admin("service/content/titlelistTypeService",
                "com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListTypeService", "getTypesWithoutMetadata");
        assertTrue(types.body, types.ok() && types.body.contains("\"Basic\"") && types.body.contains("\"Barker\"")
                && types.body.contains("\"VodPlaylist\""));

        String name = TitleManagerIT.NAME + "-list";
        long titleId = TitleManagerIT.title(name);
        long basic = save("Basic");
        ObjectRpcCall added = add(basic, titleId);
        assertTrue(added.toString(), added.ok());
        assertTrue(export(basic).ok());
        assertTrue(exported("Basic", basic).contains(name));

        // the barker validator takes only a title's TITLE asset: the list stays empty
        long barker = save("Barker");
        assertTrue(!add(barker, titleId).ok());
        assertTrue(export(barker).ok());
        String text = exported("Barker", barker);
        assertTrue(text, text.contains("Id : " + barker) && !text.contains("Title Id"));

        long playlist = save("VodPlaylist");
        assertTrue(add(playlist, titleId).ok());
        ObjectRpcCall failed = export(playlist);
        assertTrue(failed.toString(), failed.ok() && failed.body.contains("\"" + Base64Utils.toBase64(playlist) + "\""));
        assertTrue(!new File(EXPORTS, "VodPlaylist").exists()
                || new File(EXPORTS, "VodPlaylist").list((dir, file) -> file.startsWith("TitleList_" + playlist + "_")).length == 0);
    }

    /** The export of the list into a folder that cannot be made (it lies under a file), answered. */
    private static String exportUnderAFile(long listId) throws Exception {
        File file = new File(EXPORTS.getParentFile(), "titlelist-exports.txt");
        file.createNewFile();
        try {
            exportTo(file);
            ObjectRpcCall call = export(listId);
            assertTrue(call.toString(), call.ok());
            return call.body;
        } finally {
            exportTo(EXPORTS);
        }
    }

    @Test
    public void aBasicExportThatCannotBeSavedIsAFailure() throws Exception {
        long basic = save("Basic");
        assertTrue(add(basic, TitleManagerIT.title(TitleManagerIT.NAME + "-list")).ok());
        String body = exportUnderAFile(basic);
        // the response's last field, the map of the lists exported, is sent first: empty
        assertTrue(body, body.startsWith("//OK[0,3,"));
    }

    @Test
    public void aBarkerExportThatCannotOpenItsFileSaysWhy() throws Exception {
        String body = exportUnderAFile(save("Barker"));
        assertTrue(body, body.contains("Not a directory"));
    }

    @Test
    public void aWorkOrderForTheListReachesTheEngine() throws Exception {
        String template = "CS26 List Template";
        if (!WorkOrderSoapIT.http("GET", WorkOrderSoapIT.ENGINE + "/templates", null).contains("\"" + template + "\"")) {
            WorkOrderSoapIT.http("POST", WorkOrderSoapIT.ENGINE + "/templates", "{\"name\":\"" + template + "\"}");
        }
        long list = save("Basic");
        ObjectRpcCall call = ObjectRpcCall.admin(SERVICE, ITitleListService.class, "sendWorkOrderCreateMessage",
                List.class, new ArrayList<Long>(Arrays.asList(list)), String.class, template);
        assertTrue(call.toString(), call.ok());
        String processes = WorkOrderSoapIT.http("GET", WorkOrderSoapIT.ENGINE + "/processes?detail=full", null);
        assertTrue(call + "\n" + processes, processes.contains("\"titleListId\":\"" + list + "\""));
    }
}
