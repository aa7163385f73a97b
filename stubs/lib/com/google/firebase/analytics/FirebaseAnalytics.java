/* Stand-in for Firebase Analytics (not served by any registry): each logged event is recorded,
 * with a copy of its parameters, in a list that runs read (getLoggedEvents). */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
	private static final FirebaseAnalytics instance = new FirebaseAnalytics();
	private static final List<LoggedEvent> loggedEvents = new ArrayList<>();

	private FirebaseAnalytics() {
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		loggedEvents.add(new LoggedEvent(name, params == null ? new Bundle() : new Bundle(params)));
	}

	/** The events logged so far, oldest first; a run may clear it. */
	public static List<LoggedEvent> getLoggedEvents() {
		return loggedEvents;
	}

	public static final class LoggedEvent {
		public final String name;
		public final Bundle params;

		LoggedEvent(String name, Bundle params) {
			this.name = name;
			this.params = params;
		}
	}

	public static final class Event {
		public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
		public static final String JOIN_GROUP = "join_group";
		public static final String SELECT_CONTENT = "select_content";
		public static final String SIGN_UP = "sign_up";
		public static final String VIEW_ITEM = "view_item";
	}

	public static final class Param {
		public static final String CONTENT_TYPE = "content_type";
		public static final String GROUP_ID = "group_id";
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_LOCATION_ID = "item_location_id";
		public static final String ITEM_NAME = "item_name";
		public static final String PRICE = "price";
		public static final String SIGN_UP_METHOD = "sign_up_method";
		public static final String TRANSACTION_ID = "transaction_id";
	}
}
