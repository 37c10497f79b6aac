/*
 * Plain holder of a user's name, last name, email, country and phone, all set together by the
 * constructor and left as public mutable fields.
 */
package com.zalvolio.schneider.wrappers;

/**
 * The registered user kept in the "currentUser" preferences.
 */
public class SchneiderUser {

	public String name;
	public String lastName;
	public String email;
	public String country;
	public String phone;

	public SchneiderUser(String name, String lastName, String email, String country, String phone) {
		this.name = name;
		this.lastName = lastName;
		this.email = email;
		this.country = country;
		this.phone = phone;
	}
}
