/*
 * Maps a subcategory JSON object to name, id, slug and a child count, ignoring unknown keys.
 */
package com.zalvolio.schneider.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchneiderSubcategory {

	@JsonProperty("name")
	public String name;
	
	@JsonProperty("id")
	public String id;
	
	@JsonProperty("slug")
	public String slug;
	
	/**
	 * Boxed, so null when the key is absent.
	 */
	@JsonProperty("numeroreferencias")
	public Integer numChildren;
}
