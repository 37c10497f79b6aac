/*
 * Maps a category JSON object, including its nested subcategories list, ignoring unknown keys.
 */
package com.zalvolio.schneider.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchneiderCategory {

	/**
	 * Boxed Integer, so it is null when the key is absent rather than zero.
	 */
	@JsonProperty("numerosubcategorias")
	public Integer numChildren;
	
	@JsonProperty("id")
	public String id;
	
	@JsonProperty("name")
	public String name;
	
	@JsonProperty("slug")
	public String slug;
	
	@JsonProperty("subcategorias")
	public List<SchneiderSubcategory> subcategories;
	
	/**
	 * Leaves subcategories out of the text.
	 */
	@Override
	public String toString() {
		return "SchneiderCategory [id=" + id + ", name=" + name + ", slug="
				+ slug + ", numChildren=" + numChildren + "]";
	}
}
