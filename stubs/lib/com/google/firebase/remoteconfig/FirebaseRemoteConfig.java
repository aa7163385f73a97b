/* Stand-in for Firebase Remote Config (not served by any registry): the server's values are the
 * ones a run sets (setRemoteValue); fetch() always succeeds and takes them, activateFetched() makes
 * them active, and getters answer an active value, else the default, else 0 / false. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
	private static final Map<String, String> remoteValues = new HashMap<>();

	private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
	private final Map<String, String> defaults = new HashMap<>();
	private Map<String, String> fetched = null;
	private final Map<String, String> active = new HashMap<>();

	private FirebaseRemoteConfig() {
	}

	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	/** A value on the config server, taken by the next fetch; a null value removes the key. */
	public static void setRemoteValue(String key, Object value) {
		if (value == null)
			remoteValues.remove(key);
		else
			remoteValues.put(key, String.valueOf(value));
	}

	public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
		this.settings = settings;
	}

	public FirebaseRemoteConfigInfo getInfo() {
		return new FirebaseRemoteConfigInfo(settings);
	}

	public void setDefaults(Map<String, Object> defaultValues) {
		defaults.clear();
		for (Map.Entry<String, Object> entry : defaultValues.entrySet())
			defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
	}

	/**
	 * The cache expiration is ignored, so every call takes the remote values anew, while the SDK
	 * reuses a fetch younger than it.
	 */
	public Task<Void> fetch(long cacheExpirationSeconds) {
		fetched = new HashMap<>(remoteValues);
		return Task.forResult(null);
	}

	public boolean activateFetched() {
		if (fetched == null)
			return false;
		active.clear();
		active.putAll(fetched);
		fetched = null;
		return true;
	}

	public long getLong(String key) {
		try {
			return Long.parseLong(getValue(key).trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	public boolean getBoolean(String key) {
		String value = getValue(key);
		// Only "true" in any case and "1" read as true here, while the SDK also accepts values
		// such as "yes" and "on".
		return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
	}

	private String getValue(String key) {
		String value = active.get(key);
		return value != null ? value : defaults.get(key);
	}
}
