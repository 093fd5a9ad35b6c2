/*
 * Stand-in for the Play Games client (com.google.android.gms.games.Games), which is not served.
 * Unlocks and submitted scores are kept for runs to read; the achievements and leaderboard
 * screens are activity starts, and asking for them on a client that is not connected throws, as
 * the real client does. Called members only.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public final class Games {
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static void signOut(GoogleApiClient client) {
		GoogleApiClient.signedInPlayer = null;
	}

	static void requireConnected(GoogleApiClient client) {
		if (!client.isConnected())
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	public static final class Achievements {
		/** Unlocked achievement ids, oldest first. */
		public static final List<String> unlocked = new ArrayList<String>();

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			requireConnected(client);
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public static void unlock(GoogleApiClient client, String id) {
			unlocked.add(id);
		}
	}

	public static final class Leaderboards {
		/** Submitted scores as "leaderboardId=score", oldest first. */
		public static final List<String> submitted = new ArrayList<String>();

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			requireConnected(client);
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			submitted.add(leaderboardId + "=" + score);
		}
	}
}
