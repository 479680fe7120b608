// Stand-in for Google Play services Games (not served, see Games): achievements kept in memory per player; the achievements screen intent carries them.
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Achievements {
	private final Map<String, ArrayList<String>> unlocked = new HashMap<>();
	private final Map<String, Bundle> steps = new HashMap<>();

	private static String player(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return client.getAccountName();
	}

	/** Extras: "unlocked" (ids) and "steps" (id -> steps done). */
	public Intent getAchievementsIntent(GoogleApiClient client) {
		String p = player(client);
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
				.putStringArrayListExtra("unlocked", new ArrayList<>(unlocked.getOrDefault(p, new ArrayList<>())))
				.putExtra("steps", new Bundle(steps.getOrDefault(p, new Bundle())));
	}

	public void unlock(GoogleApiClient client, String id) {
		ArrayList<String> list = unlocked.computeIfAbsent(player(client), k -> new ArrayList<>());
		if (!list.contains(id)) {
			list.add(id);
		}
	}

	public void increment(GoogleApiClient client, String id, int numSteps) {
		Bundle b = steps.computeIfAbsent(player(client), k -> new Bundle());
		b.putInt(id, b.getInt(id) + numSteps);
	}
}
