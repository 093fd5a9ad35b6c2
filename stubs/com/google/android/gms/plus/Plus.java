/*
 * Stand-in for the Google+ client (com.google.android.gms.plus.Plus), which is not served: the
 * current person is the player signed in on the stand-in service while the client is connected.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Api API = new Api("Plus.API");
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final class AccountApi {
		public static void clearDefaultAccount(GoogleApiClient client) {
		}
	}

	public static final class PeopleApi {
		public static Person getCurrentPerson(GoogleApiClient client) {
			if (!client.isConnected() || GoogleApiClient.signedInPlayer == null)
				return null;
			return new Person(GoogleApiClient.signedInPlayer);
		}
	}
}
