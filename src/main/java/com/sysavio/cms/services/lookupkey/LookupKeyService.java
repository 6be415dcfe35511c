package com.sysavio.cms.services.lookupkey;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.util.EndpointsAuthorizationUtil;
import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.content.lookupkey.service.ILookupKeyManager;
import com.sysavio.content.lookupkey.service.LookupKeyDeleteException;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * This controller handles the lookup key management requests
 */

public class LookupKeyService implements ILookupKeyService {
	private static final String NO_CACHE = "NO-CACHE";

	private ITitleManager titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);

	private ILookupKeyManager lookupkeyManager = ServiceRegistry.getDefault().lookup(ILookupKeyManager.class);
	public static final String LOOKUPKEY_VIEW = "LookupKeyManagement_View";
	public static final String LOOKUPKEY_CREATE = "LookupKeyManagement_Create";
	private static final String LOOKUPKEY_DELETE = "LookupKeyManagement_Delete";
	/**
	 * Id of the default lookup key, which can't be deleted.
	 */
	private static final Long DEFAULT = 1L;

	@Override
	@Transactional
	public Response get(HttpServletRequest servletRequest, Long lookupKeyId, Request request) {
		Response.ResponseBuilder builder = null;
		// A non-null builder from the check is returned as is; null means the caller may proceed.
		builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, LOOKUPKEY_VIEW);
		if (builder != null) {
			return builder.build();
		}
		LookupKey lk = lookupkeyManager.get(lookupKeyId);

		builder = Response.ok(lk).type(MediaType.APPLICATION_JSON);

		return builder.build();

	}

	@Override
	@Transactional
	public Response create(HttpServletRequest servletRequest, Request request) {
		Response.ResponseBuilder builder = null;
		builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, LOOKUPKEY_CREATE);
		if (builder != null) {
			return builder.build();
		}
		String lookupkeyName = "";
		String lookupKeyDescription = "";
		// A set, so duplicate asset types in the request collapse to one.
		Set<String> assetTypes = new HashSet<String>();
		try {
			String jsonRequest = "";
			jsonRequest = convertStreamToString(servletRequest.getInputStream());
			JSONObject jo = new JSONObject(jsonRequest);
			// The body must wrap the key under "LookupKey"; name, description and assetTypes are
			// all required, and a missing one throws.
			jo = jo.getJSONObject("LookupKey");
			lookupkeyName = jo.getString("name");
			lookupKeyDescription = jo.getString("description");

			JSONArray ar = jo.getJSONArray("assetTypes");
			for (int i = 0; i < ar.length(); i++) {
				assetTypes.add(ar.getString(i));
			}
			LookupKey lk = new LookupKey();
			lk.setName(lookupkeyName);
			lk.setDescription(lookupKeyDescription);
			lk.setAssetTypes(assetTypes);
			lookupkeyManager.save(lk);
			builder = Response.ok(lk).type(MediaType.APPLICATION_JSON);

		} catch (Exception e) {
			// Any parse, validation or save failure becomes 400 with the exception message as the
			// body.
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(e.getLocalizedMessage());
		}
		return builder.build();
	}

	private String convertStreamToString(InputStream is) {
		@SuppressWarnings("resource")
		java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";

	}

	@Override
	@Transactional
	public Response delete(HttpServletRequest servletRequest, Long lookupKeyId, Request request) {

		Response.ResponseBuilder builder = null;
		builder = EndpointsAuthorizationUtil.authorizePermissions(servletRequest, builder, LOOKUPKEY_DELETE);
		if (builder != null) {
			return builder.build();
		}

		try {
			// A null id throws here and is reported as 400 like any other failure.
			if (lookupKeyId.equals(DEFAULT))
				throw new LookupKeyDeleteException("Default LookupKey Can't be deleted.");

			String lookupKeyName = lookupkeyManager.get(lookupKeyId).getName();
			String field = "*FILE/CustomFields/LookupKey";
			Set<String> fields = new HashSet<>();
			fields.add(field);

			// Titles reference a lookup key by name in this custom field, so any match across the
			// cluster blocks the delete.
			boolean isAssociated = titleManager.getClusterWideSearchCount(fields, lookupKeyName) > 0 ? true : false;
			if (isAssociated)
				throw new LookupKeyDeleteException("Could not delete Lookup Key " + lookupKeyName
						+ ". Disassociate the Lookup Key from Content, and then delete.");

			lookupkeyManager.delete(lookupKeyId);
			builder = Response.ok("", MediaType.TEXT_PLAIN).header("Cache-Control", NO_CACHE);

		} catch (Exception e) {
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(e.getLocalizedMessage());
		}

		return builder.build();

	}

}
