/*
 * Declares form-sending REST calls whose url argument fills the {url} placeholder before a fixed
 * query string: a PUT asking for JSON format, and two POSTs that pick a module by query parameter
 * and expect a JSON text reply.
 */
package com.zalvolio.schneider.net;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Put;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.MultiValueMap;

@Rest(converters = {StringHttpMessageConverter.class, FormHttpMessageConverter.class})
public interface RestBinaryClient {
	// Returns nothing, so any response body is dropped.
	@Put("{url}?_format=json")
	void putBinaryParams(String url, MultiValueMap<String, Object> data);
	
	@Post("{url}?modulo=garantias")
	@Accept("application/json")
	String postContactGuaranteeParams(
			String url,
			MultiValueMap<String, Object> data);
	
	
	@Post("{url}?modulo=contacto")
	@Accept("application/json")
	String postContactReferenceParams(
			String url,
			MultiValueMap<String, Object> data);
}
