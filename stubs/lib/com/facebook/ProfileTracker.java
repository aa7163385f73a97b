/* Stand-in for the Facebook SDK (not served by any registry): hears changes of the current
 * profile while tracking; it starts tracking when made. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
	static final List<ProfileTracker> tracking = new ArrayList<>();

	public ProfileTracker() {
		startTracking();
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void startTracking() {
		if (!tracking.contains(this))
			tracking.add(this);
	}

	public void stopTracking() {
		tracking.remove(this);
	}
}
