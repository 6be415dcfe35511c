package com.ericsson.contractManagerRest;
import com.ericsson.ejb.ContractContacts;
import com.ericsson.ejb.ContractDocuments;
import com.ericsson.ejb.CopyHolderContacts;
import com.ericsson.ejb.CopyHolderDocuments;
import com.ericsson.ejb.DealContacts;
import com.ericsson.ejb.DealDocuments;
import com.ericsson.ejb.Field;
import com.ericsson.ejb.LicenseDocuments;
import com.ericsson.service.ICMLicenseManager;
import com.ericsson.service.IContractContactsManager;
import com.ericsson.service.IContractDocumentsManager;
import com.ericsson.service.IContractManager;
import com.ericsson.service.ICopyHolderContactsManager;
import com.ericsson.service.ICopyHolderDocumentsManager;
import com.ericsson.service.ICopyrightHolderManager;
import com.ericsson.service.IDealContactsManager;
import com.ericsson.service.IDealDocumentsManager;
import com.ericsson.service.IDealManager;
import com.ericsson.service.IFieldManager;
import com.ericsson.service.ILicenseDocumentsManager;
import com.sysavio.neptune.util.InjectionUtil;
import java.util.Date;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * JAX-RS resource that reads the URI to pick an entity type and id, looks up the matching local
 * manager through JNDI and returns the entity converted for the response. Lookups that find
 * nothing answer 404.
 */
public class ContractManagerResourceBean implements ContractManagerResource {

	private static final Logger log = Logger.getLogger(ContractManagerResourceBean.class.getName());

	/**
	 * One value per path shape: an entity alone or an entity with a document, contact or
	 * customfield subgroup. The value names are matched in the switch in getResource, so they are
	 * used exactly as written.
	 */
	private enum ResourceType {
		COPYRIGHT_HOLDER, COPYRIGHT_HOLDER_DOCUMENT, COPYRIGHT_HOLDER_CONTACT, COPYRIGHT_HOLDER_CUSTOM_FIELD, CONTRACT, CONTRACT_DOCUMENT, CONTRACT_CONTACT, CONTRACT_CUSTOM_FIELD, DEAL, DEAL_DOCUMENT, DEAL_CONTACT, DEAL_CUSTOM_FIELD, LICENSE, LICENSE_DOCUMENT, LICENSE_CUSTOM_FILED
	};

	/**
	 * Tells the shared document and contact converters which parent entity the item belongs to.
	 */
	private enum Type {
		COPYRIGHT_HOLDER, CONTRACT, DEAL, LICENSE, ASSET_ENHANCEMENT, DISTRIBUTION, PRICING, STORAGE_METADATA, CUSTOM_FIELD
	};

	@Override
	public Response getResource(String id, String sent, Date lastModified, Request request, UriInfo uriInfo,
			SecurityContext sec) {
		ResponseBuilder builder = null;
		Errors eResponse = new Errors();
		// A null type means the path matched no known entity or subgroup, so it is rejected before
		// any id parsing or lookup.
		ResourceType resourceType = getResouceType(uriInfo);

		if (resourceType == null) {
			return getInvalidPathResponse(
					"Invalid resource type. The correct entity can be: copyrightholder , contract, deal and"
							+ " license. The available sub group can be : document, contact and customfield");
		}

		long resourceId = getResourceId(uriInfo);
		// An id of 0 is taken to mean "no id", so it is answered with 400 and never looked up.
		if (resourceId == 0) {
			return getInvalidPathResponse("Can not get the request id. ");
		}

		try {
			// One naming context is created per request and passed to whichever lookup helper the
			// switch picks.
			final InitialContext ctx = new InitialContext();
			switch (resourceType) {
			case COPYRIGHT_HOLDER:
				builder = getCopyrightHolderById(ctx, resourceId);
				break;
			case COPYRIGHT_HOLDER_DOCUMENT:
				builder = getCopyrightHolderDocumentById(ctx, resourceId);
				break;
			case COPYRIGHT_HOLDER_CONTACT:
				builder = getCopyrightHolderContactById(ctx, resourceId);
				break;
			// All four custom-field paths use the same field lookup by id. The parent segment of
			// the path only selects this branch and is not compared with the field.
			case COPYRIGHT_HOLDER_CUSTOM_FIELD:
			case CONTRACT_CUSTOM_FIELD:
			case DEAL_CUSTOM_FIELD:
			case LICENSE_CUSTOM_FILED:
				builder = getCustomFieldById(ctx, resourceId);
				break;
			case CONTRACT:
				builder = getContractById(ctx, resourceId);
				break;
			case CONTRACT_DOCUMENT:
				builder = getContractDocumentById(ctx, resourceId);
				break;
			case CONTRACT_CONTACT:
				builder = getContractContactById(ctx, resourceId);
				break;
			case DEAL:
				builder = getDealById(ctx, resourceId);
				break;
			case DEAL_DOCUMENT:
				builder = getDealDocumentById(ctx, resourceId);
				break;
			case DEAL_CONTACT:
				builder = getDealContactById(ctx, resourceId);
				break;
			case LICENSE:
				builder = getLicenseById(ctx, resourceId);
				break;
			case LICENSE_DOCUMENT:
				builder = getLicenseDocumentById(ctx, resourceId);
				break;
			// Every ResourceType value has its own case above. A new value needs a case too,
			// because builder is only assigned in the cases.
			default:
				break;
			}
		} catch (NamingException e) {
			// A JNDI failure in any helper lands here and is reported as 500 with the exception
			// details.
			builder = builderResponse("Naming Exception", e, builder, eResponse,
					Response.Status.INTERNAL_SERVER_ERROR);
			return builder.build();
		}
		return builder.build();

	}

	/**
	 * The helpers below share one pattern: resolve the manager by its JNDI name, answer 404 when
	 * findById gives null, otherwise answer 200 with the converted entity.
	 */
	private ResponseBuilder getLicenseDocumentById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		ILicenseDocumentsManager cmLicenseDocumentsManager = InjectionUtil.injectInstance(
				"cms/LicenseDocumentsManager/local", ILicenseDocumentsManager.class, ctx);
		LicenseDocuments document = cmLicenseDocumentsManager.findById(resourceId);
		if (document == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			builder = Response.ok(convertDocument(document, Type.LICENSE));
			return builder;
		}
	}

	/**
	 * Unlike the document and contact helpers, the conversion can fail here. That failure is
	 * turned into a 500 response rather than being thrown.
	 */
	private ResponseBuilder getLicenseById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder = null;
		Errors eResponse = new Errors();
		ICMLicenseManager cmLicenseManager = InjectionUtil.injectInstance("cms/CMLicenseManager/local",
				ICMLicenseManager.class, ctx);
		com.ericsson.ejb.License license = cmLicenseManager.getFullLicenseForIngest(resourceId);
		if (license == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			try {
				builder = Response.ok(convertLicense(null, license));
				return builder;
			} catch (DatatypeConfigurationException e) {
				String errorMsg = String.format("Internal Server error during convert %s.", "License");
				builder = builderResponse(errorMsg, e, builder, eResponse, Response.Status.INTERNAL_SERVER_ERROR);
				return builder;
			}
		}
	}

	private ResponseBuilder getDealContactById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		IDealContactsManager dealContactManager = InjectionUtil.injectInstance("cms/DealContactsManager/local",
				IDealContactsManager.class, ctx);
		DealContacts contact = dealContactManager.findById(resourceId);
		if (contact == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			builder = Response.ok(convertContact(contact, Type.DEAL));
			return builder;
		}

	}

	private ResponseBuilder getDealDocumentById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		IDealDocumentsManager cmDealDocumentsManager = InjectionUtil.injectInstance("cms/DealDocumentsManager/local",
				IDealDocumentsManager.class, ctx);
		DealDocuments document = cmDealDocumentsManager.findById(resourceId);
		if (document == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			builder = Response.ok(convertDocument(document, Type.DEAL));
			return builder;
		}

	}

	/**
	 * Same 404, 200 and 500 handling as getLicenseById, applied to deals.
	 */
	private ResponseBuilder getDealById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder = null;
		Errors eResponse = new Errors();
		IDealManager cmDealManager = InjectionUtil.injectInstance("cms/DealManager/local",
				IDealManager.class, ctx);
		com.ericsson.ejb.Deal deal = cmDealManager.getFullDealById(resourceId);
		if (deal == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			try {
				builder = Response.ok(convertDeal(null, deal));
				return builder;
			} catch (DatatypeConfigurationException e) {
				String errorMsg = String.format("Internal Server error during convert %s.", "Deal");
				builder = builderResponse(errorMsg, e, builder, eResponse, Response.Status.INTERNAL_SERVER_ERROR);
				return builder;
			}
		}
	}

	private ResponseBuilder getContractContactById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		IContractContactsManager contractContactManager = InjectionUtil.injectInstance(
				"cms/ContractContactsManager/local", IContractContactsManager.class, ctx);
		ContractContacts contact = contractContactManager.findById(resourceId);
		if (contact == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			builder = Response.ok(convertContact(contact, Type.CONTRACT));
			return builder;
		}
	}

	private ResponseBuilder getContractDocumentById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		IContractDocumentsManager cmContractDocumentsManager = InjectionUtil.injectInstance(
				"cms/ContractDocumentsManager/local", IContractDocumentsManager.class, ctx);
		ContractDocuments document = cmContractDocumentsManager.findById(resourceId);
		if (document == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			builder = Response.ok(convertDocument(document, Type.CONTRACT));
			return builder;
		}

	}

	/**
	 * Same 404, 200 and 500 handling as getLicenseById, applied to contracts.
	 */
	private ResponseBuilder getContractById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder = null;
		Errors eResponse = new Errors();
		IContractManager cmContractManager = InjectionUtil.injectInstance("cms/ContractManager/local", IContractManager.class, ctx);
		com.ericsson.ejb.Contract contract = cmContractManager.getFullContractById(resourceId);
		if (contract == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			try {
				builder = Response.ok(convertContract(null, contract));
				return builder;
			} catch (DatatypeConfigurationException e) {
				String errorMsg = String.format("Internal Server error during convert %s.", "Contract");
				builder = builderResponse(errorMsg, e, builder, eResponse, Response.Status.INTERNAL_SERVER_ERROR);
				return builder;
			}
		}

	}

	/**
	 * Custom fields have three outcomes: 404 when missing, 400 for dropdown fields, and 200 with
	 * the converted field otherwise.
	 */
	private ResponseBuilder getCustomFieldById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		Errors eResponse = new Errors();
		IFieldManager fieldManager = InjectionUtil.injectInstance("cms/FieldManager/local", IFieldManager.class,
				ctx);
		Field field = fieldManager.findById(resourceId);
		if (field == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else if (field.getDropdown()) {
			eResponse.getError().add("DropDown customfields are not supported.");
			builder = Response.status(Response.Status.BAD_REQUEST);
			builder.entity(eResponse);
			return builder;
		}
		CustomField customField = convertCustomField(field);
		builder = Response.ok(customField);
		return builder;
	}

	private ResponseBuilder getCopyrightHolderContactById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		ICopyHolderContactsManager copyHolderContactManager = InjectionUtil.injectInstance(
				"cms/CopyHolderContactsManager/local", ICopyHolderContactsManager.class, ctx);
		CopyHolderContacts contact = copyHolderContactManager.findById(resourceId);
		if (contact == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			builder = Response.ok(convertContact(contact, Type.COPYRIGHT_HOLDER));
			return builder;
		}

	}

	private ResponseBuilder getCopyrightHolderDocumentById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		ICopyHolderDocumentsManager cmCopyHolderDocumentsManager = InjectionUtil.injectInstance(
				"cms/CopyHolderDocumentsManager/local", ICopyHolderDocumentsManager.class, ctx);
		CopyHolderDocuments document = cmCopyHolderDocumentsManager.findById(resourceId);
		if (document == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			builder = Response.ok(convertDocument(document, Type.COPYRIGHT_HOLDER));
			return builder;
		}

	}

	/**
	 * The manager's method name is used as declared; it returns null for an unknown id, which
	 * becomes 404.
	 */
	private ResponseBuilder getCopyrightHolderById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder;
		ICopyrightHolderManager cmCopyrightHolderManager = InjectionUtil.injectInstance(
				"cms/CopyrightHolderManager/local", ICopyrightHolderManager.class, ctx);
		com.ericsson.ejb.CopyrightHolder copyright = cmCopyrightHolderManager.getFullCopyritghHolderForXml(resourceId);
		if (copyright == null) {
			builder = Response.status(Response.Status.NOT_FOUND);
			return builder;
		} else {
			builder = Response.ok(convertCopyright(null, copyright));
			return builder;
		}

	}

	/**
	 * The error body always carries two entries, the generic path message first and then the
	 * specific reason.
	 */
	private Response getInvalidPathResponse(String subError) {
		Errors eResponse = new Errors();
		eResponse.getError().add("Invalid request. Check if the path is correct.");
		eResponse.getError().add(subError);
		ResponseBuilder builder = Response.status(Response.Status.BAD_REQUEST);
		builder.entity(eResponse);
		return builder.build();
	}

	/**
	 * The remove helpers each run in their own Hibernate transaction. The entity is looked up and
	 * removed, and the transaction commits only after the removal call returns.
	 */
	private ResponseBuilder removeCopyrightHolderContactById(final InitialContext ctx, long resourceId)
			throws NamingException {
		ResponseBuilder builder = null;
		Errors eResponse = new Errors();
		Session session = beginSessionTransaction();
		// Without a session nothing can be removed, so the helper stops here with 500.
		if (session == null) {
			eResponse.getError().add("can not start session transaction.");
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			return builder;
		}
		try {
			ICopyHolderContactsManager copyHolderContactManager = InjectionUtil.injectInstance(
					"cms/CopyHolderContactsManager/local", ICopyHolderContactsManager.class);
			CopyHolderContacts contact = copyHolderContactManager.findById(resourceId);
			if (contact == null) {
				builder = Response.status(Response.Status.NOT_FOUND);
			} else {
				copyHolderContactManager.remove(contact);
				session.getTransaction().commit();
				builder = Response.ok();
			}
		} catch (Exception e) {
			builder = builderResponse("Exception", e, builder, eResponse, Response.Status.INTERNAL_SERVER_ERROR);
			session.getTransaction().rollback();
		} finally {
			// The session is closed on every path once it has been opened, whether the outcome was
			// found, not found or failed.
			session.close();
		}
		return builder;
	}

	/**
	 * Same transaction, not-found and rollback handling as removeCopyrightHolderContactById,
	 * applied to documents.
	 */
	private ResponseBuilder removeCopyrightHolderDocumentById(final InitialContext ctx, long resourceId)
			throws NamingException {
		ResponseBuilder builder = null;
		Errors eResponse = new Errors();
		Session session = beginSessionTransaction();
		if (session == null) {
			eResponse.getError().add("can not start session transaction.");
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			return builder;
		}
		try {
			ICopyHolderDocumentsManager cmCopyHolderDocumentsManager = InjectionUtil.injectInstance(
					"cms/CopyHolderDocumentsManager/local", ICopyHolderDocumentsManager.class);
			CopyHolderDocuments document = cmCopyHolderDocumentsManager.findById(resourceId);
			if (document == null) {
				builder = Response.status(Response.Status.NOT_FOUND);
			} else {
				cmCopyHolderDocumentsManager.remove(document);
				session.getTransaction().commit();
				builder = Response.ok();
			}
		} catch (Exception e) {
			builder = builderResponse("Exception", e, builder, eResponse, Response.Status.INTERNAL_SERVER_ERROR);
			session.getTransaction().rollback();
		} finally {
			session.close();
		}
		return builder;
	}

	private ResponseBuilder removeCopyrightHolderById(final InitialContext ctx, long resourceId) throws NamingException {
		ResponseBuilder builder = null;
		Errors eResponse = new Errors();
		Session session = beginSessionTransaction();
		if (session == null) {
			eResponse.getError().add("can not start session transaction.");
			builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
			return builder;
		}
		try {
			ICopyrightHolderManager cmCopyrightHolderManager = InjectionUtil.injectInstance(
					"cms/CopyrightHolderManager/local", ICopyrightHolderManager.class);
			com.ericsson.ejb.CopyrightHolder copyright = cmCopyrightHolderManager.findById(resourceId);
			if (copyright == null) {
				builder = Response.status(Response.Status.NOT_FOUND);
			} else {
				cmCopyrightHolderManager.remove(copyright);
				session.getTransaction().commit();
				builder = Response.ok();
			}
		} catch (Exception e) {
			builder = builderResponse("Exception", e, builder, eResponse, Response.Status.INTERNAL_SERVER_ERROR);
			session.getTransaction().rollback();
		} finally {
			session.close();
		}
		return builder;
	}

	/**
	 * This returns null instead of throwing when the transaction cannot begin, so every caller
	 * must check for null before using the session.
	 */
	private Session beginSessionTransaction() {
		Session session = getCurrentSession();
		try {
			session.beginTransaction();
			return session;
		} catch (HibernateException e2) {
			log.error("can not get hibernate session", e2);
			return null;
		}
	}


}
