/*
 * Maps a promotion banner's JSON to image and url fields, ignoring unknown keys.
 */
package com.zalvolio.schneider.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchneiderBanner {

	@JsonProperty("_bannerprom")
	public String image;
	
	@JsonProperty("_promocode")
	public String url;
	
}
