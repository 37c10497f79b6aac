/*
 * Maps a product reference JSON object, with its text fields, image and document links, gallery,
 * and term and PDF lists, ignoring unknown keys; toString prints every field.
 */
package com.zalvolio.schneider.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SchneiderReference {

	@JsonProperty("id")
	public String	id;
	
	@JsonProperty("titulo")
	public String	tittle;
	
	@JsonProperty("Descripcion")
	public String	description;
	
	@JsonProperty("json_url")
	public String	jsonURL;
	
	@JsonProperty("thumbnail")
	public String	smallImage;
	
	@JsonProperty("thumbnail2")
	public String	bigImage;
	
	@JsonProperty("Lote")
	public String	slot;
	
	@JsonProperty("Stock")
	public String	stock;
	
	/**
	 * Like the other lists here, stays null when its key is absent.
	 */
	@JsonProperty("Galeria")
	public List<String> gallery;
	
	@JsonProperty("Link de video")
	public String	videoURL;
	
	@JsonProperty("Precio Nuevo")
	public String	price;
	
	/**
	 * Keys with spaces and accents must match the server's exact spelling.
	 */
	@JsonProperty("Características")
	public String	features;
	
	@JsonProperty("Beneficio")
	public String	pros;
	
	@JsonProperty("Instalación PDF")
	public String	instalation;
	
	@JsonProperty("Link en Schneider")
	public String	schneiderURL;
	
	@JsonProperty("Pdf del producto")
	public String	pdfURL;
	
	@JsonProperty("Adicional")
	public String	aditional;
	
	@JsonProperty("Tipo de Precio")
	public String	priceType;
	
	@JsonProperty("id_subcategoria")
	public String	subCategoryId;
	
	@JsonProperty("tags")
	public List<SchneiderTermGeneric> tags;
	
	@JsonProperty("certificaciones")
	public List<SchneiderTermGeneric> certifications;
	
	@JsonProperty("segmento")
	public List<SchneiderTermGeneric> segments;	
	
	@JsonProperty("pdfs")
	public List<SchneiderPDF> pdfs;
	

	public int favorite;
	
	/**
	 * Read by the favorites adapter as three space-separated integers, e.g. "0 128 255", for a
	 * row's color band; null makes it use the default header color.
	 */
	public String chapterColor;

	@Override
	public String toString() {
		return "SchneiderReference [id=" + id + ", tittle=" + tittle
				+ ", description=" + description + ", jsonURL=" + jsonURL
				+ ", smallImage=" + smallImage + ", bigImage=" + bigImage
				+ ", slot=" + slot + ", stock=" + stock + ", gallery="
				+ gallery + ", videoURL=" + videoURL + ", price=" + price
				+ ", priceType=" + priceType + ", features=" + features
				+ ", pros=" + pros + ", instalation=" + instalation
				+ ", schneiderURL=" + schneiderURL + ", pdfURL=" + pdfURL
				+ ", aditional=" + aditional + ", subCategoryId="
				+ subCategoryId + ", tags=" + tags + ", pdfs=" + pdfs
				+ ", certifications=" + certifications + ", segments=" + segments
				+ ", favorite=" + favorite + ", chapterColor=" + chapterColor
				+ "]";
	}
}
