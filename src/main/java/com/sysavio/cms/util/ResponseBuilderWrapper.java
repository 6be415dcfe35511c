package com.sysavio.cms.util;

import javax.ws.rs.core.Response;

/**
 * Holds the response builder of a REST call, so that the helpers it is passed to can replace the
 * builder and the caller sees the replacement.
 */
public class ResponseBuilderWrapper {

	private Response.ResponseBuilder responseBuilder;

	public ResponseBuilderWrapper(Response.ResponseBuilder responseBuilder) {
		this.responseBuilder = responseBuilder;
	}

	public Response.ResponseBuilder getResponseBuilder() {
		return responseBuilder;
	}

	public void setResponseBuilder(Response.ResponseBuilder responseBuilder) {
		this.responseBuilder = responseBuilder;
	}

	/**
	 * Sets the entity on the builder held now.
	 */
	public ResponseBuilderWrapper entity(Object entity) {
		responseBuilder.entity(entity);
		return this;
	}

	/**
	 * Sets the media type on the builder held now.
	 */
	public ResponseBuilderWrapper type(String type) {
		responseBuilder.type(type);
		return this;
	}

	public Response build() {
		return responseBuilder.build();
	}
}
