/*
 * Implements RestBinaryClient on one RestTemplate: each call wraps the form map in an HttpEntity,
 * binds the url argument to the {url} template variable, and sends it with exchange. The two POSTs
 * add an Accept header for JSON and return the body as a String; the PUT sends no extra headers
 * and reads no body. A failure goes to restErrorHandler when one is set, and the POSTs then return
 * null; otherwise it is rethrown.
 */
package com.zalvolio.schneider.net;

import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class RestBinaryClient_
    implements RestBinaryClient
{

    /**
     * Shared by all calls; the string and form converters are appended after the defaults that the
     * RestTemplate constructor registers.
     */
    private RestTemplate restTemplate;
    private RestErrorHandler restErrorHandler;
    /**
     * Prefix for every template; only set to empty in this class, so the url argument must carry
     * the full address, e.g. a url X becomes X?modulo=garantias.
     */
    private String rootUrl;

    public RestBinaryClient_() {
        rootUrl = "";
        restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
    }

    @Override
	public String postContactGuaranteeParams(String url, MultiValueMap<String, Object> data) {
		// Stays null when the error handler absorbs a failure.
		String result = null;
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity<MultiValueMap<String, Object>>(data, httpHeaders);
        HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
        urlVariables_.put("url", url);
        try {
            ResponseEntity<String> responseEntity_ = restTemplate.exchange((rootUrl.concat("{url}?modulo=garantias")), HttpMethod.POST, httpEntity, String.class, urlVariables_);
            result = ((String) responseEntity_.getBody());
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
	}
	
	@Override
	public String postContactReferenceParams(String url, MultiValueMap<String, Object> data) {
		String result = null;
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity<MultiValueMap<String, Object>>(data, httpHeaders);
        HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
        urlVariables_.put("url", url);
        try {
            ResponseEntity<String> responseEntity_ = restTemplate.exchange((rootUrl.concat("{url}?modulo=contacto")), HttpMethod.POST, httpEntity, String.class, urlVariables_);
            result = ((String) responseEntity_.getBody());
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
        return result;
	}
	
	@Override
	public void putBinaryParams(String url, MultiValueMap<String, Object> data) {
		// No headers, so the content type comes from FormHttpMessageConverter.
		HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity<MultiValueMap<String, Object>>(data);
		HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
        urlVariables_.put("url", url);
		try {
           // A null response type tells exchange not to read the body.
           restTemplate.exchange((rootUrl.concat("{url}?_format=json")), HttpMethod.PUT, httpEntity, null, urlVariables_);
        } catch (RestClientException e) {
            if (restErrorHandler!= null) {
                restErrorHandler.onRestClientExceptionThrown(e);
            } else {
                throw (e);
            }
        }
	}

}
