/*
 * Jackson-mapped term that keeps only the JSON "name" and skips every other field.
 */
package com.zalvolio.schneider.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A named term: a tag, certification, segment or channel type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SchneiderTermGeneric {

	@JsonProperty("name")
	public String name;

	/**
	 * Returns the name, so adapters that print objects show it; this is null when the JSON had no
	 * name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
