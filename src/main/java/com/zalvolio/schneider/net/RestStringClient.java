/*
 * Declares GET calls that return the raw JSON reply as a String: one against the root URL alone,
 * one against a caller-given url, and one with a fixed query selecting a module, plus a setter for
 * the root URL they build on.
 */
package com.zalvolio.schneider.net;

import org.androidannotations.annotations.rest.Accept;
import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Rest;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;

@Rest(converters = {StringHttpMessageConverter.class, FormHttpMessageConverter.class})
public interface RestStringClient {
	
	@SuppressWarnings("rawtypes")
	@Get("")
	@Accept("application/json")
	String requestUrl();

	@SuppressWarnings("rawtypes")
	@Get("{url}")
	@Accept("application/json")
	String requestUrl(String url);
	
	@SuppressWarnings("rawtypes")
	@Get("{url}?modulo=site_option")
	@Accept("application/json")
	String requestBannerUrl(String url);
	
	void setRootUrl(String pRootUrl);
}
