/*
 * Exposes view, create and delete for lookup keys over JAX-RS, and each call is transactional.
 * Every method first runs a permission check and stops with that check's response if one is
 * returned. Create parses a JSON body into a new entity and saves it. Delete refuses the default
 * key and any key whose name is still used by content. Failures in create and delete become 400
 * responses carrying the exception message.
 */
package com.sysavio.cms.services.lookupkey;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.content.lookupkey.service.ILookupKeyManager;
import com.sysavio.content.lookupkey.service.LookupKeyDeleteException;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class LookupKeyService implements ILookupKeyService
{

    // This string is used for creating the HTTP cache control header
    private static final String NO_CACHE = "NO-CACHE";
    /**
     * Both managers are resolved from the service registry when the instance is built, not on each
     * request.
     */
    private ITitleManager titleManager = (ITitleManager) ServiceRegistry.getDefault().lookup(ITitleManager.class);
    private ILookupKeyManager lookupkeyManager = (ILookupKeyManager) ServiceRegistry.getDefault().lookup(ILookupKeyManager.class);
    public static final String LOOKUPKEY_VIEW = "LookupKeyManagement_View";
    public static final String LOOKUPKEY_CREATE = "LookupKeyManagement_Create";
    private static final String LOOKUPKEY_DELETE = "LookupKeyManagement_Delete";
    /**
     * Id of the default lookup key, which delete always refuses.
     */
    private static final Long DEFAULT = 1L;

    @Override
    @Transactional
    public Response get(final HttpServletRequest servletRequest, final Long lookupKeyId, final Request request)
    {
        Response.ResponseBuilder builder = null;
        // A non-null builder means the check produced its own response, which is returned as is. A
        // null builder lets the request proceed.
        builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, LOOKUPKEY_VIEW);
        if (builder != null)
            return builder.build();

        final LookupKey lk = lookupkeyManager.get(lookupKeyId);
        // No exception handling here, unlike create and delete, so failures surface to the
        // container.
        builder = Response.ok(lk).type(MediaType.APPLICATION_JSON);
        return builder.build();
    }

    @Override
    @Transactional
    public Response create(final HttpServletRequest servletRequest, final Request request)
    {
        Response.ResponseBuilder builder = null;
        builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, LOOKUPKEY_CREATE);
        if (builder != null)
            return builder.build();
        String lookupkeyName = "";
        String lookupKeyDescription = "";
        Set assetTypes = new HashSet();
        try
        {
            String jsonRequest;
            try (Scanner scanner = new Scanner(servletRequest.getInputStream()))
            {
                // The "\\A" delimiter makes the whole stream one token. An empty body becomes an
                // empty string, which fails to parse and ends in the 400 branch.
                jsonRequest = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
            // Expected shape:
            // {"LookupKey":{"name":"...","description":"...","assetTypes":["...",...]}}. Any
            // missing key throws and gives 400.
            JSONObject jo = new JSONObject(jsonRequest);
            jo = jo.getJSONObject("LookupKey");
            lookupkeyName = jo.getString("name");
            lookupKeyDescription = jo.getString("description");
            JSONArray ar = jo.getJSONArray("assetTypes");
            for (int i = 0; i < ar.length(); i++)
            {
                // A set collapses duplicates, so ["A","A","B"] is stored as {A,B}.
                assetTypes.add(ar.getString(i));
            }
            // Add a new LookupKey.
            final LookupKey lk = new LookupKey();
            lk.setName(lookupkeyName);
            lk.setDescription(lookupKeyDescription);
            lk.setAssetTypes(assetTypes);
            // The saved entity is echoed back as JSON.
            lookupkeyManager.save(lk);
            builder = Response.ok(lk).type(MediaType.APPLICATION_JSON);
        }
        catch (Exception e)
        {
            // Parse errors and save errors alike map to 400, with the exception's message as the
            // body.
            builder = Response.status(Response.Status.BAD_REQUEST);
            builder.entity(e.getLocalizedMessage());
        }
        return builder.build();
    }

    @Override
    @Transactional
    public Response delete(final HttpServletRequest servletRequest, final Long lookupKeyId, final Request request)
    {
        Response.ResponseBuilder builder = null;
        builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, LOOKUPKEY_DELETE);
        if (builder != null)
            return builder.build();

        try
        {
            // Checked before any lookup, so id 1 is rejected even before the manager is consulted.
            if (lookupKeyId.equals(DEFAULT))
            {
                throw new LookupKeyDeleteException("Default LookupKey Can't be deleted.");
            }
            final String lookupKeyName = lookupkeyManager.get(lookupKeyId).getName();
            String field = "*FILE/CustomFields/LookupKey";
            final Set fields = new HashSet();
            fields.add(field);
            // Counts titles across the cluster whose LookupKey custom field holds this key's name.
            // A count of 1 or more blocks deletion.
            final boolean isAssociated = titleManager.getClusterWideSearchCount(fields, lookupKeyName) > 0;
            if (isAssociated)
            {
                throw new LookupKeyDeleteException(
                        new StringBuilder().append("Could not delete Lookup Key ").append(lookupKeyName)
                                .append(". Disassociate the Lookup Key from Content, and then delete.")
                                .toString());
            }
            lookupkeyManager.delete(lookupKeyId);
            // Success returns an empty plain-text body with no-cache.
            builder = Response.ok("", MediaType.TEXT_PLAIN).header("Cache-Control", NO_CACHE);
        }
        catch (Exception e)
        {
            builder = Response.status(Response.Status.BAD_REQUEST);
            builder.entity(e.getLocalizedMessage());
        }
        return builder.build();
    }
}
