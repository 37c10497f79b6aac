/*
 * Holds one cache entry: a file name and an expiry time, which Jackson writes as "data" and
 * "expiration" in milliseconds since 1970.
 */
package com.zalvolio.schneider.cache;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

class CacheData {

	private String filename = null;
	private Date expiration = null;
	
	@JsonProperty("data") public String getData() { return filename; }
	public void setData(String data) { filename = data; }
	
	@JsonIgnore public Date getExpiration() { return expiration; }
	public void setExpiration(Date expiration) { this.expiration = expiration; }
	
	/**
	 * Needs a non-null expiration, so it fails if called before one is set.
	 */
	@JsonProperty("expiration") public long getExpirationSince1970() { 
		
		return expiration.getTime();
		
	}
	public void setExpirationSince1970(long expiration) {
		this.expiration = new Date(expiration);
	}
	
	
}
