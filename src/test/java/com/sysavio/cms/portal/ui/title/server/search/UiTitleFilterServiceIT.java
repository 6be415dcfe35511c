package com.sysavio.cms.portal.ui.title.server.search;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.sysavio.cms.portal.content.client.rpc.title.UiTitleCriteriaService;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UIParamType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleSearch;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;
import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * TU5: the criteria conversion (UiTitleFilterService) behind the console's saved searches. A
 * search whose criteria tree is an OR list with a value condition is saved through
 * service/title/uiTitleCriteriaService (UI filter to TitleFilter with ExpNode/Predicate) and read
 * back (TitleFilter to UI filter) with the same field, section, operator and values; a search saved
 * for another user is refused. The title search (mode EPISODE) lists the saved search (PC1).
 */
public class UiTitleFilterServiceIT {

    private static final String PATH = "service/title/uiTitleCriteriaService";

    private static UITitleSearch search(String user, String name) {
        UITitleFilterValueNode condition = new UITitleFilterValueNode();
        condition.setField("/Fields/AssetName");
        condition.setSectionType("Title");
        condition.setFieldType(UIFieldType.ASSET);
        condition.setSearchOperator(BaseOperator.EQUAL);
        condition.setParamType(UIParamType.VALUE);
        condition.getValues().addAll(Arrays.asList("TU5-" + name));
        UITitleFilterListNode root = new UITitleFilterListNode(TitleFilterOperator.OR);
        root.getList().add(condition);
        UITitleFilter filter = new UITitleFilter();
        filter.rootNode = root;
        UITitleSearch search = new UITitleSearch();
        search.setTitleSearchId(-1);
        search.setUserName(user);
        search.setName(name);
        search.setTitleFilter(filter);
        search.setDisplayColumns(new java.util.ArrayList<>());
        return search;
    }

    @Test
    public void savedCriteriaReadBackThroughTheConversion() throws Exception {
        String name = "tu5-" + System.currentTimeMillis();
        ObjectRpcCall saved = ObjectRpcCall.admin(PATH, UiTitleCriteriaService.class, "saveTitleSearch",
                UITitleSearch.class, search("admin", name));
        Matcher id = Pattern.compile("^//OK\\[(\\d+),").matcher(saved.body);
        assertTrue(saved.toString(), id.find());

        RpcCall read = RpcCall.admin(PATH, UiTitleCriteriaService.class.getName(), "getTitleSearch",
                Integer.valueOf(id.group(1)));
        assertTrue(read.toString(), read.ok() && read.body.contains("\"TU5-" + name + "\"")
                && read.body.contains("\"/Fields/AssetName\"") && read.body.contains("\"Title\"") && read.body.contains("\"equal\"")
                && read.body.contains("UITitleFilterValueNode") && read.body.contains("UITitleFilterListNode"));

        // PC1: the title search lists the user's saved searches in its own mode, EPISODE (the masters)
        ObjectRpcCall listed = ObjectRpcCall.admin(PATH, UiTitleCriteriaService.class, "getTitleSearches",
                int.class, 0, int.class, 0, String.class, "admin", UiCriteriaMode.class, UiCriteriaMode.EPISODE);
        assertTrue(listed.toString(), listed.ok() && listed.body.contains("\"" + name + "\""));

        ObjectRpcCall refused = ObjectRpcCall.admin(PATH, UiTitleCriteriaService.class, "saveTitleSearch",
                UITitleSearch.class, search("someone-else", name + "-x"));
        assertTrue(refused.toString(), refused.body.startsWith("//EX") && refused.body.contains("InsufficientRoles"));
    }

    @Test
    public void siteCriteriaReadBackKeepTheirSites() throws Exception {
        String name = "tu5-site-" + System.currentTimeMillis();
        UITitleSearch search = search("admin", name);
        search.getTitleFilter().setCriteriaMode(UiCriteriaMode.SITE);
        search.getTitleFilter().setFilterSiteIds(new java.util.ArrayList<>(Arrays.asList(4242)));
        ObjectRpcCall saved = ObjectRpcCall.admin(PATH, UiTitleCriteriaService.class, "saveTitleSearch",
                UITitleSearch.class, search);
        Matcher id = Pattern.compile("^//OK\\[(\\d+),").matcher(saved.body);
        assertTrue(saved.toString(), id.find());

        // the site ids (boxed integers) come back with the filter, which the UI saves back as it is
        RpcCall read = RpcCall.admin(PATH, UiTitleCriteriaService.class.getName(), "getTitleSearch",
                Integer.valueOf(id.group(1)));
        assertTrue(read.toString(), read.ok() && read.body.contains("\"java.lang.Integer/"));
    }
}
