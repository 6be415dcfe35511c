package com.sysavio.neptune.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ericsson.neptune.rest.RestCall;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClass;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassAsset;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassField;
import com.sysavio.cms.portal.content.client.contentclass.service.IContentClassViewService;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIAction;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.data.UiRule;
import com.sysavio.cms.rules.ui.client.data.UiStandardRule;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;
import com.sysavio.watchpoint.pmm.title.RulesOnTitlesIT;
import com.sysavio.watchpoint.pmm.title.TitleManagerIT;
import com.sysavio.cms.title.search.TitleSearchIT;

/**
 * ST2 (console start), NP10 (the Admin screens of RealmComponent), PC1/PC9 (the title search's
 * results and their actions) and PC4 (the content classes' list): the compiled console
 * CmsApplication loaded from the started server in headless Chromium, signed in over HTTP Basic,
 * and the page's text read once its GWT-RPC answers have filled it in (with the text of any alert
 * the page showed, as "alert: ..."). Skips itself when Chromium
 * or its driver is not installed (Debian's packages chromium and chromium-driver; or
 * -Dchromium.binary=... -Dchromedriver.binary=...).
 */
public class ConsoleIT {

    private static final int PORT = 8080 + Integer.getInteger("cms.port.offset", 0);

    private static String chromium;

    private static String chromedriver;

    @BeforeClass
    public static void findChromium() {
        chromium = executable(System.getProperty("chromium.binary"), "/usr/bin/chromium",
                "/usr/bin/chromium-browser", "/usr/bin/google-chrome");
        chromedriver = executable(System.getProperty("chromedriver.binary"), "/usr/bin/chromedriver");
        Assume.assumeTrue("no Chromium and chromedriver installed", chromium != null && chromedriver != null);
    }

    private static String executable(String... candidates) {
        for (String candidate : candidates) {
            if (candidate != null && new File(candidate).canExecute()) {
                return candidate;
            }
        }
        return null;
    }

    /** ST2: the shell signs the user in, shows the components' menus and the dashboard portlets. */
    @Test
    public void consoleStartsWithItsComponentsAndDashboard() throws Exception {
        String page = load("admin", "admin", "", "|Queued User Tasks (");
        assertTrue(page, page.contains("|Home|admin|Admin|"));    // Realm
        assertTrue(page, page.contains("|Content|"));              // Content
        assertTrue(page, page.contains("|Rules|"));                // Rules
        assertTrue(page, page.contains("|Partners|"));             // PMM
        assertTrue(page, page.contains("|My User Tasks"));         // Workflow dashboard portlets,
        assertTrue(page, page.contains("|Work Order Status|"));    // under their titles, with the
        assertTrue(page, page.contains("|Queued User Tasks ("));   // count set once answered
        assertFalse(page, page.contains("cannot start"));
    }

    /** ST2: a history token that names nothing is told, and the shell opens the dashboard. */
    @Test
    public void anUnknownEntryOpensTheDashboard() throws Exception {
        String page = load("admin", "admin", "NoSuchEntry", "|Queued User Tasks (");
        assertTrue(page, page.contains("alert: Nothing is found at NoSuchEntry") && page.contains("|Queued User Tasks ("));
    }

    /** NP10: the users' list, a user's form with its roles, and an unknown user. */
    @Test
    public void adminUserScreens() throws Exception {
        String list = load("admin", "admin", "Admin.User", "|Create|Delete|");
        assertTrue(list, list.contains("|User name|First name|Last name|E-mail|Active|Roles|"));
        assertTrue(list, list.contains("|admin|Administrator|Yes|Administrator|"));

        String form = load("admin", "admin", "Admin.User.Edit?userName=admin", "|Save|Cancel|");
        assertTrue(form, form.contains("|User name *|First name|Last name|E-mail|Phone|New password|Active|Roles|"
                + "Administrator|Save|Cancel|"));

        String unknown = load("admin", "admin", "Admin.User.Edit?userName=np10-nobody", "does not exist");
        assertTrue(unknown, unknown.contains("The user np10-nobody does not exist."));
    }

    /** NP10: the roles' list and a role's form with the permissions of every module. */
    @Test
    public void adminRoleScreens() throws Exception {
        String list = load("admin", "admin", "Admin.Role", "|Create|Delete|");
        assertTrue(list, list.matches("(?s).*\\|Administrator\\|Holds every permission\\|[0-9]+\\|.*"));

        String form = load("admin", "admin", "Admin.Role.Edit?roleName=Administrator", "|Save|Cancel|");
        assertTrue(form, form.contains("|Role *|Description|Permissions|"));
        assertTrue(form, form.contains("|UserManagement_View|") && form.contains("|RoleManagement_Delete|"));
    }

    /**
     * NP10 rule: each Admin entry and action shows only with its permission; a user who may only
     * view users gets the Users list without Create and Delete, and no Roles entry.
     */
    @Test
    public void adminEntriesFollowThePermissions() throws Exception {
        String suffix = Long.toString(System.currentTimeMillis());
        String role = "np10-viewer-" + suffix;
        String user = "np10-viewer-" + suffix;
        RestCall created = RestCall.admin("POST", "/roles",
                "{\"name\":\"" + role + "\",\"permissions\":[\"UserManagement_View\"]}");
        assertEquals(created.toString(), 200, created.status);
        try {
            created = RestCall.admin("POST", "/users", "{\"userName\":\"" + user
                    + "\",\"password\":\"pw-np10\",\"active\":true,\"roleSets\":[\"" + role + "\"]}");
            assertEquals(created.toString(), 200, created.status);

            String page = load(user, "pw-np10", "Admin.User", "|admin|Administrator|");
            assertTrue(page, page.contains("|" + user + "|Admin|"));
            assertTrue(page, page.contains("|Users|Users|"));
            assertTrue(page, page.contains("|admin|Administrator|Yes|Administrator|"));
            assertFalse(page, page.contains("|Users|Roles|"));
            assertFalse(page, page.contains("|Create|"));
            assertFalse(page, page.contains("|Delete|"));
        } finally {
            RestCall.admin("DELETE", "/users/" + user, null);
            RestCall.admin("DELETE", "/roles/" + role, null);
        }
    }

    /**
     * RU2: the Validation editor shows a rule set's standard rule with the validation action it
     * raises, under the action's label of the rules texts; the images of the Rules screens load.
     */
    @Test
    public void validationEditorShowsItsStandardRule() throws Exception {
        UIAction error = new UIAction("com.sysavio.marvin.actions.ValidationActions.raiseError(String)", -1);
        error.setXpathFilter(null);
        error.setAssetTypesAllowed(null);
        error.setAssetTypesDisallowed(null);
        error.setFieldTypesAllowed(null);
        error.addParam("message", "ru2 message");
        UIRuleSet ruleSet = new UIRuleSet();
        ruleSet.setName("ru2-validation-" + System.currentTimeMillis());
        ruleSet.setPackageId(Packages.VALIDATION);
        ruleSet.setEnabled(true);
        ruleSet.setRunOnGlobal(true);
        ruleSet.setRules(new ArrayList<UiRule>(Arrays.asList(new UiStandardRule(null, new ArrayList<UIAction>(Arrays.asList(error))))));
        int id = RulesOnTitlesIT.save(ruleSet);
        try {
            // the rule stands on the editor's criteria tab, which is not shown: the page's whole text
            String page = load("admin", "admin", "Rules.VALIDATION?id=" + id, "Raise error label",
                    "return document.body.textContent");
            assertTrue(page, page.contains("Raise error label") && !page.contains("alert:"));
        } finally {
            ObjectRpcCall.admin("service/rules/uiRulesService", "com.sysavio.cms.rules.ui.client.UiRulesService",
                    "deleteRuleSet", List.class, new ArrayList<Integer>(Arrays.asList(id)));
        }
        for (String image : new String[] { "enabled_rule", "disabled_rule", "warning", "icon_delete" }) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/cms/cms_rules_ui/images/"
                    + image + ".png").openConnection();
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()));
            assertEquals(image, 200, c.getResponseCode());
            assertEquals(image, "image/png", c.getContentType());
        }
    }

    /**
     * RU8: a prioritization or content processing rule set opened at a saved revision in a new
     * console, before the editor's lists are cached, shows its editor and is done loading.
     */
    @Test
    public void ruleSetRevisionsOpenInANewConsole() throws Exception {
        for (Packages pkg : new Packages[] { Packages.PRIORITIZATION, Packages.PROCESSING }) {
            UIRuleSet ruleSet = new UIRuleSet();
            ruleSet.setName("ru8-" + pkg + "-" + System.currentTimeMillis());
            ruleSet.setPackageId(pkg);
            ruleSet.setEnabled(true);
            ruleSet.setRunOnGlobal(true);
            int id = RulesOnTitlesIT.save(ruleSet);
            try {
                String page = load("admin", "admin", "Rules." + pkg + "?id=" + id + "&revision=1", "rule details");
                assertTrue(page, page.contains("Revision header suffix: 1|") && !page.contains("Loading..."));
            } finally {
                ObjectRpcCall.admin("service/rules/uiRulesService", "com.sysavio.cms.rules.ui.client.UiRulesService",
                        "deleteRuleSet", List.class, new ArrayList<Integer>(Arrays.asList(id)));
            }
        }
    }

    /**
     * PC1/PC9: a search by title id shows the results panel: the table with the user's title and
     * the actions on the results.
     */
    @Test
    public void searchShowsTheResultsAndTheirActions() throws Exception {
        long partner = TitleSearchIT.partner("pc1-console");
        TitleSearchIT.sql("INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (?, ?, 'admin')", partner, partner);
        try {
            long title = TitleSearchIT.title("<ECMFSpec><Package><Fields><Name>pc1</Name></Fields></Package></ECMFSpec>",
                    partner, "COMMITTED", "NONE", null);
            TitleSearchIT.sql("UPDATE pmm_title SET content_class_id = (SELECT min(id) FROM cms_content_class WHERE is_default)"
                    + " WHERE id = ?", title);
            String page = load("admin", "admin", "Content.Search", "|Basic Search|",
                    "var box = document.querySelectorAll('input,select')[8]; box.value = '" + title + "';"
                            + " Array.from(document.querySelectorAll('button')).filter(b => b.innerText == 'Search')[0].click();",
                    "|Page 1 of 1|");
            assertTrue(page, page.contains("|Id|Title|Provider|Status|Created|Last Modified|" + title + "|"));
            assertTrue(page, page.contains("|Advanced Search Results|") && page.contains("|Cancel|Apply|Delete|Run Template|"));
            assertFalse(page, page.contains("alert:"));
        } finally {
            TitleSearchIT.sql("DELETE FROM pmm_partner_user WHERE partner_id = ?", partner);
        }
    }

    /**
     * PC9: Apply with no title ticked tells the user to select one; with two titles ticked, Bulk
     * Edit opens the bulk form of their content class, which asks Name, and Save All with only the
     * rating typed in saves it on both titles and keeps their names (a blank bulk field is left
     * as it is, though the specification requires Name).
     */
    @Test
    public void bulkEditFromTheResults() throws Exception {
        long partner = TitleSearchIT.partner("pc9-bulk");
        TitleSearchIT.sql("INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (?, ?, 'admin')", partner, partner);
        UIContentClass contentClass = contentClass("pc9-bulk-" + partner, true, "Name", "Rating/RatingValues/RatingValue/Value");
        TitleManagerIT.startTheMetadataStore();
        long[] titles = { TitleManagerIT.title("pc9-bulk-1-" + partner), TitleManagerIT.title("pc9-bulk-2-" + partner) };
        TitleSearchIT.sql("UPDATE pmm_title SET partner_id = ?, content_class_id = (SELECT id FROM cms_content_class WHERE name = ?)"
                + " WHERE id IN (?, ?)", partner, contentClass.getName(), titles[0], titles[1]);
        try {
            // Search; Bulk Edit, Apply with no row ticked; once told, tick both rows, Apply; in the
            // bulk form, type the rating and Save All
            String page = load("admin", "admin", "Content.Search", "|Basic Search|",
                    "var has = text => document.body.innerText.indexOf(text) >= 0;"
                            + " var button = text => Array.from(document.querySelectorAll('button')).filter(b => b.innerText == text)[0];"
                            + " var steps = [[() => true, () => button('Search').click()],"
                            + " [() => has('Bulk Edit'), () => { var s = Array.from(document.querySelectorAll('select')).filter(s => s.innerText.indexOf('Bulk Edit') >= 0)[0];"
                            + " s.selectedIndex = Array.from(s.options).findIndex(o => o.text == 'Bulk Edit'); s.dispatchEvent(new Event('change')); button('Apply').click(); }],"
                            + " [() => has('Select at least one title.'), () => { Array.from(document.querySelectorAll('tr')).filter(r => r.cells.length > 1"
                            + " && ['" + titles[0] + "', '" + titles[1] + "'].indexOf(r.cells[1].innerText.trim()) >= 0).forEach(r => r.querySelector('input').click());"
                            + " button('Apply').click(); }],"
                            + " [() => has('Save All'), () => { var box = Array.from(document.querySelectorAll('tr')).filter(r => r.cells.length > 1"
                            + " && r.cells[0].innerText.trim() == 'Rating' && r.querySelector('input[type=text]')).pop().querySelector('input[type=text]');"
                            + " box.value = 'pc9-rated'; box.dispatchEvent(new Event('change')); button('Save All').click(); }]];"
                            + " var t = setInterval(() => { if (steps[0][0]()) { steps.shift()[1](); } if (!steps.length) clearInterval(t); }, 500);",
                    "|The titles were updated.");
            assertTrue(page, page.contains("|The titles were updated.") && !page.contains("Value is required."));
            for (int i = 0; i < 2; i++) {
                assertEquals(1, TitleSearchIT.sql("SELECT count(*) FROM pmm_title t JOIN mdm_metadata m ON m.document_id = t.document_id"
                        + " WHERE t.id = ? AND m.document::text LIKE ? AND m.document::text LIKE '%<Value>pc9-rated</Value>%'",
                        titles[i], "%<Name>pc9-bulk-" + (i + 1) + "-" + partner + "</Name>%"));
            }
        } finally {
            TitleSearchIT.sql("DELETE FROM pmm_partner_user WHERE partner_id = ?", partner);
        }
    }

    /**
     * PC1: a basic search with nothing filled in has no criterion and finds the user's titles; the
     * results show the title's metadata column (its display title).
     */
    @Test
    public void emptyBasicSearchFindsTheTitles() throws Exception {
        long partner = TitleSearchIT.partner("pc1-empty");
        TitleSearchIT.sql("INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (?, ?, 'admin')", partner, partner);
        try {
            long title = TitleSearchIT.title("<ECMFSpec><Package><Fields><Name>pc1 empty</Name><Title><DisplayTitle><Value>pc1 shown</Value></DisplayTitle></Title></Fields></Package></ECMFSpec>",
                    partner, "COMMITTED", "NONE", null);
            TitleSearchIT.sql("UPDATE pmm_title SET content_class_id = (SELECT min(id) FROM cms_content_class WHERE is_default)"
                    + " WHERE id = ?", title);
            String page = load("admin", "admin", "Content.Search", "|Basic Search|",
                    "Array.from(document.querySelectorAll('button')).filter(b => b.innerText == 'Search')[0].click();",
                    "|Advanced Search Results|");
            assertTrue(page, page.contains("|Id|Title|Provider|Status|Created|Last Modified|" + title + "|pc1 shown|"));
            assertFalse(page, page.contains("Invalid quick search.") || page.contains("ERROR: Value not available"));
        } finally {
            TitleSearchIT.sql("DELETE FROM pmm_partner_user WHERE partner_id = ?", partner);
        }
    }

    /** PC4: the list of content classes offers New and Delete. */
    @Test
    public void contentClassListOffersNewAndDelete() throws Exception {
        String page = load("admin", "admin", "Content.ContentClass", "|Name|Description|");
        assertTrue(page, page.contains("|New|Delete|Name|Description|"));
    }

    /**
     * PC3: a new title's empty form ends in the form's own validation message on Save: the Name
     * that the specification requires, though the content class only shows it; no title is saved.
     */
    @Test
    public void emptyNewTitleEndsInTheFormsMessage() throws Exception {
        long partner = TitleSearchIT.partner("pc3-console");
        TitleSearchIT.sql("INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (?, ?, 'admin')", partner, partner);
        UIContentClass contentClass = contentClass("pc3-console-" + partner, false, "Name");
        TitleSearchIT.sql("INSERT INTO cms_content_class_partner (id, content_class_id, partner_id)"
                + " SELECT ?, id, ? FROM cms_content_class WHERE name = ?", partner, partner, contentClass.getName());
        try {
            // choose the partner and the class, Next; once the form shows its Name field, Save
            String page = load("admin", "admin", "Content.Create", "|Next|",
                    "Array.from(document.querySelectorAll('select')).forEach(s => { for (var i = 0; i < s.options.length; i++)"
                            + " if (s.options[i].text.indexOf('pc3-console') >= 0) s.selectedIndex = i; s.dispatchEvent(new Event('change')); });"
                            + " Array.from(document.querySelectorAll('button')).filter(b => b.innerText == 'Next')[0].click();"
                            + " var t = setInterval(function() { if (document.body.innerText.indexOf('Loading metadata') < 0"
                            + " && document.body.innerText.indexOf('Name') >= 0) { clearInterval(t);"
                            + " Array.from(document.querySelectorAll('button')).filter(b => b.innerText == 'Save')[0].click(); } }, 500);",
                    "|The title could not be saved because of validation errors.|");
            assertTrue(page, page.contains("|Errors (1)|Package: Name|Value is required.|"));
            assertEquals(0, TitleSearchIT.sql("SELECT count(*) FROM pmm_title WHERE partner_id = ?", partner));
        } finally {
            TitleSearchIT.sql("DELETE FROM cms_content_class_partner WHERE id = ?", partner);
            TitleSearchIT.sql("DELETE FROM cms_content_class WHERE name = ?", contentClass.getName());
            TitleSearchIT.sql("DELETE FROM pmm_partner_user WHERE partner_id = ?", partner);
        }
    }

    /**
     * PC3: a new title made through Create with a content class whose fields are enabled (not
     * marked for batch) shows the fields that the specification nests (Title under Display Title,
     * Provider Id under Provider Identifier) and stores Name, Title, Provider and Provider Id.
     */
    @Test
    public void newTitleStoresItsNestedFields() throws Exception {
        long partner = TitleSearchIT.partner("pc3-fields");
        TitleSearchIT.sql("INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (?, ?, 'admin')", partner, partner);
        UIContentClass contentClass = contentClass("pc3-fields-" + partner, false, "Name", "Title", "Title/DisplayTitle",
                "Title/DisplayTitle/Value", "ProviderInfo", "ProviderInfo/Name", "ProviderInfo/Identifier", "ProviderInfo/Identifier/Id");
        TitleSearchIT.sql("INSERT INTO cms_content_class_partner (id, content_class_id, partner_id)"
                + " SELECT ?, id, ? FROM cms_content_class WHERE name = ?", partner, partner, contentClass.getName());
        try {
            // choose the partner and the class, Next; once the form is there, fill in its fields and Save
            String page = load("admin", "admin", "Content.Create", "|Next|",
                    "Array.from(document.querySelectorAll('select')).forEach(s => { for (var i = 0; i < s.options.length; i++)"
                            + " if (s.options[i].text.indexOf('pc3-fields') >= 0) s.selectedIndex = i; s.dispatchEvent(new Event('change')); });"
                            + " Array.from(document.querySelectorAll('button')).filter(b => b.innerText == 'Next')[0].click();"
                            + " var values = {'Name': 'pc3 fields', 'Title': 'pc3 shown', 'Provider': 'pc3 provider', 'Provider Id': 'pc3.fields'};"
                            + " var t = setInterval(function() { if (document.body.innerText.indexOf('Loading metadata') < 0"
                            + " && document.body.innerText.indexOf('Provider') >= 0) { clearInterval(t);"
                            + " document.querySelectorAll('.content-SimpleFieldGroup-fieldLabel').forEach(l => {"
                            + " var box = l.parentElement.nextElementSibling.querySelector('input');"
                            + " box.value = values[l.innerText]; box.dispatchEvent(new Event('change')); });"
                            + " Array.from(document.querySelectorAll('button')).filter(b => b.innerText == 'Save')[0].click(); } }, 500);",
                    "|The title was saved.|");
            assertEquals(page, 1, TitleSearchIT.sql("SELECT count(*) FROM pmm_title t JOIN mdm_metadata m ON m.document_id"
                    + " = t.document_id WHERE t.partner_id = ? AND m.document::text LIKE ? AND m.document::text LIKE ?"
                    + " AND m.document::text LIKE ? AND m.document::text LIKE ?", partner, "%<Name>pc3 fields</Name>%",
                    "%<Title><DisplayTitle><Value>pc3 shown</Value></DisplayTitle></Title>%",
                    "%<ProviderInfo>%<Name>pc3 provider</Name>%</ProviderInfo>%",
                    "%<ProviderInfo>%<Identifier><Id>pc3.fields</Id></Identifier>%</ProviderInfo>%"));
        } finally {
            TitleSearchIT.sql("DELETE FROM pmm_progress_item WHERE title_id IN (SELECT id FROM pmm_title WHERE partner_id = ?)", partner);
            TitleSearchIT.sql("DELETE FROM pmm_title_version_status WHERE title_id IN (SELECT id FROM pmm_title WHERE partner_id = ?)",
                    partner);
            TitleSearchIT.sql("DELETE FROM pmm_title WHERE partner_id = ?", partner);
            TitleSearchIT.sql("DELETE FROM cms_content_class_partner WHERE id = ?", partner);
            TitleSearchIT.sql("DELETE FROM cms_content_class WHERE name = ?", contentClass.getName());
            TitleSearchIT.sql("DELETE FROM pmm_partner_user WHERE partner_id = ?", partner);
        }
    }

    /**
     * PC10: a title opened on a tab that its view removes (the MSO overrides history of a title
     * that is no site copy) opens on its metadata tab, and the view's tabs are enabled again.
     */
    @Test
    public void aRemovedTabOfTheAnchorOpensTheMetadataTab() throws Exception {
        long partner = TitleSearchIT.partner("pc10-console");
        TitleSearchIT.sql("INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (?, ?, 'admin')", partner, partner);
        try {
            TitleManagerIT.startTheMetadataStore();
            long title = TitleManagerIT.title("pc10-" + partner);
            TitleSearchIT.sql("UPDATE pmm_title SET partner_id = ?, content_class_id = (SELECT min(id) FROM cms_content_class"
                    + " WHERE is_default) WHERE id = ?", partner, title);
            String page = load("admin", "admin", "Content.Search?Id=" + title + "&Tab=MSOOverridesHistory", "|metadata tab enabled|",
                    "return document.body.innerText + (Array.from(document.querySelectorAll('.gwt-TabBarItem')).some(t =>"
                            + " t.innerText.trim() == 'Metadata' && !t.classList.contains('gwt-TabBarItem-disabled')) ? '\\nmetadata tab enabled' : '')");
            assertTrue(page, page.contains("|metadata tab enabled|"));
        } finally {
            TitleSearchIT.sql("DELETE FROM pmm_partner_user WHERE partner_id = ?", partner);
        }
    }

    /**
     * PC3: a Name that passed the form's check on one Save is checked again on the next: a new
     * title saved with its Name, then saved again with the Name cleared, ends in the form's message.
     */
    @Test
    public void clearedNameIsRequiredOnTheNextSave() throws Exception {
        long partner = TitleSearchIT.partner("pc3-again");
        TitleSearchIT.sql("INSERT INTO pmm_partner_user (id, partner_id, user_name) VALUES (?, ?, 'admin')", partner, partner);
        UIContentClass contentClass = contentClass("pc3-again-" + partner, false, "Name");
        TitleSearchIT.sql("INSERT INTO cms_content_class_partner (id, content_class_id, partner_id)"
                + " SELECT ?, id, ? FROM cms_content_class WHERE name = ?", partner, partner, contentClass.getName());
        try {
            // choose the partner and the class, Next; type the Name and Save; once saved, clear it and Save again
            String page = load("admin", "admin", "Content.Create", "|Next|",
                    "Array.from(document.querySelectorAll('select')).forEach(s => { for (var i = 0; i < s.options.length; i++)"
                            + " if (s.options[i].text.indexOf('pc3-again') >= 0) s.selectedIndex = i; s.dispatchEvent(new Event('change')); });"
                            + " Array.from(document.querySelectorAll('button')).filter(b => b.innerText == 'Next')[0].click();"
                            + " var name = function(value) { document.querySelectorAll('.content-SimpleFieldGroup-fieldLabel').forEach(l => {"
                            + " var box = l.parentElement.nextElementSibling.querySelector('input'); box.value = value;"
                            + " box.dispatchEvent(new Event('change')); });"
                            + " Array.from(document.querySelectorAll('button')).filter(b => b.innerText == 'Save')[0].click(); };"
                            + " var t = setInterval(function() { if (document.body.innerText.indexOf('Loading metadata') < 0"
                            + " && document.body.innerText.indexOf('Name') >= 0) { clearInterval(t); name('pc3 again');"
                            + " var u = setInterval(function() { if (document.body.innerText.indexOf('The title was saved.') >= 0) {"
                            + " clearInterval(u); name(''); } }, 500); } }, 500);",
                    "|The title could not be saved because of validation errors.|");
            assertTrue(page, page.contains("|Errors (1)|Package: Name|Value is required.|"));
        } finally {
            TitleSearchIT.sql("DELETE FROM pmm_progress_item WHERE title_id IN (SELECT id FROM pmm_title WHERE partner_id = ?)", partner);
            TitleSearchIT.sql("DELETE FROM pmm_title_version_status WHERE title_id IN (SELECT id FROM pmm_title WHERE partner_id = ?)",
                    partner);
            TitleSearchIT.sql("DELETE FROM pmm_title WHERE partner_id = ?", partner);
            TitleSearchIT.sql("DELETE FROM cms_content_class_partner WHERE id = ?", partner);
            TitleSearchIT.sql("DELETE FROM cms_content_class WHERE name = ?", contentClass.getName());
            TitleSearchIT.sql("DELETE FROM pmm_partner_user WHERE partner_id = ?", partner);
        }
    }

    /** A package content class of the enabled fields (under /Fields/), marked for batch or not, saved by admin. */
    private static UIContentClass contentClass(String name, boolean batch, String... paths) throws Exception {
        UIContentClass contentClass = new UIContentClass();
        contentClass.setName(name);
        contentClass.setRootAsset(new UIContentClassAsset("PACKAGE"));
        for (String path : paths) {
            UIContentClassField field = new UIContentClassField("/Fields/" + path);
            field.setDisabled(false);
            field.setIncludeInBatch(batch);
            contentClass.getRootAsset().getFields().add(field);
        }
        ObjectRpcCall saved = ObjectRpcCall.admin(IContentClassViewService.RELATIVE_PATH, IContentClassViewService.class,
                "saveAndValidateContentClass", UIContentClass.class, contentClass);
        assertTrue(saved.toString(), saved.ok());
        return contentClass;
    }

    private static String load(String user, String password, String token, String expected) throws Exception {
        return load(user, password, token, null, null, expected);
    }

    /** As load, with the script that answers the page's text. */
    private static String load(String user, String password, String token, String expected, String text)
            throws Exception {
        return load(user, password, token, null, null, expected, text);
    }

    /** As load, running the action once the page shows the ready text. */
    private static String load(String user, String password, String token, String ready, String action,
            String expected) throws Exception {
        return load(user, password, token, ready, action, expected, "return document.body.innerText");
    }

    /**
     * Loads the console at the history token as the user, in a new headless Chromium driven by
     * chromedriver over the WebDriver protocol, and answers the page's text (its text runs
     * between bars) once it holds the expected text, or after a minute. Once the page holds the
     * text ready, the script (if any) runs in it once, as the user's clicks.
     */
    private static String load(String user, String password, String token, String ready, String action,
            String expected, String text) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path profile = Files.createTempDirectory("console-it");
        Process driver = new ProcessBuilder(chromedriver, "--port=" + port).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        String base = "http://127.0.0.1:" + port + "/session";
        try {
            String session = null;
            JsonArray args = new JsonArray();
            for (String arg : Arrays.asList("--headless", "--no-sandbox", "--disable-gpu", "--disable-quic",
                    "--no-first-run", "--disable-background-networking", "--disable-component-update",
                    "--disable-sync", "--user-data-dir=" + profile)) {
                args.add(arg);
            }
            JsonObject options = new JsonObject();
            options.addProperty("binary", chromium);
            options.add("args", args);
            JsonObject match = new JsonObject();
            match.add("goog:chromeOptions", options);
            JsonObject capabilities = new JsonObject();
            capabilities.add("alwaysMatch", match);
            JsonObject request = new JsonObject();
            request.add("capabilities", capabilities);
            for (int i = 0; session == null; i++) {
                try {
                    session = webDriver("POST", base, request).getAsJsonObject().get("sessionId").getAsString();
                } catch (IOException e) {
                    if (i == 50) {
                        throw e;
                    }
                    Thread.sleep(200);
                }
            }
            try {
                JsonObject url = new JsonObject();
                url.addProperty("url", "http://" + user + ":" + password + "@127.0.0.1:" + PORT + "/cms/"
                        + (token.isEmpty() ? "" : "#" + token));
                webDriver("POST", base + "/" + session + "/url", url);
                JsonObject script = new JsonObject();
                script.addProperty("script", text);
                script.add("args", new JsonArray());
                String page = "";
                StringBuilder alerts = new StringBuilder();
                for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
                    String inner;
                    try {
                        JsonElement value = webDriver("POST", base + "/" + session + "/execute/sync", script);
                        // null while the page is between two documents, as after an alert
                        inner = value.isJsonNull() ? "" : value.getAsString();
                    } catch (IOException e) {
                        // an alert of the page: the driver dismisses it and tells its text
                        if (!e.getMessage().contains("unexpected alert open")) {
                            throw e;
                        }
                        alerts.append("alert: ").append(e.getMessage().replaceAll("(?s).*Alert text : ([^}]*)}.*", "$1"))
                                .append('|');
                        continue;
                    }
                    StringBuilder runs = new StringBuilder("|").append(alerts);
                    for (String run : inner.split("[\\t\\n\\r\\u00a0]+")) {
                        if (!run.trim().isEmpty()) {
                            runs.append(run.trim()).append('|');
                        }
                    }
                    page = runs.toString();
                    if (action != null && page.contains(ready)) {
                        JsonObject click = new JsonObject();
                        click.addProperty("script", action);
                        click.add("args", new JsonArray());
                        webDriver("POST", base + "/" + session + "/execute/sync", click);
                        action = null;
                        continue;
                    }
                    if (page.contains(expected)) {
                        Thread.sleep(1000); // what the same answers fill in beside it
                        return page;
                    }
                    Thread.sleep(500);
                }
                return page;
            } finally {
                webDriver("DELETE", base + "/" + session, null);
            }
        } finally {
            driver.destroy();
            driver.waitFor(10, TimeUnit.SECONDS);
            try (Stream<Path> files = Files.walk(profile)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /** One WebDriver call; answers its "value". */
    private static JsonElement webDriver(String method, String url, JsonObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(120000);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400) {
                throw new IOException(method + " " + url + ": " + status + " " + answer);
            }
            return JsonParser.parseString(answer).getAsJsonObject().get("value");
        }
    }
}
