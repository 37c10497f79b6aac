/*
 * Maps a PDF entry JSON object to its link and name, ignoring unknown keys.
 */
package com.zalvolio.schneider.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchneiderPDF {

	@JsonProperty("link")
	public String	link;
	
	@JsonProperty("name")
	public String	name;
}
