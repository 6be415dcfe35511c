/*
 * Drives the content configuration RPC services as the admin through ObjectRpcCall and RpcCall,
 * checking response bodies for quoted values. One test walks a table of six standard-field
 * services: each row names the service interface, its add method and value, its list method, its
 * delete method and the delete argument. A second test sends a blank genre and expects an
 * exception response. A third saves a custom-field group and reads it back through the asset tree
 * and the field check. The all helper lists a service's entries and returns the raw body for those
 * searches.
 */
package com.sysavio.cms.portal.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.sysavio.cms.portal.content.client.customfield.model.UICustomField;
import com.sysavio.cms.portal.content.client.customfield.model.UICustomFieldGroup;
import com.sysavio.cms.portal.content.client.customfield.rpc.ICustomFieldViewService;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiAppType;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiContentAdvisory;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiGenre;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiProduct;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiRating;
import com.sysavio.cms.portal.content.client.metadataconfig.model.UiStudio;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiAppTypeConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiContentAdvisoryConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiGenreConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiProductConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiRatingConfigService;
import com.sysavio.cms.portal.content.client.metadataconfig.service.UiStudioConfigService;
import com.sysavio.neptune.server.dispatcher.ObjectRpcCall;
import com.sysavio.neptune.server.dispatcher.RpcCall;

/**
 * The content configuration screens' RPC services through the console's dispatcher. PC7: each
 * standard-field list (app type, content advisory, genre, product, rating, studio) takes an entry,
 * lists it and deletes it; a blank key is refused.
 * PC6: a custom-field group saved on the package asset shows in the administration tree, and the
 * field check finds the stored field.
 */
public class ContentConfigurationRpcIT {

    /**
     * Each metadata service's path is this prefix plus the interface's simple name.
     */
    private static final String METADATA = "service/content/metadataconfig/";

    @Test
    public void standardFieldListsAddListAndDelete() throws Exception {
        // nanoTime makes the key unique, so the list checks see only this run's entry.
        String key = "it" + System.nanoTime();
        UiAppType appType = new UiAppType();
        appType.setAppType(key);
        UiContentAdvisory advisory = new UiContentAdvisory();
        advisory.setContentAdvisory(key);
        UiGenre genre = new UiGenre();
        genre.setGenre(key);
        UiProduct product = new UiProduct();
        product.setProductCode(key);
        UiRating rating = new UiRating();
        rating.setRating(key);
        // A rating also needs a system; the same MPAA value is paired with the key in the delete
        // map below.
        rating.setRatingSystem("MPAA");
        UiStudio studio = new UiStudio();
        studio.setDisplayName(key);
        // Copied into an ArrayList, so the argument is a plain java.util.ArrayList rather than the
        // fixed-size view that Arrays.asList returns.
        List<String> keys = new ArrayList<String>(Arrays.asList(key));
        // Ratings are deleted by a map from rating to rating system, and the other lists by a list
        // of keys.
        Map<String, String> ratings = new HashMap<String, String>();
        ratings.put(key, "MPAA");
        // Row layout: service interface, add method, value to add, list method, delete method,
        // delete argument.
        Object[][] lists = {
                {UiAppTypeConfigService.class, "updateAppType", appType, "getAllAppTypes", "deleteAppType", keys},
                {UiContentAdvisoryConfigService.class, "updateContentAdvisory", advisory, "getAllContentAdvisories",
                        "deleteContentAdvsory", keys},
                {UiGenreConfigService.class, "updateGenre", genre, "getAllGenre", "deleteGenre", keys},
                {UiProductConfigService.class, "updateProduct", product, "getAllProducts", "deleteProduct", keys},
                {UiRatingConfigService.class, "updateRating", rating, "getAllRatings", "deleteRating", ratings},
                {UiStudioConfigService.class, "updateStudio", studio, "getAllStudios", "deleteStuido", keys}};
        for (Object[] list : lists) {
            Class<?> service = (Class<?>) list[0];
            String path = METADATA + service.getSimpleName();
            // The value's own class is sent as the add method's parameter type.
            ObjectRpcCall added = ObjectRpcCall.admin(path, service, (String) list[1], list[2].getClass(), list[2]);
            // A successful add must also echo the key in its response.
            assertTrue(added.toString(), added.ok() && added.body.contains("\"" + key + "\""));
            assertTrue(service.getSimpleName(), all(path, service, (String) list[3]).contains("\"" + key + "\""));
            // The parameter type is chosen from the argument: Map for the rating row, List for the
            // other five.
            ObjectRpcCall deleted = ObjectRpcCall.admin(path, service, (String) list[4],
                    list[5] instanceof Map ? Map.class : List.class, list[5]);
            assertTrue(deleted.toString(), deleted.ok());
            // After the delete, the key must no longer appear in the listing.
            assertFalse(service.getSimpleName(), all(path, service, (String) list[3]).contains("\"" + key + "\""));
        }
    }

    @Test
    public void aBlankKeyIsRefused() throws Exception {
        String path = METADATA + "UiGenreConfigService";
        UiGenre blank = new UiGenre();
        // A single space is blank but not empty, so it tests the blank check rather than a null or
        // empty check.
        blank.setGenre(" ");
        ObjectRpcCall refused = ObjectRpcCall.admin(path, UiGenreConfigService.class, "updateGenre", UiGenre.class, blank);
        // The refusal ("Genre cannot be empty") reaches the console as the method declares it.
        assertTrue(refused.toString(), refused.body.startsWith("//EX") && refused.body.contains("Genre cannot be empty"));
        // The listing must not hold a quoted single space, which shows the refused genre was not
        // stored.
        assertFalse(all(path, UiGenreConfigService.class, "getAllGenre").contains("\" \""));
    }

    @Test
    public void aSavedCustomFieldGroupShowsInTheTree() throws Exception {
        String name = "cf" + System.nanoTime();
        UICustomFieldGroup group = new UICustomFieldGroup();
        group.setId(0L);
        group.setAssetPath("PACKAGE");
        group.setName(name + "Group");
        group.setDisplayName(name + " group");
        UICustomField field = new UICustomField();
        field.setId(0L);
        field.setName(name);
        field.setDisplayName(name + " field");
        field.setDataType("String");
        field.setGroup(group);
        // The field points to its group and the group lists the field, so both directions are set
        // before saving.
        group.getFieldList().add(field);
        // This service's path comes from the interface's RELATIVE_PATH constant, not from the
        // metadata prefix.
        String path = ICustomFieldViewService.RELATIVE_PATH;
        ObjectRpcCall saved = ObjectRpcCall.admin(path, ICustomFieldViewService.class, "saveGroups", List.class,
                new ArrayList<UICustomFieldGroup>(Arrays.asList(group)));
        assertTrue(saved.toString(), saved.ok());
        RpcCall tree = RpcCall.admin(path, ICustomFieldViewService.class.getName(), "getUIAssetTree");
        assertTrue(tree.body, tree.ok() && tree.body.contains("\"" + name + " group\"") && tree.body.contains("\"" + name + "\""));
        // The arguments are the field's name and display name, the asset path and the group's
        // display name, all as set above.
        RpcCall stored = RpcCall.admin(path, ICustomFieldViewService.class.getName(), "isValidField", name,
                name + " field", "PACKAGE", name + " group");
        // A successful response whose first value is 1 is taken as the stored field being found.
        assertTrue(stored.body, stored.body.startsWith("//OK[1,"));
    }

    /**
     * Calls the list method with a null String and a null Boolean, fails on an unsuccessful
     * response, and returns the body for the quoted-key searches.
     */
    private static String all(String path, Class<?> service, String method) throws Exception {
        ObjectRpcCall listed = ObjectRpcCall.admin(path, service, method, String.class, null, Boolean.class, null);
        assertTrue(listed.toString(), listed.ok());
        return listed.body;
    }
}
