/*
 * Generic envelope for server replies: a success flag, message, update flag, date and a list of
 * results of type T.
 */
package com.zalvolio.schneider.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchneiderServerResponse<T> {

	@JsonProperty("success")
	public boolean status;
	
	@JsonProperty("mensaje")
	public String message;
	
	@JsonProperty("update")
	public boolean update;
	
	@JsonProperty("date")
	public String date;
	
	/**
	 * Jackson needs the concrete T at parse time, e.g. through a TypeReference; otherwise elements
	 * bind as maps.
	 */
	@JsonProperty("resultados")
	public List<T> data;
}
