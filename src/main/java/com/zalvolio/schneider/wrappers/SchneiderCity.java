/*
 * Maps a city JSON object to its id and title, ignoring unknown keys.
 */
package com.zalvolio.schneider.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchneiderCity {

	@JsonProperty("id")
	public String	id;
	
	@JsonProperty("titulo")
	public String	tittle;
}
