/* Stand-in for Google Play services' Api handle (com.google.android.gms.common.api.Api): a name only. */
package com.google.android.gms.common.api;

public final class Api {
	public final String name;

	public Api(String name) {
		this.name = name;
	}
}
