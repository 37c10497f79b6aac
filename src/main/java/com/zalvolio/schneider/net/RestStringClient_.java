/*
 * Implements RestStringClient with one RestTemplate: each GET sends an Accept header for JSON,
 * builds its address by appending a template to rootUrl, and returns the body as a String.
 * setRootUrl must be called before requestUrl() with no arguments, since that call targets rootUrl
 * alone; the other two put their url argument after rootUrl, which starts empty. Errors go to
 * restErrorHandler when set, with null returned, and are rethrown otherwise.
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
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class RestStringClient_
    implements RestStringClient
{

    /**
     * Shared by all calls; the string and form converters are added after the RestTemplate
     * defaults.
     */
    private RestTemplate restTemplate;
    private RestErrorHandler restErrorHandler;
    /**
     * Prepended to every template; a null set here makes concat throw NullPointerException.
     */
    private String rootUrl;

    public RestStringClient_() {
        rootUrl = "";
        restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        restTemplate.getMessageConverters().add(new FormHttpMessageConverter());
    }

    @Override
	public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    @Override
    public String requestUrl() {
        String result = null;
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
        try {
            // No template variables, so the address is rootUrl exactly.
            ResponseEntity<String> responseEntity_ = restTemplate.exchange((rootUrl.concat("")), HttpMethod.GET, httpEntity, String.class);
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
	public String requestBannerUrl(String url) {
		String result = null;
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
        // The url value fills {url}; e.g. url X with an empty rootUrl requests
        // X?modulo=site_option.
        HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
        urlVariables_.put("url", url);
        try {
            ResponseEntity<String> responseEntity_ = restTemplate.exchange((rootUrl.concat("{url}?modulo=site_option")), HttpMethod.GET, httpEntity, String.class, urlVariables_);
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
    public String requestUrl(String url) {
        String result = null;
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/json")));
        HttpEntity<Object> httpEntity = new HttpEntity<Object>(httpHeaders);
        HashMap<String, Object> urlVariables_ = new HashMap<String, Object>();
        urlVariables_.put("url", url);
        try {
            // rootUrl and url are joined with no separator, so rootUrl R and url U give the
            // address RU; any slash must already be in one of them.
            ResponseEntity<String> responseEntity_ = restTemplate.exchange((rootUrl.concat("{url}")), HttpMethod.GET, httpEntity, String.class, urlVariables_);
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

}
