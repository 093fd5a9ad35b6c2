/* Stand-in for the Google+ client's Person: the signed-in player's id. */
package com.google.android.gms.plus.model.people;

public class Person {
	private final String id;

	public Person(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
