/*
 * Maps a chapter JSON object to id, title and color strings, ignoring unknown keys; toString
 * prints all three.
 */
package com.zalvolio.schneider.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchneiderChapter {


	@JsonProperty("id")
	public String	id;
	
	@JsonProperty("titulo")
	public String	tittle;
	
	@JsonProperty("Color")
	public String color;

	@Override
	public String toString() {
		return "SchneiderChapter [id=" + id + ", tittle=" + tittle
				+ ", color=" + color + "]";
	}
}
