/*
 * Maps a channel JSON object to location, contact, image and type fields, ignoring unknown keys;
 * some keys contain spaces or accented letters, which @JsonProperty must match exactly.
 */
package com.zalvolio.schneider.wrappers;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchneiderChannel {

	@JsonProperty("Latitud")
	public String latitude;
	
	@JsonProperty("Longitud")
	public String longitude;
	
	@JsonProperty("contenido")
	public String description;
	
	@JsonProperty("titulo")
	public String tittle;
	
	@JsonProperty("id")
	public String id;
	
	@JsonProperty("Dirección")
	public String streetAddress;
	
	@JsonProperty("Telefono comercial")
	public String phone;

	@JsonProperty("Mail")
	public String email;

	@JsonProperty("Link url")
	public String url;
	
	@JsonProperty("Ciudad")
	public String city;
	
	@JsonProperty("País")
	public String country;
	
	public String distance;
	
	public String cityName;
	
	@JsonProperty("thumbnail")
	public String image;
	
	@JsonProperty("tipocanal")
	public List<SchneiderTermGeneric> types;

	@Override
	public String toString() {
		return "SchneiderChannel [id=" + id + ", tittle=" + tittle
				+ ", latitude=" + latitude + ", longitude=" + longitude
				+ ", streetAddress=" + streetAddress + ", city=" + city
				+ ", country=" + country + ", email=" + email + ", url=" + url
				+ ", distance=" + distance + "]";
	}
	
	/**
	 * Returns null for both a missing and an empty thumbnail, so callers need to test only for
	 * null.
	 */
	public String getImage(){
		return (this.image!=null && !TextUtils.isEmpty(this.image))?this.image:null;
	}
}
